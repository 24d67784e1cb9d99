/*
 * Lists candidate native languages with a flag, a name and a check mark, and switches the app's
 * display language as soon as one is tapped. A tap moves the ischecked flag to the tapped item and
 * rebinds, then logs FIRST_LANGSETTING_CHOOSEMY with the short name. It sets the locale through
 * StringUtil.setLocalLanguage, saves the code under "displayLanguage" and calls restartActivity on
 * the host. There is no delay or tap counter, so each tap applies the language and restarts at
 * once. The context must be a BaseActivity_v1.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

public class SelectNativeLanguageAdapter extends RecyclerView.Adapter<SelectNativeLanguageAdapter.ViewHolder> {

    private Context mContext;
    public List<Language> languageList;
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

            // Returning true consumes the long press, so it does not change the language or
            // restart the activity.
            return true;
        }

        @Override
        public void onClick(View v) {

            Language lan = (Language)languageName.getTag();
            // Kept only in this adapter; the tap writes "displayLanguage", not the "language"
            // preference that seeded this field.
            languageCode  = lan.languageShortName;
            for(Language language : languageList) {
                language.ischecked = 0;
            }
            lan.ischecked = 1;
            // Rebinds before the restart so the check mark and white text move to the tapped row.
            notifyDataSetChanged();

            // Logging, the locale change and the preference write run in this order, and
            // restartActivity comes last in the tap.
            Bundle bundle = new Bundle();
            bundle.putString("language", lan.languageShortName);
            ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("FIRST_LANGSETTING_CHOOSEMY", bundle);

            // 동시에 언어 설정
            StringUtil.setLocalLanguage(mContext, lan.languageShortName);
            ((BaseActivity_v1)mContext).setSharedPreferences("displayLanguage", lan.languageShortName);
            ((BaseActivity_v1)mContext).restartActivity();
        }
    }

    public SelectNativeLanguageAdapter(List<Language> languageList, Context context) {

        this.languageList = languageList;
        mContext = context;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");
    }

    @Override
    public SelectNativeLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_select_language2, parent, false);
        SelectNativeLanguageAdapter.ViewHolder holder = new SelectNativeLanguageAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectNativeLanguageAdapter.ViewHolder holder, int position) {

        Language language = languageList.get(position);
        holder.languageName.setText(language.languageName);
        holder.languageName.setTag(language);
        // Only the item with ischecked 1 shows the check and white text; other rows hide the check
        // and use a fixed color parsed from a hex string.
        holder.checkedView.setVisibility((language.ischecked == 1)? View.VISIBLE : View.GONE);
        holder.languageName.setTextColor((language.ischecked == 1)?mContext.getResources().getColor(R.color.white):Color.parseColor("#CCCCCC"));
        // The flag drawable is found by the name flag_ plus the short name, so each language code
        // needs a matching drawable.
        holder.flagView.setImageResource(StringUtil.getRsDrawable(mContext,"flag_" + language.languageShortName));
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are created or bound.
        return languageList == null ? 0 : languageList.size();
    }
}
