/*
 * Lists words with the display-language text as the main line and the saved learning-language text
 * beneath, each row with a play icon and a loading spinner. Tapping the icon swaps it for the
 * spinner and asks AmazonPollyService to speak the word in the learning language. Each callback
 * checks that the spoken content is this word's text, then posts a code to the holder's Handler.
 * The Handler restores the icon, animated on success and plain on error or stop, and toasts
 * errors. Tapping elsewhere on the row opens the detail activity with the word's position, id,
 * type and orderBy.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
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
import com.renletra.learnlanguage.activity.Detail2Activity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

public class WordAdapter extends RecyclerView.Adapter<WordAdapter.ViewHolder> {
    private static final String TAG = "com.renletra.learnlanguage.adapter.WordAdapter";

    public List<Word> wordList;

    public String orderBy; // 排序信息

    private Context mContext;

    /**
     * Passed through unchanged to the detail activity; binding does not use it.
     */
    private int type;

    private String languageCode;


    public WordAdapter(List<Word> wordList, Context context, int type, String orderBy) {
        this.wordList = wordList;
        this.mContext = context;
        this.languageCode = ((BaseActivity_v1) context).getSharedPreferences("language");
        this.type = type;
        this.orderBy = orderBy;
    }

    @Override
    public WordAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.v1_adapter_word, parent, false);

        WordAdapter.ViewHolder holder = new WordAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(WordAdapter.ViewHolder holder, final int position) {
        Word word = wordList.get(position);
        holder.wordName.setText(StringUtil.char2Big(word.getWord(((BaseActivity_v1)mContext).displayLanguage)));
        holder.wordName.setTag(word);
        holder.wordSpell.setText(StringUtil.char2Big(word.getWord(languageCode)));
        // Every bind resets the row to the idle state, so a recycled holder never keeps another
        // word's spinner.
        holder.progressBar.setVisibility(View.GONE);
        holder.play.setVisibility(View.VISIBLE);
        holder.play.setTag(word);
    }

    @Override
    public int getItemCount() {
        if (wordList == null) {
            return 0;
        } else {
            return wordList.size();
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView wordName;
        private TextView wordSpell;
        private ProgressBar progressBar;
        private ImageView play;


        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            wordName = (TextView) view.findViewById(R.id.wordName);
            wordSpell = (TextView) view.findViewById(R.id.wordSpell);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            play = (ImageView) view.findViewById(R.id.play);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the spinner is visible a request is pending for this row, so repeat
                    // taps are ignored.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        return;
                    }
                    // The clicked view is the play icon, whose tag holds the bound Word; the final
                    // local lets each callback compare against this exact word.
                    final Word word = (Word) view.getTag();
                    AmazonPollyService.getInstance(mContext.getApplicationContext())
                            .startToPlay(languageCode, word.getWord(languageCode),0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String content) {
                            // Callbacks whose content differs from this word's text are ignored,
                            // so they cannot reset this row.
                            if (content.equals(word.getWord(languageCode))) {
                                handler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onFailure(String result, String content) {
                            if (content.equals(word.getWord(languageCode))) {
                                Message message = new Message();
                                message.obj = result;
                                message.what = 1;
                                handler.sendMessage(message);
                            }
                        }

                        @Override
                        public void onStop(String content) {
                            if (content.equals(word.getWord(languageCode))) {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    });
                    // The swap happens after the request is issued; a Handler message reverses it.
                    play.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    ((BaseActivity_v1) mContext).mFirebaseAnalytics.logEvent("WORDLIST_PLAY_ICON", null);
                }
            });
        }

        @Override
        public void onClick(View view) {
            Word w = (Word) wordName.getTag();
            // indexOf gives the first matching entry's current index, which becomes the position
            // extra.
            int position = wordList.indexOf(w);
            Intent intent = new Intent(mContext, Detail2Activity_v1.class);
            intent.putExtra("position",position); //位置
            intent.putExtra("wordId",w.wordId);
            intent.putExtra("type", type);
            intent.putExtra("orderBy", orderBy);
            mContext.startActivity(intent);
            ((BaseActivity_v1) mContext).mFirebaseAnalytics.logEvent("WORDLIST_GO_DETAIL", null);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press so no click follows.
            Word w = (Word) wordName.getTag();
            return true;
        }

        /**
         * Bound to the looper of the thread that created the holder. Code 0 means success, 1 means
         * error with the message text in obj, and 2 means stopped. Exceptions are printed instead
         * of thrown.
         */
        Handler handler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                try {
                    switch (msg.what) {
                        case 0: { // 播放成功
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                // anim_player must be an animation-list drawable for this cast;
                                // the animation starts only after it is set on the icon.
                                AnimationDrawable animationDrawable = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.anim_player);
                                play.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                        }
                        break;
                        case 1: { // ERROR
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                // Error and stop both return to the static play icon, replacing
                                // any animation left from an earlier success.
                                play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            }
                            Toast.makeText(mContext, (String) msg.obj, Toast.LENGTH_SHORT).show();
                        }
                        break;
                        case 2: { //停止播放
                            if (progressBar != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                            if (play != null) {
                                play.setVisibility(View.VISIBLE);
                                play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            }
                        }
                        break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

}
