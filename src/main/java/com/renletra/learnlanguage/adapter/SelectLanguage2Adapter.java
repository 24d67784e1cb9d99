/*
 * Shows a list of languages as RecyclerView rows with a flag, a name and a check mark, and stores
 * the choice when a row is tapped. Each bind reads a Language from the shared languageList and
 * sets it as the tag of the name view. A tap reads that tag back and writes the item's short name
 * under the "language" preference. It then moves the ischecked flag to that item, rebinds all rows
 * and writes "1" under "firstStart". The context passed in must be a BaseActivity_v1, because the
 * constructor and each tap cast it to reach preferences.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;

import java.util.List;

public class SelectLanguage2Adapter extends RecyclerView.Adapter<SelectLanguage2Adapter.ViewHolder> {

    private Context mContext;
    private int from;
    /**
     * Held by reference, not copied: taps change ischecked on its items, so the caller's list
     * reflects the current selection.
     */
    public List<Language> languageList;
    /**
     * Seeded from the stored "language" preference and replaced with the short name of each tapped
     * item.
     */
    private String languageCode;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView languageName;
        public ImageView checkedView;
        public ImageView flagView;

        public ViewHolder(final View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            languageName = (TextView) view.findViewById(R.id.languageName);
            checkedView = (ImageView)view.findViewById(R.id.checkedView);
            flagView = (ImageView) view.findViewById(R.id.flagView);
        }

        @Override
        public boolean onLongClick(View v) {

            // Returning true consumes the long press, so it neither selects a row nor leads to
            // onClick.
            return true;
        }

        @Override
        public void onClick(View v) {

            // The tag was set in onBindViewHolder, so the row's Language is found without asking
            // for the adapter position.
            Language lan = (Language)languageName.getTag();
            ((BaseActivity_v1)mContext).setSharedPreferences("language", lan.languageShortName);
            languageCode  = lan.languageShortName;
            for(Language language : languageList) {
                language.ischecked = 0;
            }
            // Clearing every item first and then setting this one leaves exactly one item with
            // ischecked 1; tapping the third of four rows gives flags 0,0,1,0.
            lan.ischecked = 1;
            // Rebinds every row so the check marks and text colors follow the new flags.
            notifyDataSetChanged();

            String startStatus = ((BaseActivity_v1)mContext).getSharedPreferences("firstStart");
            ((BaseActivity_v1)mContext).setSharedPreferences("firstStart", "1");
        }
    }

    public SelectLanguage2Adapter(List<Language> languageList, Context context, int from) {

        this.languageList = languageList;
        mContext = context;
        this.from = from;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");
    }

    @Override
    public SelectLanguage2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_select_language2, parent, false);
        SelectLanguage2Adapter.ViewHolder holder = new SelectLanguage2Adapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectLanguage2Adapter.ViewHolder holder, int position) {

        Language language = languageList.get(position);
        holder.languageName.setText(language.languageName);
        holder.languageName.setTag(language);
        // Only the item with ischecked 1 shows the check mark and white text; other rows hide the
        // check (GONE) and use a fixed color parsed from a hex string.
        holder.checkedView.setVisibility((language.ischecked == 1)? View.VISIBLE : View.GONE);
        holder.languageName.setTextColor((language.ischecked == 1)?mContext.getResources().getColor(R.color.white):Color.parseColor("#CCCCCC"));
        // The flag drawable is looked up by the name flag_ plus the short name through
        // StringUtil.getRsDrawable, so each language code needs a matching drawable.
        holder.flagView.setImageResource(StringUtil.getRsDrawable(mContext,"flag_" + language.languageShortName));
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are created or bound.
        return languageList == null ? 0 : languageList.size();
    }
}
