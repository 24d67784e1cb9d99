/*
 * Lists candidate native languages and applies the tapped one as the app's display language, then
 * closes the screen once the taps settle. A tap moves the ischecked flag to the tapped item and
 * rebinds. It then logs FIRST_LANGSETTING_CHOOSEMY with the short name through the host's
 * mFirebaseAnalytics, sets the locale with StringUtil.setLocalLanguage and stores the code under
 * "displayLanguage". Next it increments mCounter and posts mLongPressRunnable after 500 ms. The
 * callback decrements the count and finishes the activity only at zero, so rapid taps close the
 * screen once, after the last one. The context must be a BaseActivity_v1.
 */
package com.renletra.learnlanguage.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;

import java.util.List;

public class SelectNativeLanguage2Adapter extends RecyclerView.Adapter<SelectNativeLanguage2Adapter.ViewHolder> {

    private Context mContext;
    public List<Language> languageList;
    /**
     * Seeded from the "language" preference rather than "displayLanguage", and overwritten by each
     * tap.
     */
    private String languageCode;

    private Runnable mLongPressRunnable;
    /**
     * Count of posted finish callbacks that have not run yet.
     */
    private int mCounter = 0;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView languageName;
        public RelativeLayout itemBackView;
        public ImageView flagView;

        public ViewHolder(final View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            languageName = (TextView) view.findViewById(R.id.languageName);
            itemBackView = (RelativeLayout) view.findViewById(R.id.itemBackView);
            flagView = (ImageView) view.findViewById(R.id.flagView);
        }

        @Override
        public boolean onLongClick(View v) {

            // Returning true consumes the long press, so it neither selects a language nor
            // schedules a close.
            return true;
        }

        @Override
        public void onClick(View v) {

            Language lan = (Language)languageName.getTag();
            languageCode  = lan.languageShortName;
            for(Language language : languageList) {
                language.ischecked = 0;
            }
            // With every other flag cleared first, only the tapped item is highlighted after the
            // rebind.
            lan.ischecked = 1;
            notifyDataSetChanged();

            // Logging, the locale change and the displayLanguage write all happen on each tap,
            // before the delayed close, so every tap is applied even when only the last one closes
            // the screen.
            Bundle bundle = new Bundle();
            bundle.putString("language", lan.languageShortName);
            ((BaseActivity_v1)mContext).mFirebaseAnalytics.logEvent("FIRST_LANGSETTING_CHOOSEMY", bundle);

            // 동시에 언어 설정
            StringUtil.setLocalLanguage(mContext, lan.languageShortName);
            ((BaseActivity_v1)mContext).setSharedPreferences("displayLanguage", lan.languageShortName);

            mCounter++;
            // Example: taps at 0 ms and 200 ms make mCounter 2. The callback at 500 ms leaves 1
            // and returns; the one at 700 ms reaches 0 and finishes.
            new Handler().postDelayed(mLongPressRunnable, 500);
        }
    }

    public SelectNativeLanguage2Adapter(final List<Language> languageList, final Context context) {

        this.languageList = languageList;
        mContext = context;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");

        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                mCounter--;
                // A pending later tap keeps the count positive, so only that tap's own callback
                // closes the activity.
                if (mCounter > 0) return;
                ((Activity)context).finish();
            }
        };
    }

    @Override
    public SelectNativeLanguage2Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the same layout as SelectLanguage3Adapter, which must contain the languageName,
        // itemBackView and flagView ids.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_select_language3, parent, false);
        SelectNativeLanguage2Adapter.ViewHolder holder = new SelectNativeLanguage2Adapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectNativeLanguage2Adapter.ViewHolder holder, int position) {

        Language language = languageList.get(position);
        holder.languageName.setText(language.languageName);
        holder.languageName.setTag(language);
        holder.flagView.setImageResource(StringUtil.getRsDrawable(mContext,"flag_" + language.languageShortName));

        // Only the item with ischecked 1 gets the focus background; every other row gets the plain
        // one.
        holder.itemBackView.setBackgroundResource((language.ischecked == 1)?R.drawable.v3_select_lan_item_focus:R.drawable.v3_select_lan_item);
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are created or bound.
        return languageList == null ? 0 : languageList.size();
    }
}
