/*
 * Shows a quick-test question: the word's getSelfWord text on top and four picture-and-word
 * choices, one of which is the current word. initData fetches other words for the same category
 * and inserts the current word among them at a random index. That index is kept so the correct
 * choice can be highlighted later. A tap colours the chosen item green or pink, reveals the
 * correct item on a miss, and reports the outcome through the result callback; setAutoCorrectItem
 * reveals the answer and reports failure without a tap.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FileWordImageUtils;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_quicktest)
public class QuestionQuickTestFragment extends BaseQuestionFragment {
    @ViewInject(R.id.tv_words)                                      TextView  tv_words;
    @ViewInject(R.id.rc_word1)                                      RCRelativeLayout  rc_word1;
    @ViewInject(R.id.rc_word2)                                      RCRelativeLayout  rc_word2;
    @ViewInject(R.id.rc_word3)                                      RCRelativeLayout  rc_word3;
    @ViewInject(R.id.rc_word4)                                      RCRelativeLayout  rc_word4;

    /**
     * The four choices in display order; entry i backs rc_word(i+1).
     */
    ArrayList<Word> mArray4 = null;
    /**
     * Position of the current word both in mArray4 and among the four views.
     */
    int nCorrectIndex = 0;

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this,inflater,null);
    }

    @Override
    public void initControl(View view) {
        // Logs an analytics event each time the controls are set up.
        FirebaseUtils.logEvent(mCtx,"20_REVIEW_FASTTEST_START");
        // Every choice gets its own listener; the tapped word is read back from the view's tag.
        rc_word1.setOnClickListener(onWordsItemClicked());
        rc_word2.setOnClickListener(onWordsItemClicked());
        rc_word3.setOnClickListener(onWordsItemClicked());
        rc_word4.setOnClickListener(onWordsItemClicked());
    }

    @Override
    public void initData(View view) {
        mArray4 = new ArrayList<Word>();
        ArrayList<Word> otherArray = DbLearnViewModel.sharedInstance().randomOther3Words(getWord().category, getWord().getStudyWord());

        for(Word word : otherArray){
            // Image paths are resolved only for the other words; the current word keeps the one it
            // already has.
            word.wordImagePath = FileWordImageUtils.getWordImagePath(mCtx, word);
        }
        mArray4.addAll(otherArray);

        nCorrectIndex = Utility.getRandomIndex(4);
        // Inserting shifts later entries right. For example, others [A,B,C] with index 2 give
        // [A,B,W,C], so rc_word3 is the correct choice.
        mArray4.add(nCorrectIndex, getWord());
        tv_words.setText(getWord().getSelfWord());
        // Needs at least four entries, meaning the query must return three words.
        setInterfaceData(rc_word1, mArray4.get(0));
        setInterfaceData(rc_word2, mArray4.get(1));
        setInterfaceData(rc_word3, mArray4.get(2));
        setInterfaceData(rc_word4, mArray4.get(3));
    }

    private void setInterfaceData(RCRelativeLayout root, Word word){
        // The tag carries the Word to the click listener.
        root.setTag(word);
        // Each choice layout must have the image as child 0 and the label as child 1.
        ImageView img_word = (ImageView) root.getChildAt(0);
        TextView tv_word = (TextView) root.getChildAt(1);

        ImageLoadingUtils.loadUrlWordImage(img_word, word);
        tv_word.setText(word.getStudyWord());
    }

    private View.OnClickListener onWordsItemClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too soon after a previous one are dropped.
                if(!StringUtils.isNotFastClick()){
                    return;
                }
                RCRelativeLayout rcWordItem = (RCRelativeLayout) v;
                Word anotherWord = (Word)v.getTag();
                // Correctness compares the en field rather than object identity, so a different
                // word with the same en also counts as correct.
                boolean bCorrect = anotherWord.en.equals(getWord().en);
                setRightItem(rcWordItem, bCorrect);
                if(!bCorrect){
                    // On a miss the correct choice is also highlighted green.
                    setCorrectItem();
                }

                if(mOnShowResultCallback != null) {
                    mOnShowResultCallback.onShowResult(bCorrect, getWord(), EnumQuestionType.QT_QUICK_TEST);
                }
            }
        };
    }

    private void setRightItem(RCRelativeLayout item, boolean bOk){
        if(bOk){
            item.setBackgroundColor(getResources().getColor(R.color.light_green_color));
        }
        else {
            item.setBackgroundColor(getResources().getColor(R.color.light_pink_color));
        }
        TextView tv_word = (TextView)item.getChildAt(1);
        // The label turns white in both cases so it stays readable on the coloured background.
        tv_word.setTextColor(Color.WHITE);
    }

    private void setCorrectItem(){
        // An index outside 0 to 3 highlights nothing.
        if(nCorrectIndex == 0){
            setRightItem(rc_word1, true);
        }else if(nCorrectIndex == 1){
            setRightItem(rc_word2, true);
        }else if(nCorrectIndex == 2){
            setRightItem(rc_word3, true);
        }else if(nCorrectIndex == 3){
            setRightItem(rc_word4, true);
        }
    }

    public void setAutoCorrectItem(){
        // Does nothing once the fragment is detached; otherwise it reveals the answer and reports
        // a failure.
        if(!isAdded()){
            return;
        }
        setCorrectItem();
        if(mOnShowResultCallback != null) {
            mOnShowResultCallback.onShowResult(false, getWord(), EnumQuestionType.QT_QUICK_TEST);
        }
    }

}
