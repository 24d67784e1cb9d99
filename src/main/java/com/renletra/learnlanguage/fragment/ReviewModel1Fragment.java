/*
 * Runs one multiple-choice review question for the word that the hosting Review2Activity_v1
 * exposes as reviewWord. initData fills a prompt view and four option views: it puts the reviewed
 * word in one random slot and other distinct words from the activity's readyToReviewWordList in
 * the rest, and each view carries its Word as a tag. Tapping an option highlights it, stores it in
 * selectWord and speaks it through playWord2, and CheckResult then compares selectWord with the
 * reviewed word. initView must run before initData, because initData iterates wordViews.
 */
package com.renletra.learnlanguage.fragment;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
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

@ContentView(R.layout.v2_fragment_review_model1)
public class ReviewModel1Fragment extends ReviewModelFragment {

    @ViewInject(R.id.wordView)
    private TextView wordView;

    @ViewInject(R.id.word1View)
    private TextView word1View;

    @ViewInject(R.id.word2View)
    private TextView word2View;

    @ViewInject(R.id.word3View)
    private TextView word3View;

    @ViewInject(R.id.word4View)
    private TextView word4View;

    /**
     * Option views in slot order; the random index chosen in initData addresses this array, so it
     * holds exactly four entries.
     */
    private TextView[] wordViews;

    private Word selectWord;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        // Inherited score for this question type; the listening variant sets 2 instead.
        score=5;
        wordViews = new TextView[]{word1View,word2View, word3View, word4View};
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();

        Word reviewWord=((Review2Activity_v1) getActivity()).reviewWord;
        // Rebuilds only when no word is shown yet or the activity has moved to a different wordId,
        // so resuming with the same word keeps the current options and selection.
        if (null == word || word.wordId != reviewWord.wordId) {
            word=reviewWord;
            resetView();
            // Clears highlight, tag and text from every option so the tag==null test below treats
            // all non-answer slots as empty.
            for (TextView wordView:wordViews){
                wordView.setBackgroundResource(R.drawable.v3_model1_word_bg);
                wordView.setTag(null);
                wordView.setText(null);
            }

            // When isAlphabet() is true, the prompt is the word in the learning language at 30dp
            // and the options show spellings; otherwise the prompt uses the display short language
            // at 24dp and the options show learning-language words at 16dp.
            if(isAlphabet()) {
                wordView.setText(StringUtil.char2Big(word.getWord(languageCode)));
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            }else{
                wordView.setText(StringUtil.char2Big(word.getWord(StringUtil.getDisplayShortLanguage())));
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
            }

            Random r = new Random();
            // Slot 0 to 3 for the correct answer; for example, 2 puts the reviewed word in
            // word3View.
            int tag = r.nextInt(4);
            if(isAlphabet()) {
                wordViews[tag].setText(StringUtil.char2Big(word.getWordSpell(languageCode)));
                wordViews[tag].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
            }else{
                wordViews[tag].setText(StringUtil.char2Big(word.getWord(languageCode)));
                wordViews[tag].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            }

            wordViews[tag].setTag(word);
            wordViews[tag].setOnClickListener(wordOnClickListener);
            List<Word> readyToReviewWordList= ((Review2Activity_v1) getActivity()).readyToReviewWordList;
            int listSize=readyToReviewWordList.size();
            List<Word> checkList = new ArrayList<Word>();
            checkList.add(word);
            // Each empty slot keeps drawing random words until one not yet in checkList comes up,
            // which keeps the four options distinct; the list therefore has to hold at least three
            // words other than the reviewed word.
            for (TextView wordView:wordViews) {
                if(wordView.getTag()==null) {
                    boolean needToFind = true;
                    while (needToFind) {
                        Word randomIntValue=readyToReviewWordList.get(r.nextInt(listSize));
                        if(checkList.contains(randomIntValue))continue;
                        if(isAlphabet()) {
                            wordView.setText(StringUtil.char2Big(randomIntValue.getWordSpell(languageCode)));
                            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
                        }else{
                            wordView.setText(StringUtil.char2Big(randomIntValue.getWord(languageCode)));
                            wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        }

                        wordView.setTag(randomIntValue);
                        wordView.setOnClickListener(wordOnClickListener);
                        needToFind = false;
                        checkList.add(randomIntValue);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean CheckResult() {
        // Correct when the selected word's learning-language text matches the reviewed word's, or
        // when the reviewed word has text in the activity's displayLanguage and the selection has
        // the same text there; a different entry sharing that translation also counts.
        return (word.getWord(languageCode).equals(selectWord.getWord(languageCode))||(word.getWord(((Review2Activity_v1)getActivity()).displayLanguage)!=null &&word.getWord(((Review2Activity_v1)getActivity()).displayLanguage).equals(selectWord.getWord(((Review2Activity_v1)getActivity()).displayLanguage))));

    }

    View.OnClickListener wordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while the result popup is showing, so the answer cannot change after
            // checking.
            if(checkResultPopView.getVisibility()==View.VISIBLE)return;
            // Highlights only the tapped option, then stores its tagged Word as the answer that
            // CheckResult tests.
            for (TextView wordView:wordViews){
                wordView.setBackgroundResource(R.drawable.v3_model1_word_bg);
            }
            v.setBackgroundResource(R.drawable.v3_model1_word_bg_focus);
            selectWord = (Word) v.getTag();
            checked = true;
            ((Review2Activity_v1) getActivity()).playAudio(3);
            setCheckBtn();
            playWord2(selectWord);
        }
    };

    /**
     * Callbacks compare the returned text with this word's text, so results for another utterance
     * are ignored; success logs an analytics event and failure shows the error message.
     */
    protected void playWord2(Word playWord) {
        amazonPollyService.startToPlay(languageCode, playWord.getWord(languageCode), 0, new ISpeakCallback() {
            @Override
            public void onSuccess(String text) {
                if (text.equals(playWord.getWord(languageCode))) {
                    mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                }
            }

            @Override
            public void onFailure(String oriMessage, String text) {
                // Any exception while building the toast is printed rather than propagated out of
                // the callback.
                try {
                    if(text.equals(playWord.getWord(languageCode)))Toast.makeText(getContext(), oriMessage,
                            Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onStop(String text) {

            }

        });
    }
}
