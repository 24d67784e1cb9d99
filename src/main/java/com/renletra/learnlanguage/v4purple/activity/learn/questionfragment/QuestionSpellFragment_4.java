/*
 * Runs a spelling question. The native word is shown, and the lowercased study word is split into
 * character entries, with an apostrophe joined to the character before it. The entries are
 * shuffled inside each word, and for each entry one tappable down card and one empty up slot are
 * added. Tapping a down card flies its text to the first free slot and tags that slot with the
 * card's index. Tapping a filled slot flies the text back and frees the slot. When the last slot
 * fills, checkResult compares the slots with the study word and reports through
 * mOnShowResultCallback. The study word is spoken on first resume.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.view.flowlayout.FlowLayout;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_spell)
public class QuestionSpellFragment_4 extends BaseQuestionFragment {

    @ViewInject(R.id.tv_word)
    TextView tv_word;

    @ViewInject(R.id.allCharView)
    protected FlowLayout allCharView;

    @ViewInject(R.id.allSelectedCharView)
    protected FlowLayout allSelectedCharView;

    @ViewInject(R.id.rl_card_container)
    RelativeLayout rl_card_container;

    private Word word;

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        FirebaseUtils.logEvent(mCtx, "20_TEST_SPELL");

    }

    @Override
    public void initData(View view) {
        // The word is kept in a field because checkResult reads it long after initData returns.
        Word word = getWord();
        this.word = word;
        if (tv_word != null) {
            tv_word.setText(word.getSelfWord());
        }

        // Both rows are emptied first, so running initData again rebuilds the cards instead of
        // adding duplicates.
        if (allCharView != null) {
            allCharView.removeAllViews();
        }

        if (allSelectedCharView != null) {
            allSelectedCharView.removeAllViews();
        }

        // Example: "Don't" becomes d,o,n,',t, and the apostrophe at index 3 is joined to the
        // previous entry, giving [d,o,n',t]. The i > 0 check keeps a leading apostrophe as its own
        // entry, because the list is still empty then.
        char[] chars = this.word.getStudyWord().toLowerCase().toCharArray();
        List<String> charList = new ArrayList<String>();
        for (int i = 0; i < chars.length; i++) {
            String item = String.valueOf(chars[i]);
            if(item.equals("'") && i > 0){
                charList.set(charList.size() - 1, charList.get(charList.size() - 1) + item);
            } else {
                charList.add(String.valueOf(item));
            }
        }

        // The shuffle reorders charList in place, so the loop below lays out cards in shuffled
        // order.
        genRandomChars(charList);

        RelativeLayout wordView;
        // Each entry adds one down card and one up slot in the same order. Slot count therefore
        // equals entry count, and a down card's child index is its position in the shuffled list.
        for(String charItem: charList){
            wordView = (RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.v4_review_card_down, null);
            RelativeLayout card = (RelativeLayout) wordView.getChildAt(0);
            // Child 1 of the card holds the character text; doTips2 treats child 0 as the card's
            // image.
            TextView tv_card_if_text = (TextView) card.getChildAt(1);
            TextView tv_card_cf_text = (TextView) card.getChildAt(1);
            tv_card_if_text.setText(charItem);
            wordView.setOnClickListener(cardViewOnClickListener);

            if(allCharView != null){
                allCharView.addView(wordView);
            }

            //up
            wordView = (RelativeLayout)LayoutInflater.from(getContext())
                    .inflate(R.layout.v4_review_card_up, null);
            RelativeLayout cardSelectedView = (RelativeLayout) wordView.getChildAt(0);
            TextView cardSelectedTextView = (TextView) cardSelectedView.getChildAt(0);
            cardSelectedTextView.setVisibility(View.VISIBLE);
            // A slot starts with no text and no tag. A null tag is what marks a slot as free when
            // a down card is tapped.
            cardSelectedTextView.setText(null);
            wordView.setOnClickListener(cardSelectedViewOnClickListener);

            if(allSelectedCharView != null){
                allSelectedCharView.addView(wordView);
            }
        }
    }

    private ImageView animImagView = null;

    @Override
    public void onResume() {
        super.onResume();
        // isFirstShow comes from the base fragment, so the word is spoken only on the first
        // showing, not on every resume.
        if (isFirstShow)
            playSound();
    }



    int rightInt;


    /**
     * Joins the non-empty slot texts in slot order and compares the result with the lowercased
     * study word. Example: slots d,o,n',t give "don't", which equals "Don't".toLowerCase(), so the
     * check passes. Entries already carry their apostrophes, so joining them rebuilds the word
     * exactly.
     */
    protected boolean checkResult() {
        String answer = "";
        TextView cardSelectedTextView;
        RelativeLayout cardSelectedView;
        for (int it = 0; it < allSelectedCharView.getChildCount(); it++) {
            cardSelectedView = (RelativeLayout) allSelectedCharView.getChildAt(it);
            cardSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
            cardSelectedTextView = (TextView) cardSelectedView.getChildAt(0);
            if (!StringUtil.isEmpty(cardSelectedTextView.getText().toString())) {
                answer = answer + cardSelectedTextView.getText().toString();
            }
        }
        boolean pass = word.getStudyWord().toLowerCase().equals(answer);
        return pass;
    }



    AnimationSet animation;

    List<String> charList = new ArrayList<String>();
    List<String> selectCharList = new ArrayList<String>();
    /**
     * This holds the window position of rl_card_container and is refreshed on every tap. Only its
     * y value is used, to turn window y positions into positions inside the container for the
     * flying text.
     */
    private int[] mPtParentContainer = new int[2];
    View.OnClickListener cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // Stops any blink hint that doTips2 started before this card moves.
            if (animImagView != null) {
                animImagView.clearAnimation();
            }

            rl_card_container.getLocationInWindow(mPtParentContainer);

            final RelativeLayout cardDownView = (RelativeLayout) v;
            RelativeLayout card = (RelativeLayout) cardDownView.getChildAt(0);
            TextView tv_card_if_text = (TextView) card.getChildAt(1);
            TextView tv_card_cf_text = (TextView) card.getChildAt(2);
            TextView tv_card_fc_text = (TextView) card.getChildAt(3);


            // A GONE letter means this card already sits in a slot, so a second tap is ignored.
            if(tv_card_if_text.getVisibility() == View.GONE) return;

            final String charText = (String)tv_card_if_text.getText();
            charList.remove(charText);

            // An empty letter means a return animation is still running (the slot handler blanks
            // the text until it lands), so taps during it are ignored.
            if(TextUtils.isEmpty(charText)){
                return;
            }

            // The card switches to its used look: the letter is hidden and children 2 and 3 are
            // shown. The slot handler reverses this.
            tv_card_if_text.setVisibility(View.GONE);
            tv_card_cf_text.setVisibility(View.VISIBLE);
            tv_card_fc_text.setVisibility(View.VISIBLE);

            // This index is stored as the slot's tag, so tapping the slot later can find this same
            // card in allCharView.
            int curSelectedIndex = allCharView.indexOfChild(cardDownView);

            TextView curCardSelectedFrontTextView = null;

            RelativeLayout cardSelectedView;
            TextView cardSelectedTextView;
            boolean isFirstEmpty = false;
            int nSelCount = 0;
            // Claims the first slot whose tag is null and counts every tagged slot, including the
            // one just claimed. Example: with 4 slots of which 2 are already tagged, this tap
            // claims the third and nSelCount becomes 3, so no check runs yet.
            for (int it4 = 0; it4 < allSelectedCharView.getChildCount(); it4++) {
                cardSelectedView = (RelativeLayout) allSelectedCharView.getChildAt(it4);
                cardSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
                cardSelectedTextView = (TextView) cardSelectedView.getChildAt(0);
                if (!isFirstEmpty && cardSelectedTextView.getTag() == null) {
                    isFirstEmpty = true;
                    cardSelectedTextView.setTag(curSelectedIndex);//设置上面卡片对应的 UI position
                    curCardSelectedFrontTextView = cardSelectedTextView;
                }
                if (cardSelectedTextView.getTag() != null) {
                    nSelCount ++;
                }
            }

            // A fresh floating TextView is added to rl_card_container for this move and removed
            // again in onAnimationEnd.
            final TextView moveCharView = getMoveCharView();
            int[] ptStart = new int[2];
            tv_card_if_text.getLocationInWindow(ptStart);
            int startX = ptStart[0], startY = ptStart[1];

            // Only y is offset by the container's window position; x is used as the window x
            // value.
            startY = startY - mPtParentContainer[1];
            int[] ptEnd = new int[2];
            curCardSelectedFrontTextView.getLocationInWindow(ptEnd);
            int endX = ptEnd[0], endY = ptEnd[1];

            endY = endY - mPtParentContainer[1];


            // X and Y run together for 450 ms with linear timing, moving the floating text from
            // the card's letter to the claimed slot.
            ObjectAnimator animatorX = ObjectAnimator.ofFloat(moveCharView, "translationX", startX, endX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(moveCharView, "translationY", startY, endY);
            animatorX.setStartDelay(10);
            animatorY.setStartDelay(10);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(450);  // 设置动画持续时间
            animatorSet.setStartDelay(10);
            animatorSet.setInterpolator(new LinearInterpolator());
            animatorSet.playTogether(animatorX, animatorY);
            final TextView finalCurCardSelectedFrontTextView = curCardSelectedFrontTextView;
            final int finalNSelCount = nSelCount;
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                    // The floating text is filled 50 ms after the start, so it does not flash at
                    // the container origin before moving.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveCharView.setText(charText);
                        }
                    }, 50);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slot text is set only when the flight ends, so checkResult sees the
                    // final letter.
                    finalCurCardSelectedFrontTextView.setText(charText);
                    rl_card_container.removeView(moveCharView);

                    // nSelCount was taken at tap time. If it equals the slot count, this tap
                    // filled the last free slot and the answer is checked.
                    if(finalNSelCount == allSelectedCharView.getChildCount()) {
                        boolean pass = checkResult();
                        if (QuestionSpellFragment_4.this.mOnShowResultCallback != null) {
                            QuestionSpellFragment_4.this.mOnShowResultCallback.onShowResult(pass, getWord(), getQuestionType());
                        }
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animatorSet.start();

        }
    };

    View.OnClickListener cardSelectedViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {

            // This is the reverse move: the text flies from a filled slot back to its source down
            // card.
            rl_card_container.getLocationInWindow(mPtParentContainer);
            final RelativeLayout cardSelectedView = (RelativeLayout) v;
            final RelativeLayout finalCardSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
            final TextView tv_cardSelected_text = (TextView) finalCardSelectedView.getChildAt(0);
            final String charText = (String)tv_cardSelected_text.getText();

            if(TextUtils.isEmpty(charText)) return;

            // A null tag means the slot is free. Otherwise the tag holds the index of the down
            // card it came from.
            if(tv_cardSelected_text.getTag() == null) return;

            //int当前点击下面卡片对应的 index position
            int curDownCardIndex = (int) tv_cardSelected_text.getTag();
            // Text and tag are cleared before animating, so the slot is free for the next down
            // card right away.
            tv_cardSelected_text.setText(null);
            tv_cardSelected_text.setTag(null);

            final RelativeLayout cardView = (RelativeLayout) allCharView.getChildAt(curDownCardIndex);
            RelativeLayout card = (RelativeLayout) cardView.getChildAt(0);
            final TextView tv_card_if_text = (TextView) card.getChildAt(1);
            TextView tv_card_cf_text = (TextView) card.getChildAt(2);
            TextView tv_card_fc_text = (TextView) card.getChildAt(3);
            if(TextUtils.isEmpty(tv_card_if_text.getText())) return;
            tv_card_if_text.setVisibility(View.VISIBLE);
            // The card is made visible with empty text. Until the flight lands, the down card's
            // empty-text check ignores taps on it.
            tv_card_if_text.setText("");
            tv_card_cf_text.setVisibility(View.INVISIBLE);
            tv_card_fc_text.setVisibility(View.INVISIBLE);

            final TextView moveCharView = getMoveCharView();
            int[] ptStart = new int[2];
            tv_cardSelected_text.getLocationInWindow(ptStart);
            int startX = ptStart[0], startY = ptStart[1];
            startY = startY - mPtParentContainer[1];

            int[] ptEnd = new int[2];
            tv_card_if_text.getLocationInWindow(ptEnd);
            int endX = ptEnd[0], endY = ptEnd[1];
            endY = endY - mPtParentContainer[1];

            ObjectAnimator animatorX = ObjectAnimator.ofFloat(moveCharView, "translationX", startX, endX);
            ObjectAnimator animatorY = ObjectAnimator.ofFloat(moveCharView, "translationY", startY, endY);

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(450);  // 设置动画持续时间
            // Decelerate timing, unlike the linear forward move, makes the letter slow as it
            // settles back on its card.
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(animatorX, animatorY);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    moveCharView.setText(charText);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Restoring the letter makes the card tappable again.
                    tv_card_if_text.setText(charText);
                    tv_card_if_text.setVisibility(View.VISIBLE);
                    rl_card_container.removeView(moveCharView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });

            animatorSet.start();

        }
    };

    /**
     * Walks the slots in order and adds the text of each slot's child 1 to selectCharList. At the
     * first empty one it calls doTips2 and stops.
     */
    private void doTips() {
        TextView cardSelectedTextView = null;
        for (int it = 0; it < allSelectedCharView.getChildCount(); it++) {
            RelativeLayout cardSelectedView = (RelativeLayout) allSelectedCharView.getChildAt(it);
            cardSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
            cardSelectedTextView = (TextView) cardSelectedView.getChildAt(1);
            if (StringUtil.isEmpty(cardSelectedTextView.getText().toString())) {
                doTips2();
                return;
            } else {
                selectCharList.add(cardSelectedTextView.getText().toString());
            }
        }
    }

    /**
     * Rebuilds the unshuffled entry list with the same apostrophe joining as initData. It then
     * finds the first down card whose trimmed text equals the first entry, and makes that card's
     * image blink. It returns at the first match, so at most one card blinks. Example: for "cat"
     * it looks for a card reading "c".
     */
    private void doTips2() {
        char[] chars = getWord().getStudyWord().toLowerCase().toCharArray();
        charList = new ArrayList<String>();
        for (int i = 0; i < chars.length; i++) {
            String item = String.valueOf(chars[i]);
            if(item.equals("'") && i > 0){
                charList.set(charList.size() - 1, charList.get(charList.size() - 1) + item);
            } else {
                charList.add(String.valueOf(item));
            }
        }

        RelativeLayout cardView = null;
        ImageView iv_animate;
        TextView tv_word;

        for (String item : charList) {
            Log.d("charList", "charList item ===== " + item);
            for (int i = 0; i < allCharView.getChildCount(); i++) {
                cardView = (RelativeLayout) allCharView.getChildAt(i);
                RelativeLayout cardDownView = (RelativeLayout) cardView.getChildAt(0);
                iv_animate = (ImageView) cardDownView.getChildAt(0);
                tv_word = (TextView) cardDownView.getChildAt(1);
                if (tv_word.getText().toString().trim().equals(item)) {
                    // The blinking view is kept so the next down-card tap can stop its animation.
                    animImagView = iv_animate;
                    shinning(animImagView);
                    return;
                }
            }
        }
    }

    /**
     * The fade-in from 0.1 to 1 lasts 2000 ms and repeats twice, so it plays three times. When it
     * ends, a 1500 ms fade from 1 back to 0.1 follows.
     */
    private void shinning(final View view) {
        animation = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1f);
        alphaAnimation.setDuration(2000);
        alphaAnimation.setRepeatCount(2);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation alphaAnimation1 = new AlphaAnimation(1f, 0.1f);
                alphaAnimation1.setDuration(1500);
                view.startAnimation(alphaAnimation1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.addAnimation(alphaAnimation);
        animation.setRepeatMode(AnimationSet.REVERSE);
        view.startAnimation(animation);
    }

    private void playSound() {
        // Speaks the study word in the study language through AmazonPollyService. The success,
        // failure and stop callbacks are all ignored.
        AmazonPollyService.getInstance(mCtx).startToPlay(GlobalSetting.szStudyLangCode,
                getWord().getStudyWord(), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String query) {

                    }

                    @Override
                    public void onFailure(String query, String errorCode) {

                    }

                    @Override
                    public void onStop(String query) {

                    }
                });
    }

    /**
     * 生成随机排列字符
     * */
    private void genRandomChars(List<String> charList){
        // Splits the list into groups, each ending at a separator entry: whitespace, hyphen,
        // comma, period, the listed punctuation, an apostrophe or a quote. It then swaps each
        // non-separator entry with a random non-separator entry of the same group. So letters move
        // only within their own word, and separators stay in place.
        Random random = new Random();
        Pattern pattern = Pattern.compile("(\\s+|-|,|\\.|，|。|!|\\?|！|？|'|\")", Pattern.CASE_INSENSITIVE);

        List<List<String>> words = new ArrayList<List<String>>();
        int chartListSize = charList.size();
        List<String> wordChars = new ArrayList<String>();
        for(int i = 0; i < chartListSize; i++){
            String item = charList.get(i);
            wordChars.add(item);

            // A separator closes the group unless it is the last entry; the last entry always
            // closes the final group. Example: [d,o,n',t] matches "n'" because find looks for an
            // apostrophe anywhere. This gives the groups [d,o,n'] and [t].
            if(pattern.matcher(item).find() && i < (chartListSize - 1)){
                words.add(wordChars);
                wordChars = new ArrayList<String>();
            } else if (i == (chartListSize - 1)){
                words.add(wordChars);
            }
        }

        // The list is refilled group by group, so the caller's list is reordered in place. An
        // empty input leaves it empty.
        charList.clear();
        for (int iniw = 0; iniw < words.size(); iniw++) {
            List<String> word = words.get(iniw);
            for (int j = 0; j < word.size(); j++) {
                // A group with a single entry, such as [t] above, is left as it is.
                if (word.size() <= 1) {
                    break;
                }
                String ch = word.get(j);
                if (pattern.matcher(ch).find()) {
                    continue;
                }
                boolean isError = true;
                int ii = 0;
                // Tries up to 50 random indices for a non-separator. If every try hits a
                // separator, position j keeps its entry.
                for (int k = 0; isError && k < 50; k++) {
                    ii = random.nextInt(word.size());
                    if (pattern.matcher(word.get(ii)).find()) {
                        continue;
                    }
                    isError = false;
                }
                if (isError) {
                    continue;
                }

                // Example: in [d,o,n'], the entries d and o may swap, while "n'" stays at index 2.
                String temp = word.get(j);
                word.set(j, word.get(ii));
                word.set(ii, temp);
            }

            charList.addAll(word);
        }

    }

    /**
     * 获取移动字符对象
     */
    private TextView getMoveCharView() {
        // Each call builds a new 30x50 dp centered TextView at 20 sp and adds it to
        // rl_card_container. The caller must remove it; both click handlers do so in
        // onAnimationEnd.
        TextView mMoveCharView = new TextView(mCtx);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(Utility.dip2px(mCtx, 30), Utility.dip2px(mCtx, 50));
        mMoveCharView.setLayoutParams(mParams);
        mMoveCharView.setGravity(Gravity.CENTER);
        mMoveCharView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mMoveCharView.setTextColor(Color.parseColor("#696363"));
        rl_card_container.addView(mMoveCharView);
        return mMoveCharView;
    }
}
