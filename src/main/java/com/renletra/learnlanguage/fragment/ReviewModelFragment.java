/*
 * Runs one step of a word-review quiz inside Review2Activity_v1. Each resume reads the current
 * question model, its index and the reviewed word from the host activity and shows progress.
 * Pressing the check button asks CheckResult for a verdict, records the score change through the
 * activity and slides up a result panel. The panel shows the word in the study and display
 * languages, can speak it through AmazonPollyService, and can show an example sentence from
 * DBService whose words open a translation popup backed by TranslateService. Speech callbacks
 * update the buttons through three Handlers keyed by message codes, and the check button judges
 * nothing until checked is true.
 */
package com.renletra.learnlanguage.fragment;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.SignatureCheck;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.service.TranslateService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.ReviewModel;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Translation;
import com.renletra.learnlanguage.vo.Word;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;

/**
 * Base quiz page whose protected fields and hooks (CheckResult, setCheckBtn, resetView) let a page
 * type supply its own options while reusing the check flow, the scoring and the result panel.
 */
public class ReviewModelFragment extends BaseFragment {

    /**
     * The question on screen, picked by initData from the activity's list at reviewModelIndex; the
     * check handler writes its result as 1 for correct and 0 for wrong before recording it.
     */
    protected ReviewModel reviewModel;
    /**
     * Read by playWord, the result panel, the sentence lookup, the feedback report and isAlphabet,
     * so it must be non-null before the check button is pressed.
     */
    protected Word word;
    private Random random = new Random();
    /**
     * Study-language code that keys every getWord, getSentence and speech call; it starts as "es"
     * and initData replaces it with the "language" preference whenever one is stored.
     */
    protected String languageCode = "es";
    /**
     * Gate for the check button, which shows a hint and returns while this is false; resetView
     * sets it back to false for the next model.
     */
    protected boolean checked = false;   //点击了选项
    /**
     * Verdict from the last CheckResult call; the result panel uses it to pick the next-button
     * color and the analytics event names.
     */
    protected boolean checkeResult = false;
    /**
     * Score delta recorded for a correct answer; it starts at 0 and nothing in this class changes
     * it.
     */
    protected int score = 0;
    @ViewInject(R.id.closeView)
    private ImageView closeView;
    @ViewInject(R.id.reviewProgressView)
    private ProgressBar reviewProgressView;
    @ViewInject(R.id.scoreView)
    protected TextView scoreView;
    @ViewInject(R.id.checkButton)
    protected Button checkButton;
    @ViewInject(R.id.checkResultPopView)
    protected View checkResultPopView;
    @ViewInject(R.id.playView)
    protected ImageView playView;
    @ViewInject(R.id.feedbackView)
    protected ImageView feedbackView;
    @ViewInject(R.id.popBgView)
    protected RelativeLayout popBgView;
    @ViewInject(R.id.checkWord1View)
    protected TextView checkWord1View;
    @ViewInject(R.id.checkWord1SpellView)
    protected TextView checkWord1SpellView;
    @ViewInject(R.id.checkWord2View)
    protected TextView checkWord2View;
    @ViewInject(R.id.nextButton)
    protected TextView nextButton;
    @ViewInject(R.id.sentenceAllView)
    private RelativeLayout sentenceAllView;
    @ViewInject(R.id.sentence1View)
    private TextView sentence1View;
    @ViewInject(R.id.sentence1SpellView)
    private TextView sentence1SpellView;
    @ViewInject(R.id.sentence2View)
    private TextView sentence2View;
    @ViewInject(R.id.senPlay)
    private ImageView senPlay;
    @ViewInject(R.id.senProgressBar)
    private ProgressBar senProgressBar;
    @ViewInject(R.id.senPlay1)
    private ImageView senPlay1;
    @ViewInject(R.id.senProgressBar1)
    private ProgressBar senProgressBar1;
    @ViewInject(R.id.backView)
    private RelativeLayout backView;     //即useless

    /**
     * Updates the two example-sentence speech buttons from speech callbacks: codes 0 to 2 serve
     * the normal-speed button senPlay and codes 3 to 5 the slow button senPlay1. Each code hides
     * that button's spinner and shows the button again. The no-argument Handler is bound to the
     * thread that creates the fragment, so callbacks arriving on any thread still touch views
     * there.
     */
    Handler senHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // getActivity() returns null once the fragment is detached, so a late callback can
            // throw here; any exception is printed and dropped rather than crashing the page.
            try {
                switch (msg.what) {
                    case 0:   //play start
                        if (senProgressBar != null) {
                            senProgressBar.setVisibility(View.GONE);
                        }
                        if (senPlay != null) {
                            senPlay.setVisibility(View.VISIBLE);

                            // A fresh AnimationDrawable is loaded and started on each start event,
                            // so the speaker animates until a stop or failure code swaps the image
                            // out.
                            AnimationDrawable anim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.anim_player_1);
                            senPlay.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 1:  //play failed
                        if (senProgressBar != null) {
                            senProgressBar.setVisibility(View.GONE);
                        }
                        if (senPlay != null) {
                            senPlay.setVisibility(View.VISIBLE);
                            senPlay.setImageResource(R.drawable.transparent_background);
                        }
                        // msg.obj carries the failure text that the speech callback passed to
                        // onFailure.
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:  //play stop
                        if (senProgressBar != null) {
                            senProgressBar.setVisibility(View.GONE);
                        }
                        if (senPlay != null) {
                            senPlay.setVisibility(View.VISIBLE);
                            senPlay.setImageResource(R.drawable.transparent_background);
                        }
                        break;
                    case 3:   //play1 start
                        if (senProgressBar1 != null) {
                            senProgressBar1.setVisibility(View.GONE);
                        }
                        if (senPlay1 != null) {
                            senPlay1.setVisibility(View.VISIBLE);
                            AnimationDrawable anim1 = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.anim_player4_1);
                            senPlay1.setImageDrawable(anim1);
                            anim1.start();
                        }
                        break;
                    case 4:  //play1 failed
                        if (senProgressBar1 != null) {
                            senProgressBar1.setVisibility(View.GONE);
                        }
                        if (senPlay1 != null) {
                            senPlay1.setVisibility(View.VISIBLE);
                            // The slow button goes back to its static icon on failure and stop,
                            // whereas the normal button gets a transparent background image.
                            senPlay1.setImageResource(R.drawable.v2_detail_icon_slow1_1);//play1
                        }
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 5:  //play1 stop
                        if (senProgressBar1 != null) {
                            senProgressBar1.setVisibility(View.GONE);
                        }
                        if (senPlay1 != null) {
                            senPlay1.setVisibility(View.VISIBLE);
                            senPlay1.setImageResource(R.drawable.v2_detail_icon_slow1_1);//play1
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Speech service instance cached by initView and used by playWord; the sentence and
     * translation buttons fetch the instance again with getInstance.
     */
    protected AmazonPollyService amazonPollyService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initView() {
        super.initView();
        amazonPollyService = AmazonPollyService.getInstance(getContext().getApplicationContext());
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Review2Activity_v1)getActivity()).exitReviewDialog();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pressing check before an option is chosen only shows the review_tip9 hint, so no
                // result is recorded.
                if (!checked) {
                    Toast.makeText(getContext(), R.string.review_tip9, Toast.LENGTH_SHORT).show();
                    return;
                }
                checkeResult = CheckResult();
                reviewModel.result = checkeResult ? 1 : 0;
                // A correct answer records score, which is 0 here; a wrong answer records -10, or
                // -5 when reviewModel.model is 14 or 15. For example, a wrong answer on model 15
                // passes -5 to recordReview.
                int scoreTemp = score;

                if (!checkeResult) {
                    scoreTemp = -10;
                    if (reviewModel.model == 14 || reviewModel.model == 15) {
                        scoreTemp = -5;
                    }
                    ((Review2Activity_v1) getActivity()).playAudio(2);//error

                    mFirebaseAnalytics.logEvent("REVIEWV2_ANSWER_ERROR", null);//err
                } else {
                    ((Review2Activity_v1) getActivity()).playAudio(1);//ok
                    mFirebaseAnalytics.logEvent("REVIEWV2_ANSWER_OK", null);
                }

                ((Review2Activity_v1) getActivity()).recordReview(reviewModel, scoreTemp);

                showResultPopwindow();

            }
        });
    }

    /**
     * Base verdict, which reports every answer as correct; a subclass overrides it to compare the
     * chosen option with reviewModel.
     */
    protected boolean CheckResult() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonConstants.isAnswering = true;
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CommonConstants.isAnswering = false;
    }

    @Override
    public void initData() {
        String language = getSharedPreferences("language");
        if (language != null && !languageCode.equals(language)) {
            languageCode = language;
        }
        List<ReviewModel> modelList = ((Review2Activity_v1) getActivity()).reviewModelList;
        int index = ((Review2Activity_v1) getActivity()).reviewModelIndex;
        Word word = ((Review2Activity_v1) getActivity()).reviewWord;
        // Without a model list or a word nothing can be asked, so the activity is finished and
        // loading stops.
        if (modelList == null || word == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        if (modelList != null && modelList.size() > 0 && index <= modelList.size() - 1) {
            reviewModel = modelList.get(index);
            int process = (index) * 100 / modelList.size();
            reviewProgressView.setProgress(process);
        } else {
            getActivity().finish();
        }
        // Only debug builds show the stored score of this word in the current language, and 0 when
        // no review row exists yet; release builds hide the label.
        if (SignatureCheck.isApkInDebug(getContext())) {
            Review review = DBService.getInstance().getReview(word.wordId, languageCode);
            int score = review != null ? review.score : 0;
            scoreView.setVisibility(View.VISIBLE);
            scoreView.setText("积分：" + score);
        } else {
            scoreView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns the page to its unanswered state: it clears both flags, restores the idle
     * check-button look and hides the result panel; the next button calls it before asking the
     * activity for the next model.
     */
    protected void resetView() {
        checked = false;
        checkeResult = false;
        checkButton.setBackgroundResource(R.drawable.v3_review_check_btn);
        checkButton.setTextColor(Color.parseColor("#FFFFFF"));
        checkResultPopView.setVisibility(View.GONE);
    }

    /**
     * Gives the check button its focused look; a subclass calls this when an option is picked,
     * together with setting checked.
     */
    protected void setCheckBtn() {
        checkButton.setBackgroundResource(R.drawable.v3_review_check_btn_focus);
        checkButton.setTextColor(Color.parseColor("#FFFFFF"));
    }


    /**
     * Requests normal-rate speech (rate 0) and drives playView through playhandler: code 0 starts
     * the speaker animation and code 1 restores the static icon.
     */
    protected void playWord(final Word playWord) {
        // speaks the fragment's current word; callbacks react only to playWord's text
        amazonPollyService.startToPlay(languageCode,
                word.getWord(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        // Matching the reported text keeps callbacks from some other playback from
                        // animating this button.
                        if (text.equals(playWord.getWord(languageCode))) {   //speck play start
                            mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                            playhandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onFailure(String msg, String text) {
                        if (text.equals(playWord.getWord(languageCode))) {   //speck play failed
                            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            playhandler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                        // The stop callback sends code 1 without checking the text, so any stop
                        // event restores the icon.
                        playhandler.sendEmptyMessage(1);   //speck play stop
                    }
                });
    }

    /**
     * Switches playView between its animation (code 0) and its static icon (code 1); unlike the
     * other two handlers it overrides handleMessage rather than dispatchMessage.
     */
    Handler playhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0: //play start
                        if (playView != null) {
                            AnimationDrawable anim1 = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player3);
                            playView.setImageDrawable(anim1);
                            anim1.start();
                        }
                        break;
                    case 1://play stop
                        if (playView != null) {
                            playView.setImageResource(R.drawable.v2_detail_play3);
                        }
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fills and shows the result panel: it clears the previous contents, writes the word lines,
     * wires the next, replay and report buttons, then either loads an example sentence or, for
     * alphabet words, hides that section, and finally slides the panel in.
     */
    private void showResultPopwindow() {
        resetResultPopUI();
        popBgView.setBackgroundResource(checkeResult?
                R.drawable.transparent_background:R.drawable.transparent_background);
        checkWord1View.setText(StringUtil.char2Big(word.getWord(languageCode)));
        // A spelling line appears only for jp, kr, ru, ar, ch and ind and only when the word has
        // one; for "es" it is always blank.
        if ("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode)
                || "ar".equals(languageCode) || "ch".equals(languageCode) || "ind".equals(languageCode)){
            if (!StringUtil.isEmpty(word.getWordSpell(languageCode))){
                checkWord1SpellView.setText(word.getWordSpell(languageCode));
            }else {
                checkWord1SpellView.setText(null);
            }
        }else {
            checkWord1SpellView.setText(null);
        }
        // The second line shows the same word in the language returned by
        // StringUtil.getDisplayShortLanguage, passed through char2Big like the first line.
        checkWord2View.setText(StringUtil.char2Big(word.getWord(StringUtil.getDisplayShortLanguage())));
        // The next button is tinted with one color after a correct answer and another after a
        // wrong one.
        nextButton.setTextColor(Color.parseColor(checkeResult?"#7CB712":"#E05E57"));
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetView runs first so the panel is hidden and the flags are cleared before the
                // activity moves to the next model.
                resetView();
                ((Review2Activity_v1) getActivity()).playAudio(3);//next
                ((Review2Activity_v1) getActivity()).playNextReviewModel();
            }
        });
        playView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playWord(word);
                mFirebaseAnalytics.logEvent(checkeResult?"REVIEWV2_ANSWEROK_VOICE":"REVIEWV2_ANSWERERR_VOICE",null);
            }
        });
        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeedDialog();
                mFirebaseAnalytics.logEvent(checkeResult?"REVIEWV2_ANSWEROK_REPORT":"REVIEWV2_ANSWERERR_REPORT",null);
                Bundle params = new Bundle();
                // The "wordName" parameter carries the language code, not the word.
                params.putString("wordName", languageCode);
                mFirebaseAnalytics.logEvent("REVIEWV2_REPORT_SHOW", params);
            }
        });
        // Non-alphabet words get the sentence section and smaller text (24 and 12 dip); alphabet
        // words hide sentences and use 30 and 20 dip.
        if (!isAlphabet()){
            initSentenceView();
            loadSentenceData();
            checkWord1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
            checkWord1SpellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);
        }else {
            sentenceAllView.setVisibility(View.GONE);
            checkWord1View.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
            checkWord1SpellView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        }
        // The slide-in animation runs each time the panel is shown, since resetResultPopUI has
        // just made it visible.
        checkResultPopView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.in_from_bottom));
    }

    //reset ui
    private void resetResultPopUI(){
        checkResultPopView.setVisibility(View.VISIBLE);
        checkWord1View.setText(null);
        checkWord1SpellView.setText(null);
        checkWord2View.setText(null);
        sentenceAllView.setVisibility(View.VISIBLE);

        //result view sentence
        sentence1View.setText(null);
        sentence2View.setText(null);
        sentence1SpellView.setText(null);
        senPlay.setVisibility(View.VISIBLE);
        senProgressBar.setVisibility(View.GONE);
        senPlay1.setVisibility(View.VISIBLE);
        senProgressBar1.setVisibility(View.GONE);
    }

    /**
     * Listeners are reattached each time the panel opens, and both read the Sentence from the
     * button tag that loadSentenceData sets. A visible spinner means a request is already running,
     * so further taps are ignored. The normal button asks for rate 0 and reports codes 0 to 2, and
     * the slow button asks for rate 1 and reports codes 3 to 5.
     */
    private void initSentenceView() {
        senPlay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("DLG_DIALOG_VOICE", null);
                if (senProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The tag is set only when a sentence was found; otherwise the section is GONE and
                // the button cannot be tapped.
                final Sentence sentence = (Sentence) v.getTag();
                AmazonPollyService.getInstance(getActivity().getApplicationContext())
                    .startToPlay(languageCode, sentence.getSentence(languageCode), 0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                senHandler.sendEmptyMessage(0);//开始播放
                            }
                        }

                        @Override
                        public void onFailure(String msg, String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                Message msg1 = new Message();
                                msg1.obj = msg;
                                msg1.what = 1;
                                senHandler.sendMessage(msg1);//播放出错
                            }
                        }

                        @Override
                        public void onStop(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                senHandler.sendEmptyMessage(2);//播放完成
                            }
                        }
                    });

                // The button becomes a spinner right after the request is made; senHandler swaps
                // it back when a start, failure or stop callback arrives.
                senPlay.setVisibility(View.GONE);
                senProgressBar.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_VOICE", null);
            }
        });
        senPlay1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent("DLG_DIALOG_SLOWVOICE", null);
                if (senProgressBar1.getVisibility() == View.VISIBLE) {
                    return;
                }
                final Sentence sentence = (Sentence) v.getTag();
                AmazonPollyService.getInstance(getActivity().getApplicationContext())
                    .startToPlay(languageCode, sentence.getSentence(languageCode), 1, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                senHandler.sendEmptyMessage(3); //播放开始
                            }
                        }

                        @Override
                        public void onFailure(String msg, String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                Message msg1 = new Message();
                                msg1.obj = msg;
                                msg1.what = 4;
                                senHandler.sendMessage(msg1);//播放出错
                            }
                        }

                        @Override
                        public void onStop(String text) {
                            if (text.equals(sentence.getSentence(languageCode))) {
                                senHandler.sendEmptyMessage(5);//播放完成
                            }
                        }
                    });

                senPlay1.setVisibility(View.GONE);
                senProgressBar1.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("WORDDETAIL_PHRA_SLOWVOICE", null);
            }
        });
    }

    /**
     * Finds an example sentence for the word, splits it into tappable words and fills the sentence
     * views and their speech buttons. It queries the database in mode 0 first, and if that returns
     * nothing it queries mode 1 and keeps only sentences whose English text contains the English
     * word as a whole word. Only the first sentence found is shown.
     */
    private void loadSentenceData() {
        List<Sentence> filteredSentenceList;
        //seek sentence list
        List<Sentence> sentenceList = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 0);
        if (sentenceList.size() == 0) {
            HashMap<String, Sentence> usedSentenceIdSet = new HashMap<>();
            for (Sentence sentence : sentenceList) {
                usedSentenceIdSet.put("" + sentence.sentenceId, sentence);
            }
            List<Sentence> sentenceList2 = DBService.getInstance().getSentenceListByWord(word.category, word.getWord("en"), languageCode, 1);
            if (sentenceList2.size() > 0) {
                //keep only sentences that contain the word
                String targetWord = word.getWord("en").toLowerCase();
                boolean endsWithGenerates = targetWord.endsWith("!") | targetWord.endsWith(".");
                if (endsWithGenerates) {
                    targetWord = targetWord.substring(0, targetWord.length() - 1);
                }
                targetWord = Pattern.quote(targetWord);
                // The word must follow the start, whitespace, a comma or a quote mark, and be
                // followed by whitespace, punctuation, a quote mark or the end; matching ignores
                // case. "hello" matches "Oh, hello there" but not "Othello".
                Pattern p = Pattern.compile("(^|\\s+|,|'|\")" + targetWord + "(\\s+|,|\\.|!|\\?|'|\"|$)", Pattern.CASE_INSENSITIVE);
                for (Sentence sentence : sentenceList2) {
                    if (usedSentenceIdSet.get("" + sentence.sentenceId) == null) {
                        if (p.matcher(sentence.en).find()) {//serch word
                            sentenceList.add(sentence);
                        }
                    }
                }
            }
        }
        filteredSentenceList = sentenceList;
        if (filteredSentenceList.size() > 0) {
            Sentence sentence = filteredSentenceList.get(0);

            String sentenceStr = StringUtil.char2Big(sentence.getSentence(languageCode));
            SpannableString span = new SpannableString(sentenceStr);
            Integer[] index = StringUtil.getIndices(sentenceStr, ' ');
            int pos = 0;
            int index2 = 0;
            // Builds one clickable span per word. Each index entry ends a span and the next span
            // starts one character later; the extra last pass ends at the text length. With
            // entries 3 and 7 in a 12-character text, the spans are 0–3, 4–7 and 8–12. The pos <
            // index2 test skips empty ranges.
            for (int i = 0; i <= index.length; i++) {
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        TextView tv = (TextView) widget;
                        String s = tv.getText().toString();
                        // LinkMovementMethod selects the tapped span's range before calling
                        // onClick, so the selection is the tapped word. Commas, periods, "!" and
                        // "?" are removed, so "hola," is translated as "hola", and a selection
                        // made only of punctuation is ignored.
                        if (tv.getSelectionStart() < tv.getSelectionEnd() && tv.getSelectionEnd() <= s.length()) {
                            String selectedText = tv.getText().subSequence(tv.getSelectionStart(), tv.getSelectionEnd()).toString();
                            selectedText = selectedText.replaceAll(",|\\.|!|\\?", "");//strip punctuation
                            if (StringUtil.isEmpty(selectedText)) {
                                return;
                            }
                            showTranslatePopwindow(selectedText, tv);
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Every word gets the same fixed color and no underline, so the sentence
                        // reads as plain text while each word can still be tapped.
                        ds.setColor(Color.parseColor("#fde76c"));
                        ds.setUnderlineText(false); //清除下划线
                    }
                };
                if (i < index.length) {
                    index2 = index[i];
                } else {
                    index2 = span.length();
                }
                if (pos < index2 && index2 <= span.length()) {
                    span.setSpan(clickableSpan, pos, index2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos = index2 + 1;
                }
            }
            sentence1View.setText(span);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
            sentence1View.setMovementMethod(LinkMovementMethod.getInstance());

            sentence2View.setText(StringUtil.char2Big(sentence.getSentence(((BaseActivity_v1)getActivity()).displayLanguage)));

            sentence2View.setTag(sentence);

            // The spelling row is shown only when the sentence has a non-empty spelling in the
            // study language.
            String sentenceSpell = sentence.getSentenceSpell(languageCode);
            if (sentenceSpell != null && sentenceSpell.length() > 0) {
                sentence1SpellView.setVisibility(View.VISIBLE);
                sentence1SpellView.setText(sentence.getSentenceSpell(languageCode));
            } else {
                sentence1SpellView.setVisibility(View.GONE);
                sentence1SpellView.setText(null);
            }
            // Both speech buttons start idle and carry the shown sentence as their tag for
            // initSentenceView's listeners.
            senProgressBar.setVisibility(View.GONE);
            senPlay.setVisibility(View.VISIBLE);
            senPlay.setTag(sentence);

            senProgressBar1.setVisibility(View.GONE);
            senPlay1.setVisibility(View.VISIBLE);
            senPlay1.setTag(sentence);

            // The analytics event names record both the verdict and whether a sentence was shown.
            mFirebaseAnalytics.logEvent(checkeResult?"DLG_OK_SENTENCE":"DLG_ERR_SENTENCE",null);
        } else {
            sentenceAllView.setVisibility(View.GONE);
            mFirebaseAnalytics.logEvent(checkeResult?"DLG_OK_NOSENTENCE":"DLG_ERR_NOSENTENCE",null);
        }
    }

    /**
     * One translation popup at a time; it is reused while showing, and onDismiss clears this field
     * so the next tap inflates a new one. The view fields below point into the current popup's
     * content.
     */
    private PopupWindow tranWindow = null;
    private TextView tranOriginalTextView;
    private TextView translatedTextView;
    private ImageView tranPlayView;
    private ProgressBar tranProgressBar;
    private ImageView tranArrowView;
    private ProgressBar translateProgressBar;

    /**
     * Opens a popup above the tapped sentence with an arrow under the tapped word, offers speech
     * for that word and requests its translation into the device language.
     */
    private void showTranslatePopwindow(String text, TextView view){
        mFirebaseAnalytics.logEvent("DLG_DIALOG_DISPLAY",null);
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        DisplayMetrics metrics = new DisplayMetrics();
        Display display = ((BaseActivity_v1) getActivity()).getWindowManager().getDefaultDisplay();
        // getRealMetrics exists only from API 17; below that, getMetrics gives the width without
        // system decorations.
        if (Build.VERSION.SDK_INT < 17) {
            display.getMetrics(metrics);
        } else {
            display.getRealMetrics(metrics);
        }
        int screenWidth = metrics.widthPixels;

        int arrowWidth = DensityUtil.dip2px(26);
        int textXOffset = DensityUtil.dip2px(16);
        int arrowYOffset = DensityUtil.dip2px(-2);
        // The popup is 90% of the screen width and 180dp tall; the arrow is 26dp wide and the text
        // offset is 16dp.
        int popWidth = (int) (screenWidth * 0.9);
        int popHeight = DensityUtil.dip2px(180);
        // When a popup is already showing, only its text, listener and position change; a new
        // window is built only when none is showing.
        if (tranWindow == null || !tranWindow.isShowing()) {
            View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.v1_pop_translate, null);
            tranOriginalTextView = (TextView) contentView.findViewById(R.id.originalTextView);
            translatedTextView = (TextView) contentView.findViewById(R.id.translatedTextView);
            tranPlayView = (ImageView) contentView.findViewById(R.id.playView);
            tranProgressBar = (ProgressBar) contentView.findViewById(R.id.progressBar);
            tranArrowView = (ImageView) contentView.findViewById(R.id.arrowView);
            translateProgressBar = (ProgressBar) contentView.findViewById(R.id.translateProgressBar);

            tranWindow = new PopupWindow(contentView, popWidth, popHeight);
            tranWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            tranWindow.setOutsideTouchable(true);
            tranWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    tranWindow = null;
                }
            });
        }
        // Cancelling the previous request keeps a late translation of an earlier word from
        // overwriting this one.
        if (tranHttpTask != null) {
            tranHttpTask.cancel();
        }
        tranOriginalTextView.setText(text);
        translatedTextView.setText(null);
        translateProgressBar.setVisibility(View.VISIBLE);
        final String text2 = text;

        tranPlayView.setTag(text);
        tranPlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the spinner shows, a speech request for this text is already running, so
                // the tap is ignored.
                if (tranProgressBar.getVisibility() == View.VISIBLE) {
                    return;
                }
                final String text = (String) v.getTag();
                AmazonPollyService.getInstance(getActivity().getApplicationContext())
                    .startToPlay(languageCode, text, 0, new ISpeakCallback() {
                        @Override
                        public void onSuccess(String text2) {
                            if (text2.equals(text)) {
                                tranHandler.sendEmptyMessage(0);
                            }
                        }

                        @Override
                        public void onFailure(String msg, String text2) {
                            if (text2.equals(text)) {
                                Message msg1 = new Message();
                                msg1.obj = msg;
                                msg1.what = 1;
                                tranHandler.sendMessage(msg1);
                            }
                        }

                        @Override
                        public void onStop(String text2) {
                            if (text2.equals(text)) {
                                tranHandler.sendEmptyMessage(2);
                            }
                        }
                    });

                tranPlayView.setVisibility(View.GONE);
                tranProgressBar.setVisibility(View.VISIBLE);
            }
        });

        tranWindow.update();

        // Centers the arrow under the word. Start is the word's left x plus 16dp, minus the
        // popup's left offset, plus half of word width minus arrow width. At density 1 with a
        // 1000px screen the popup is 900px wide at offset 50; a word spanning 200–300 gives
        // 200+16-50+(100-26)/2 = 203.
        Layout layout = view.getLayout();
        int startX = (int) layout.getPrimaryHorizontal(view.getSelectionStart());
        int endX = (int) layout.getSecondaryHorizontal(view.getSelectionEnd());

        int arrowXOffset = startX + textXOffset;
        int windowXOffset = (screenWidth - popWidth) / 2;
        arrowXOffset -= windowXOffset;
        arrowXOffset = arrowXOffset + ((endX - startX) - arrowWidth) / 2;
        // The arrow's left margin never goes below 2dp, even for a word at the far left.
        if (arrowXOffset < DensityUtil.dip2px(2)) {
            arrowXOffset = DensityUtil.dip2px(2);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tranArrowView.getLayoutParams();
        params.setMargins(arrowXOffset, 0, 0, arrowYOffset);
        tranArrowView.setLayoutParams(params);

        // The popup is centered horizontally and its bottom edge sits at the top of the sentence
        // view; a view at y=800 with a 180px popup places it at y=620.
        tranWindow.showAtLocation(view, Gravity.NO_GRAVITY, windowXOffset, location[1] - popHeight);

        // The target language is the device locale's language code, such as "en", not the study
        // language.
        String lang = Locale.getDefault().getLanguage();
        tranHttpTask = TranslateService.getInstance().tranlate(text2, lang, new org.xutils.common.Callback.CommonCallback<Translation>() {

            @Override
            public void onSuccess(Translation result) {
                translatedTextView.setText(result.translatedText);
                translateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On error the translation line shows the toast14 text and the spinner stops, so
                // the popup does not keep loading.
                translatedTextView.setText(R.string.toast14);
                translateProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Drives the popup's speech button: code 0 hides the spinner and starts the speaker animation,
     * code 1 also toasts the failure text, and code 2 restores the button.
     */
    Handler tranHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        if (tranProgressBar != null) {
                            tranProgressBar.setVisibility(View.GONE);
                        }
                        if (tranPlayView != null) {
                            tranPlayView.setVisibility(View.VISIBLE);

                            AnimationDrawable anim = (AnimationDrawable) getActivity().getResources().getDrawable(R.drawable.anim_player);
                            tranPlayView.setImageDrawable(anim);
                            anim.start();
                        }
                        break;
                    case 1:
                        if (tranProgressBar != null) {
                            tranProgressBar.setVisibility(View.GONE);
                        }
                        if (tranPlayView != null) {
                            tranPlayView.setVisibility(View.VISIBLE);
                            tranPlayView.setImageResource(R.drawable.transparent_background);
                        }
                        Toast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        if (tranProgressBar != null) {
                            tranProgressBar.setVisibility(View.GONE);
                        }
                        if (tranPlayView != null) {
                            tranPlayView.setVisibility(View.VISIBLE);
                            tranPlayView.setImageResource(R.drawable.transparent_background);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The last translation request, kept so that showTranslatePopwindow can cancel it before
     * starting another.
     */
    private org.xutils.common.Callback.Cancelable tranHttpTask;

    /**
     * Shows a report dialog that back presses and outside taps cannot close; it closes only
     * through its close icon or a successful send. The two options act as radio buttons, with a
     * non-null tag meaning selected. The send icon turns active when the first option is on, when
     * text is typed, or when the second option is on together with some text.
     */
    private void showFeedDialog () {
        final View feedbackView = LayoutInflater.from(getContext()).inflate(R.layout.v1_dialog_feedback, null);
        AlertDialog.Builder dialog2 = new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialog2.setView(feedbackView);
        dialog2.setCancelable(false);
        final AlertDialog dialog = dialog2.create();
        dialog.show();

        final EditText contentEditText = (EditText) feedbackView.findViewById(R.id.contentEditText);
        final ImageView sendView = (ImageView) feedbackView.findViewById(R.id.sendView);
        ImageView closeView2 = (ImageView) feedbackView.findViewById(R.id.closeView);
        final ImageView check1View = (ImageView) feedbackView.findViewById(R.id.check1View);
        final ImageView check2View = (ImageView) feedbackView.findViewById(R.id.check2View);

        closeView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        check1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check2View.setTag(null);
                check2View.setImageResource(R.drawable.v2_review_feedback_uncheck);

                check2View.setTag(null);
                // Tapping the first option toggles it: switching it off dims the send icon and
                // switching it on activates it, since this option alone is enough to send.
                if (v.getTag() != null) {
                    v.setTag(null);
                    ((ImageView) v).setImageResource(R.drawable.v2_review_feedback_uncheck);

                    sendView.setImageResource(R.drawable.v2_review_feedback_send2);
                } else {
                    v.setTag(1);
                    ((ImageView) v).setImageResource(R.drawable.v2_review_feedback_check);

                    sendView.setImageResource(R.drawable.v2_review_feedback_send);
                }
            }
        });
        check2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check1View.setImageResource(R.drawable.v2_review_feedback_uncheck);
                sendView.setImageResource(R.drawable.v2_review_feedback_send2);

                check1View.setTag(null);
                // Selecting the second option activates send only if text is present, because this
                // option still needs a description.
                if (v.getTag() == null) {
                    v.setTag(1);
                    ((ImageView) v).setImageResource(R.drawable.v2_review_feedback_check);
                    if (contentEditText.getText().length() > 0) {
                        sendView.setImageResource(R.drawable.v2_review_feedback_send);
                    }
                } else {
                    v.setTag(null);
                    ((ImageView) v).setImageResource(R.drawable.v2_review_feedback_uncheck);

                    sendView.setImageResource(R.drawable.v2_review_feedback_send2);
                }
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    sendView.setImageResource(R.drawable.v2_review_feedback_send);
                } else {
                    sendView.setImageResource(R.drawable.v2_review_feedback_send2);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//submit
                // Sending is accepted with 1 to 500 characters of text or with the first option
                // selected. Over 500 characters shows feedback_tip5, and anything else, such as
                // the second option with empty text, shows feedback_tip3.
                if ((contentEditText.getText().length() > 0 && contentEditText.getText().length() <= 500)
                || check1View.getTag()!=null) {
                    Bundle params = new Bundle();
                    // The report event carries the language code and the word's English spelling
                    // rather than the typed text.
                    params.putString("content", languageCode+", "+word.getWordSpell("en"));
                    mFirebaseAnalytics.logEvent("REVIEWV2_REPORT_SENT", params);
                    Toast.makeText(getContext(),"send",Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                } else if (contentEditText.getText().length() > 500){
                    Toast.makeText(getContext(), R.string.feedback_tip5, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), R.string.feedback_tip3, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * True only for words in the "alphabet" category while studying jp, kr, ru or ar; an alphabet
     * word under "es" returns false and still gets an example sentence.
     */
    public boolean isAlphabet(){
        return word.category.equals("alphabet")
            && ("jp".equals(languageCode) || "kr".equals(languageCode) || "ru".equals(languageCode) || "ar".equals(languageCode));
    }
}
