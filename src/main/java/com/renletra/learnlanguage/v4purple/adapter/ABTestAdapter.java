/*
 * Lists A/B test entries, each row showing its test name and current plan. Tapping a row's
 * selector opens a shared drop-down listing that test's choices. One PopupWindow and its
 * RecyclerView are built on the first tap and reused afterwards. A later tap either dismisses the
 * popup if it is showing, or rebinds it with a new PopAdapter for the tapped row. Choosing an
 * entry writes its text into that row's plan label and closes the popup.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.model.ABTestEntity;

import java.util.List;

public class ABTestAdapter extends RecyclerView.Adapter<ABTestAdapter.ABHolder> {
    private List<ABTestEntity> mList ;
    private Context mContext;
    /**
     * Shared by every row, so only one drop-down can be open at a time; it is created lazily in
     * the click handler.
     */
    private PopupWindow popupWindow;
    private RecyclerView recyclerViewPop;
    private PopAdapter popAdapter;

    public ABTestAdapter(Context mContext, List<ABTestEntity> mList) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public ABHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_ab_test, null);
        return new ABHolder(view);
    }

    @Override
    public void onBindViewHolder(ABHolder holder, int position) {
        holder.tvTestName.setText(mList.get(position).getTestName());
        holder.tvPlan.setText(mList.get(position).getTestType());
        holder.llSelect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // On the first tap from any row, the popup view is built once, and recyclerViewPop
                // is kept for the reopen branch below.
                if (popupWindow == null) {
                    View popView = LayoutInflater.from(mContext).inflate(R.layout.pop_ab_test, null);
                    popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    recyclerViewPop = popView.findViewById(R.id.recyclerview);
                    recyclerViewPop.setLayoutManager(new LinearLayoutManager(mContext));
                    popAdapter = new PopAdapter(mContext, mList.get(position).getTestSelection(), mList.get(position).getType() );
                    popAdapter.setPlanListener(new PopAdapter.PlanSelectListener() {
                        @Override
                        public void choosePlan(int position1) {
                            // position1 indexes the tapped row's selection list, so choosing item
                            // 1 puts getTestSelection().get(1) into tvPlan. Only the label changes
                            // here, not the entity.
                            holder.tvPlan.setText(mList.get(position).getTestSelection().get(position1));
                            popupWindow.dismiss();
                        }
                    });
                    recyclerViewPop.setAdapter(popAdapter);
                    popupWindow.update();
                    popupWindow.showAsDropDown(holder.llSelect);
                } else if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    // Reopening builds a fresh adapter so the list matches the row just tapped.
                    popAdapter = new PopAdapter(mContext, mList.get(position).getTestSelection(), mList.get(position).getType() );
                    popAdapter.setPlanListener(new PopAdapter.PlanSelectListener() {
                        @Override
                        public void choosePlan(int position1) {
                            holder.tvPlan.setText(mList.get(position).getTestSelection().get(position1));
                            popupWindow.dismiss();
                        }
                    });
                    recyclerViewPop.setAdapter(popAdapter);
                    popupWindow.update();
                    popupWindow.showAsDropDown(holder.llSelect);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ABHolder extends RecyclerView.ViewHolder {
       TextView tvTestName;
       LinearLayout llSelect;
       TextView tvPlan;

        public ABHolder( View itemView) {
            super(itemView);
            tvTestName = itemView.findViewById(R.id.tv_test_name);
            llSelect = itemView.findViewById(R.id.ll_selection);
            tvPlan = itemView.findViewById(R.id.tv_plan);
        }
    }
}
