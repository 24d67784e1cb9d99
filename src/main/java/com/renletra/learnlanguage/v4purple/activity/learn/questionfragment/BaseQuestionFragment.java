/*
 * Base class for quiz question fragments. newInstance builds a concrete subclass by reflection,
 * stores the question word and the question and review types in the arguments bundle, and attaches
 * the callback that subclasses call when the learner answers. The getters read those arguments
 * back, so they work only after newInstance or an equivalent setArguments has run. onDestroyView
 * drops the callback so that a view being torn down cannot report answers.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.os.Bundle;

import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.vo.Word;

public abstract class BaseQuestionFragment extends BaseFragment {

    /**
     * Held only in this field, not in the arguments bundle, and cleared in onDestroyView, so
     * subclasses check it for null before reporting.
     */
    public IOnShowResultCallback mOnShowResultCallback;
    public boolean mCategoryAllImagesExist = false;

    public interface IOnShowResultCallback {
        void onShowResult(boolean bIsCorrect, final Word question, EnumQuestionType enumQuestionType);
    }

    public void setOnShowResultCallback(IOnShowResultCallback onShowResultCallback) {
        mOnShowResultCallback = onShowResultCallback;
    }

    /**
     * fragmentClass must be a BaseQuestionFragment subclass with an accessible no-argument
     * constructor; on an out-of-memory, access or instantiation failure the stack trace is printed
     * and null is returned, so callers must handle a null fragment.
     */
    public static BaseQuestionFragment newInstance(final Word question, Class fragmentClass, EnumQuestionType enumQuestionType, EnumReviewType enumReviewType, IOnShowResultCallback onShowResultCallback) {
        try {
            BaseQuestionFragment fragment = (BaseQuestionFragment) fragmentClass.newInstance();
            fragment.setOnShowResultCallback(onShowResultCallback);

            // Create a new Bundle which will be inserted into the Fragment
            Bundle bundle = new Bundle();
            bundle.putSerializable("word", question);
            // Enums are stored by ordinal, so reordering the EnumQuestionType or EnumReviewType
            // constants changes what existing arguments decode to.
            bundle.putInt("questionType", enumQuestionType.ordinal());
            bundle.putInt("reviewType", enumReviewType.ordinal());

            // Insert the bundle in the fragment
            fragment.setArguments(bundle);
            return fragment;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取问题
     */
    public Word getWord() {
        return (Word) getArguments().getSerializable("word");
    }

    /**
     * 获取当前是哪种问题类型
     */
    public EnumQuestionType getQuestionType() {
        int iQuestionType = getArguments().getInt("questionType", 0);
        // A missing key falls back to ordinal 0, the first constant; an out-of-range ordinal
        // throws ArrayIndexOutOfBoundsException.
        return EnumQuestionType.values()[iQuestionType];
    }

    /**
     * 获取当前是哪种复习类型
     */
    public EnumReviewType getReviewType() {
        int iReviewType = getArguments().getInt("reviewType", 0);
        return EnumReviewType.values()[iReviewType];
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mOnShowResultCallback = null;
    }
}
