/*
 * Shows a full-screen, non-cancelable dialog after a quiz answer, with the study word and its
 * optional spelling, the word in the learner's own language, a report button and a speaker button
 * that plays the word. The two showAnswer variants differ in layout and sizing: one blurs a given
 * view behind the dialog, the other applies AutoSize density conversion, a bottom margin and
 * real-screen sizing when there is no navigation bar. Both fill the views through setInterfaceData
 * and forward Next taps to the caller's callback. Speech callbacks send messages to mHandler,
 * which swaps the speaker icon between an animation and a still image. Each showAnswer replaces
 * mDlg, so dismiss acts on the latest dialog and needs showAnswer to have run first.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.model.LanguageModel;
import com.renletra.learnlanguage.v4purple.thirdlib.blur.BlurringView;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.ScreenUtils;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CancelAdapt;

public class AnswerResultView implements CancelAdapt {
    private Context          mCtx;
    private Dialog           mDlg;
    Button           btn_next;
    ImageView        img_word_speak;
    ProgressBar      pb_sentence_speak;
    ProgressBar      pb_sentence_slow_speak;
    RCRelativeLayout rcNext;
    RelativeLayout   rlResult;

    Sentence            mSentence;


    public AnswerResultView(Context context) {
        this.mCtx = context;
    }

    /**
     * The given view is blurred behind the dialog through the BlurringView in the layout.
     */
    public void showAnswer(View view, Word word, boolean bIsRight, IOnNextClickCallback onNextClickCallback) {
        View viewDialog = LayoutInflater.from(mCtx).inflate(R.layout.v4_view_question_result, null);
        BlurringView myBlurringView = (BlurringView) viewDialog.findViewById(R.id.view_blur);
        myBlurringView.setBlurredView(view);

        mDlg = new Dialog(mCtx, R.style.ResultDialog);
        // Back presses and outside touches do not close the dialog; only dismiss does.
        mDlg.setCancelable(false);
        Window window = mDlg.getWindow();
        window.setWindowAnimations(R.style.style_dialog_ani_from_bottom);
        window.setContentView(viewDialog);
        window.setBackgroundDrawable(new BitmapDrawable());

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is stretched to the display width and height reported by Display.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        window.setAttributes(lp);

        mDlg.show();

        // btn_next has to be looked up before setInterfaceData, which recolours it for a wrong
        // answer.
        btn_next = viewDialog.findViewById(R.id.btn_next);
        setInterfaceData(viewDialog, word, bIsRight);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNextClickCallback != null) {
                    onNextClickCallback.onNextClicked();
                }
            }
        });
    }

    public void showAnswer(Word word, boolean bIsRight, int nBottomMargin, IOnNextClickCallback onNextClickCallback) {
        // mCtx is cast to Activity here and below, so this variant needs an Activity context or it
        // throws ClassCastException.
        AutoSize.autoConvertDensityOfGlobal((Activity) mCtx);
        View viewDialog = LayoutInflater.from(mCtx).inflate(R.layout.v4_view_question_result_abt, null);

        mDlg = new Dialog(mCtx, R.style.ResultDialog);
        mDlg.setCancelable(false);
        Window window = mDlg.getWindow();
        window.setWindowAnimations(R.style.style_dialog_ani_from_bottom);
        window.setContentView(viewDialog);

        // The root's layout params exist only after setContentView attaches it, since it was
        // inflated with a null parent; the cast relies on the window's FrameLayout content
        // container.
        FrameLayout.LayoutParams lpview = (FrameLayout.LayoutParams) viewDialog.getLayoutParams();
        lpview.bottomMargin = nBottomMargin;

        window.setBackgroundDrawable(new BitmapDrawable());

        Display display = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();

        // Without a navigation bar the real physical size is used instead, covering the full
        // screen, for example 1080 by 2340 pixels.
        if (ScreenUtils.isNavigationBarExist((Activity) mCtx)){
            lp.height = display.getHeight();
            lp.width = display.getWidth();
        }
        else {
            Point point = new Point();
            display.getRealSize(point);
            lp.height = point.y;
            lp.width = point.x;
        }
        window.setAttributes(lp);

        mDlg.show();

        rcNext = viewDialog.findViewById(R.id.rc_next);
        btn_next = viewDialog.findViewById(R.id.btn_next);
        rlResult = viewDialog.findViewById(R.id.rl_result);
        rlResult.setVisibility(View.VISIBLE);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rcNext.getLayoutParams();
        // The margins are applied in a post so they run after the view is attached; the top is 60
        // dp and the bottom is 60 dp with a navigation bar or 100 dp without one.
        rcNext.post(new Runnable() {
            @Override
            public void run() {
                if (ScreenUtils.isNavigationBarExist((Activity) mCtx)){
                    params.setMargins(0, Utility.dip2px(mCtx, 60), 0, Utility.dip2px(mCtx, 60));
                }
                else{
                    params.setMargins(0, Utility.dip2px(mCtx, 60), 0, Utility.dip2px(mCtx, 100));
                }
                rcNext.setLayoutParams(params);
            }
        });

        setInterfaceData(viewDialog, word, bIsRight);

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onNextClickCallback != null) {
                    onNextClickCallback.onNextClicked();
                }
            }
        });
    }

    /**
     * Shared by both showAnswer variants: binds word text, applies wrong-answer colours and wires
     * the report and speaker buttons on the dialog's views.
     */
    private void setInterfaceData(View viewDialog, Word word, boolean bIsRight) {
        RCRelativeLayout rcRelativeLayout = (RCRelativeLayout) viewDialog.findViewById(R.id.rc_container);

        ImageView imgIssue = viewDialog.findViewById(R.id.img_issue);
        img_word_speak = viewDialog.findViewById(R.id.img_word_speak);
        ProgressBar pb_img_word_speak = viewDialog.findViewById(R.id.pb_img_word_speak);

        TextView tvStudyWords = viewDialog.findViewById(R.id.tv_study_words);
        TextView tvSelfWords = viewDialog.findViewById(R.id.tv_self_words);

        LinearLayout ll_word_sentece = viewDialog.findViewById(R.id.ll_word);

        ll_word_sentece.setVisibility(View.VISIBLE);

        // Right answers keep the layout's default colours; only wrong answers switch the container
        // and the Next text to light red.
        if (!bIsRight) {
            rcRelativeLayout.setBackgroundColor(mCtx.getResources().getColor(R.color.light_red_color));
            btn_next.setTextColor(mCtx.getResources().getColor(R.color.light_red_color));
        }

        imgIssue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View u) {
                ViewUtils.showFeedDialogInAnswerView(mCtx, word);
            }
        });

        String szStudyWord = word.getStudyWord();
        String studyWordSpell = word.getStudyWordSpell();
        if (!StringUtil.isEmpty(studyWordSpell)) {
            // For languages where spellIsMaleOrFemale is true the spelling follows the word on one
            // line, as in word/spell.
            if (LanguageModel.spellIsMaleOrFemale(GlobalSetting.szStudyLangCode)) {
                tvStudyWords.setText(word.getStudyWord() + "/" + studyWordSpell);
            }
            else {
                if ("en".equals(GlobalSetting.szStudyLangCode)) {
                    studyWordSpell = "[" + studyWordSpell + "]";
                }

                String srFull = szStudyWord + "\n" + studyWordSpell;
                SpannableString mSpannableString = new SpannableString(srFull);
                // The span starts at the word length plus one to skip the newline; for "cat" and
                // "kæt" the text is "cat\n[kæt]" and the 12 dp, #efefef styling covers characters
                // 4 to 9.
                mSpannableString.setSpan(new AbsoluteSizeSpan(12, true), szStudyWord.length() + 1, srFull.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#efefef")), szStudyWord.length() + 1, srFull.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tvStudyWords.setText(mSpannableString);
            }

        }
        else {
            tvStudyWords.setText(word.getStudyWord());
        }

        tvSelfWords.setText(word.getSelfWord());

        img_word_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speaker icon is hidden while audio loads. onSuccess, onStop and onFailure
                // restore it.
                img_word_speak.setVisibility(View.INVISIBLE);
                pb_img_word_speak.setVisibility(View.VISIBLE);

                AmazonPollyService.getInstance(mCtx)
                    .startToPlay(GlobalSetting.szStudyLangCode, word.getStudyWord(), 0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String szText) {
                            img_word_speak.setVisibility(View.VISIBLE);
                            pb_img_word_speak.setVisibility(View.INVISIBLE);
                            // Message 1 makes mHandler show the speaking animation.
                            mHandler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onFailure(String code, String szError) {
                            // A failed download reports from its own thread, so the views are
                            // restored through mHandler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    img_word_speak.setVisibility(View.VISIBLE);
                                    pb_img_word_speak.setVisibility(View.INVISIBLE);
                                }
                            });
                        }

                        @Override
                        public void onStop(String szText) {
                            img_word_speak.setVisibility(View.VISIBLE);
                            pb_img_word_speak.setVisibility(View.INVISIBLE);
                            // Message 2 makes mHandler restore the still speaker image.
                            mHandler.sendEmptyMessage(2);
                        }
                    });
            }
        });
    }

    /**
     * The listener is set before dismiss so it fires for this dismissal; pending handler messages
     * are then dropped so the icon is not changed after the dialog closes.
     */
    public void dismiss(DialogInterface.OnDismissListener onDismissListener) {
        mDlg.setOnDismissListener(onDismissListener);
        mDlg.dismiss();
        mHandler.removeCallbacksAndMessages(null);
    }

    public interface IOnNextClickCallback {
        void onNextClicked();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, and
     * handleMessage runs there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    // A fresh AnimationDrawable is loaded from resources and started each time the
                    // speech call succeeds.
                    AnimationDrawable anim = (AnimationDrawable) mCtx.getResources().getDrawable(R.drawable.v4_view_answer_word_abt);
                    img_word_speak.setImageDrawable(anim);
                    anim.start();
                    break;
                }
                case 2: {
                    img_word_speak.setImageResource(R.drawable.v4_answer_speak_word_2_abt);
                    break;
                }
            }
        }
    };
}
