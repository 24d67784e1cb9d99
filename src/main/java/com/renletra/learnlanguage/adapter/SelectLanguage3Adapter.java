/*
 * Lists languages as selectable rows whose background switches to a focus drawable for the chosen
 * item, and leaves the screen once the taps settle. A tap stores the short name under the
 * "language" preference, moves the ischecked flag to the tapped item, rebinds, increments mCounter
 * and posts mLongPressRunnable after a delay. The runnable decrements mCounter and acts only when
 * the count reaches zero, so only the last of several quick taps continues. With from 0 it starts
 * Guide3Activity_v1 and logs the stored language to Firebase Analytics; otherwise it finishes the
 * hosting activity. The context must be a BaseActivity_v1, and also an Activity for the finish
 * path.
 */
package com.renletra.learnlanguage.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.Guide3Activity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.Language;

import java.util.List;

public class SelectLanguage3Adapter extends RecyclerView.Adapter<SelectLanguage3Adapter.ViewHolder> {

    private Context mContext;
    private int from;
    public List<Language> languageList;
    private String languageCode;

    /**
     * Built once in the constructor and shared by every row's tap, so each posted callback works
     * on the same mCounter.
     */
    private Runnable mLongPressRunnable;
    /**
     * Number of taps whose delayed callback has not run yet; it is changed only on the thread that
     * handles clicks and runs its Handler posts.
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

            return true;
        }

        @Override
        public void onClick(View v) {

            Language lan = (Language)languageName.getTag();
            ((BaseActivity_v1)mContext).setSharedPreferences("language", lan.languageShortName);
            languageCode  = lan.languageShortName;
            for(Language language : languageList) {
                language.ischecked = 0;
            }
            lan.ischecked = 1;
            notifyDataSetChanged();
            mCounter++;
            // The delay is 800 ms when from is 0 and 500 ms otherwise. Example with from 1: taps
            // at 0 ms and 300 ms raise mCounter to 2. The first callback, at 500 ms, drops it to 1
            // and returns. The second, at 800 ms, drops it to 0 and finishes the activity.
            new Handler().postDelayed(mLongPressRunnable, (from == 0)?800:500);
        }
    }

    public SelectLanguage3Adapter(final List<Language> languageList, final Context context, final int from) {

        this.languageList = languageList;
        mContext = context;
        this.from = from;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");

        mLongPressRunnable = new Runnable() {
            @Override
            public void run() {
                mCounter--;
                // While a later tap's callback is still pending, the count stays above zero and
                // this earlier callback does nothing.
                if (mCounter > 0) return;
                if (from == 0) {
                    // 一番最初の開始
                    Intent intent = new Intent(context, Guide3Activity_v1.class);
                    context.startActivity(intent);
                    // Read back from preferences, which hold the short name written by the most
                    // recent tap.
                    String language = ((BaseActivity_v1)mContext).getSharedPreferences("language");
                    Bundle bundle = new Bundle();
                    bundle.putString("language", language);
                    // Logs one event that carries the language as a parameter, then a second event
                    // whose name ends with the language code itself.
                    FirebaseAnalytics.getInstance(context).logEvent("FIRST_LANGSETTING_START", bundle);
                    FirebaseAnalytics.getInstance(context).logEvent("FIRST_LANGSETTING_START_" + language, null);
                } else {
                    // 再設定
                    ((Activity)context).finish();
                }
            }
        };
    }

    @Override
    public SelectLanguage3Adapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_select_language3, parent, false);
        SelectLanguage3Adapter.ViewHolder holder = new SelectLanguage3Adapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectLanguage3Adapter.ViewHolder holder, int position) {

        Language language = languageList.get(position);
        holder.languageName.setText(language.languageName);
        holder.languageName.setTag(language);
        holder.flagView.setImageResource(StringUtil.getRsDrawable(mContext,"flag_" + language.languageShortName));

        // Only the item with ischecked 1 gets the focus background; every other row gets the plain
        // item background.
        holder.itemBackView.setBackgroundResource((language.ischecked == 1)?R.drawable.v3_select_lan_item_focus:R.drawable.v3_select_lan_item);
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are created or bound.
        return languageList == null ? 0 : languageList.size();
    }
}
