/*
 * Runs a listen-and-spell question: the study word is spoken, its translation is shown, and the
 * study word is cut into pieces that appear as shuffled cards above an equal number of empty
 * slots. Tapping a card flies a copy of its text into the first free slot and tags that slot with
 * the card's index. Tapping a filled slot flies the text back to the card named by that tag and
 * frees the slot. When a card tap fills the last slot, the slot texts are joined and compared with
 * the study word, and the outcome goes to the result callback. A hint routine can make one card
 * blink.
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

import com.blankj.utilcode.util.ToastUtils;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 *  听音拼写
 */
@ContentView(R.layout.v4_fragment_question_spell2)
public class QuestionSpellFragment_v4 extends BaseQuestionFragment {
    /**
     * Shows the word's own-language text (getSelfWord), not the word being spelled.
     */
    @ViewInject(R.id.tv_word)
    TextView tv_word;
    /**
     * Holds the shuffled answer cards; each card's index in this layout is what a filled slot
     * stores as its tag.
     */
    @ViewInject(R.id.allCharView)
    protected FlowLayout allCharView;
    /**
     * Holds the selection slots in answer order; checkResult reads them left to right.
     */
    @ViewInject(R.id.allSelectedCharView)
    protected FlowLayout allSelectedCharView;
    /**
     * Parent of the temporary flying text views; its window position is the origin for their
     * vertical movement.
     */
    @ViewInject(R.id.rl_card_container)
    RelativeLayout rl_card_container;
    /**
     * Cached in initData and read by checkResult; the other methods call getWord() again.
     */
    private Word word;
    /**
     * Filled with this container's window x and y on every tap before any flight is computed.
     */
    private int[] mPtParentContainer = new int[2];

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View containerView) {
        FirebaseUtils.logEvent(mCtx,"20_TEST_SPELL");
    }

    @Override
    public void initData(View containerView) {
        // Stored so that checkResult compares against the same word the cards were built from.
        this.word = getWord();

        tv_word.setText(word.getSelfWord());

        // Clearing first keeps a repeated initData call from adding a second set of cards and
        // slots.
        allCharView.removeAllViews();
        allSelectedCharView.removeAllViews();

        char[] arr = word.getStudyWord().toLowerCase().toCharArray();

        List<String> chars = new ArrayList<>();

        Pattern p = Pattern.compile("(|-|,|\\.|，|。|!|\\?|！|？|'|\")", Pattern.CASE_INSENSITIVE);

        // matches() needs the whole trimmed word to match one alternative of the group, so this
        // branch is taken only for an empty word or a word that is exactly one of the listed
        // marks.
        Matcher ma = p.matcher(word.getStudyWord().toLowerCase().trim());
        // A word with a space is cut at whitespace, e.g. "good morning" gives the pieces "good"
        // and "morning"; the toasts show which of the three branches ran.
        if (word.getStudyWord().toLowerCase().trim().contains(" ")) {
            ToastUtils.showShort("q1, word === " + word.getStudyWord());
            String[] splitChars = word.getStudyWord().toLowerCase().split("\\s+");
            for (String xx : splitChars) {
                chars.add(xx);
            }
        } else if (ma.matches()) {
            ToastUtils.showShort("q2, word === " + word.getStudyWord());
            String[] splitChars = word.getStudyWord().toLowerCase().split("\\s+");
            for (String xx : splitChars) {
                chars.add(xx);
            }
        } else {
            ToastUtils.showShort("q3, word === " + word.getStudyWord());
            // Otherwise the lowercased word is cut by StringUtil.subStr into groups whose length
            // StringUtil.getGroupLength derives from the word's length.
            int nGroupLength = StringUtil.getGroupLength(word.getStudyWord().length());
            chars = StringUtil.subStr(nGroupLength, word.getStudyWord().toLowerCase());
        }

        // Shuffled in place before any view is built, so cards appear out of word order while the
        // slots start empty.
        genRandomChars(chars);

        // one answer card and one empty selection slot per piece
        for (String ch : chars) {
            // Inside each card's content, child 0 holds the piece text, and children 1 and 2 are
            // the blank and strike views shown once the card is used.
            RelativeLayout cardContainer =
                    (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.v4_review_card_down, null);
            RelativeLayout cardContent = (RelativeLayout)cardContainer.getChildAt(0);
            TextView textView = (TextView)cardContent.getChildAt(0);
            TextView blankTextView = (TextView)cardContent.getChildAt(1);

            textView.setText(ch);

            cardContainer.setOnClickListener(cardViewOnClickListener);

            allCharView.addView(cardContainer);

            // Each slot's child 0 shows the placed text; its tag later holds the source card's
            // index, so it starts visible with no text and no tag.
            RelativeLayout cardSelectContainer =
                    (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.v4_review_card_up, null);
            RelativeLayout cardSelectContent = (RelativeLayout)cardSelectContainer.getChildAt(0);
            TextView textViewSelect = (TextView)cardSelectContent.getChildAt(0);
            textViewSelect.setVisibility(View.VISIBLE);
            textViewSelect.setText(null);
            cardSelectContainer.setOnClickListener(cardSelectedViewOnClickListener);
            allSelectedCharView.addView(cardSelectContainer);
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // The word is spoken automatically only when the base class marks this as the first
        // showing.
        if(isFirstShow == true){
            playSound();
        }
    }

    /**
     * doTips2 rebuilds charList from the word's characters, and a card tap removes that card's
     * text from it; doTips appends slot texts to selectCharList.
     */
    List<String> charList = new ArrayList<>();
    List<String> selectCharList = new ArrayList<>();

    private void doTips(){

        // Walks the slots in order, collecting their texts until it reaches the first empty one,
        // then runs the hint and stops; if every slot is filled, no hint runs. This lookup reads
        // child 1 of the slot content.
        for(int i=0;i< allSelectedCharView.getChildCount();i++){
            RelativeLayout cardSelectContainer = (RelativeLayout) allSelectedCharView.getChildAt(i);

            RelativeLayout cardSelectContent = (RelativeLayout)cardSelectContainer.getChildAt(0);

            TextView textViewSelect = (TextView)cardSelectContent.getChildAt(1);

            if(StringUtil.isEmpty(textViewSelect.getText().toString())){
                // shine the cards one by one
                doTips2();

                return;
            }else{
                selectCharList.add(textViewSelect.getText().toString());
            }
        }
    }

    private void doTips2(){
        // Splits the word into single characters, gluing an apostrophe onto the character before
        // it: "it's" gives "i", "t'", "s".
        char[] arr = getWord().getStudyWord().toLowerCase().toCharArray();

        charList = new ArrayList<>();
        // an apostrophe is appended to the preceding character


        for (int i = 0; i < arr.length; i++) {
            String curr = String.valueOf(arr[i]);
            if ("'".equals(curr) && i > 0) {
                int len = charList.size();
                charList.set(len - 1, charList.get(charList.size() - 1) + curr);
            } else {
                charList.add(curr);
            }
        }

        // Outer loop is word order, inner loop is card order; the first card whose trimmed child-1
        // text equals an item starts blinking and the method returns, so at most one card blinks
        // per call.
        for(String item : charList){
            Log.d("charList","charList item ===== " + item);

            for (int i = 0; i < allCharView.getChildCount(); i++) {

                RelativeLayout cardContainer = (RelativeLayout) allCharView.getChildAt(i);
                RelativeLayout cardContent = (RelativeLayout)cardContainer.getChildAt(0);
                ImageView tipsImgbtn = (ImageView)cardContent.getChildAt(0);

                TextView cardTextView = (TextView) cardContent.getChildAt(1);
                String cardText = cardTextView.getText().toString();



                if(cardText.trim().equals(item)) {
                    // Kept so the next card tap can stop the blink.
                    animImagView = tipsImgbtn;
                    shinning(tipsImgbtn);

                    return;
                }
            }
        }
    }


    AnimationSet animation;
   private ImageView animImagView = null;
    int rightInt;
    /**
     * Fades the view in from 0.1 to 1.0 alpha over 2000 ms; a repeat count of 2 means three runs,
     * about 6 s. When they end, a 1500 ms fade from 1.0 back to 0.1 follows.
     */
    private  void shinning(View view) {

        animation = new AnimationSet(true);
        AlphaAnimation animation1 = new AlphaAnimation(0.1f, 1.0f);
        animation1.setDuration(2000);
        // Set the number of repeats
        animation1.setRepeatCount(2);
        // Listen for animation completion
        animation1.setAnimationListener(new Animation.AnimationListener() {  // 动画开始
            @Override
            public void onAnimationStart(Animation animation) {
            }
            // 动画结束
            @Override
            public void onAnimationEnd(Animation animation) {
                AlphaAnimation animation2 = new AlphaAnimation(1.0f, 0.1f);
                 animation2.setDuration(1500);
                view.startAnimation(animation2);
            }

            // 重复
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        animation.addAnimation(animation1);
        // 2 is the value of Animation.REVERSE.
        animation.setRepeatMode(2);
        view.startAnimation(animation);
    }

    /**
     * 自动发音播放
     */
    private void playSound() {
        // Speaks the study word through the Polly service in the study language code; all three
        // callbacks ignore the outcome.
        AmazonPollyService.getInstance(mCtx).startToPlay(GlobalSetting.szStudyLangCode,
                getWord().getStudyWord(), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onFailure(String s, String s1) {
                    }

                    @Override
                    public void onStop(String s) {
                    }
                });
    }

    /**
     * Shuffles the pieces in place without moving any piece that contains whitespace or a listed
     * mark. The list is split into groups, each closed by such a piece, and pieces are swapped
     * only within a group. Example: "hel", "lo,", "wor", "ld" form groups ["hel","lo,"] and
     * ["wor","ld"]; in the first group, "hel" can only swap with itself, so only "wor" and "ld"
     * may change places. An empty list stays empty.
     */
    private void genRandomChars(List<String> chars) {

        Random random = new Random();
        Pattern p = Pattern.compile("(\\s+|-|,|\\.|，|。|!|\\?|！|？|'|\")", Pattern.CASE_INSENSITIVE);

        int len = chars.size();

        List<List<String>> groups = new ArrayList<>();

        List<String> group = new ArrayList<>();
        for (int i = 0; i < len; i++) {
            String ch = chars.get(i);
            group.add(ch);
            Matcher ma = p.matcher(ch);
            // A piece with a mark closes its group unless it is the last piece; the last piece
            // always closes the final group.
            if (ma.find() && i < len - 1) {
                groups.add(group);
                group = new ArrayList<>();
            } else if (i == len - 1) {
                groups.add(group);
            }
        }

        chars.clear();
        for (int i = 0; i < groups.size(); i++) {
            List<String> gp = groups.get(i);
            for (int j = 0; j < gp.size(); j++) {
                // A group of one piece is copied back unchanged.
                if (gp.size() <= 1) {
                    break;
                }
                String curr = gp.get(j);
                Matcher ma = p.matcher(curr);
                // Mark-bearing pieces keep their position and are never picked as swap partners
                // either.
                if (ma.find()) {
                    continue;
                }
                // random swap
                int loop = 50;
                boolean needReload = true;
                int random_number = 0;
                while (needReload && loop > 0) {
                    random_number = random.nextInt(gp.size());
                    Matcher ma2 = p.matcher(gp.get(random_number));
                    if (!ma2.find()) {
                        needReload = false;
                    }
                    loop--;
                }
                if (!needReload) {
                    String temp = gp.get(j);
                    gp.set(j, gp.get(random_number));
                    gp.set(random_number, temp);
                }

            }
            // Groups are appended in their original order, so only positions inside each group
            // change.
            chars.addAll(gp);
        }
    } // end of genRandomChars

    /**
     * Builds the text view that flies between a card and a slot: 50 dp tall, centered 20 dp text.
     * It is added to rl_card_container, and each flight's end listener removes it again.
     */
    private TextView getMoveCharView() {
        TextView txtView = new TextView(mCtx);
        txtView.setLayoutParams(new LinearLayout.LayoutParams(
                Utility.dip2px(mCtx, -2.0f), Utility.dip2px(mCtx, 50.0f)));
        txtView.setGravity(Gravity.CENTER);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        txtView.setTextColor(Color.parseColor("#696363"));
        rl_card_container.addView(txtView);

        return txtView;
    } // end of getMoveCharView

    View.OnClickListener cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Any hint blink stops as soon as a card is tapped.
            if(animImagView != null)
                animImagView.clearAnimation();

            // The container's window y is subtracted from each end point's y, so the flight runs
            // in the container's vertical coordinates; x values are used as window x unchanged.
            rl_card_container.getLocationInWindow(mPtParentContainer);

           RelativeLayout selfContainer = (RelativeLayout)view;

           RelativeLayout cardContent = (RelativeLayout)selfContainer.getChildAt(0);

            TextView textView = (TextView)cardContent.getChildAt(0);
            TextView blankTextView = (TextView)cardContent.getChildAt(1);
            TextView strikeTextView = (TextView)cardContent.getChildAt(2);


            // A card whose text view is gone has already been placed in a slot.
            if(textView.getVisibility() == View.GONE )
                return;

            String str =  (String)textView.getText();

            // Removes the first equal entry from the hint list; this runs before the empty check,
            // so an empty card text also reaches remove.
            charList.remove(str);
            if (TextUtils.isEmpty(str)) {
                return;
            }

            // Marks the card as used; it stays this way until its slot is tapped.
            textView.setVisibility(View.GONE);
            blankTextView.setVisibility(View.VISIBLE);
            strikeTextView.setVisibility(View.VISIBLE);

            // This index is stored as the slot's tag and read back by the slot listener to find
            // the card again.
            int len = allCharView.indexOfChild(selfContainer);
            final RelativeLayout finalCardSelectView;
            final TextView selectViewTextView;

            int nSelectCount = 0;

            int p = 0;
            RelativeLayout cardSelectContainer = null;
            TextView textViewSelect = null;

            // take the first free slot and count the filled ones
            for(int i=0;i< allSelectedCharView.getChildCount();i++){
                RelativeLayout cardSelectContainer2 = (RelativeLayout) allSelectedCharView.getChildAt(i);
                RelativeLayout cardSelectContent = (RelativeLayout) cardSelectContainer2.getChildAt(0);
                TextView textViewSelect2 = (TextView) cardSelectContent.getChildAt(0);
                if (p == 0 && textViewSelect2.getTag() == null) {
                    p = 1;
                    cardSelectContainer = cardSelectContent;
                    textViewSelect = textViewSelect2;
                    textViewSelect2.setTag(len);
                    cardSelectContent.setTag(len);
                }
                if(textViewSelect2.getTag() != null)
                    nSelectCount++;

            }

            // Both stay null if no slot is free; a free slot exists because slots and cards are
            // made in equal numbers and a used card returns early above.
            finalCardSelectView = cardSelectContainer;
            selectViewTextView = textViewSelect;

            final TextView moveCharView = getMoveCharView();

            int[] src = new int[2];

            textView.getLocationInWindow(src);

            // Flight starts at the card's text and ends at the slot's text.
            float x1 = src[0];
            float y1 = src[1] - mPtParentContainer[1];

            int[] src2 = new int[2];
            selectViewTextView.getLocationInWindow(src2);

            float x2 = src2[0];
            float y2 = src2[1] - mPtParentContainer[1];

            ObjectAnimator translateX = ObjectAnimator.ofFloat(moveCharView, "translationX", x1, x2);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(moveCharView, "translationY", y1,y2);

            translateX.setStartDelay(10);
            translateY.setStartDelay(10);

            AnimatorSet moveAnimaterSet = new AnimatorSet();
            moveAnimaterSet.setDuration(450);
            moveAnimaterSet.setStartDelay(10);
            moveAnimaterSet.setInterpolator(new LinearInterpolator());

            moveAnimaterSet.playTogether(translateX, translateY);
            final String str2 = str;
            final int nSelCount = nSelectCount;
            moveAnimaterSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The flying view stays blank for its first 50 ms.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        moveCharView.setText(str2);
                    }
                }, 50);

                // Shows the slot content again, since a slot tap leaves it invisible.
                finalCardSelectView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The slot text is set only when the flight ends, so the result check below reads
                // every placed piece.
                selectViewTextView.setText(str2);
                rl_card_container.removeView(moveCharView);

                // The answer is checked only when this tap filled the last slot; the count was
                // taken at tap time.
                if(nSelCount == allSelectedCharView.getChildCount()){
                    boolean z = checkResult();
                    // The callback comes from the base class and is checked for null before the
                    // result, word and question type are passed on.
                    if (null != mOnShowResultCallback) {
                        mOnShowResultCallback.onShowResult(z, getWord(), getQuestionType());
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
        moveAnimaterSet.start();

        }
    }; // end of cardViewOnClickListener

    View.OnClickListener cardSelectedViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Same vertical origin as in the card listener.
            rl_card_container.getLocationInWindow(mPtParentContainer);
            RelativeLayout selfContainer = (RelativeLayout)view;
            RelativeLayout mCardSelectView = (RelativeLayout)selfContainer.getChildAt(0);

            // The slot content is hidden before any check, including for an empty or untagged
            // slot; a later card tap makes it visible again.
            mCardSelectView.setVisibility(View.INVISIBLE);

            TextView mTxtSelectedView = (TextView)mCardSelectView.getChildAt(0);
            final String str = (String)mTxtSelectedView.getText();
            if (TextUtils.isEmpty(str)) {
                return;
            }

            // A slot without a tag was not filled by a card tap, so there is no card to return to.
            if (mTxtSelectedView.getTag() == null) {
                return;
            }

            // the tag holds the index of the source card
            int len = (Integer) mTxtSelectedView.getTag();
            // Clearing text and tag frees the slot; the next card tap takes the lowest free slot,
            // so gaps are refilled before later slots.
            mTxtSelectedView.setText(null);
            mTxtSelectedView.setTag(null);

            RelativeLayout mCardView = (RelativeLayout)((RelativeLayout) allCharView.getChildAt(len)).getChildAt(0);

            final TextView textView = (TextView) mCardView.getChildAt(0);
            TextView blankTextView = (TextView) mCardView.getChildAt(1);
            TextView strikeTextView = (TextView) mCardView.getChildAt(2);

            // A card with empty text is not restored.
            if (TextUtils.isEmpty(textView.getText())) {
                return;
            }

            // The card is shown with empty text during the flight; a tap on it then returns early
            // because its text is empty.
            textView.setVisibility(View.VISIBLE);
            textView.setText("");
            blankTextView.setVisibility(View.INVISIBLE);
            strikeTextView.setVisibility(View.INVISIBLE);

            final TextView moveCharView = getMoveCharView();

            int[] src = new int[2];
            mTxtSelectedView.getLocationInWindow(src);

            float x1 = src[0];
            float y1 = src[1] - mPtParentContainer[1];

            int[] src2 = new int[2];
            textView.getLocationInWindow(src2);
            float x2 = src2[0];
            float y2 = src2[1] - mPtParentContainer[1];

            ObjectAnimator translateX = ObjectAnimator.ofFloat(moveCharView, "translationX", x1, x2);
            ObjectAnimator translateY = ObjectAnimator.ofFloat(moveCharView, "translationY", y1, y2);

            // Returning flights decelerate, while flights into a slot move at a constant speed.
            AnimatorSet moveAnimaterSet = new AnimatorSet();
            moveAnimaterSet.setDuration(450);
            moveAnimaterSet.setInterpolator(new DecelerateInterpolator());
            moveAnimaterSet.playTogether(translateX, translateY);
            moveAnimaterSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    moveCharView.setText(str);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The card gets back the slot's text and is usable again.
                    textView.setText(str);
                    textView.setVisibility(View.VISIBLE);
                    rl_card_container.removeView(moveCharView);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            moveAnimaterSet.start();

       }
    }; // end of cardSelectedViewOnClickListener

    // 验证结果
    protected boolean checkResult() {
        // Empty slots add nothing, so a partly filled row gives a shorter string.
        String sb = "";
        for (int i = 0; i < allSelectedCharView.getChildCount(); i++) {
            RelativeLayout mCardView = (RelativeLayout)((RelativeLayout) allSelectedCharView.getChildAt(i)).getChildAt(0);
            TextView textView = (TextView) mCardView.getChildAt(0);
            if (!StringUtil.isEmpty(textView.getText().toString())) {
                sb = sb + textView.getText().toString();
            }
        }
        // Slot texts are joined in slot order and compared with the lowercased study word with
        // its whitespace removed. Example: slots "ap" and "ple" give "apple".
        boolean z = word.getStudyWord().toLowerCase().replaceAll("\\s+", "").equals(sb);

        return z;
    }

}
