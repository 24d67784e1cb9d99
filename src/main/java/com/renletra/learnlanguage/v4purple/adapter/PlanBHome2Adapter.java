/*
 * Binds each big group of plan B's second home layout as a header plus a nested list of category
 * rows, which PlanBHomeCategoryAdapter shows. During binding, it reads learned and total word
 * counts per category from DbLearnViewModel and clears the lock flag on each finished category.
 * When every category of the group is finished, it logs an analytics event and unlocks every
 * category of the next group. The lock flags live in the shared list, so later binds see these
 * changes, and the header colours depend on them (1 means locked).
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.utils.CategoryExchangeUtil;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;

import java.util.List;

public class PlanBHome2Adapter extends RecyclerView.Adapter<PlanBHome2Adapter.ViewHolder> {
    private Context mCtx;
    private List<HomePlanAEntity> mList;
    private PopupWindow popupWindow;
    public PlanBHome2Adapter(Context mCtx, List<HomePlanAEntity> mList, PopupWindow popupWindow) {
        this.mCtx = mCtx;
        this.mList = mList;
        this.popupWindow = popupWindow;
    }
    @NonNull
    @Override
    public PlanBHome2Adapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.home2_plan_b_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @SuppressLint("ResourceAsColor")
    @Override
    public void onBindViewHolder(@NonNull PlanBHome2Adapter.ViewHolder holder, int position) {
        // The header shows the position number as text, not the group's name.
        holder.tvBigCategoryName.setText(position+"");
        boolean isCurrentFinished = true;
        // break leaves only the current row, so later rows are still checked and their finished
        // categories unlocked. For example, rows [[a 10/10, b 3/10], [c 5/5]] unlock a and c,
        // while b sets isCurrentFinished to false, so the next group stays locked.
        for(int i=0; i<mList.get(position).getCategory().size(); i++){
            for (int j=0; j<mList.get(position).getCategory().get(i).size(); j++) {
                int learnWord = DbLearnViewModel.sharedInstance().learnWordsByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategory().get(i).get(j).getCategoryName()));
                int learnedTotal = DbLearnViewModel.sharedInstance().wordsCountByCategory(CategoryExchangeUtil.getOldCategoryName(mList.get(position).getCategory().get(i).get(j).getCategoryName()));
                if (learnWord < learnedTotal) {
                    isCurrentFinished = false;
                    break;
                } else if (learnWord == learnedTotal) {
                    mList.get(position).getCategory().get(i).get(j).setIsLocked(0);
                }
            }
        }
        // This runs on every bind that finds this group finished, so the event can be logged more
        // than once for the same group. The size check keeps the last group from reading past the
        // end of the list.
        if(isCurrentFinished && mList.size()!=position+1){
            FirebaseUtils.logEvent(mCtx,"20_ABT_HOME_B_UNLOCK_"+mList.get(position+1).getBigCategoryName().toUpperCase());
            for (int i=0; i<mList.get(position+1).getCategory().size(); i++) {
                for (int j = 0; j < mList.get(position + 1).getCategory().get(i).size(); j++) {
                    mList.get(position + 1).getCategory().get(i).get(j).setIsLocked(0);
                }
            }
        }

        // The first group has no header. For the others, the first category of the first row picks
        // gray for locked or the main colours for unlocked, and both branches set all three views
        // so recycled holders are reset.
        if(position == 0) {
            holder.flBigCategory.setVisibility(View.GONE);

        } else {
            holder.flBigCategory.setVisibility(View.VISIBLE);
            if(mList.get(position).getCategory().get(0).get(0).getIsLocked() == 1){
                holder.viewLeft.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_b_bg_gray));
                holder.viewRight.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_b_bg_gray));
                holder.tvBigCategoryName.setTextColor(mCtx.getResources().getColor(R.color.home_ab_test_b_txt_gray));
            }else {
                holder.viewLeft.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_b_bg));
                holder.viewRight.setBackgroundColor(mCtx.getResources().getColor(R.color.home_ab_test_b_bg));
                holder.tvBigCategoryName.setTextColor(mCtx.getResources().getColor(R.color.home_ab_test_main_color));
            }
        }
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mCtx);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        // A new child adapter is built on each bind, after the lock updates above, so it reflects
        // the flags as they now stand.
        holder.recyclerView.setAdapter(new PlanBHomeCategoryAdapter(popupWindow,mCtx,mList.get(position).getCategory()));

        // Only the last card shows the bottom spacer; the else branch hides it again for recycled
        // holders.
        if(position ==  mList.size()-1){
            holder.vBottom.setVisibility(View.VISIBLE);
        }else {
            holder.vBottom.setVisibility(View.GONE);
        }

        // Tapping the header closes the shared popup if it is showing.
        holder.flBigCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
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
        View viewLeft;
        View viewRight;
        View vBottom;
        TextView tvBigCategoryName;
        FrameLayout flBigCategory;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBigCategoryName =  itemView.findViewById(R.id.tv_big_category_name);
            recyclerView =  itemView.findViewById(R.id.recyclerview_category);
            flBigCategory = itemView.findViewById(R.id.fl_big_category);
            viewLeft = itemView.findViewById(R.id.view_left);
            viewRight = itemView.findViewById(R.id.view_right);
            vBottom = itemView.findViewById(R.id.view_bottom);
        }
    }
}
