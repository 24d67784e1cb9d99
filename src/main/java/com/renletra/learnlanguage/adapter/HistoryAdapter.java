/*
 * Binds learning history records to a RecyclerView, one row per record inflated from
 * v1_adapter_history. The date is formatted with a month-day-year pattern and the duration with
 * StringUtil.getTotalTime2. The list is public and is read on every bind, so a caller that
 * replaces or changes it must then call the RecyclerView notify methods.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.History;

import java.util.List;

/**
 * Learning history rows, one per day: the day (learnDate, epoch ms of its midnight) and the time
 * learned that day (learnTime, seconds).
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    private Context mContext;

    public List<History> historyList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView timeView;

        public ViewHolder(View view) {
            super(view);
            dateView = (TextView) view.findViewById(R.id.dateView);
            timeView = (TextView) view.findViewById(R.id.timeView);
        }
    }

    public HistoryAdapter(List<History> historyList, Context context) {
        this.historyList = historyList;
        this.mContext = context;
    }

    @Override
    public HistoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still gives the row its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_history, parent, false);
        return new HistoryAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryAdapter.ViewHolder holder, int position) {
        History history = historyList.get(position);
        // The pattern yields an abbreviated month name, a two-digit day and a four-digit year.
        holder.dateView.setText(StringUtil.DateFormat("MMM dd, yyyy", history.learnDate));
        // learnTime is in seconds and is turned into readable text by getTotalTime2.
        holder.timeView.setText(StringUtil.getTotalTime2(history.learnTime));
    }

    @Override
    public int getItemCount() {
        // DBService returns null when the query fails; that shows as an empty list.
        if (historyList == null) {
            return 0;
        } else {
            return historyList.size();
        }
    }
}
