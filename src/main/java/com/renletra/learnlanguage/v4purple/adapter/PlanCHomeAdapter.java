/*
 * Lays out home-screen category groups as a vertical list, one row per HomePlanAEntity. Each row
 * holds its own vertical RecyclerView, fed by a new PlanCHomeCategoryAdapter that gets that
 * group's categories and the one popup shared by every row. A bottom spacer view is shown only
 * under the last row.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.viewmodel.HomePlanAEntity;

import java.util.List;

public class PlanCHomeAdapter extends RecyclerView.Adapter<PlanCHomeAdapter.ViewHolder> {
    private Context mCtx;
    private List<HomePlanAEntity> mList;
    private PopupWindow popupWindow;

    public PlanCHomeAdapter(Context mCtx, List<HomePlanAEntity> mList, PopupWindow popupWindow) {
        this.mCtx = mCtx;
        this.mList = mList;
        this.popupWindow = popupWindow;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mCtx).inflate(R.layout.home_plan_c_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PlanCHomeAdapter.ViewHolder holder, int position) {
        LinearLayoutManager manager = new LinearLayoutManager(mCtx);
        holder.recyclerView.setLayoutManager(manager);
        // A fresh adapter per bind keeps a recycled row in step with its current group, while
        // every row still receives the same popup instance.
        PlanCHomeCategoryAdapter adapter = new PlanCHomeCategoryAdapter(popupWindow, mCtx, mList.get(position).getCategory());
        holder.recyclerView.setAdapter(adapter);
        // Only the last index shows the spacer, so a one-group list shows it and an empty list
        // binds no rows at all.
        if (position == mList.size() - 1) {
            holder.viewBottom.setVisibility(View.VISIBLE);
        } else {
            holder.viewBottom.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Holds the nested category list and the bottom spacer, both found once per inflated row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RecyclerView recyclerView;
        View viewBottom;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            recyclerView = itemView.findViewById(R.id.recyclerview_category);
            viewBottom = itemView.findViewById(R.id.view_bottom);

        }
    }
}
