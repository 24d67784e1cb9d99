/*
 * Shows a list of words as swipeable review pages in a ViewPager, one newly inflated page per
 * word, with the word in the display language on top and its form in the learning language below.
 * instantiateItem picks one of two layouts for each word and stores the Word as the tag of each
 * play button it shows. Each page's ViewHolder wires those buttons to AmazonPollyService, whose
 * callbacks post numbered messages to the holder's own Handler. The Handler then swaps the spinner
 * back for the play button and either starts an animation, clears the image or shows a toast. The
 * Context passed in must be a BaseActivity_v1, because it is cast for the language preference and
 * the display language.
 */
package com.renletra.learnlanguage.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

public class ReviewDetailPagerAdapter extends PagerAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    public List<Word> wordList;
    /**
     * Learning-language code, read once from preferences in the constructor; a later change of the
     * preference is not seen by this adapter.
     */
    private String languageCode;

    public ReviewDetailPagerAdapter(Context mContext, List<Word> wordList) {
        super();
        this.mContext = mContext;
        this.wordList = wordList;
        // Throws ClassCastException if the Context is not a BaseActivity_v1.
        languageCode = ((BaseActivity_v1)mContext).getSharedPreferences("language");
        inflater = LayoutInflater.from(this.mContext);
    }
    
    @Override
    public int getCount() {
        // A null list yields zero pages instead of a NullPointerException.
        return wordList != null ? wordList.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position,  Object object) {
        // The object is the View returned by instantiateItem, so this cast holds and the removal
        // balances the addView there.
        container.removeView((View)object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The default answer is POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild pages
        // that already exist; a changed wordList shows only on pages created afterwards.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent, so the layout root's own layout parameters are not applied;
        // the next line supplies width MATCH_PARENT (-1) and height WRAP_CONTENT (-2).
        View convertView = inflater.inflate(R.layout.v1_adapter_word_review_detail, null);

        convertView.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        // Every page gets a fresh view and holder because nothing here recycles pages.
        ViewHolder holder = new ViewHolder(convertView);
        convertView.setTag(holder);

        Word word = wordList.get(position);

        holder.wordView.setText(StringUtil.char2Big(word.getWord(((BaseActivity_v1)mContext).displayLanguage)));
        // Uses the two-line layout only when both tests pass. For example, "fr" with a non-empty
        // spelling gets separate play buttons for the word and its spelling, while "fr" with an
        // empty spelling, or any code outside the four listed, falls to the single-line layout.
        if(("es".equals(languageCode) || "fr".equals(languageCode) || "it".equals(languageCode) || "pt".equals(languageCode)) && !StringUtil.isEmpty(word.getWordSpell(languageCode))) {
            holder.showLanguage1View.setVisibility(View.GONE);
            holder.showLanguage2View.setVisibility(View.VISIBLE);
            holder.learnWord2_1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            // Starts idle with the spinner hidden; the click listeners treat a visible spinner as
            // a request still in progress.
            holder.progressBar2_1.setVisibility(View.GONE);
            holder.play2_1.setVisibility(View.VISIBLE);
            // The click listener reads the Word from this tag to know what to speak.
            holder.play2_1.setTag(word);
            holder.learnWord2_2View.setText(StringUtil.char2Big(word.getWordSpell(languageCode)));
            holder.progressBar2_2.setVisibility(View.GONE);
            holder.play2_2.setVisibility(View.VISIBLE);
            holder.play2_2.setTag(word);
        }else {
            holder.showLanguage2View.setVisibility(View.GONE);
            holder.showLanguage1View.setVisibility(View.VISIBLE);
            holder.learnWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
            // Unlike the other texts, the spelling is set without char2Big.
            holder.learnWordSpell1View.setText(word.getWordSpell(languageCode));
            holder.progressBar1.setVisibility(View.GONE);
            holder.play1.setVisibility(View.VISIBLE);
            holder.play1.setTag(word);
        }

        // The page must be in the container before it is returned, and the returned view is also
        // the key that isViewFromObject compares.
        container.addView(convertView);
        return convertView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key.
        return view == object;
    }

    /**
     * Holds one page's views and listeners, plus a Handler that the speech callbacks use to update
     * those views. For each play button, a visible spinner marks a pending request.
     */
    private class ViewHolder {

        TextView wordView;
        /**
         * Tapping answerButton reveals answerView and hides the button for good on that page;
         * nothing hides the answer again.
         */
        Button answerButton;
        LinearLayout answerView;
        private LinearLayout showLanguage1View;
        private ProgressBar progressBar1;
        private ImageView play1;
        private TextView learnWord1View;
        private TextView learnWordSpell1View;
        private LinearLayout showLanguage2View;
        private ProgressBar progressBar2_1;
        private ProgressBar progressBar2_2;
        private ImageView play2_1;
        private ImageView play2_2;
        private TextView learnWord2_1View;
        private TextView learnWord2_2View;

        public ViewHolder(View view) {
            wordView = (TextView)view.findViewById(R.id.wordView);
            showLanguage1View = (LinearLayout) view.findViewById(R.id.showLanguage1View);
            play1 = (ImageView)view.findViewById(R.id.play1);
            progressBar1 = (ProgressBar)view.findViewById(R.id.progressBar1);
            learnWord1View = (TextView)view.findViewById(R.id.learnWord1View);
            learnWordSpell1View= (TextView)view.findViewById(R.id.learnWordSpell1View);
            showLanguage2View = (LinearLayout) view.findViewById(R.id.showLanguage2View);
            play2_1 = (ImageView)view.findViewById(R.id.play2_1);
            progressBar2_1 = (ProgressBar)view.findViewById(R.id.progressBar2_1);
            play2_2 = (ImageView)view.findViewById(R.id.play2_2);
            progressBar2_2 = (ProgressBar)view.findViewById(R.id.progressBar2_2);
            learnWord2_1View = (TextView)view.findViewById(R.id.learnWord2_1View);
            learnWord2_2View = (TextView)view.findViewById(R.id.learnWord2_2View);

            answerView = (LinearLayout)view.findViewById(R.id.answerView);
            answerButton = (Button)view.findViewById(R.id.answerButton);

            answerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerView.setVisibility(View.VISIBLE);
                    answerButton.setVisibility(View.GONE);
                }
            });

            play1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps while this button's request is pending, so one tap starts at
                    // most one request until a callback resets it.
                    if(progressBar1.getVisibility() == View.VISIBLE)
                        return;
                    final Word word = (Word)v.getTag();
                    // Speaks the word in the learning language; success, failure and stop become
                    // message codes 0, 1 and 2 for this button.
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String w) {
                            // Reacts only when the service reports the same text this button asked
                            // for.
                            if (w.equals(word.getWord(languageCode))) {
                                playhandler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onFailure(String msg, String w) {
                            if (w.equals(word.getWord(languageCode))) {
                                Message msg2 = new Message();
                                // The failure text travels in obj so the Handler can show it as a
                                // toast.
                                msg2.obj = msg;
                                msg2.what = 1;
                                playhandler.sendMessage(msg2);
                            }
                        }

                        @Override
                        public void onStop(String w) {
                            if (w.equals(word.getWord(languageCode))) {
                                playhandler.sendEmptyMessage(2);
                            }
                        }
                    });
                    // The callbacks reach the views only through queued Handler messages, so these
                    // lines run before any callback is handled. That holds even if the service
                    // calls back at once, and the spinner is therefore never left visible after a
                    // reply.
                    play1.setVisibility(View.GONE);
                    progressBar1.setVisibility(View.VISIBLE);
                }
            });

            play2_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(progressBar2_1.getVisibility() == View.VISIBLE)
                        return;
                    final Word word = (Word)v.getTag();
                    // Same flow as play1 for the word in the two-line layout, using codes 3, 4 and
                    // 5.
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, word.getWord(languageCode),0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String w) {
                            if (w.equals(word.getWord(languageCode))) {
                                playhandler.sendEmptyMessage(3);
                            }
                        }

                        @Override
                        public void onFailure(String msg, String w) {
                            if (w.equals(word.getWord(languageCode))) {
                                Message msg2 = new Message();
                                msg2.obj = msg;
                                msg2.what = 4;
                                playhandler.sendMessage(msg2);
                            }
                        }

                        @Override
                        public void onStop(String w) {
                            if (w.equals(word.getWord(languageCode))) {
                                playhandler.sendEmptyMessage(5);
                            }
                        }
                    });
                    play2_1.setVisibility(View.GONE);
                    progressBar2_1.setVisibility(View.VISIBLE);
                }
            });

            play2_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(progressBar2_2.getVisibility() == View.VISIBLE)
                        return;
                    final Word word = (Word)v.getTag();
                    // Speaks the spelling rather than the word, and its callbacks compare against
                    // the spelling; codes are 6, 7 and 8.
                    AmazonPollyService.getInstance(mContext.getApplicationContext()).startToPlay(languageCode, word.getWordSpell(languageCode),0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String w) {
                            if (w.equals(word.getWordSpell(languageCode))) {
                                playhandler.sendEmptyMessage(6);
                            }
                        }

                        @Override
                        public void onFailure(String msg, String w) {
                            if (w.equals(word.getWordSpell(languageCode))) {
                                Message msg2 = new Message();
                                msg2.obj = msg;
                                msg2.what = 7;
                                playhandler.sendMessage(msg2);
                            }
                        }

                        @Override
                        public void onStop(String w) {
                            if (w.equals(word.getWordSpell(languageCode))) {
                                playhandler.sendEmptyMessage(8);
                            }
                        }
                    });
                    play2_2.setVisibility(View.GONE);
                    progressBar2_2.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Created with the no-argument constructor while the holder is built in instantiateItem,
         * so the Handler is bound to that thread's Looper and its messages update views there.
         * Codes 0–2 belong to play1, 3–5 to play2_1 and 6–8 to play2_2; within each group the
         * codes mean success, failure and stop.
         */
        Handler playhandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                // Any exception thrown while handling a message is caught and printed, so a
                // failure here does not crash the app.
                try {
                    switch (msg.what) {
                        case 0:
                            if(progressBar1 != null) {
                                progressBar1.setVisibility(View.GONE);
                            }
                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);

                                // The cast requires anim_player to be an AnimationDrawable;
                                // starting it plays its frames on the play button after a
                                // successful request.
                                AnimationDrawable animationDrawable = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.anim_player);
                                play1.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                            break;
                        case 1:
                            if(progressBar1 != null) {
                                progressBar1.setVisibility(View.GONE);
                            }
                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                // Replacing the image clears any animation left from an earlier
                                // successful play.
                                play1.setImageResource(R.drawable.transparent_background);
                            }
                            // Shows the text that onFailure placed in obj.
                            Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case 2:
                            if(progressBar1 != null) {
                                progressBar1.setVisibility(View.GONE);
                            }
                            if (play1 != null) {
                                play1.setVisibility(View.VISIBLE);
                                play1.setImageResource(R.drawable.transparent_background);
                            }
                            break;
                        case 3:
                            if(progressBar2_1 != null) {
                                progressBar2_1.setVisibility(View.GONE);
                            }
                            if (play2_1 != null) {
                                play2_1.setVisibility(View.VISIBLE);

                                AnimationDrawable animationDrawable = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.anim_player);
                                play2_1.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                            break;
                        case 4:
                            if(progressBar2_1 != null) {
                                progressBar2_1.setVisibility(View.GONE);
                            }
                            if (play2_1 != null) {
                                play2_1.setVisibility(View.VISIBLE);
                                play2_1.setImageResource(R.drawable.transparent_background);
                            }
                            Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case 5:
                            if(progressBar2_1 != null) {
                                progressBar2_1.setVisibility(View.GONE);
                            }
                            if (play2_1 != null) {
                                play2_1.setVisibility(View.VISIBLE);
                                play2_1.setImageResource(R.drawable.transparent_background);
                            }
                            break;
                        case 6:
                            if(progressBar2_2 != null) {
                                progressBar2_2.setVisibility(View.GONE);
                            }
                            if (play2_2!= null) {
                                play2_2.setVisibility(View.VISIBLE);

                                AnimationDrawable animationDrawable = (AnimationDrawable)mContext.getResources().getDrawable(R.drawable.anim_player);
                                play2_2.setImageDrawable(animationDrawable);
                                animationDrawable.start();
                            }
                            break;
                        case 7:
                            if(progressBar2_2 != null) {
                                progressBar2_2.setVisibility(View.GONE);
                            }
                            if (play2_2!= null) {
                                play2_2.setVisibility(View.VISIBLE);
                                play2_2.setImageResource(R.drawable.transparent_background);
                            }
                            Toast.makeText(mContext, (String)msg.obj, Toast.LENGTH_SHORT).show();
                            break;
                        case 8:
                            if(progressBar2_2 != null) {
                                progressBar2_2.setVisibility(View.GONE);
                            }
                            if (play2_2 != null) {
                                play2_2.setVisibility(View.VISIBLE);
                                play2_2.setImageResource(R.drawable.transparent_background);
                            }
                            break;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            };
        };

    }

}
