/*
 * Runs one listening review question: the word that the hosting Review2Activity_v1 exposes as
 * reviewWord is spoken, and the learner picks its written form from four option views. initData
 * puts the reviewed word in a random slot, fills the other slots with distinct words from
 * readyToReviewWordList, and then schedules playback. Playback goes through playhandler: message 0
 * starts the speaker animation and speaks the word, and message 1 stops the animation. The speaker
 * button, onPause and the speech callbacks all drive playback through these two messages. Taps set
 * selectWord, which CheckResult compares with the reviewed word.
 */
package com.renletra.learnlanguage.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

@ContentView(R.layout.v2_fragment_review_model2)
public class ReviewModel2Fragment extends ReviewModelFragment  {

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
     * Four option views in slot order, addressed by the random index in initData.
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
        // Inherited score for this question type; the reading variant sets 5.
        score=2;
        wordViews = new TextView[]{word1View,word2View, word3View, word4View};
        // Replays the word through message 0, which does nothing while the animation is already
        // running.
        wordPlayerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playhandler.sendEmptyMessage(0);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only the speaker animation when the fragment leaves the foreground; the speech
        // request itself is not cancelled here.
        playhandler.sendEmptyMessage(1);
    }

    @Override
    public void initData() {
        super.initData();

        Word reviewWord=((Review2Activity_v1) getActivity()).reviewWord;
        // Rebuilds only for a new or different wordId, so resuming on the same word keeps the
        // options, the selection and the pending playback state.
        if (null == word || word.wordId != reviewWord.wordId) {
            word=reviewWord;
            resetView();
            for (TextView wordView:wordViews){
                wordView.setBackgroundResource(R.drawable.v3_model1_word_bg);
                wordView.setTag(null);
                wordView.setText(null);
            }
            // The thread only posts message 0 with a 500 ms delay; the handler runs it on its own
            // looper's thread, so animation and speech start about half a second after the options
            // are built.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    playhandler.sendEmptyMessageDelayed(0,500);
                }
            }).start();

            Random r = new Random();

            // Slot 0 to 3 for the correct answer; every option shows learning-language text,
            // because the prompt here is audio.
            int tag = r.nextInt(4);
            wordViews[tag].setText(StringUtil.char2Big(word.getWord(languageCode)));
            wordViews[tag].setTag(word);
            wordViews[tag].setOnClickListener(wordOnClickListener);
            List<Word> readyToReviewWordList= ((Review2Activity_v1) getActivity()).readyToReviewWordList;
            int listSize=readyToReviewWordList.size();
            List<Word> checkList = new ArrayList<Word>();
            checkList.add(word);
            // Draws random words until one not yet in checkList appears, so the options stay
            // distinct; this needs at least three list words besides the reviewed word.
            for (TextView wordView:wordViews) {
                if(wordView.getTag()==null) {
                    boolean needToFind = true;
                    while (needToFind) {
                        Word randomIntValue=readyToReviewWordList.get(r.nextInt(listSize));
                        if(checkList.contains(randomIntValue))continue;

                        wordView.setText(StringUtil.char2Big(randomIntValue.getWord(languageCode)));
                        wordView.setTag(randomIntValue);
                        wordView.setOnClickListener(wordOnClickListener);
                        needToFind = false;
                        checkList.add(randomIntValue);
                    }
                }
            }
        }
    }

    /**
     * Built without an explicit Looper, so it handles messages on the thread that created the
     * fragment. For what 0, it starts wordPlayerView's frame animation and speaks word only if the
     * animation was idle, so repeated requests during playback are dropped. For what 1, it stops a
     * running animation. Any exception, such as the drawable not being an AnimationDrawable, is
     * printed and swallowed.
     */
    Handler playhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                AnimationDrawable anim = (AnimationDrawable) wordPlayerView.getDrawable();
                switch (msg.what) {
                    case 0:
                        if (!anim.isRunning()) {
                            anim.start();
                        }else{
                            break;
                        }
                        playWord2(word);
                        break;
                    case 1:
                        if (anim.isRunning()) {
                            anim.stop();
                        }
                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Matches callbacks to this word by its learning-language text. Both failure and stop post
     * message 1 so the animation ends with the audio, and the catch block still posts it if
     * building the toast throws.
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
                try {
                    if(text.equals(playWord.getWord(languageCode))) {
                        playhandler.sendEmptyMessage(1);
                        Toast.makeText(getContext(), oriMessage,
                                Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    playhandler.sendEmptyMessage(1);e.printStackTrace();
                }
            }

            @Override
            public void onStop(String text) {
                playhandler.sendEmptyMessage(1);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected boolean CheckResult() {
        // Accepts a matching learning-language text, or a matching non-null text in the activity's
        // displayLanguage.
        return (word.getWord(languageCode).equals(selectWord.getWord(languageCode))||(word.getWord(((Review2Activity_v1)getActivity()).displayLanguage)!=null &&word.getWord(((Review2Activity_v1)getActivity()).displayLanguage).equals(selectWord.getWord(((Review2Activity_v1)getActivity()).displayLanguage))));

    }

    View.OnClickListener wordOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps while the result popup is showing; unlike the reading variant, choosing
            // an option does not speak it.
            if(checkResultPopView.getVisibility()==View.VISIBLE)return;
            for (TextView wordView:wordViews){
                wordView.setBackgroundResource(R.drawable.v3_model1_word_bg);
            }
            v.setBackgroundResource(R.drawable.v3_model1_word_bg_focus);
            selectWord = (Word) v.getTag();
            checked = true;
            ((Review2Activity_v1) getActivity()).playAudio(3);
            setCheckBtn();
        }
    };
}
