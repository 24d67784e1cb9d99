/*
 * Shows one word translated into each language of a list, with a flag, the translation, an
 * optional phonetic line and a progress bar marking the language being spoken. Tapping a row sets
 * that Language's ischecked flag and refreshes the list to show the bar, then asks
 * AmazonPollyService to speak the word in that language. Each playback callback clears the flag
 * through setCheckState and posts to the holder's Handler. The Handler refreshes the list on its
 * looper thread and, for message 1, shows the carried string in a toast.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

public class MultiplyLanguageAdapter_v4 extends RecyclerView.Adapter<MultiplyLanguageAdapter_v4.ViewHolder> {
    public List<Language> languageList;
    private Context mContext;
    private int from;
    private Word word;
    private String languageCode;
    private String playingCode;

    /**
     * The context must be a BaseFragmentActivity, because the constructor and the click handler
     * cast it to read a preference and to log an analytics event.
     */
    public MultiplyLanguageAdapter_v4(List<Language> languageList, Context context,Word _word) {
        this.languageList = languageList;
        this.mContext = context;
        languageCode = ((BaseFragmentActivity)mContext).getSharedPreferences("language");
        word=_word;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View flagView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.v4_item_multiply_language, parent, false);
        ViewHolder viewHolder = new ViewHolder(flagView);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Language language = this.languageList.get(position);
        holder.languageName.setText(StringUtil.char2Big(word.getWord(language.languageShortName)));
        holder.languageName.setTag(language.languageShortName);
        // ischecked == 1 marks the language being played, and the bar's visibility also serves as
        // the check that blocks a second playback from the same row.
        holder.progressBar.setVisibility(language.ischecked == 1 ? View.VISIBLE : View.GONE);
        // The bound Language and its short code are stored as view tags, so the click handler
        // finds them without using the adapter position.
        holder.progressBar.setTag(language);

        // get the drawable resource id
        int resID = mContext.getResources().getIdentifier("flag_"+language.languageShortName, "drawable", mContext.getPackageName());
        holder.flagView.setImageResource(resID);


        //***** 处理音标 ******
        if(("jp".equals(language.languageShortName) || "kr".equals(language.languageShortName)
                || "ru".equals(language.languageShortName) || "ar".equals(language.languageShortName)
                || "ch".equals(language.languageShortName) || "ind".equals(language.languageShortName))
                && !StringUtil.isEmpty(word.getWordSpell(language.languageShortName))){
            holder.languageSpell.setVisibility(View.VISIBLE);
            holder.languageSpell.setText(word.getWordSpell(language.languageShortName));
        }else{
            holder.languageSpell.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return languageList == null ? 0 : languageList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView flagView;
        private TextView languageName;
        private TextView languageSpell;
        private ProgressBar progressBar;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            this.flagView = itemView.findViewById(R.id.flagView);
            this.languageName = itemView.findViewById(R.id.languageName);
            this.languageSpell = itemView.findViewById(R.id.languageSpell);
            this.progressBar = itemView.findViewById(R.id.progressBar);
        }

        /**
         * Built while the holder is created on the UI thread, so the no-argument Handler uses that
         * thread's looper. Playback callbacks post here instead of touching views directly.
         */
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                try {
                    // Message 0 only refreshes the rows after playback ends or stops; message 1
                    // also toasts the string carried in obj.
                    switch (msg.what) {
                        //播放完成
                        case 0:
                            notifyDataSetChanged();
                            break;
                        //语言包无试听提示
                        case 1:
                            notifyDataSetChanged();
                           String string = (String) msg.obj;
                            Toast.makeText(mContext, string, Toast.LENGTH_SHORT).show();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        @Override
        public void onClick(View v) {
            //播放音频
            final String language = (String) languageName.getTag();
            // A visible bar means this row is already playing, so the tap is ignored.
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            final Language lg = (Language) progressBar.getTag();
            // Setting the flag on the shared Language and refreshing every row shows the bar
            // before playback starts.
            lg.ischecked = 1;
            notifyDataSetChanged();
            final AmazonPollyService pollyService = AmazonPollyService.getInstance(mContext.getApplicationContext());
            pollyService.startToPlay(language, word.getWord(language), 0, new ISpeakCallback() {
                @Override
                public void onSuccess(String successLang) {
                    setCheckState(successLang);
                    ViewHolder.this.handler.sendEmptyMessage(0);
                }

                @Override
                public void onFailure(String errorMessage, String errorWord) {
                    setCheckState(errorWord);
                    Message msg = new Message();
                    msg.obj = errorMessage;
                    msg.what = 1;
                    ViewHolder.this.handler.sendMessage(msg);
                }

                @Override
                public void onStop(String stopLang) {
                    setCheckState(stopLang);
                    ViewHolder.this.handler.sendEmptyMessage(0);
                }
            });
            ((BaseFragmentActivity)mContext).mFirebaseAnalytics.
                    logEvent("WORDDETAIL_OTHERLAN_CLICK",null);
        }

        private void setCheckState(String language){
            if (word != null) {
                // reset checkState
                for (Language checkLanguage : languageList) {
                    if (word.getWord(checkLanguage.languageShortName).equals(language)) {
                        checkLanguage.ischecked = 0;
                    }
                }
            }

        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true consumes the long press, so it does nothing and does not also fire
            // onClick.
            return true;
        }
    }
}
