/*
 * Builds one question page for each word and question type from the words in the intent, shows the
 * pages in a ViewPager that only moves forward, and counts the first answer on each page. Each
 * fragment reports through a callback bound to its page index. onPageResult records the word,
 * awards experience on a right answer and shows an AnswerResultView; once that sheet has closed,
 * its Next button calls nextPage. The three page lists stay index-aligned, and mCurrentIndex
 * together with mCurrentAnswered decides which result counts. Time on screen is logged between
 * onResume and onPause, and leaving early goes through a confirm dialog.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.BaseQuestionFragment;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionFullSpellFragment;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionListenerFragment_3;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionPronunciationFragment_5;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionQuickTestFragment;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionSelfTestFragment;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionSpellFragment_4;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionTextFragment_1_2;
import com.renletra.learnlanguage.v4purple.adapter.QuestionAdapter;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * Question pages of a lesson (RT_CATEGORY) or of one review practice, one page at a time; after
 * the last page it opens LearnFinishedActivity_v4.
 */
@ContentView(R.layout.v4_activity_learn)
public class LearnActivity_v4 extends BaseFragmentActivity {

    /**
     * Pages change only through the setCurrentItem call in nextPage.
     */
    @ViewInject(R.id.vp_questions)      ViewPager   vp_questions;

    @ViewInject(R.id.pb_progress)       ProgressBar pb_progress;

    // QuestionPronunciationFragment_5 asks for RECORD_AUDIO with this code
    private static final int RQ_PERMISSION_RECORD = 9;
    // experience (and word.score) for one right answer
    private static final int EXP_RIGHT_ANSWER = 10;

    /**
     * Words of the lesson or review, taken from the intent and handed on unchanged to
     * LearnFinishedActivity_v4.
     */
    ArrayList<Word>             mArrayWords;
    String                      mszCategoryName;
    /**
     * Decides in initData whether pages are built once per type (RT_CATEGORY) or all with one
     * review type.
     */
    EnumReviewType              mReviewType;
    boolean                     mIsCategoryAllWordImageExist = false;
    /**
     * May be null when the short navThis was used, and is passed on as is to the finished screen.
     */
    private String              mBigCategoryName;

    // one entry per page: the fragment, its word (an instance of mArrayWords) and its question type
    ArrayList<BaseQuestionFragment> mArrayQuestionFragments;
    /**
     * Index i of mArrayPageWords and mArrayPageTypes always describes the fragment at index i,
     * because addPage appends to all three lists together or to none.
     */
    ArrayList<Word>                 mArrayPageWords;
    ArrayList<EnumQuestionType>     mArrayPageTypes;
    QuestionAdapter                 mAdapterQuestions;

    /**
     * Index of the visible page; only nextPage advances it.
     */
    int                         mCurrentIndex = 0;
    /**
     * Set by the first counted result of a page and cleared when the next page is shown.
     */
    boolean                     mCurrentAnswered = false;
    // right answers and all answered pages, as LearnFinishedActivity_v4 reads them; no page is
    // skipped here (the pronunciation page's Continue reports a wrong answer), so its skip count is 0
    ArrayList<Word>             mArrayOkWords = new ArrayList<>();
    ArrayList<Word>             mArrayExerciseWords = new ArrayList<>();

    AnswerResultView            mAnswerResultView;
    /**
     * Time of the last onResume; onPause logs the span from it and resets it to 0.
     */
    long                        mStartTime = 0;

    public static void navThis(Context ctx, ArrayList<Word> arrayWords, String szCategoryName, EnumReviewType reviewType) {
        // The short form passes no image flag, an empty preview variant and a null big category
        // name.
        navThis(ctx, arrayWords, szCategoryName, reviewType, false, "", null);
    }

    /**
     * previewVariant ("A" or "B") names the preview screen that led here; this screen does not use
     * it. The review type travels as its ordinal.
     */
    public static void navThis(Context ctx, ArrayList<Word> arrayWords, String szCategoryName, EnumReviewType reviewType,
                               boolean allImagesExist, String previewVariant, String bigCategoryName) {
        Intent i = new Intent(ctx, LearnActivity_v4.class);
        i.putExtra("arrayWords", arrayWords);
        i.putExtra("categoryName", szCategoryName);
        // Sent as an int because onBaseCreate rebuilds the enum with values()[ordinal].
        i.putExtra("reviewType", reviewType.ordinal());
        i.putExtra("allImagesExist", allImagesExist);
        i.putExtra("bigCategoryName", bigCategoryName);
        ctx.startActivity(i);
    }

    @Override
    public void onBaseCreate() {
        // The cast is unchecked and holds only while the extra is the list that navThis put in.
        mArrayWords = (ArrayList<Word>) mIntent.getSerializableExtra("arrayWords");
        mszCategoryName = mIntent.getStringExtra("categoryName");
        // A missing extra falls back to ordinal 0, the enum's first constant.
        mReviewType = EnumReviewType.values()[mIntent.getIntExtra("reviewType", 0)];
        mIsCategoryAllWordImageExist = mIntent.getBooleanExtra("allImagesExist", false);
        mBigCategoryName = mIntent.getStringExtra("bigCategoryName");
    }

    @Override
    public void initControl() {
        setBarBackImageClose();
    }

    @Override
    public void initData() {
        mArrayQuestionFragments = new ArrayList<>();
        mArrayPageWords = new ArrayList<>();
        mArrayPageTypes = new ArrayList<>();

        // Example: four ordinary words give 5 × 4 = 20 pages (the four words with the first type,
        // then the four with the second, and so on). Four letters of the alphabet give only 3 × 4
        // = 12 pages, because spelling and pronunciation pages are skipped for them.
        if (mReviewType == EnumReviewType.RT_CATEGORY) {
            // A lesson goes round the words once per question type, in the order of the fragments'
            // numbers: text 1, text 2, listening 3, spelling 4, pronunciation 5.
            EnumQuestionType[] arrayTypes = new EnumQuestionType[]{
                    EnumQuestionType.QT_TEXT_ANSWER_IS_STUDY_LANGUAGE,
                    EnumQuestionType.QT_TEXT_ANSWER_IS_SELF_LANGUAGE,
                    EnumQuestionType.QT_LISTENER,
                    EnumQuestionType.QT_SPELL,
                    EnumQuestionType.QT_PRONUNCIATION};
            for (EnumQuestionType type : arrayTypes) {
                for (Word word : mArrayWords) {
                    // Letters are only recognised and heard (the fragments log 20_ALPHA_TEST1..3).
                    if (MyApplication.ALPHABET.equals(word.category)
                            && (type == EnumQuestionType.QT_SPELL || type == EnumQuestionType.QT_PRONUNCIATION)) {
                        continue;
                    }
                    addPage(word, type);
                }
            }
        } else {
            // A review has a single question type, so it gets one page per word in list order,
            // unless addPage drops one.
            EnumQuestionType type = getReviewQuestionType(mReviewType);
            for (Word word : mArrayWords) {
                addPage(word, type);
            }
        }

        // The bar counts pages and shows page 1 from the start, so its progress is always the
        // current index plus one.
        pb_progress.setMax(mArrayQuestionFragments.size());
        pb_progress.setProgress(1);

        // Only the visible page is resumed, so only it speaks.
        mAdapterQuestions = new QuestionAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, mArrayQuestionFragments);
        vp_questions.setAdapter(mAdapterQuestions);

        initAdsBanner(true, 1000);

        // With no pages (no words, or no fragment could be built), the finished screen opens at
        // once with empty result lists.
        if (mArrayQuestionFragments.size() == 0) {
            finishLearn();
        }
    }

    /**
     * Four-choice pages take their three distractors from the word's category
     * (DbLearnViewModel.randomOther3Words): every bundled category holds at least 4 words.
     */
    private void addPage(Word word, EnumQuestionType type) {
        // The index is taken before appending, so it is the index this page will have. When the
        // fragment is null nothing is appended, and the next page reuses the same index, which
        // keeps callbacks and lists aligned.
        final int nPageIndex = mArrayQuestionFragments.size();
        BaseQuestionFragment fragment = BaseQuestionFragment.newInstance(word, getFragmentClass(type), type, mReviewType,
                new BaseQuestionFragment.IOnShowResultCallback() {
                    @Override
                    public void onShowResult(boolean bIsCorrect, Word question, EnumQuestionType enumQuestionType) {
                        // Only the page index and the correctness are used; the word and the type
                        // are read back from the page lists.
                        onPageResult(nPageIndex, bIsCorrect);
                    }
                });
        if (fragment == null) {
            return;
        }
        // Set on the instance after newInstance and before the fragment is handed to the adapter.
        fragment.mCategoryAllImagesExist = mIsCategoryAllWordImageExist;
        mArrayQuestionFragments.add(fragment);
        mArrayPageWords.add(word);
        mArrayPageTypes.add(type);
    }

    /**
     * Maps each listed review type to the question its pages use; any review type not listed falls
     * to full spelling.
     */
    private EnumQuestionType getReviewQuestionType(EnumReviewType reviewType) {
        switch (reviewType) {
            case RT_REVIEW_QUICK:
                return EnumQuestionType.QT_QUICK_TEST;
            case RT_REVIEW_SELF_TEST:
                return EnumQuestionType.QT_SELF_TEST;
            case RT_REVIEW_HEARING_EXECRISE:
                return EnumQuestionType.QT_LISTENER;
            case RT_REVIEW_VOICE_EXERCISE:
                return EnumQuestionType.QT_PRONUNCIATION;
            case RT_REVIEW_QUICK_SPELL:
                return EnumQuestionType.QT_SPELL;
            default:
                return EnumQuestionType.QT_FULL_SPELL;
        }
    }

    /**
     * Both text question types share QuestionTextFragment_1_2 through default, as does any other
     * type not listed.
     */
    private Class getFragmentClass(EnumQuestionType type) {
        switch (type) {
            case QT_LISTENER:
                return QuestionListenerFragment_3.class;
            case QT_SPELL:
                return QuestionSpellFragment_4.class;
            case QT_SELF_TEST:
                return QuestionSelfTestFragment.class;
            case QT_FULL_SPELL:
                return QuestionFullSpellFragment.class;
            case QT_QUICK_TEST:
                return QuestionQuickTestFragment.class;
            case QT_PRONUNCIATION:
                return QuestionPronunciationFragment_5.class;
            default:
                return QuestionTextFragment_1_2.class;
        }
    }

    // The listener page reports QT_TEXT_ANSWER_IS_STUDY_LANGUAGE, so the page's own type decides.
    private EnumExperienceType getExperienceType(EnumQuestionType type) {
        if (type == EnumQuestionType.QT_LISTENER) {
            return EnumExperienceType.EXP_LISTEN;
        } else if (type == EnumQuestionType.QT_PRONUNCIATION) {
            return EnumExperienceType.EXP_VOICE;
        }
        return EnumExperienceType.EXP_DEFAULT;
    }

    /**
     * Only the first result of the current page counts; later ones (a refilled spelling, a second
     * tap) are ignored.
     */
    private void onPageResult(int nPageIndex, boolean bIsCorrect) {
        // A late callback from a page that is no longer current, or a second result for this page,
        // returns here without touching the counts.
        if (nPageIndex != mCurrentIndex || mCurrentAnswered) {
            return;
        }
        mCurrentAnswered = true;

        // The page word is the same object as in mArrayWords, so the score change below shows in
        // the list handed to the finished screen.
        Word word = mArrayPageWords.get(nPageIndex);
        // Every counted page goes into the exercise list, right or wrong, so a word asked with
        // five types can appear there five times.
        mArrayExerciseWords.add(word);
        if (bIsCorrect) {
            mArrayOkWords.add(word);
            // Example: a word with score 30 answered right on two pages ends at 50, and each right
            // answer also adds 10 experience of the page's kind.
            word.score += EXP_RIGHT_ANSWER;
            DbLearnViewModel.sharedInstance().updateExperience(word, EXP_RIGHT_ANSWER, getExperienceType(mArrayPageTypes.get(nPageIndex)));
            // Sound 1 follows a right answer and sound 2 a wrong one.
            playAudio(1);
        } else {
            playAudio(2);
        }

        // The sheet stands above the banner.
        mAnswerResultView = new AnswerResultView(mCtx);
        mAnswerResultView.showAnswer(word, bIsCorrect, getBannerAdsHeight(), new AnswerResultView.IOnNextClickCallback() {
            @Override
            public void onNextClicked() {
                // The page moves only after the sheet has finished closing, inside its dismiss
                // listener.
                mAnswerResultView.dismiss(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        nextPage();
                    }
                });
            }
        });
    }

    private void nextPage() {
        // Example: with 20 pages the last index is 19, so Next on page 19 opens the finished
        // screen instead of moving on.
        if (mCurrentIndex >= mArrayQuestionFragments.size() - 1) {
            finishLearn();
            return;
        }
        mCurrentIndex++;
        // Cleared before the page changes so that the new page's first result is counted.
        mCurrentAnswered = false;
        vp_questions.setCurrentItem(mCurrentIndex);
        pb_progress.setProgress(mCurrentIndex + 1);
    }

    private void finishLearn() {
        // Closing here takes this screen off the back stack before the finished screen opens over
        // it.
        finish();
        LearnFinishedActivity_v4.navThis(mCtx, mArrayWords, mReviewType, mArrayOkWords, mArrayExerciseWords, 0, mBigCategoryName);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // recoreLearnTime gets the study language code and the start time; resetting the start
        // afterwards keeps it from being reused.
        recoreLearnTime(GlobalSetting.szStudyLangCode, mStartTime);
        mStartTime = 0;
    }

    /**
     * BaseFragmentActivity drops every result it does not know, so the record permission asked by
     * the pronunciation page is handed to that page here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the record request goes to the current page, and only when that page is the
        // pronunciation one; other codes go to the base class.
        if (requestCode == RQ_PERMISSION_RECORD) {
            BaseQuestionFragment fragment = mArrayQuestionFragments.get(mCurrentIndex);
            if (fragment instanceof QuestionPronunciationFragment_5) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            // Returns even when the current page is not a pronunciation page, so the base class
            // never sees this code.
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onBackClick(View view) {
        // The toolbar close button asks the same question as the back key.
        showExitDialog();
    }

    /**
     * super is never called, so the back key can leave only through the confirm dialog.
     */
    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        new AlertDialog.Builder(this,
                android.R.style.Theme_Material_Light_Dialog_Alert)
                .setMessage(R.string.content10)
                .setTitle(R.string.content9)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Only a confirmed exit clears isFirstLearn. It closes the screen
                                // without opening the finished screen, so the answers so far are
                                // not shown there.
                                GlobalSetting.isFirstLearn = false;
                                finish();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel only closes the dialog, and the lesson goes on.
                                dialog.cancel();
                            }
                        }).create().show();
    }

    /**
     * ViewPager without swiping: pages move only forward through setCurrentItem, once answered.
     */
    public static class QuestionViewPager extends ViewPager {
        /**
         * The two-argument constructor is the one used when the view is inflated from XML.
         */
        public QuestionViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // Returning false from both touch handlers keeps swipes from ever changing the page.
            return false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return false;
        }
    }
}
