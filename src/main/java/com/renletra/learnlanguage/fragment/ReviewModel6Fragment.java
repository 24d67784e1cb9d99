/*
 * Runs one listening-choice review question. When the activity's review word changes, it plays
 * that word's audio after a short delay. It places the word on one of the four option views,
 * picked at random, and fills the others with distinct words drawn at random from the activity's
 * review list. Tapping an option highlights it, stores its Word as selectWord and enables
 * checking, and CheckResult then compares selectWord with word. The speaker animation and the
 * audio are driven by playhandler messages, 0 to start and 1 to stop, sent from the speaker tap,
 * initData, onPause and the speech callbacks.
 */
package com.renletra.learnlanguage.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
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

@ContentView(R.layout.v2_fragment_review_model6)
public class ReviewModel6Fragment extends ReviewModelFragment {
    @ViewInject(R.id.wordPlayerView)
    private ImageView wordPlayerView;
    @ViewInject(R.id.word1View)
    private TextView word1View;
    @ViewInject(R.id.word2View)
    private TextView word2View;
    @ViewInject(R.id.word3View)
    private TextView word3View;
    @ViewInject(R.id.word4View)
    private TextView word4View;

    /**
     * Null until an option is tapped; it is set from the tapped view's tag and read by
     * CheckResult.
     */
    private Word selectWord;
    /**
     * The four option views in a fixed order, built in initView; initData and the tap listener
     * index and loop over it, so it is null before initView runs.
     */
    private TextView[] wordViews;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One listener is shared by all four options; taps are ignored while checkResultPopView is
     * visible, so the choice cannot change then.
     */
    View.OnClickListener wordOnClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(checkResultPopView.getVisibility()==View.VISIBLE) {
                return;
            }
            // Clears every option's highlight before marking the tapped one, so only one option
            // stays focused.
            for(TextView wordTextView:wordViews){
                wordTextView.setBackgroundResource(R.drawable.v3_review_model6_item);
            }
            view.setBackgroundResource(R.drawable.v3_review_model6_item_focus);
            // Each option's tag holds the Word it shows, set in initData.
            selectWord=(Word)view.getTag();
            checked=true;
            ((Review2Activity_v1)getActivity()).playAudio(3);
            setCheckBtn();
        }
    };

    @Override
    public void initView() {
        super.initView();
        score=5;
        wordViews=new TextView[]{word1View,word2View,word3View,word4View};
        wordPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message 0 starts the animation and the audio, and the handler ignores it while
                // the animation is already running.
                playhandler.sendEmptyMessage(0);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void initData() {
        super.initData();
        Word reviewWord=((Review2Activity_v1)getActivity()).reviewWord;
        // Rebuilds the question only when there is no word yet or the activity's review word has a
        // different wordId; a repeat call for the same word keeps the current options and
        // selection.
        if(word==null||word.wordId!=reviewWord.wordId){
            word=reviewWord;
            //重置界面状态
            resetView();
            // Clearing the tags is required, because the fill loop below treats a view with a null
            // tag as still needing a distractor.
            for(TextView wordTextView:wordViews){
                wordTextView.setBackgroundResource(R.drawable.v3_review_model6_item);
                wordTextView.setTag(null);
                wordTextView.setText(null);
            }
            // The thread only posts message 0 with a 500 ms delay; the message itself runs on the
            // looper playhandler was created on, so the animation and playWord2 start there half a
            // second later.
            Thread playWordThread=new Thread(new Runnable() {
                @Override
                public void run() {
                    playhandler.sendEmptyMessageDelayed(0,500);
                }
            });
            playWordThread.start();

            Random random=new Random();
            // Position of the correct answer among the four views, from 0 to 3.
            int index=random.nextInt(4);
            // In alphabet mode the text comes from languageCode at 18dip; otherwise it is the
            // display-language text at 16dip. The distractors below follow the same rule.
            if(isAlphabet()){
                wordViews[index].setText(StringUtil.char2Big(word.getWord(languageCode)));
                wordViews[index].setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
            }else{
                wordViews[index].setText(StringUtil.char2Big(word.getWord(StringUtil.getDisplayShortLanguage())));
                wordViews[index].setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
            }
            wordViews[index].setTag(word);
            wordViews[index].setOnClickListener(wordOnClickListener);
            List<Word> readyToReviewWordList=((Review2Activity_v1)getActivity()).readyToReviewWordList;
            int length=readyToReviewWordList.size();
            List<Word> wordList=new ArrayList<Word>();
            // Seeded with the correct word so no distractor can equal it; contains compares with
            // equals.
            wordList.add(word);
            for(TextView wordTextView:wordViews){
                if(wordTextView.getTag()==null){
                    boolean has=true;
                    // Keeps drawing random entries until an unused one comes up, so
                    // readyToReviewWordList must hold at least three entries distinct from word
                    // and from each other, or this loop does not end. With a list of 10, each try
                    // picks newIndex in 0..9.
                    while(has){
                        int newIndex=random.nextInt(length);
                        Word temp=readyToReviewWordList.get(newIndex);
                        if(!wordList.contains(temp)){
                            has=false;
                            if(isAlphabet()){
                                wordTextView.setText(StringUtil.char2Big(temp.getWord(languageCode)));
                                wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
                            }else{
                                wordTextView.setText(StringUtil.char2Big(temp.getWord(StringUtil.getDisplayShortLanguage())));
                                wordTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs on the looper of the thread that creates the fragment. Message 0 starts the animation
     * and plays word only if the animation is not running, which keeps repeated taps from starting
     * overlapping playback; message 1 stops the animation. Errors from the drawable cast or the
     * calls are only printed.
     */
    Handler playhandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                AnimationDrawable playingAnimationDrawable=(AnimationDrawable)wordPlayerView.getDrawable();
                switch (msg.what){
                    case 0:
                    {
                        if(!playingAnimationDrawable.isRunning()){
                            playingAnimationDrawable.start();
                            playWord2(word);//播放音频
                        }
                        break;
                    }
                    case 1:
                    {
                        if(playingAnimationDrawable.isRunning()){
                            playingAnimationDrawable.stop();
                        }
                        break;
                    }
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }
        }
    };
    @Override
    public void onPause() {
        super.onPause();
        // Stops the speaker animation when the fragment pauses; only the animation is stopped
        // here.
        playhandler.sendEmptyMessage(1);
    }

    @Override
    protected boolean CheckResult() {
        // Correct when the chosen Word has the same languageCode text as word, or when word has
        // display-language text and the chosen Word's display-language text equals it. So two
        // entries that share a display-language text both count as right.
        if(word.getWord(languageCode).equals(selectWord.getWord(languageCode))
                ||(word.getWord(((Review2Activity_v1)getActivity()).displayLanguage)!=null
                && word.getWord(((Review2Activity_v1)getActivity()).displayLanguage).equals(selectWord.getWord(((Review2Activity_v1)getActivity()).displayLanguage)))){
            return true;
        }else{
            return false;
        }
    }
    /**
     * 播放单词的读音。
     * @param playWord :要播放的单词对象
     */
    protected void playWord2(Word playWord){
        // Speaks the word's languageCode text through amazonPollyService; onSuccess and onFailure
        // compare the reported text with it and ignore reports for other text.
        amazonPollyService.startToPlay(languageCode, playWord.getWord(languageCode), 0,new ISpeakCallback() {
            @Override
            public void onSuccess(String word) {
                // Here word is the callback's String parameter, shadowing the fragment's word
                // field.
                if(word.equals(playWord.getWord(languageCode))){
                    mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                }
            }

            @Override
            public void onStop(String word) {
                // Any stop report ends the speaker animation, whatever text it names.
                playhandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(String errorInfo, String word) {
                try{
                    if(word.equals(playWord.getWord(languageCode))){
                        playhandler.sendEmptyMessage(1);
                        Toast.makeText(getContext(), errorInfo, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception ex){
                    // The animation is still stopped if the text check or the toast throws.
                    playhandler.sendEmptyMessage(1);
                    ex.printStackTrace();
                }
            }
        });
    }
}
