/*
 * Runs a spelling review in which the letters of the current word are shuffled into tappable cards
 * and the learner taps them into an equal number of answer slots to rebuild the word. initData
 * builds both rows from the word the hosting Review2Activity_v1 holds, using genRandomChars to
 * shuffle letters only within the stretches between spaces and punctuation. The two click
 * listeners move a letter between a card and a slot and keep the rows in step through the card
 * index stored as each slot's tag. CheckResult joins the slot letters and compares them with the
 * word. A play button asks amazonPollyService to speak the word, and playhandler turns the
 * callback outcome into button and spinner states.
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
import android.widget.ProgressBar;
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
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_review_model3)
public class ReviewModel3Fragment extends ReviewModelFragment {

    /**
     * Source cards, one per letter unit, in shuffled order; a card's child index is what a filled
     * answer slot stores so the letter can be sent back to the same card.
     */
    @ViewInject(R.id.allCharView)
    protected FlowLayout allCharView;

    /**
     * Answer slots, created one per source card, so filling every slot means every card has been
     * used; the left-to-right slot order is the answer CheckResult reads.
     */
    @ViewInject(R.id.allSelectedCharView)
    protected FlowLayout allSelectedCharView;

    /**
     * Floating label that is shown only while a letter animates between a card and a slot, then
     * hidden again.
     */
    @ViewInject(R.id.moveCharView)
    protected TextView moveCharView;

    @ViewInject(R.id.wordView)
    private TextView wordView;

    @ViewInject(R.id.play1)
    private ImageView play1;

    /**
     * While this spinner is visible a speech request is pending, and the play button's click
     * handler ignores further taps.
     */
    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        score = 10;
        play1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (progressBar1.getVisibility() == View.VISIBLE) {
                    return;
                }
                // The tag is set to the current word in initData, so taps before any word is
                // loaded do nothing.
                Word word = (Word)view.getTag();
                if (word == null) {
                    return;
                }
                amazonPollyService.startToPlay(languageCode, word.getWord(languageCode), 0, new ISpeakCallback() {
                    @Override
                    public void onSuccess(String theWord) {
                        // Each callback acts only when the reported word equals this word, so
                        // results for a different word are ignored; outcomes go to playhandler as
                        // what codes 0 (played), 1 (failed, with the message in obj) and 2
                        // (stopped).
                        if (theWord.equals(word.getWord(languageCode))) {
                            mFirebaseAnalytics.logEvent("WORDDETAIL_VOICE_PLAYOK", null);
                            playhandler.sendEmptyMessage(0);
                        }
                    }
                    @Override
                    public void onFailure(String errMsg, String theWord) {
                        if (theWord.equals(word.getWord(languageCode))) {
                            Message msg = new Message();
                            msg.obj = errMsg;
                            msg.what = 1;
                            playhandler.sendMessage(msg);
                        }
                    }
                    @Override
                    public void onStop(String theWord) {
                        if (theWord.equals(word.getWord(languageCode))) {
                            playhandler.sendEmptyMessage(2);
                        }
                    }
                });
                // Swap the button for the spinner until playhandler handles one of the three
                // outcomes and swaps them back.
                play1.setVisibility(View.GONE);
                progressBar1.setVisibility(View.VISIBLE);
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
        Word reviewWord = ((Review2Activity_v1)getActivity()).reviewWord;
        // Same word id as the one already built means the rows already exist, so returning here
        // keeps the learner's partly placed letters instead of reshuffling.
        if ((word != null) && (word.wordId == reviewWord.wordId)) {
            return;
        }
        word = reviewWord;

        play1.setTag(word);
        resetView();
        wordView.setText(StringUtil.char2Big(word.getWord(StringUtil.getDisplayShortLanguage())));
        // 清除已结存的
        allCharView.removeAllViews();
        allSelectedCharView.removeAllViews();
        // 初始化所有提供字符元素
        char[] charArray = word.getWord(languageCode).toLowerCase().toCharArray();
        List<String> chars = new ArrayList<>();
        for (int i = 0; i < charArray.length; i++) {
            String theChar = String.valueOf(charArray[i]);
            // An apostrophe is joined to the letter before it, so "l'eau" becomes the units "l'",
            // "e", "a", "u" and "l'" moves as one card; a leading apostrophe at index 0 stays a
            // unit of its own.
            if ("'".equals(theChar) && i > 0) {
                // 如果是撇号(比如french)，需要合并上一个字符
                int lastInsex = chars.size() - 1;
                String lastChar = chars.get(lastInsex);
                chars.set(lastInsex, lastChar + theChar);
            } else {
                chars.add(String.valueOf(theChar));
            }
        }
        // 字符随机排序
        genRandomChars(chars);
        for (String theChar : chars) {
            // 已结放的字符
            RelativeLayout cardView = (RelativeLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.v2_review_card, null);
            RelativeLayout frontView = (RelativeLayout) cardView.getChildAt(0);
            TextView frontCharView = (TextView) frontView.getChildAt(0);
            TextView backView = (TextView) frontView.getChildAt(1);
            frontCharView.setText(theChar);
            frontCharView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.GONE);
            cardView.setOnClickListener(cardViewOnClickListener);
            allCharView.addView(cardView);

            // 答案中选中的字符
            RelativeLayout cardSelectedView = (RelativeLayout) LayoutInflater.from(this.getContext()).inflate(R.layout.v2_review_card_selected, null);
            RelativeLayout frontSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
            TextView frontSelectedCharView = (TextView) frontSelectedView.getChildAt(0);
            frontSelectedCharView.setVisibility(View.GONE);
            // Empty text together with a null tag is what marks a slot as free to the card click
            // handler.
            frontSelectedCharView.setText(null);
            cardSelectedView.setOnClickListener(cardSelectedViewOnClickListener);
            allSelectedCharView.addView(cardSelectedView);
        }
    }

    // 字符生成随机组织
    private void genRandomChars(List<String> chars) {
        // Shuffles the list in place while keeping every unit that contains a space or punctuation
        // mark at its position, so words and sentence breaks stay where they are.
        Random random = new Random();

        // 定义符号的正则表达式模式，包括中文逗号和句号
        String symbols = "(\\s+|-|,|\\.|，|。|!|\\?|！|？|'|\")";
        // find() looks for a match anywhere in the unit, so a merged unit such as "l'" counts as a
        // symbol and is never swapped.
        Pattern pattern = Pattern.compile(symbols, Pattern.CASE_INSENSITIVE);
        int charsLength = chars.size();

        // 按照符号分割字符列表
        List<List<String>> groups = new ArrayList<>();
        List<String> currentGroup = new ArrayList<>();
        // Each symbol closes the current group, and the last unit closes the final one; for "hi
        // you" the units h,i,space,y,o,u give the groups [h,i,space] and [y,o,u], and letters are
        // swapped only inside a group.
        for (int i = 0; i < charsLength; i++) {
            String theChar = chars.get(i);
            currentGroup.add(theChar);
            if (pattern.matcher(theChar).find() && i < charsLength - 1) {
                groups.add(currentGroup);
                currentGroup = new ArrayList<>();
            } else if (i == charsLength - 1) {
                groups.add(currentGroup);
            }
        }

        // The groups hold all units, so the list is emptied and rebuilt from them in group order;
        // an empty list makes no groups and stays empty.
        chars.clear();

        // 处理每个分组内的字母交换
        for (int j = 0; j < groups.size(); j++) {
            List<String> chars2 = groups.get(j);
            for (int k = 0; k < chars2.size(); k++) {
                // A group with one unit has nothing to swap with.
                if (chars2.size() <= 1) {
                    break;
                }
                String theChar = chars2.get(k);
                boolean isMatch = pattern.matcher(theChar).find();
                if (isMatch) {
                    continue;
                }
                int newCharIndex = 0;
                boolean flag = true;
                int count = 0;
                // Picks random positions until one holds a non-symbol, giving up after 50 tries so
                // a group made mostly of symbols cannot loop forever.
                while (flag && count < 50) {
                    newCharIndex = random.nextInt(chars2.size());
                    flag = pattern.matcher(chars2.get(newCharIndex)).find();
                    count++;
                }
                // If all 50 picks landed on symbols the letter stays in place; otherwise it swaps
                // with the chosen letter, which may be itself.
                if (!flag) {
                    String sourceChar = chars2.get(k);
                    String newChar = chars2.get(newCharIndex);
                    chars2.set(k, newChar);
                    chars2.set(newCharIndex, sourceChar);
                }
            }
            chars.addAll(chars2);
        }
    }

    View.OnClickListener cardViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps are ignored while the result popup is visible, so the answer cannot change once
            // it is being checked.
            if (checkResultPopView.getVisibility() == View.VISIBLE) {
                return;
            }
            RelativeLayout cardView = (RelativeLayout)v;
            RelativeLayout frontView = (RelativeLayout) cardView.getChildAt(0);
            TextView frontCharView = (TextView) frontView.getChildAt(0);
            TextView backView = (TextView) frontView.getChildAt(1);
            // A hidden front text means this card has already been moved into a slot.
            if (frontCharView.getVisibility() == View.GONE) {
                // 这里是已选
                return;
            }
            frontCharView.setVisibility(View.GONE);
            backView.setVisibility(View.VISIBLE);

            // 字符移到到对应的位置
            String theChar = (String) frontCharView.getText();
            // The card's index in allCharView is saved on the slot so a later tap on the slot can
            // find this card again.
            int cardViewIndex = allCharView.indexOfChild(v);

            int selectedCount = 0;
            boolean isMoved = false;
            TextView curCardSelectedFrontCharView = null;
            for (int i = 0; i < allSelectedCharView.getChildCount(); i++) {
                RelativeLayout cardSelectedView = (RelativeLayout)allSelectedCharView.getChildAt(i);
                RelativeLayout frontSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
                TextView frontSelectedCharView = (TextView) frontSelectedView.getChildAt(0);
                // Fills only the first free slot, but the loop keeps going to count every filled
                // slot, including the one just filled.
                if (!isMoved && (frontSelectedCharView.getTag() == null)) {
                    // 找到一个空位
                    frontSelectedCharView.setText(theChar);
                    frontSelectedCharView.setTag(cardViewIndex);
                    isMoved = true;
                    curCardSelectedFrontCharView = frontSelectedCharView;
                }
                if (frontSelectedCharView.getTag() != null) {
                    selectedCount++;
                }
            }
            // 是否答案已填充满，只有填充满的情况下，才可以确认答案
            if (selectedCount == allSelectedCharView.getChildCount()) {
                checked = true;
                setCheckBtn();
            }

            moveCharView.setVisibility(View.VISIBLE);
            moveCharView.setText(theChar);
            int[] beforePos = new int[2];
            frontCharView.getLocationInWindow(beforePos);
            float startX = beforePos[0];
            float startY = beforePos[1];
            int[] afterPos = new int[2];
            curCardSelectedFrontCharView.getLocationInWindow(afterPos);
            float endX = afterPos[0];
            float endY = afterPos[1];
            // Window coordinates of the card and the slot text are used as the start and end
            // translation of the floating label, so it glides from one to the other over 300 ms.
            ObjectAnimator x = ObjectAnimator.ofFloat(moveCharView, "translationX", startX, endX);
            ObjectAnimator y = ObjectAnimator.ofFloat(moveCharView, "translationY", startY, endY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(x, y);
            TextView finalCurCardSelectedFrontCharView = curCardSelectedFrontCharView;
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The slot text stays hidden until the flight ends, so a tap on that slot
                    // during the animation is ignored by the slot click handler.
                    finalCurCardSelectedFrontCharView.setVisibility(View.VISIBLE);
                    moveCharView.setVisibility(View.GONE);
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
        public void onClick(View v) {
            if (checkResultPopView.getVisibility() == View.VISIBLE) {
                return;
            }
            // 我选择了某个字符
            RelativeLayout cardSelectedView = (RelativeLayout)v;
            RelativeLayout frontSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
            TextView frontSelectedCharView = (TextView) frontSelectedView.getChildAt(0);
            // A hidden slot is either empty or still receiving a letter, so there is nothing to
            // return.
            if (frontSelectedCharView.getVisibility() == View.GONE) {
                return;
            }
            String theChar = (String) frontSelectedCharView.getText();
            // The stored card index leads back to the source card; clearing text and tag frees the
            // slot for the next card tap.
            int cardViewIndex = (int) frontSelectedCharView.getTag();
            frontSelectedCharView.setText(null);
            frontSelectedCharView.setTag(null);
            frontSelectedCharView.setVisibility(View.GONE);
            resetView();

            // 字符移到到对应的位置
            RelativeLayout cardView = (RelativeLayout) allCharView.getChildAt(cardViewIndex);
            RelativeLayout frontView = (RelativeLayout) cardView.getChildAt(0);
            TextView frontCharView = (TextView) frontView.getChildAt(0) ;
            TextView backView = (TextView) frontView.getChildAt(1);

            moveCharView.setVisibility(View.VISIBLE);
            moveCharView.setText(theChar);

            int[] beforePos = new int[2];
            frontSelectedCharView.getLocationInWindow(beforePos);
            float startX = beforePos[0];
            float startY = beforePos[1];
            int[] afterPos = new int[2];
            frontCharView.getLocationInWindow(afterPos);
            float endX = afterPos[0];
            float endY = afterPos[1];
            ObjectAnimator x = ObjectAnimator.ofFloat(moveCharView, "translationX", startX, endX);
            ObjectAnimator y = ObjectAnimator.ofFloat(moveCharView, "translationY", startY, endY);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setDuration(300);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.playTogether(x, y);

            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The card shows its letter again only after the label arrives, and from then
                    // on a tap can move it once more.
                    frontCharView.setVisibility(View.VISIBLE);
                    backView.setVisibility(View.GONE);
                    moveCharView.setVisibility(View.GONE);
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
     * Handles the speech outcomes posted by the play callbacks and changes the button and spinner
     * in handleMessage rather than in the callbacks themselves; the null checks and the catch keep
     * a late message from throwing.
     */
    Handler playhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        if (progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if (play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            // On success the play button shows the anim_player drawable and starts
                            // it.
                            AnimationDrawable animationDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_player);
                            play1.setImageDrawable(animationDrawable);
                            animationDrawable.start();
                        }
                        break;
                    case 1:
                        if (progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if (play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.transparent_background);
                        }
                        // The failure message from onFailure travels in obj and is shown as a
                        // short toast.
                        String errMsg = (String) msg.obj;
                        Toast.makeText(getContext(), errMsg, Toast.LENGTH_SHORT).show();
                        break;
                    case 2:
                        if (progressBar1 != null) {
                            progressBar1.setVisibility(View.GONE);
                        }
                        if (play1 != null) {
                            play1.setVisibility(View.VISIBLE);
                            play1.setImageResource(R.drawable.transparent_background);
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    // 检查答案
    @Override
    protected boolean CheckResult() {
        // Joins the slot texts left to right, skipping empty slots, so merged units like "l'" add
        // both their characters and the result spells the word again; for "eau" the slots e,a,u
        // give "eau", which equals the lowercased word.
        String myAnswer = "";
        for (int i = 0; i < allSelectedCharView.getChildCount(); i++) {
            RelativeLayout cardSelectedView = (RelativeLayout)allSelectedCharView.getChildAt(i);
            RelativeLayout frontSelectedView = (RelativeLayout) cardSelectedView.getChildAt(0);
            TextView frontSelectedCharView = (TextView) frontSelectedView.getChildAt(0);
            if (!StringUtil.isEmpty(frontSelectedCharView.getText().toString())) {
                myAnswer += frontSelectedCharView.getText().toString();
            }
        }
        return word.getWord(languageCode).toLowerCase().equals(myAnswer);
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
