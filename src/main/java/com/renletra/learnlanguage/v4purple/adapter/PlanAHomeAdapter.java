/*
 * Binds each big group of a learning plan as a card holding a nested vertical list of its category
 * rows, which PlanAHomeCategoryAdapter shows. Each group's getCategory() is a list of rows, and
 * each row is a list of CategoryEntity. While binding a group, the code reads the learned and
 * total word counts of every category through DbLearnViewModel. When all of them are complete, it
 * clears the lock flag on the first category of the next group in the shared list. Tapping a card
 * dismisses the shared PopupWindow if it is showing.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.utils.CategoryExchangeUtil;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;

import java.util.List;

public class PlanAHomeAdapter extends RecyclerView.Adapter<PlanAHomeAdapter.ViewHolder> {
    private PopupWindow mPopupWindow;

    private Context mCtx;
    private List<HomePlanAEntity> mList;
    /**
     * Holds the child adapter made for the group bound most recently; every bind replaces it.
     */
    public PlanAHomeCategoryAdapter planAHomeCategoryAdapter;

    public PlanAHomeAdapter(Context mCtx, List<HomePlanAEntity> mList, PopupWindow popupWindow) {
        this.mCtx = mCtx;
        this.mList = mList;
        this.mPopupWindow = popupWindow;

    }
    @NonNull
    @Override
    public PlanAHomeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.home_plan_a_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(@NonNull PlanAHomeAdapter.ViewHolder holder, int position) {
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mCtx);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        /*Nav的view是一个单独的rv，所以需要对rv的第一个单元和rv第二个单元的第一个小category特殊处理*/
        int size = 0;
        // size is the item count of the next group's first row, or 0 for the last group. With the
        // previous group's last-row count (0 at position 0), it tells the child adapter how the
        // neighbouring rows are filled. For example, a previous last row of 2 items and a next
        // first row of 3 gives the arguments 2 and 3.
        if (position +1 < mList.size()) {
            size = mList.get(position + 1).getCategory().get(0).size();
        }
        if(position ==0){
            planAHomeCategoryAdapter = new PlanAHomeCategoryAdapter(mPopupWindow,mCtx,mList.get(position).getCategory(),0, size);
        }else {
            planAHomeCategoryAdapter = new PlanAHomeCategoryAdapter(mPopupWindow,mCtx,mList.get(position).getCategory(),mList.get(position-1).getCategory().get(mList.get(position-1).getCategory().size()-1).size(),size);
        }

        holder.recyclerView.setAdapter(planAHomeCategoryAdapter);
        //当前大类的所有小类都学完时，解锁下一大类的第一个小类
        boolean isBreak = false;
        // isBreak becomes true as soon as any category here has fewer learned words than its
        // total. break leaves only the inner row loop, but isBreak stays set, so one unfinished
        // category is enough to block the unlock.
        for (int i=0; i<mList.get(position).getCategory().size(); i++) {
            for (int j=0; j<mList.get(position).getCategory().get(i).size(); j++) {
                HomePlanAEntity.CategoryEntity item1 = mList.get(position).getCategory().get(i).get(j);
                int firstLearned = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(item1.getCategoryName()));
                HomePlanAEntity.CategoryEntity item = mList.get(position).getCategory().get(i).get(j);
                int learnedTotal = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(item.getCategoryName()));
                if (firstLearned<learnedTotal) {
                    isBreak = true;
                    break;
                }
            }
        }
        // This changes the shared list, not a view: the next group's first category only shows as
        // unlocked when position+1 is bound after this call. The size check keeps the last group
        // from reaching past the end of the list.
        if(!isBreak && mList.size() != position +1){
            mList.get(position+1).getCategory().get(0).get(0).setIsLocked(0);
        }
        // Only the last card shows the bottom spacer; the else branch hides it again because
        // holders are recycled between positions.
        if(position ==  mList.size()-1){
            holder.viewBottom.setVisibility(View.VISIBLE);
        }else {
            holder.viewBottom.setVisibility(View.GONE);
        }

        ((ViewHolder) holder).ll_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mPopupWindow !=null && mPopupWindow.isShowing()){
                    mPopupWindow.dismiss();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{
        RecyclerView recyclerView;
        LinearLayout ll_big_category;
        View  viewBottom;
        LinearLayout ll_root;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView =  itemView.findViewById(R.id.recyclerview_category);
            viewBottom = itemView.findViewById(R.id.view_bottom);
            ll_root = itemView.findViewById(R.id.ll_root);
        }
    }
}
