/*
 * Runs a listening-choice drill: the review word is shown as text, and four voice buttons each
 * carry a Word in their tag, one being the review word at a random position and the others
 * distinct words drawn at random from the activity's ready-to-review list. Tapping a button
 * highlights it, records its word, sets checked, calls setCheckBtn and speaks that word.
 * CheckResult accepts the choice when its text matches the review word in the learning language
 * or, if the review word has one, in the display language.
 */
package com.renletra.learnlanguage.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// Review mode: pick the voice option that matches the shown word
@ContentView(R.layout.v2_fragment_review_model5)
public class ReviewModel5Fragment extends ReviewModelFragment {

    @ViewInject(R.id.wordView)
    private TextView wordView;

    @ViewInject(R.id.voice1View)
    private RelativeLayout voice1View;

    @ViewInject(R.id.voice2View)
    private RelativeLayout voice2View;

    @ViewInject(R.id.voice3View)
    private RelativeLayout voice3View;

    @ViewInject(R.id.voice4View)
    private RelativeLayout voice4View;

    /**
     * Built in initView from the four injected views; initData and the click listener iterate it,
     * so initView has to run before initData.
     */
    private RelativeLayout[] voiceViews;

    public ReviewModel5Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        score = 2;

        voiceViews = new RelativeLayout[]{voice1View, voice2View, voice3View, voice4View};
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();
        Word reviewWord = ((Review2Activity_v1) getActivity()).reviewWord;

        // Same wordId as the loaded word means the options are already set up; returning keeps
        // them and the current choice.
        if (this.word != null && this.word.wordId == reviewWord.wordId) {
            return;
        }
        this.word = reviewWord;
        resetView();

        // Every option returns to its unfocused icons and loses its tag; a null tag marks it as
        // free for the filling loop below.
        for (RelativeLayout voiceView : voiceViews) {
            ((ImageView) voiceView.getChildAt(0)).setImageResource(R.drawable.v3_review_mode5_voice);
            ((ImageView) voiceView.getChildAt(1)).setImageResource(R.drawable.v3_review_mode5_player);
            voiceView.setTag(null);
        }

        // The true branch shows the word in the learning language at 30 dip; otherwise it shows
        // the display-language text at 24 dip.
        if (isAlphabet()) {
            wordView.setText(StringUtil.char2Big(this.word.getWord(languageCode)));
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        } else {
            wordView.setText(StringUtil.char2Big(this.word.getWord(StringUtil.getDisplayShortLanguage())));
            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        }

        Random r = new Random();

        // The correct option goes to a random index from 0 to 3.
        int voiceViewIndex = r.nextInt(4);
        voiceViews[voiceViewIndex].setTag(this.word);
        voiceViews[voiceViewIndex].setOnClickListener(wordOnClickListener);

        List<Word> readyToReviewWordList = ((Review2Activity_v1) getActivity()).readyToReviewWordList;
        int readyToReviewWorldSize = readyToReviewWordList.size();
        List<Word> wordTempList = new ArrayList<Word>();
        wordTempList.add(this.word);
        Word randomWord;
        boolean randomWordFound;

        // fill the remaining options with distinct random words
        for (RelativeLayout voiceView : voiceViews) {
            Word word1 = null;
            Object obj = voiceView.getTag();
            if (obj != null && obj instanceof Word) {
                word1 = (Word) obj;
            }

            if (word1 != null) {
                continue;
            }

            randomWordFound = true;
            // Draws again until it gets a word not yet placed, so the four options are distinct;
            // each placed word joins wordTempList.
            while (randomWordFound) {
                randomWord = readyToReviewWordList.get(r.nextInt(readyToReviewWorldSize));
                if (wordTempList.contains(randomWord)) {
                    continue;
                }
                voiceView.setTag(randomWord);
                voiceView.setOnClickListener(wordOnClickListener);
                wordTempList.add(randomWord);
                randomWordFound = false;
            }
        }
    }

    // highlights the chosen voice option and plays it
    View.OnClickListener wordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkResultPopView.getVisibility() == View.VISIBLE) {
                return;
            }

            for (RelativeLayout voiceView : voiceViews) {
                ((ImageView) voiceView.getChildAt(0)).setImageResource(R.drawable.v3_review_mode5_voice);
                ((ImageView) voiceView.getChildAt(1)).setImageResource(R.drawable.v3_review_mode5_player);
            }

            RelativeLayout curView = (RelativeLayout) v;
            ((ImageView) curView.getChildAt(0)).setImageResource(R.drawable.v3_review_mode5_voice_focus);
            ((ImageView) curView.getChildAt(1)).setImageResource(R.drawable.v3_review_mode5_player_focus);

            // The tag is the Word that initData assigned to this option.
            Word selectedWord = (Word) v.getTag();
            selectWord = selectedWord;
            // Any tap makes the answer checkable; correctness is judged only in CheckResult.
            checked = true;
            setCheckBtn();
            playWord2(selectWord);
        }
    };

    /**
     * Null until an option is tapped; set together with checked by the option listener.
     */
    private Word selectWord;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean CheckResult() {
        // Matching is by text, not identity: a choice counts as correct if its learning-language
        // text equals the review word's, or if the review word has display-language text and the
        // choice's display text equals it.
        return word.getWord(languageCode).equals(selectWord.getWord(languageCode))
                || (word.getWord(((Review2Activity_v1) getActivity()).displayLanguage) != null &&
                word.getWord(((Review2Activity_v1) getActivity()).displayLanguage).equals(selectWord.getWord(((Review2Activity_v1) getActivity()).displayLanguage)));
    }

    protected void playWord2(final Word playWord) {
        // Speaks the tapped option's own word, which may differ from the review word.
        amazonPollyService.startToPlay(languageCode, playWord.getWord(languageCode), 0, new ISpeakCallback() {
            @Override
            public void onSuccess(String w) {
                if(w.equals(playWord.getWord(languageCode))) {
                    mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                }
            }

            // This mode has no speaker animation, so a stop needs no action.
            @Override
            public void onStop(String w) {

            }

            @Override
            public void onFailure(String errorMessage, String w) {
                try {
                    // A null w throws and is caught; the error toast appears only for a failure of
                    // the word just requested.
                    if (w.equals(playWord.getWord(languageCode))) {
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
