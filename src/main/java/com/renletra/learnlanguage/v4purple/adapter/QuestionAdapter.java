/*
 * Feeds a ViewPager one page per element of a caller-supplied list of question fragments, with no
 * copy made; getItem hands back the list's own instances.
 */
package com.renletra.learnlanguage.v4purple.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.BaseQuestionFragment;

import java.util.List;

public class QuestionAdapter extends FragmentStatePagerAdapter {
    private List<BaseQuestionFragment> mArrayQuestionFragments;

    public QuestionAdapter(FragmentManager fm, int behavior, List<BaseQuestionFragment> arrayQuestionFragments) {
        super(fm, behavior);
        this.mArrayQuestionFragments = arrayQuestionFragments;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be inside the list's range; no bounds check is made here.
        return mArrayQuestionFragments.get(position);
    }

    @Override
    public int getCount() {
        return mArrayQuestionFragments.size();
    }
}
