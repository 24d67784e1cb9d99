/*
 * Runs a "do you remember this word" self-test: the study word is shown, and the learner taps one
 * of two panels. Both panels share one click handler. It restyles the tapped panel and, 100 ms
 * later, reports the result through mOnShowResultCallback with the word and question type. Only a
 * tap on the remember panel counts as a pass.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_review_selftest)
public class QuestionSelfTestFragment extends BaseQuestionFragment {

    @ViewInject(R.id.tv_word)
    TextView tv_word;

    @ViewInject(R.id.rc_remember)
    RCRelativeLayout rc_remember;

    @ViewInject(R.id.rc_not_remember)
    RCRelativeLayout rc_not_remember;

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the layout named in @ContentView and fills the @ViewInject fields, so
        // those fields stay null until this has run.
        return x.view().inject(this, inflater, null);
    }

    @Override
    public void initControl(View view) {
        // Each panel gets its own listener instance, but they behave the same; the pass or fail
        // result comes from the clicked view's id.
        rc_remember.setOnClickListener(rcMemberOrNot_onClicked());
        rc_not_remember.setOnClickListener(rcMemberOrNot_onClicked());
    }



    @Override
    public void initData(View view) {
        tv_word.setText(this.getWord().getStudyWord());
    }


    private View.OnClickListener rcMemberOrNot_onClicked() {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Taps that StringUtils.isNotFastClick rejects do nothing at all, so there is no
                // restyle and no callback.
                if (StringUtils.isNotFastClick()) {

                    // The cast and getChildAt(0) assume the listener is attached only to
                    // RCRelativeLayout panels whose first child is a TextView.
                    RCRelativeLayout rc_view = (RCRelativeLayout) v;
                    rc_view.setBackgroundColor(Color.parseColor("#949bfc"));
                    rc_view.setStrokeWidth(0);

                    TextView tv_ctrl = (TextView) rc_view.getChildAt(0);
                    tv_ctrl.setTextColor(Color.WHITE);

                    // The Handler is bound to the clicking thread's looper. The 100 ms delay lets
                    // the restyled panel show before the callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Only rc_remember gives true; rc_not_remember gives false.
                            boolean passCheck = v.getId() == R.id.rc_remember;

                            // If no callback is set, a tap only restyles the panel.
                            if (QuestionSelfTestFragment.this.mOnShowResultCallback != null) {
                                QuestionSelfTestFragment.this.mOnShowResultCallback.onShowResult(passCheck, getWord(), getQuestionType());
                            }
                        }
                    }, 100);
                }
            }
        };
    }


}
