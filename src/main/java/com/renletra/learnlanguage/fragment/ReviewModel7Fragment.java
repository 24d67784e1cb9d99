/*
 * Runs one reading-choice review question. When the activity's review word changes, it shows the
 * word's getWordSpell text in wordView and offers four options: the word itself at a random
 * position and three other distinct words drawn at random from the activity's review list. Tapping
 * an option highlights it, stores its Word as selectWord, enables checking and speaks that option,
 * and CheckResult then compares selectWord with word.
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

@ContentView(R.layout.v2_fragment_review_model7)
public class ReviewModel7Fragment extends ReviewModelFragment {
    @ViewInject(R.id.word1View)
    private TextView word1View;
    @ViewInject(R.id.word2View)
    private TextView word2View;
    @ViewInject(R.id.word3View)
    private TextView word3View;
    @ViewInject(R.id.word4View)
    private TextView word4View;
    @ViewInject(R.id.wordView)
    private TextView wordView;

    /**
     * Null until an option is tapped; it is set from the tapped view's tag and read by
     * CheckResult.
     */
    private Word selectWord;
    private TextView[] wordViews;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Ignored while checkResultPopView is visible. Otherwise it resets all four backgrounds,
     * highlights the tapped view, plays the click sound and then speaks the chosen Word, so each
     * tap reads out that option.
     */
    View.OnClickListener wordOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(checkResultPopView.getVisibility()==View.VISIBLE) {
                return;
            }
            for(TextView wordTextView:wordViews){
                wordTextView.setBackgroundResource(R.drawable.v3_model1_word_bg);
            }
            view.setBackgroundResource(R.drawable.v3_model1_word_bg_focus);
            selectWord=(Word)view.getTag();
            checked=true;
            ((Review2Activity_v1)getActivity()).playAudio(3);
            setCheckBtn();
            playWord2(selectWord);
        }
    };
    @Override
    public void initView() {
        super.initView();
        score=5;
        // Fixed order of the four options; initData indexes and loops over it, so it must be built
        // before initData runs.
        wordViews=new TextView[]{word1View,word2View,word3View,word4View};
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void initData() {
        super.initData();
        Word reviewWord=((Review2Activity_v1)getActivity()).reviewWord;
        // Rebuilds only when there is no word yet or the activity's review word has a different
        // wordId; otherwise the current options and selection stay as they are.
        if(word==null||word.wordId!=reviewWord.wordId){
            word=reviewWord;
            //重置界面状态
            resetView();
            // Null tags mark the views the fill loop below still has to give a distractor.
            for(TextView wordTextView:wordViews){
                wordTextView.setBackgroundResource(R.drawable.v3_model1_word_bg);
                wordTextView.setTag(null);
                wordTextView.setText(null);
            }
            // The prompt uses getWordSpell in languageCode at 30dip in alphabet mode, and in the
            // display language at 24dip otherwise.
            if(isAlphabet()){
                wordView.setText(StringUtil.char2Big(word.getWordSpell(languageCode)));
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
            }else{
                wordView.setText(StringUtil.char2Big(word.getWordSpell(StringUtil.getDisplayShortLanguage())));
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
            }

            Random random=new Random();
            int index=random.nextInt(4);
            // Options always show languageCode text; only the size follows isAlphabet, 30dip or
            // 24dip.
            wordViews[index].setText(StringUtil.char2Big(word.getWord(languageCode))) ;
            if(isAlphabet()){
                wordViews[index].setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
            }else{
                wordViews[index].setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
            }
            wordViews[index].setTag(word);
            wordViews[index].setOnClickListener(wordOnClickListener);
            List<Word> readyToReviewWordList=((Review2Activity_v1)getActivity()).readyToReviewWordList;
            int length=readyToReviewWordList.size();
            // Starts with the correct word so distractors never equal it or each other, by equals.
            List<Word> wordList=new ArrayList<Word>();
            wordList.add(word);
            for(TextView wordTextView:wordViews){
                if(wordTextView.getTag()==null){
                    boolean has=true;
                    // Retries random picks until an unused entry comes up; the review list needs
                    // at least three entries distinct from word and from each other, or this loop
                    // does not end.
                    while(has){
                        int newIndex=random.nextInt(length);
                        Word temp=readyToReviewWordList.get(newIndex);
                        if(!wordList.contains(temp)){
                            has=false;
                            wordTextView.setText(StringUtil.char2Big(temp.getWord(languageCode)));
                            if(isAlphabet()){
                                wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,30);
                            }else{
                                wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,24);
                            }
                            wordTextView.setTag(temp);
                            wordTextView.setOnClickListener(wordOnClickListener);
                            wordList.add(temp);
                        }
                    }
                }
            }
        }
    }
    /**
     * 播放单词的读音。
     * @param playWord :要播放的单词对象
     */
    protected void playWord2(Word playWord){
        // Speaks the given word's languageCode text; this mode has no speaker animation, so onStop
        // has nothing to do.
        amazonPollyService.startToPlay(languageCode, playWord.getWord(languageCode), 0,new ISpeakCallback() {
            @Override
            public void onSuccess(String word) {
                // Here word is the callback's String, shadowing the field; only a success for this
                // same text is logged.
                if(word.equals(playWord.getWord(languageCode))){
                    mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                }
            }

            @Override
            public void onStop(String word) {
            }

            @Override
            public void onFailure(String errorInfo, String word) {
                try{
                    // A failure for this text shows errorInfo as a short toast; any exception
                    // thrown doing that is printed.
                    if(word.equals(playWord.getWord(languageCode))){
                        Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean CheckResult() {
        // Correct when the languageCode texts match, or when word's display-language text is
        // non-null and equals the chosen Word's.
        if(word.getWord(languageCode).equals(selectWord.getWord(languageCode))
                ||(word.getWord(((Review2Activity_v1)getActivity()).displayLanguage)!=null
                && word.getWord(((Review2Activity_v1)getActivity()).displayLanguage).equals(selectWord.getWord(((Review2Activity_v1)getActivity()).displayLanguage)))){
            return true;
        }else{
            return false;
        }
    }
}
