/*
 * Full-spelling question: shows the word's getSelfWord text, has the learner type the
 * study-language word, and reports on the keyboard's editor action whether the typed text matches.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.renletra.learnlanguage.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_fullspell)
public class QuestionFullSpellFragment extends BaseQuestionFragment {

    @ViewInject(R.id.et_input)
    EditText et_input;

    @ViewInject(R.id.tv_word)
    TextView tv_word;

    @Override
    public View setView(LayoutInflater inflater) {
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        KeyboardUtils.fixAndroidBug5497(getActivity());
        KeyboardUtils.fixSoftInputLeaks(getActivity());

        et_input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (mOnShowResultCallback != null) {
                    // The input is lowercased and trimmed but the study word is only lowercased,
                    // so for study word "Apple" the input " APPLE " becomes "apple" and matches,
                    // while a study word with surrounding spaces can never match.
                    boolean bRet = (et_input.getText().toString().toLowerCase().trim().equals(getWord().getStudyWord().toLowerCase()));
                    mOnShowResultCallback.onShowResult(bRet, getWord(), getQuestionType());
                }
                // Returning false leaves the editor action unconsumed, so the system's default
                // handling for it still runs.
                return false;
            }
        });

        //弹出软键盘
        showSoftInputFromWindow(et_input);
    }

    @Override
    public void initData(View view) {
        tv_word.setText(getWord().getSelfWord());
    }

    /**
     * 弹出软键盘
     */
    public void showSoftInputFromWindow(EditText editText){
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }
}
