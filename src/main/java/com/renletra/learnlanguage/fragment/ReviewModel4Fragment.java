/*
 * Runs a spelling drill: the review word from the hosting activity is split into letter cards,
 * their order is shuffled within punctuation-bounded segments, and the learner taps cards to move
 * letters into a row of answer slots of equal length. Tapping a filled slot sends its letter back
 * to the card it came from, and each move is animated by one shared floating text view. When every
 * slot is filled, checked is set and setCheckBtn is called; CheckResult then compares the slot
 * letters, joined in order, with the lowercased word. A handler drives the speaker animation and
 * speech: message 0 starts both, message 1 stops the animation, sent from the speaker tap, a
 * delayed post on load, playback stop or failure, and onPause.
 */
package com.renletra.learnlanguage.fragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.view.flowlayout.FlowLayout;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

// Review mode: spell the spoken word by picking its shuffled characters in order
@ContentView(R.layout.v2_fragment_review_model4)
public class ReviewModel4Fragment extends ReviewModelFragment {

    /**
     * Cards in shuffled order; a card's index in this layout is stored as the tag of the slot it
     * fills, which is how a slot finds its card again.
     */
    @ViewInject(R.id.allCharView)
    protected FlowLayout allCharView;

    /**
     * Answer slots, one per card, filled from the left; a slot whose text view has a null tag
     * counts as empty.
     */
    @ViewInject(R.id.allSelectedCharView)
    protected FlowLayout allSelectedCharView;

    /**
     * One floating view carries the letter during every move in either direction and is hidden
     * again when the 300 ms animation ends.
     */
    @ViewInject(R.id.moveCharView)
    protected TextView moveCharView;

    public ReviewModel4Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @ViewInject(R.id.wordPlayerView)
    private ImageView wordPlayerView;

    @Override
    public void initView() {
        super.initView();
        score = 10;

        wordPlayerView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message 0 starts playback only while the speaker animation is idle, so
                        // repeated taps during playback are ignored.
                        playhandler.sendEmptyMessage(0);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        super.initData();
        Word reviewWord = ((Review2Activity_v1) getActivity()).reviewWord;
        // Same wordId as the loaded word means the rows are already built; returning keeps the
        // shuffle and the learner's placed letters.
        if (this.word != null && this.word.wordId == reviewWord.wordId) {
            return;
        }
        this.word = reviewWord;
        // The thread only queues message 0 with a 500 ms delay; the animation and playback run in
        // the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                playhandler.sendEmptyMessageDelayed(0,500);
            }
        }).start();

        resetView();

        // Both rows are cleared before the rebuild so each card and its slot come from the same
        // pass and the two counts stay equal.
        allCharView.removeAllViews();
        allSelectedCharView.removeAllViews();

        // Lowercasing here matches the lowercasing in CheckResult. Each character becomes a token,
        // except an apostrophe after the first character, which joins the previous token: "don't"
        // gives d, o, n', t.
        char[] allChar = this.word.getWord(languageCode).toLowerCase().toCharArray();
        List<String> allCharList = new ArrayList<String>();
        for (int i = 0; i < allChar.length; i++) {
            String c = String.valueOf(allChar[i]);
            if ("'".equals(c) && i > 0) {
                // attach the apostrophe to the preceding character
                int last = allCharList.size() - 1;
                allCharList.set(last, allCharList.get(last) + c);
            } else {
                allCharList.add(String.valueOf(c));
            }
        }

        // Reorders the token list in place; the loop below builds cards in the new order.
        genRandomChars(allCharList);

        // Each token yields one card in allCharView and one empty slot in allSelectedCharView, so
        // a card whose front shows always has an empty slot to go to.
        for (String c : allCharList) {
            RelativeLayout cardRootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.v2_review_card, null);
            RelativeLayout cardLayout = (RelativeLayout) cardRootLayout.getChildAt(0);
            TextView frontTextView = (TextView) cardLayout.getChildAt(0);
            TextView backTextView = (TextView) cardLayout.getChildAt(1);

            frontTextView.setText(c);
            frontTextView.setVisibility(View.VISIBLE);
            backTextView.setVisibility(View.GONE);

            cardRootLayout.setOnClickListener(cardViewOnClickListener);

            allCharView.addView(cardRootLayout);

            RelativeLayout selectedCardRootLayout  = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.v2_review_card_selected, null);
            RelativeLayout selectedCardLayout = (RelativeLayout) selectedCardRootLayout.getChildAt(0);
            TextView selectedTextView = (TextView) selectedCardLayout.getChildAt(0);

            // The slot stays hidden and blank until a card's move animation lands on it.
            selectedTextView.setVisibility(View.GONE);
            selectedTextView.setText(null);
            selectedCardRootLayout.setOnClickListener(cardSelectedViewOnClickListener);

            allSelectedCharView.addView(selectedCardRootLayout);
        }
    }

    /**
     * Groups the tokens into segments, each closed by a separator token (whitespace, hyphen,
     * comma, period, quote, apostrophe, question and exclamation marks, full-width forms) or by
     * the last token, shuffles letters only inside each segment, then refills the list in segment
     * order. Separators never move, so word boundaries stay visible: "ice-cream" gives segments
     * [i,c,e,-] and [c,r,e,a,m], and the hyphen stays fourth.
     */
    private void genRandomChars(List<String> allCharList) {
        Random r = new Random();
        // find() matches anywhere in a token, so a joined token such as "n'" counts as a separator
        // and stays in place.
        Pattern pattern = Pattern.compile("(\\s+|-|,|\\.|，|。|!|\\?|！|？|'|\")", Pattern.CASE_INSENSITIVE);
        int wordSize = allCharList.size();

        List<List<String>> allWordList = new ArrayList<List<String>>();
        List<String> tempChar = new ArrayList<String>();

        for (int i = 0; i < wordSize; i++) {
             String c = allCharList.get(i);
            tempChar.add(c);
            Matcher matcher = pattern.matcher(c);
            // A separator in the last position opens no empty trailing segment; the else branch
            // closes the final one, so "hi!" forms the single segment [h,i,!].
            if (matcher.find() && i < wordSize - 1) {
                allWordList.add(tempChar);
                tempChar = new ArrayList<String>();
            } else if (i == wordSize - 1) {
                allWordList.add(tempChar);
            }
        }

        allCharList.clear();

        for(int wi = 0; wi < allWordList.size(); wi++) {
            List<String> charList = allWordList.get(wi);
            // shuffle the letters of each segment, punctuation stays in place
            for (int i = 0; i < charList.size(); i++) {
                // A one-token segment has nothing to swap with.
                if (charList.size() <= 1) {
                    break;
                }
                if (pattern.matcher(charList.get(i)).find()) {
                    continue;
                }
                // A draw may return i itself, which leaves the letter where it is, so a segment
                // can come out in its original order.
                int times = 0; // at most 50 attempts to find a letter to swap with
                boolean needSwap = true;
                int vi = 0;
                while (needSwap!=false && times < 50) {
                    times++;
                    vi = r.nextInt(charList.size());
                    if (!pattern.matcher(charList.get(vi)).find()) {
                        needSwap = false;
                    }
                }
                // swap only when a letter position was found
                if(needSwap == false){
                    String c = charList.get(i);
                    charList.set(i, charList.get(vi));
                    charList.set(vi, c);
                }
            }
            allCharList.addAll(charList);
        }
    }

    /**
     * Moves a tapped card's letter to the first empty slot: the card flips to its back, the slot
     * receives the letter and the card's index as tag, and moveCharView carries the letter across.
     */
    View.OnClickListener cardViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Taps are ignored while the result popup shows, so the answer cannot change after
            // checking.
            if (checkResultPopView.getVisibility() == View.VISIBLE) {
                return;
            }

            RelativeLayout cardRootLayout = (RelativeLayout) v;
            RelativeLayout cardLayout = (RelativeLayout) cardRootLayout.getChildAt(0);
            TextView frontTextView = (TextView) cardLayout.getChildAt(0);
            TextView backTextView = (TextView) cardLayout.getChildAt(1);

            // A hidden front means the card's letter is already in a slot or still flying back, so
            // it cannot be placed twice.
            if (frontTextView.getVisibility() == View.GONE) {
                return;
            }

            frontTextView.setVisibility(View.GONE);
            backTextView.setVisibility(View.VISIBLE);

            float startX, startY, endX, endY;

            String c = (String) frontTextView.getText();
            int startIndex = allCharView.indexOfChild(cardRootLayout);

            RelativeLayout selectedCardLayout, selectedCardRootLayout;
            TextView selectedTextView;

            boolean foundSelectedCard = false;
            int doneCount = 0;
            TextView selectedFrontTextView = null;
            for (int i = 0; i < allSelectedCharView.getChildCount(); i++) {
                selectedCardRootLayout = (RelativeLayout) allSelectedCharView.getChildAt(i);
                selectedCardLayout = (RelativeLayout) selectedCardRootLayout.getChildAt(0);
                selectedTextView = (TextView) selectedCardLayout.getChildAt(0);

                // The first empty slot wins, so a slot emptied in the middle is refilled before
                // later ones. The slot filled here already has its tag, so it is counted below.
                if (!foundSelectedCard && selectedTextView.getTag() == null) {
                    foundSelectedCard = true;
                    selectedTextView.setText(c);
                    selectedTextView.setTag(startIndex);
                    selectedFrontTextView = selectedTextView;
                }

                if (selectedTextView.getTag() != null) {
                    doneCount++;
                }
            }

            // With 5 slots of which 4 were filled before this tap, doneCount reaches 5 and the
            // answer becomes checkable.
            if (doneCount == allSelectedCharView.getChildCount()) {
                checked = true;
                setCheckBtn();
            }

            moveCharView.setVisibility(View.VISIBLE);
            moveCharView.setText(c);

            // Window coordinates of the card and of the slot's text view serve as the start and
            // end of the translation.
            int lImageXY[] = new int[2];
            frontTextView.getLocationInWindow(lImageXY);
            startX = lImageXY[0];
            startY = lImageXY[1];

            lImageXY = new int[2];
            selectedFrontTextView.getLocationInWindow(lImageXY);
            endX = lImageXY[0];
            endY = lImageXY[1];

            // 创建动画
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(moveCharView, "translationX", startX, endX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(moveCharView, "translationY", startY, endY);

            // 创建动画集
            AnimatorSet animatorSet = new AnimatorSet();
            // Both axes run together for 300 ms and slow down toward the slot.
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(animatorX, animatorY);
            final TextView curCardSelectedFrontTextView = selectedFrontTextView;
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slot's letter appears only when the flying copy lands, so it is never
                    // shown twice during the move.
                    curCardSelectedFrontTextView.setVisibility(View.VISIBLE);
                    moveCharView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animatorSet.start();
        }
    };

    /**
     * Reverses a placement: reads the letter and source card index from the slot, clears the slot
     * at once so it counts as empty again, and flies the letter back to its card.
     */
    View.OnClickListener cardSelectedViewOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (checkResultPopView.getVisibility() == View.VISIBLE) {
                return;
            }

            RelativeLayout curCardSelectedRootLayout = (RelativeLayout) v;
            RelativeLayout frontCardLayout = (RelativeLayout) curCardSelectedRootLayout.getChildAt(0);
            final TextView curCardSelectedFrontTextView = (TextView) frontCardLayout.getChildAt(0);

            // A hidden slot is either empty or still waiting for its letter to land, so there is
            // nothing to send back.
            if (curCardSelectedFrontTextView.getVisibility() == View.GONE) {
                return;
            }

            float startX, startY, endX, endY;

            String c = (String) curCardSelectedFrontTextView.getText();
            // The tag holds the card's index in allCharView from when it was placed; card order is
            // not changed after initData, so the index still names the source card.
            int startIndex = (Integer) curCardSelectedFrontTextView.getTag();
            curCardSelectedFrontTextView.setText(null);
            curCardSelectedFrontTextView.setTag(null);
            curCardSelectedFrontTextView.setVisibility(View.GONE);

            resetView();

            RelativeLayout cardRootLayout = (RelativeLayout) allCharView.getChildAt(startIndex);
            RelativeLayout cardLayout = (RelativeLayout) cardRootLayout.getChildAt(0);
            final TextView cardFrontTextView = (TextView) cardLayout.getChildAt(0);
            final TextView cardBackTextView = (TextView) cardLayout.getChildAt(1);

            moveCharView.setVisibility(View.VISIBLE);
            moveCharView.setText(c);

            int lImageXY[] = new int[2];
            curCardSelectedFrontTextView.getLocationInWindow(lImageXY);
            startX = lImageXY[0];
            startY = lImageXY[1];

            lImageXY = new int[2];
            cardFrontTextView.getLocationInWindow(lImageXY);
            endX = lImageXY[0];
            endY = lImageXY[1];

            // 创建动画
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(moveCharView, "translationX", startX, endX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(moveCharView, "translationY", startY, endY);

            // 创建动画集
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The card's front returns only after the letter arrives, so it can't be
                    // tapped again mid-flight.
                    cardFrontTextView.setVisibility(View.VISIBLE);
                    cardBackTextView.setVisibility(View.GONE);
                    moveCharView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animatorSet.start();
        }
    };

    /**
     * Joins non-empty slot texts in slot order and compares them with the lowercased word.
     * Apostrophe tokens carry their apostrophe, so slots d, o, n', t give "don't" and match; empty
     * slots are skipped, so a partial answer is a shorter string and fails.
     */
    @Override
    protected boolean CheckResult() {
        StringBuffer inputBuffer = new StringBuffer();
        for (int i = 0; i < allSelectedCharView.getChildCount(); i++) {
            RelativeLayout selectedCardRootLayout = (RelativeLayout) allSelectedCharView.getChildAt(i);
            RelativeLayout selectedCardLayout = (RelativeLayout) selectedCardRootLayout.getChildAt(0);
            TextView selectedTextView = (TextView) selectedCardLayout.getChildAt(0);
            if (StringUtil.isEmpty(selectedTextView.getText().toString())) {
                continue;
            }
            inputBuffer.append(selectedTextView.getText().toString());
        }

        String input = inputBuffer.toString();
        String wordStr = this.word.getWord(languageCode).toLowerCase();
        return wordStr.equals(input) ? true : false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the speaker animation when the fragment leaves the foreground.
        playhandler.sendEmptyMessage(1);
    }

    /**
     * Message 0 starts the speaker animation and playback, message 1 stops the animation; any
     * exception, such as the drawable not being an AnimationDrawable, is printed and dropped.
     */
    Handler playhandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                AnimationDrawable wordDrawable = (AnimationDrawable) wordPlayerView.getDrawable();
                // Starting only when idle ties each playWord2 call to one run of the animation.
                if ( 0 == msg.what) {
                    if (!wordDrawable.isRunning()) {
                        wordDrawable.start();
                        playWord2(word);
                    }
                } else if (1 == msg.what) {
                    if (wordDrawable.isRunning()) {
                        wordDrawable.stop();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Speaks the loaded word's text in languageCode through amazonPollyService; the callbacks
     * receive the spoken text and compare it with playWord.
     */
    protected void playWord2(final Word playWord) {
        amazonPollyService.startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
            @Override
            public void onSuccess(String w) {
                // The analytics event is logged only when the finished text is the requested word.
                if(w.equals(playWord.getWord(languageCode))) {
                    mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                }
            }

            @Override
            public void onStop(String w) {
                // Any stop ends the speaker animation, whatever word it reports.
                playhandler.sendEmptyMessage(1);
            }

            @Override
            public void onFailure(String errorMessage, String w) {
                try {
                    // A null w throws here. The catch still sends message 1, so the
                    // animation always stops on failure.
                    if (w.equals(playWord.getWord(languageCode))) {
                        playhandler.sendEmptyMessage(1);
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    playhandler.sendEmptyMessage(1);
                    e.printStackTrace();
                }
            }
        });
    }
}
