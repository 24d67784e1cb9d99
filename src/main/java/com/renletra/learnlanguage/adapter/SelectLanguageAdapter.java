/*
 * Lists languages with a flag, a name and a check mark, and saves the choice and closes the screen
 * when a row is tapped. Unlike the sibling adapters, it marks the selected row by comparing each
 * item's short name with languageCode rather than by an ischecked flag. A tap writes the short
 * name under the "language" preference and into languageCode, then rebinds. With from 1 the tap
 * just finishes; otherwise it starts Main2Activity_v1 only when a "firstStart" preference value
 * exists, and finishes in both cases. The context must be a SelectLanguageActivity_v1 for the
 * tap's cast and a BaseActivity_v1 for preferences.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.Main2Activity_v1;
import com.renletra.learnlanguage.activity.SelectLanguageActivity_v1;
import com.renletra.learnlanguage.vo.Language;

import java.util.List;

public class SelectLanguageAdapter extends RecyclerView.Adapter<SelectLanguageAdapter.ViewHolder> {

    private Context mContext;
    private int from;
    public List<Language> languageList;
    /**
     * Short name of the selected language; onBindViewHolder shows the check mark only on the row
     * whose short name equals it.
     */
    private String languageCode;

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public ImageView flagView;
        public TextView languageName;
        public ImageView checkedView;

        public ViewHolder(final View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            flagView = (ImageView)view.findViewById(R.id.flagView);
            languageName = (TextView) view.findViewById(R.id.languageName);
            checkedView = (ImageView) view.findViewById(R.id.checkedView);
        }

        @Override
        public boolean onLongClick(View v) {

            // Returning true consumes the long press, so it does not select a language or close
            // the screen.
            return true;
        }

        @Override
        public void onClick(View v) {

            // The tag was set in onBindViewHolder, so it holds the Language shown in this row.
            Language lan = (Language)languageName.getTag();
            ((BaseActivity_v1)mContext).setSharedPreferences("language", lan.languageShortName);
            languageCode  = lan.languageShortName;
            // Rebinds so the check mark moves to the new languageCode before the activity closes.
            notifyDataSetChanged();

            // With from 1 the screen only closes and returns to its caller; no further activity is
            // opened.
            if (from == 1) {
                ((SelectLanguageActivity_v1) mContext).finish();
                return;
            }

            Intent intent = null;
             String startStatus = ((BaseActivity_v1)mContext).getSharedPreferences("firstStart");
             // A null value means the preference was never set, so no activity is started and the
             // screen just finishes.
             if (startStatus != null) {
                 intent = new Intent(mContext, Main2Activity_v1.class);
             }

            if (intent != null) {
                mContext.startActivity(intent);
            }
            ((SelectLanguageActivity_v1)mContext).finish();
        }
    }

    public SelectLanguageAdapter(List<Language> languageList, Context context, int from) {

        this.languageList = languageList;
        mContext = context;
        this.from = from;
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");
    }

    @Override
    public SelectLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_select_language, parent, false);
        SelectLanguageAdapter.ViewHolder holder = new SelectLanguageAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectLanguageAdapter.ViewHolder holder, int position) {

        Language language = languageList.get(position);
        holder.languageName.setText(language.languageName);
        holder.languageName.setTag(language);

        String picStr = "flag_" + language.languageShortName;
        // The flag resource is resolved by name in this package's drawables; getIdentifier returns
        // 0 when no drawable of that name exists.
        int resId = mContext.getResources().getIdentifier(picStr, "drawable", mContext.getPackageName());
        holder.flagView.setImageResource(resId);
        // equals is called on the item's short name, so each item needs a non-null
        // languageShortName; a null languageCode simply shows no check.
        holder.checkedView.setVisibility((language.languageShortName.equals(languageCode))? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so no rows are created or bound.
        return languageList == null ? 0 : languageList.size();
    }
}
