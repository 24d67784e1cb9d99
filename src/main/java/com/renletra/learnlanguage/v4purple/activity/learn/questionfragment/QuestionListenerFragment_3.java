/*
 * Listening question: plays the study word aloud through AmazonPollyService and lets the learner
 * pick it from four text choices. initData builds the choices from three words of the question's
 * category plus the question word at a random position, tags each choice layout with its Word, and
 * wires the clicks. A tap compares the tagged study word with the question's and reports through
 * mOnShowResultCallback. Speech callbacks post messages 1 and 2 to VoiceHandler, which animates
 * the speaker icon during playback and restores a still image afterwards.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_listener)
public class QuestionListenerFragment_3 extends BaseQuestionFragment {

    @ViewInject(R.id.img_speak)
    ImageView img_speak;

    @ViewInject(R.id.ll_row1)
    LinearLayout ll_row1;

    @ViewInject(R.id.rc_word1)
    RCRelativeLayout rc_word1;

    @ViewInject(R.id.rc_word2)
    RCRelativeLayout rc_word2;

    @ViewInject(R.id.ll_row2)
    LinearLayout ll_row2;

    @ViewInject(R.id.rc_word3)
    RCRelativeLayout rc_word3;

    @ViewInject(R.id.rc_word4)
    RCRelativeLayout rc_word4;

    /**
     * Index of the correct choice in mArray4; only doTips writes it.
     */
    int rightInt;
    /**
     * The four choices in display order: index 0 feeds rc_word1, and so on up to index 3 for
     * rc_word4.
     */
    private ArrayList<Word> mArray4;

    /**
     * Created in initData, and used by playSound and onDestroy, so both rely on initData having
     * run first.
     */
    private VoiceHandler mHandler;
    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        FirebaseUtils.logEvent(mCtx, "20_TEST_LISTEN");
    }

    @Override
    public void initData(View view) {
        mHandler = new VoiceHandler(this);

        if (img_speak != null) {
            img_speak.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playSound();
                }
            });
        }

        if (rc_word1 != null) {
            rc_word1.setOnClickListener(onWordsItemClicked());
        }

        if (rc_word2 != null) {
            rc_word2.setOnClickListener(onWordsItemClicked());
        }
        if (rc_word3 != null) {
            rc_word3.setOnClickListener(onWordsItemClicked());
        }
        if (rc_word4 != null) {
            rc_word4.setOnClickListener(onWordsItemClicked());
        }

        mArray4 = new ArrayList<>();
        // The four setInterfaceData calls below read indices 0 to 3, so this list must hold three
        // words or get(3) throws.
        ArrayList<Word> tempArray = DbLearnViewModel.sharedInstance().randomOther3Words(getWord().category, getWord().getStudyWord());
        mArray4.addAll(tempArray);
        int iRan = Utility.getRandomIndex(4);
        // add(index, e) shifts later items right, so iRan 1 turns [A, B, C] into [A, Q, B, C]; any
        // index from 0 to 3 is valid on a three-element list.
        mArray4.add(iRan, getWord());

        setInterfaceData(rc_word1, mArray4.get(0));
        setInterfaceData(rc_word2, mArray4.get(1));
        setInterfaceData(rc_word3, mArray4.get(2));
        setInterfaceData(rc_word4, mArray4.get(3));

        if (MyApplication.ALPHABET.equals(getWord().category)) {
            FirebaseUtils.logEvent(mCtx, "20_ALPHA_TEST3");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // isFirstShow comes from BaseFragment; the word plays automatically only when it is set,
        // while tapping img_speak replays it at any time.
        if (isFirstShow) {
            playSound();
        }
    }

    private void doTips() {
        // The loop scans every choice without breaking, so if two choices share the correct study
        // word, the last index is kept.
        for (int i = 0; i < mArray4.size(); i++) {
            if (mArray4.get(i).getStudyWord().equals(getWord().getStudyWord())) {
                rightInt = i;
            }
        }
    }

    private void shinning(final View view) {
        // Scale (x 1.0 to 1.1, y 1.0 to 1.2, around the centre) and fade-in (alpha 0.1 to 1.0)
        // each run 2000 ms with repeat count 2, which is three passes; each listener then starts a
        // 1500 ms animation back to normal size or down to alpha 0.1.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(2000);
        animation.setRepeatCount(2);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.1f);
                fadeOutAnimation.setDuration(1500);
                // view.startAnimation replaces the view's current animation, so the fade-out and
                // the shrink started by the two listeners do not combine.
                view.startAnimation(fadeOutAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(2000);
        scaleAnimation.setRepeatCount(2);

        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ScaleAnimation shrinkAnimation = new ScaleAnimation(1.1f, 1.0f, 1.2f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                shrinkAnimation.setDuration(1500);
                view.startAnimation(shrinkAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(animation);

        //setRepeatMode设置为REVERSE时，动画是反弹的。
        //意思就是从原来的位置移动到新的位置动画完成时，会重新从新的位置移动回原来的位置。
        animationSet.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animationSet);

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            // Only logs when the fragment becomes visible again; nothing is replayed or reset.
            Log.e("shit", "onHiddenChanged");
        }
    }

    private void setInterfaceData(RCRelativeLayout rcLayout, final Word question) {
        if (rcLayout != null) {
            rcLayout.setTag(question);
            // Assumes the answer TextView is the layout's second child; a different child order
            // would fail the cast or write into the wrong view.
            TextView tvAnswer = (TextView)rcLayout.getChildAt(1);
            tvAnswer.setText(question.getStudyWord());
        }
    }

    private void playSound() {
        // The callbacks only post message 1 (playing) or 2 (stopped), and VoiceHandler updates
        // img_speak on its own thread; onFailure posts nothing, so the icon stays as it was.
        AmazonPollyService.getInstance(mCtx).startToPlay(GlobalSetting.szStudyLangCode, getWord().getStudyWord(), 0, new ISpeakCallback() {
            @Override
            public void onSuccess(String locale) {
                mHandler.sendEmptyMessage(1);
            }

            @Override
            public void onStop(String locale) {
                mHandler.sendEmptyMessage(2);
            }

            @Override
            public void onFailure(String locale, String errorMsg) {

            }
        });
    }

    private View.OnClickListener onWordsItemClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isNotFastClick filters rapid repeat taps; the tapped choice turns green with
                // white text whether or not it is correct.
                if (StringUtils.isNotFastClick()) {
                    RCRelativeLayout rcLayout = (RCRelativeLayout)view;
                    view.setBackgroundColor(getResources().getColor(R.color.light_green_color));
                    TextView tvAnswer = (TextView)rcLayout.getChildAt(1);
                    tvAnswer.setTextColor(Color.WHITE);
                    tvAnswer.setBackgroundColor(getResources().getColor(R.color.light_green_color));

                    final Word questionWord = (Word) view.getTag();
                    // Choices are compared by study word, not by object identity, and this method
                    // reports QT_TEXT_ANSWER_IS_STUDY_LANGUAGE rather than the type stored in the
                    // arguments.
                    boolean bIsCorrectAnswer = questionWord.getStudyWord().equals(getWord().getStudyWord());
                    if (mOnShowResultCallback != null) {
                        mOnShowResultCallback.onShowResult(bIsCorrectAnswer, getWord(), EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE);
                    }
                }
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any queued message 1 or 2, so no icon change is attempted after the fragment is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected class VoiceHandler extends Handler {

        /**
         * handleMessage checks this reference and isAdded() before calling getResources(), which
         * needs an attached fragment.
         */
        private WeakReference<Fragment> activityWeakReference;

        public VoiceHandler(Fragment fragment) {
            activityWeakReference = new WeakReference<Fragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            Fragment fragment = activityWeakReference.get();
            if (fragment != null) {
                if (msg.what == 1) {
                    if (fragment.isAdded()) {
                        // A fresh AnimationDrawable is loaded and started for each play-start
                        // message, so the icon animates while the speech plays.
                        AnimationDrawable frame = (AnimationDrawable)fragment.getResources().getDrawable(R.drawable.v4_anim_review_listener);
                        if (img_speak != null) {
                            img_speak.setImageDrawable(frame);
                        }
                        frame.start();
                    }
                } else if (msg.what == 2) {
                    if (fragment.isAdded()) {
                        if (img_speak != null) {
                            img_speak.setImageResource(R.drawable.v4_review_listen_sound_2);
                        }
                    }
                }
            }
        }
    }
}
