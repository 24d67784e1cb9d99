/*
 * Binds each big group of plan B's home layout as a header card followed by a nested list of
 * category rows, which PlanBHomeCategoryAdapter shows. On each bind, it compares learned and total
 * word counts from DbLearnViewModel for every category and clears the lock flag on finished ones.
 * Once the whole group is finished, it logs an analytics event and unlocks all categories of the
 * next group in the shared list. The header's connector lines, background cover and card drawables
 * follow the lock flag (1 means locked) of the first category in this group and in the previous
 * one. Because those flags change during binding, the order of binds affects what a card shows.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.utils.CategoryExchangeUtil;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;

import java.util.List;

public class PlanBHomeAdapter extends RecyclerView.Adapter<PlanBHomeAdapter.ViewHolder> {
    private Context mCtx;
    private List<HomePlanAEntity> mList;
    private PopupWindow popupWindow;
    public PlanBHomeAdapter(Context mCtx, List<HomePlanAEntity> mList, PopupWindow popupWindow) {
        this.mCtx = mCtx;
        this.mList = mList;
        this.popupWindow = popupWindow;
    }
    @NonNull
    @Override
    public PlanBHomeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(mCtx);
        View view = inflater.inflate(R.layout.home_plan_b_item,parent,false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull PlanBHomeAdapter.ViewHolder holder, int position) {
        // The title is read from a string resource whose key is the prefix joined with the group's
        // name.
        holder.tvBigCategoryName.setText(StringUtil.getRsString(mCtx,"Big_Caregory_"+mList.get(position).getBigCategoryName()));
        boolean isCurrentFinished = true;
        // A category whose learned count equals its total is unlocked. The first one that falls
        // short clears isCurrentFinished and ends only its own row, so later rows are still
        // scanned and their finished categories still unlocked.
        for(int i=0; i<mList.get(position).getCategory().size(); i++){
            for (int j = 0; j < mList.get(position).getCategory().get(i).size(); j++) {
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
        // This unlocks the next group in the data only; its card changes the next time it is
        // bound. The event is logged on each bind that finds this group finished, and the size
        // check stops the last group from reading past the end of the list.
        if(isCurrentFinished && mList.size()!=position+1){
            FirebaseUtils.logEvent(mCtx,"20_ABT_HOME_B_UNLOCK_"+mList.get(position+1).getBigCategoryName().toUpperCase());
            for (int i=0; i<mList.get(position+1).getCategory().size(); i++) {
                for (int j = 0; j < mList.get(position + 1).getCategory().get(i).size(); j++) {
                    mList.get(position + 1).getCategory().get(i).get(j).setIsLocked(0);
                }
            }
        }

        // The first group hides both the header and the cover; viewTop and viewBottom are not
        // touched for it.
        if(position == 0) {
            holder.flBigCategory.setVisibility(View.GONE);
            holder.viewBG.setVisibility(View.GONE);
        } else {
            holder.flBigCategory.setVisibility(View.VISIBLE);
            // viewTop is shown while the previous group's first category is still locked, so two
            // locked cards appear linked.
            if(mList.get(position-1).getCategory().get(0).get(0).getIsLocked() == 1){
                holder.viewTop.setVisibility(View.VISIBLE);
            }else {
                holder.viewTop.setVisibility(View.GONE);
            }
            // A locked group gets the lower connector, the cover and the locked card drawables.
            // The else branch restores the unlocked drawables and hides both views, since holders
            // are recycled.
            if(mList.get(position).getCategory().get(0).get(0).getIsLocked() == 1){
                holder.viewBottom.setVisibility(View.VISIBLE);
                holder.viewBG.setVisibility(View.VISIBLE);
                // Only the last group sets the locked background drawable on viewBG; other
                // positions keep whatever drawable viewBG already has.
                if(position == mList.size()-1){
                    holder.viewBG.setBackground(mCtx.getResources().getDrawable(R.drawable.bg_home_b_locked));
                }
                holder.llBigCategory1.setBackground(mCtx.getResources().getDrawable(R.drawable.plan_b_big_category_locked));
                holder.llBigCategory2.setBackground(mCtx.getResources().getDrawable(R.drawable.plan_b_big_catogery_locked2));
            }else {
                holder.viewBottom.setVisibility(View.GONE);
                holder.viewBG.setVisibility(View.GONE);
                holder.llBigCategory1.setBackground(mCtx.getResources().getDrawable(R.drawable.plan_a_big_category_bg1));
                holder.llBigCategory2.setBackground(mCtx.getResources().getDrawable(R.drawable.plan_a_big_category_bg2));
            }
        }

        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(mCtx);
        holder.recyclerView.setLayoutManager(linearLayoutManager);
        // A fresh child adapter is built on each bind, after the lock updates above.
        holder.recyclerView.setAdapter(new PlanBHomeCategoryAdapter(popupWindow,mCtx,mList.get(position).getCategory()));

        // Only the last card shows the bottom spacer; the else branch hides it for recycled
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
        View viewTop;
        View viewBottom;
        View viewBG;
        LinearLayout llBigCategory1;
        LinearLayout llBigCategory2;
        View vBottom;
        TextView tvBigCategoryName;
        FrameLayout flBigCategory;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBigCategoryName =  itemView.findViewById(R.id.tv_big_category_name);
            recyclerView =  itemView.findViewById(R.id.recyclerview_category);
            flBigCategory = itemView.findViewById(R.id.fl_big_category);
            viewTop = itemView.findViewById(R.id.view_plan_b_top);
            viewBottom = itemView.findViewById(R.id.view_plan_b_bottom);
            viewBG = itemView.findViewById(R.id.view_background);
            llBigCategory1 = itemView.findViewById(R.id.ll_big_category_1);
            llBigCategory2 = itemView.findViewById(R.id.ll_big_category_2);
            vBottom = itemView.findViewById(R.id.view_bottom);
        }
    }
}
