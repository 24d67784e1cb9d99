/*
 * Shows the summary screen at the end of a learning or review round. navThis packs the session's
 * word lists, skip count, review type and group name into an Intent, and onBaseCreate copies them
 * into fields. initData then reads those fields to compute a correct-answer ratio and a total
 * score, fill the result, learned-count and experience texts, and bind the grid adapter to the
 * same original-word list. Most other steps log analytics events chosen by stored experiment
 * variants, the review type and a stored session counter. Continue shows a full-screen ad and then
 * runs back(); the close button and the system back key both finish the screen directly.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.base.BaseNewAdapter;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;
import com.renletra.learnlanguage.v4purple.view.EnjoyRenletraView_v4;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_learn_finished)
public class LearnFinishedActivity_v4 extends BaseFragmentActivity {

    @ViewInject(R.id.btn_continue)
    Button btn_continue;
    @ViewInject(R.id.rl_continue)
    RCRelativeLayout rl_continue;

    @ViewInject(R.id.tv_learn_word_desc)
    TextView tv_learn_word_desc;
    @ViewInject(R.id.tv_experience)
    TextView tv_experience;

    @ViewInject(R.id.tv_result)
    TextView tv_result;
    @ViewInject(R.id.gv_words)
    GridView gv_words;

    /**
     * Words of the finished session: the grid's data source, the list whose scores are summed, and
     * whose first entry supplies the category.
     */
    ArrayList<Word> mArrayOriginWords;
    /**
     * Correctly answered words; their count is the numerator of the correct-answer ratio.
     */
    ArrayList<Word> mArrayOkWords;
    /**
     * Exercised words; their count minus mSkipCount is the ratio's denominator.
     */
    ArrayList<Word> mArrayExerciseWords;
    EnumReviewType mReviewType;
    int mSkipCount;

    WordsAdapter mAdapterWords;
    /**
     * Value of the stored learn-session counter, read back right after setLearnTimes; it drives
     * the milestone events and the third-session prompt.
     */
    int nTimes;

    private String mBigCategoryName;

    /**
     * The lists travel as Serializable extras, and the review type travels as its ordinal. The
     * receiver rebuilds the type with values()[ordinal], so the mapping depends on the declaration
     * order of EnumReviewType. All three lists must be supplied, because initData calls size() on
     * them without null checks.
     */
    public static void navThis(Context context, ArrayList<Word> arrayList, EnumReviewType reviewType, ArrayList<Word> okWords, ArrayList<Word> arrayExerciseWords, int skipCount, String bigCategoryName) {
        Intent intent = new Intent(context, LearnFinishedActivity_v4.class);
        intent.putExtra("arrayWords", arrayList);
        intent.putExtra("arrayOkWords", okWords);
        intent.putExtra("arrayExerciseWords", arrayExerciseWords);
        intent.putExtra("reviewType", reviewType.ordinal());
        intent.putExtra("skipCount", skipCount);
        intent.putExtra("bigCategoryName", bigCategoryName);
        context.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {
        mArrayOriginWords = (ArrayList) mIntent.getSerializableExtra("arrayWords");
        mArrayOkWords = (ArrayList) mIntent.getSerializableExtra("arrayOkWords");
        mArrayExerciseWords = (ArrayList) mIntent.getSerializableExtra("arrayExerciseWords");
        // A missing extra defaults to 0, which maps to the first declared EnumReviewType constant.
        int nIndex = mIntent.getIntExtra("reviewType", 0);
        mReviewType = EnumReviewType.values()[nIndex];
        mSkipCount = mIntent.getIntExtra("skipCount", 0);

        // The field is assigned only when the extra is present, so it can stay null; the check
        // before the first-learn event guards with isEmpty first.
        if (mIntent.getStringExtra("bigCategoryName") != null)
            this.mBigCategoryName = mIntent.getStringExtra("bigCategoryName");
    }

    @Override
    public void initControl() {
        setBarTitle(getRsString("v4_complete"));
        setBarBackImageClose();

        FirebaseUtils.logEvent(mCtx, "20_LEARN_FINISH");

        // Answer-result variants "2", "3" and "4" map to the A, B and C events. Any other stored
        // value logs nothing here.
        if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("2")) {
            FirebaseUtils.logEvent(this, "20_ABT_ANSWER_A_LEARN_FINISH");
        } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("3")) {
            FirebaseUtils.logEvent(this, "20_ABT_ANSWER_B_LEARN_FINISH");
        } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("4")) {
            FirebaseUtils.logEvent(this, "20_ABT_ANSWER_C_LEARN_FINISH");
        }

        // The new-stage event fires only when the passed group name is exactly "first_learn".
        if (!StringUtils.isEmpty(this.mBigCategoryName) && this.mBigCategoryName.equals("first_learn")) {
            FirebaseUtils.logEvent(mCtx, "20_NEW_STAGE_LEARN_FINISH");
        }

        this.initAdsBanner();
    }

    @Override
    public void initData() {
        if (btn_continue != null) {
            btn_continue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FirebaseUtils.logEvent(mCtx, "20_TEST_LEARN_FINISH_TAP_CONTINUEE");
                    // The ad is shown first, and back() runs only from onAdsAfter, so finishing
                    // waits for the ad flow to complete. onAdsBefore deliberately does nothing.
                    ViewUtils.showFullAdsAndNav(mCtx, new ViewUtils.IOnAdsBeforeCallback() {
                        @Override
                        public void onAdsBefore() {

                        }

                        @Override
                        public void onAdsAfter() {
                            back();
                        }
                    });
                }
            });
        }

        // The adapter reads mArrayOriginWords from the outer class, so the grid always reflects
        // that list and needs no data of its own.
        mAdapterWords = new WordsAdapter(mCtx);
        if (gv_words != null)
            gv_words.setAdapter(mAdapterWords);

        Word categoryWord = null;
        // The first word's category stands for the whole session. With an empty list, categoryWord
        // stays null and every category-based event below is skipped.
        if (mArrayOriginWords.size() > 0) {
            categoryWord = mArrayOriginWords.get(0);
            Log.d("word.category", "word.category === " + categoryWord.category);

            if (mReviewType == EnumReviewType.RT_CATEGORY) {
                FirebaseUtils.logEvent(mCtx, "20_LEARN_FINISH_C_" + categoryWord.category + "_" + GlobalSetting.szStudyLangCode.toUpperCase());
                // A category counts as passed when its learned-word count equals its total word
                // count. The pass event is then tagged with the home-screen variant.
                if (DbLearnViewModel.sharedInstance().learnWordsByCategory(categoryWord.category) == DbLearnViewModel.sharedInstance().wordsCountByCategory(categoryWord.category)) {
                    if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("0") || SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")) {
                        // The event suffix is upper-cased, stripped of spaces, and "&" becomes
                        // "_". For example, "Food & Drink" becomes "FOOD & DRINK", then
                        // "FOOD&DRINK", then "FOOD_DRINK".
                        FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_CONTRAST_PASS_" + categoryWord.category.toUpperCase().replace(" ", "").replace("&", "_"));

                        Category category = new Category();
                        category.categoryName = categoryWord.category;
                        category.bigCategoryName = DbLearnViewModel.sharedInstance().getBigCategoryNameByCategory(categoryWord.category);
                    } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("2")) {
                        FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_A_PASS_" + categoryWord.category.toUpperCase().replace(" ", "").replace("&", "_"));
                    } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("3")) {
                        FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_B_PASS_" + categoryWord.category.toUpperCase().replace(" ", "").replace("&", "_"));
                    }
                }
            }
            // Unlike the pass check above, these home-variant finish events run for every review
            // type, as long as the list is non-empty.
            if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("0") || SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")) {
                FirebaseUtils.logEvent(mCtx, "20_ABT_HOME_CONTRAST_LEARN_FINISH_" + categoryWord.category.toUpperCase());
            } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("2")) {
                FirebaseUtils.logEvent(mCtx, "20_ABT_HOME_A_LEARN_FINISH_" + categoryWord.category.toUpperCase());
            } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("3")) {
                FirebaseUtils.logEvent(mCtx, "20_ABT_HOME_B_LEARN_FINISH_" + categoryWord.category.toUpperCase());
            } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("4")) {
                FirebaseUtils.logEvent(mCtx, "20_ABT_HOME_C_LEARN_FINISH_" + categoryWord.category.toUpperCase());
            }
        }


        // The alphabet check comes first, so an alphabet session logs only 20_ALPHA_FINISH
        // whatever its review type. Review types not listed here log nothing.
        if (categoryWord != null && MyApplication.ALPHABET.equals(categoryWord.category)) {
            FirebaseUtils.logEvent(mCtx, "20_ALPHA_FINISH");
        } else if (mReviewType == EnumReviewType.RT_REVIEW_QUICK) {
            FirebaseUtils.logEvent(mCtx, "20_REVIEW_FASTTEST_FINISH");
        } else if (mReviewType == EnumReviewType.RT_REVIEW_HEARING_EXECRISE) {
            FirebaseUtils.logEvent(mCtx, "20_REVIEW_LISTENTEST_FINISH");
        } else if (mReviewType == EnumReviewType.RT_REVIEW_QUICK_SPELL) {
            FirebaseUtils.logEvent(mCtx, "20_REVIEW_FASTSPELL_FINISH");
        } else if (mReviewType == EnumReviewType.RT_REVIEW_ALL_SPELL) {
            FirebaseUtils.logEvent(mCtx, "20_REVIEW_FULLSPELL_FINISH");
        } else if (mReviewType == EnumReviewType.RT_REVIEW_VOICE_EXERCISE) {
            FirebaseUtils.logEvent(mCtx, "20_REVIEW_SPEAKTEST_FINISH");
        }

        // The experience shown on screen is the sum of each original word's score field.
        int score = 0;
        for (Word w : mArrayOriginWords) {
            score += w.score;
        }

        String szResult = getRsString("review_result_notbad");

        //quick correct ratio
        double nCorrectRatio = (double) (mArrayOkWords.size() * 1.0 / (mArrayExerciseWords.size() - mSkipCount) * 1.0);
        // Ratios below 0.5 keep the "notbad" text set just above, the same text the 0.5 band sets.
        if (nCorrectRatio >= 0.9)
            szResult = getRsString("review_perfect");
        else if (nCorrectRatio >= 0.7)
            szResult = getRsString("review_result_brilliant");
        else if (nCorrectRatio >= 0.5)
            szResult = getRsString("review_result_notbad");

        if (tv_result != null) {
            tv_result.setText(szResult);
        }
        if (tv_learn_word_desc != null) {
            // The learned count is the size of the original list, not the number of correct
            // answers.
            tv_learn_word_desc.setText(String.format(getRsString("review_result_learned"), mArrayOriginWords.size()));
        }
        if (tv_experience != null)
            tv_experience.setText(getRsString("experience") + " + " + score);

        playAudio(5);

        SharedPreferencesUtils.setLearnTimes(mCtx);
        // Because the counter is read after setLearnTimes, every milestone check below sees the
        // value that includes this session's update.
        nTimes = SharedPreferencesUtils.getLearnTimes(mCtx);

        // Sessions 10 and 20 additionally log a milestone event per answer-result variant, using
        // the same "2"/"3"/"4" mapping as in initControl.
        if (nTimes == 10) {
            if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("2")) {
                FirebaseUtils.logEvent(this, "20_ABT_ANSWER_A_LEARN_FINISH_UP10");
            } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("3")) {
                FirebaseUtils.logEvent(this, "20_ABT_ANSWER_B_LEARN_FINISH_UP10");
            } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("4")) {
                FirebaseUtils.logEvent(this, "20_ABT_ANSWER_C_LEARN_FINISH_UP10");
            }
        } else if (nTimes == 20) {
            if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("2")) {
                FirebaseUtils.logEvent(this, "20_ABT_ANSWER_A_LEARN_FINISH_UP20");
            } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("3")) {
                FirebaseUtils.logEvent(this, "20_ABT_ANSWER_B_LEARN_FINISH_UP20");
            } else if (SharedPreferencesUtils.getAnswerResultVersion(this).equals("4")) {
                FirebaseUtils.logEvent(this, "20_ABT_ANSWER_C_LEARN_FINISH_UP20");
            }
        }

        // Milestone counts that get a 20_LEARN_FINISH_UP event. The values are unique, so the loop
        // breaks after the single match; a count not in the list, such as 15, logs nothing.
        int[] nTimesArray = {1,2,3,4,5,6,7,8,9,10,20,30,50,100,200,500};

        for (int i=0;i<nTimesArray.length;i++)
            if (nTimesArray[i]==nTimes) {
                FirebaseUtils.logEvent (mCtx,"20_LEARN_FINISH_UP"+nTimesArray[i]);
                Log.d ("finishUp","20_LEARN_FINISH_UP"+nTimesArray[i]);
                break;
            }

        // Only on the third session, a prompt view is attached to the window's decor view on top
        // of the summary.
        if (nTimes == 3) {
            EnjoyRenletraView_v4 enjoyRenletraView_v4 = new EnjoyRenletraView_v4(mCtx);
            enjoyRenletraView_v4.showView (((Activity)mCtx).getWindow().getDecorView ());
        }
    }

    @Override
    public void onAnimate() {
    }

    /**
     * Closing from the bar logs the exit event and finishes. If the first-learn flag is set, it is
     * cleared so the VIP event fires once. finish() does not stop the method, so the event after
     * it still logs.
     */
    @Override
    public void onBackClick(View view) {
        FirebaseUtils.logEvent(mCtx, "20_LEARN_FINISH_TAP_EXIT");
        if (GlobalSetting.isFirstLearn) {
            GlobalSetting.isFirstLearn = false;
            finish ();
            FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_LEARNOK");
        } else {
            finish ();
        }
    }

    /**
     * Matches onBackClick step for step, so the system back key and the close button behave the
     * same.
     */
    @Override
    public void onBackPressed() {
        FirebaseUtils.logEvent(mCtx, "20_LEARN_FINISH_TAP_EXIT");

        if (GlobalSetting.isFirstLearn) {
            GlobalSetting.isFirstLearn = false;
            finish ();
            FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_LEARNOK");
        } else {
            finish ();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs only after the continue button's ad flow. A set first-learn flag takes priority: it is
     * cleared, its event is logged, and the category pass check is skipped for that session.
     */
    private void back() {
        if (GlobalSetting.isFirstLearn) {
            GlobalSetting.isFirstLearn = false;
            FirebaseUtils.logEvent(mCtx, "20_NEW_VIP_LEARNOK");
        } else if (mReviewType == EnumReviewType.RT_CATEGORY) {
            Word categoryWord = null;
            if (mArrayOriginWords.size() > 0) {
                categoryWord = mArrayOriginWords.get(0);
                // Repeats the pass check from initData, so a fully learned category logs its HOME2
                // pass event again when the user taps continue.
                if (DbLearnViewModel.sharedInstance().learnWordsByCategory(categoryWord.category) == DbLearnViewModel.sharedInstance().wordsCountByCategory(categoryWord.category)) {
                    if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("0") || SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")) {
                        FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_CONTRAST_PASS_" + categoryWord.category.toUpperCase().replace(" ", "").replace("&", "_"));
                        Category category = new Category();
                        category.categoryName = categoryWord.category;
                        category.bigCategoryName = DbLearnViewModel.sharedInstance().getBigCategoryNameByCategory(categoryWord.category);
                    } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("2")) {
                        FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_A_PASS_" + categoryWord.category.toUpperCase().replace(" ", "").replace("&", "_"));
                    } else if (SharedPreferencesUtils.getHomeVersion(mCtx).equals("3")) {
                        FirebaseUtils.logEvent(mCtx, "20_ABT_HOME2_B_PASS_" + categoryWord.category.toUpperCase().replace(" ", "").replace("&", "_"));
                    }
                }
            }
        }

        finish();
    }

    /**
     * Adapter for the grid of studied words, backed directly by the outer class's original-word
     * list.
     */
    class WordsAdapter extends BaseNewAdapter {
        public WordsAdapter(Context context) {
            setInflater(context);
        }

        @Override
        public int getCount() {
            // Returns 0 when the list is null or empty, so the grid draws nothing instead of
            // throwing.
            if (mArrayOriginWords == null || mArrayOriginWords.size() <= 0)
                return 0;

            return mArrayOriginWords.size();
        }

        @Override
        public Object getItem(int i) {
            return mArrayOriginWords.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Uses the item's position as its id, because words carry no id used here.
            return i;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            final Word word = mArrayOriginWords.get(i);

            // Recycles the row view passed in and inflates the row layout only when none is given.
            // The text is set on every call, because a recycled row still shows its previous word.
            if (view == null) {
                view = getView(R.layout.v4_item_learn_finished);
            }

            ((TextView) view.findViewById(R.id.tv_study_words)).setText(word.getStudyWord());
            return view;
        }

        class ViewHolder {
        }
    }
}
