/*
 * Lists one word's translation in each language of languageList, with a flag and, for some
 * languages, a spelling line, and speaks the tapped translation through AmazonPollyService. Each
 * Language's ischecked flag is the shared state. A tap sets it to 1 and refreshes the list, so
 * onBindViewHolder shows that row's progress bar. The speech callbacks then reset the flag to 0
 * and post to the holder's Handler to refresh again. Row views carry their language code and
 * Language object as tags, so the click handler finds them without a position lookup.
 */
package com.renletra.learnlanguage.adapter;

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
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Language;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

/**
 * @description 语言选择器适配类，用以显示语言列表
 */
public class ShowLanguageAdapter extends RecyclerView.Adapter<ShowLanguageAdapter.ViewHolder> {
    private Context mContext;

    private int from; //来源

    private Word word;

    public List<Language> languageList;

    private String playingCode; //播放中的语言

    private String languageCode; //当前语言

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView flagView;
        private TextView languageName;
        private TextView languageSpell;
        private ProgressBar progressBar;


        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            flagView = (ImageView) view.findViewById(R.id.flagView);
            languageName = (TextView) view.findViewById(R.id.languageName);
            languageSpell = (TextView) view.findViewById(R.id.languageSpell);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        }

        @Override
        public void onClick(View view) {
            // The tag is the language short name set during binding; it is both the speech
            // language and the key into the word.
            String playCode = (String) languageName.getTag();
            // A visible progress bar means this row is already marked as playing, so repeat taps
            // are ignored until a callback clears the flag.
            if (progressBar.getVisibility() == View.VISIBLE) {
                return;
            }
            Language l = (Language) progressBar.getTag();
            // The loading state lives on the Language rather than the view, so it survives
            // rebinding; the refresh makes onBindViewHolder show the bar.
            l.ischecked = 1;
            notifyDataSetChanged();
            AmazonPollyService.getInstance(mContext.getApplicationContext())
                    .startToPlay(playCode, word .getWord(playCode),0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String content) {
                            setCheckState(content);
                            handler.sendEmptyMessage(0);
                        }

                        @Override
                        public void onFailure(String result, String content) {
                            setCheckState(content);
                            // what = 1 selects the Handler branch that also toasts the failure
                            // text carried in obj.
                            Message message = new Message();
                            message.obj = result;
                            message.what = 1;
                            handler.sendMessage(message);
                        }

                        @Override
                        public void onStop(String content) {
                            setCheckState(content);
                            handler.sendEmptyMessage(0);
                        }
                    });
            ((BaseActivity_v1) mContext).mFirebaseAnalytics.logEvent("WORDDETAIL_OTHERLAN_CLICK", null);
        }

        /**
         * Built without a Looper argument, the Handler posts to the looper of the thread that
         * created the holder, and the callbacks' refreshes run there. Codes 0 and 1 both refresh
         * the list, and 1 also toasts msg.obj. Exceptions are printed instead of thrown.
         */
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                try {
                    switch (msg.what) {
                        case 0:
                            notifyDataSetChanged();
                            break;
                        case 1:
                            notifyDataSetChanged();
                            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        /**
         * Matches by word text rather than code, so two languages with identical text for this
         * word leave the loading state together; with no word nothing changes.
         */
        private void setCheckState(String voiceCode) {
            if (word != null) {
                for (Language l : languageList) {
                    if (word.getWord(l.languageShortName).equals(voiceCode)) {
                        l.ischecked = 0;
                    }
                }
            }
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no click fires after it.
            return true;
        }

    }

    /**
     * context must be a BaseActivity_v1 because it is cast here and in onClick, and word must be
     * non-null for binding.
     */
    public ShowLanguageAdapter(List<Language> languageList, Context context, Word word) {
        this.languageList = languageList;
        this.mContext = context;
        this.languageCode = ((BaseActivity_v1) context).getSharedPreferences("language");
        this.word = word;
    }

    @Override
    public ShowLanguageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_show_language, parent, false);
        ShowLanguageAdapter.ViewHolder holder = new ShowLanguageAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ShowLanguageAdapter.ViewHolder holder, final int position) {
        Language langauge = languageList.get(position);
        holder.languageName.setText(StringUtil.char2Big(word.getWord(langauge.languageShortName)));
        holder.languageName.setTag(langauge.languageShortName);
        holder.progressBar.setVisibility(langauge.ischecked == 1 ? View.VISIBLE : View.GONE);
        holder.progressBar.setTag(langauge);
        // Looks up a drawable named flag_ plus the short name, e.g. flag_jp; getIdentifier returns
        // 0 when no such drawable exists.
        int imageResId = mContext.getResources().getIdentifier("flag_" + langauge.languageShortName, "drawable", mContext.getPackageName());
        holder.flagView.setImageResource(imageResId);
        // The spelling line appears only for the six listed codes and only when the word has a
        // non-empty spelling there; other rows use GONE so the line takes no space.
        if (("jp".equals(langauge.languageShortName) || "kr".equals(langauge.languageShortName) || "ru".equals(langauge.languageShortName) ||
                "ar".equals(langauge.languageShortName) || "ch".equals(langauge.languageShortName) || "ind".equals(langauge.languageShortName)) && !StringUtil.isEmpty(word.getWordSpell(langauge.languageShortName))) {
            holder.languageSpell.setVisibility(View.VISIBLE);
            holder.languageSpell.setText(word.getWordSpell(langauge.languageShortName));
        } else {
            holder.languageSpell.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        if (languageList == null) {
            return 0;
        } else {
            return languageList.size();
        }
    }
}
