/*
 * Shows each choice string in a stock one-line list row and, on a tap, hands the row's position to
 * the PlanSelectListener. For the home-screen test only, the tap first saves the chosen home
 * version.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;

import java.util.List;

/**
 * Dropdown rows of one A/B test's choices. Tapping a row stores the choice for that test type and
 * reports its position to the listener.
 */
public class PopAdapter extends RecyclerView.Adapter<PopAdapter.PopHolder> {
    private Context mContext;
    private List<String> mList;
    /**
     * Which A/B test the rows belong to; only 2 has a side effect in this adapter.
     */
    private int type;
    /**
     * Must be set through setPlanListener before the first tap, because onClick calls it without a
     * null check.
     */
    private PlanSelectListener planListener;

    public interface PlanSelectListener {
        void choosePlan(int position);
    }

    public PopAdapter(Context mContext, List<String> mList, int type) {
        this.mContext = mContext;
        this.mList = mList;
        this.type = type;
    }

    public void setPlanListener(PlanSelectListener planListener) {
        this.planListener = planListener;
    }

    @Override
    public PopHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The platform's simple_list_item_1 row holds a single TextView with id text1, which
        // PopHolder reads.
        View view = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new PopHolder(view);
    }

    @Override
    public void onBindViewHolder(PopHolder holder, final int position) {
        holder.tvSelection.setText(mList.get(position));
        // The listener is set again on every bind so that it captures this row's position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 is the home-screen test: choices 0/1/2 (control, test A, test B) are home
                // versions "1"/"2"/"3", which TabMainActivity reads the next time it is created.
                if (type == 2) {
                    // Example: tapping the second row (position 1) stores home version "2".
                    SharedPreferencesUtils.setHomeVersion(mContext, String.valueOf(position + 1));
                }
                // Called for every test type, after the version is saved for type 2.
                planListener.choosePlan(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class PopHolder extends RecyclerView.ViewHolder {
        TextView tvSelection;

        public PopHolder(View itemView) {
            super(itemView);
            tvSelection = itemView.findViewById(android.R.id.text1);
        }
    }
}
