/*
 * Robolectric tests of the review tab's practice tiles, which share the static GlobalSetting
 * fields and the imported word data. The quick-test case gives the four learned words of
 * "mostused" experience through DbLearnViewModel and opens the tabs on the review tab. It then
 * builds the lesson from the intent the tile's click started, answers every question correctly and
 * reads the finish screen. The other case leaves every word unlearned, so the listening tile shows
 * only a toast.
 */
package com.renletra.learnlanguage.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnFinishedActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.BaseQuestionFragment;
import com.renletra.learnlanguage.v4purple.adapter.QuestionAdapter;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** The review tab's practice tiles. */
public class ReviewPracticeTest extends AppTestCase {

    @Test
    public void quickTestRunsOverTheWordsALessonTaught() throws Exception {
        importData();
        GlobalSetting.szStudyLangCode = "es";
        // What a lesson of mostused stores for its four words.
        for (Word word : DbLearnViewModel.sharedInstance().arrayCategoryLearnedWords4("mostused")) {
            // Each word gets 30 default plus 10 listening experience, 40 in all, which the final
            // sum counts.
            DbLearnViewModel.sharedInstance().updateExperience(word, 30, EnumExperienceType.EXP_DEFAULT);
            DbLearnViewModel.sharedInstance().updateExperience(word, 10, EnumExperienceType.EXP_LISTEN);
        }
        Activity tabs = reviewTab();
        assertEquals("4 words", ((TextView) tabs.findViewById(R.id.tv_learned_words_count)).getText().toString());

        tabs.findViewById(R.id.rl_quick_test).performClick();
        // The lesson is built from the intent the tile's click started, so it receives whatever
        // the tab passed to it.
        LearnActivity_v4 learn = Robolectric.buildActivity(LearnActivity_v4.class, awaitNextActivity(tabs)).setup().get();
        idleFor(500);
        ViewPager pager = learn.findViewById(R.id.vp_questions);
        assertEquals(4, pager.getAdapter().getCount());
        for (int p = 0; p < 4; p++) {
            // The page comes from the pager's current item, which the next button moves, not from
            // p.
            BaseQuestionFragment page = (BaseQuestionFragment) ((QuestionAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            assertEquals(page.getWord().getSelfWord(), ((TextView) page.getView().findViewById(R.id.tv_words)).getText().toString());
            // Advancing the main looper by 600 ms runs work posted with a delay before the answer
            // tiles are read.
            later(600);
            for (int id : new int[]{R.id.rc_word1, R.id.rc_word2, R.id.rc_word3, R.id.rc_word4}) {
                ViewGroup tile = page.getView().findViewById(id);
                // Only the tile whose second child shows the word's study word is clicked, so
                // every answer is right and the result reads "Perfect!".
                if (page.getWord().getStudyWord().equals(((TextView) tile.getChildAt(1)).getText().toString())) {
                    tile.performClick();
                }
            }
            later(600);
            Dialog sheet = ShadowDialog.getLatestDialog();
            sheet.findViewById(R.id.btn_next).performClick();
            // Idling lets the pager move to the next question before the next pass reads it.
            idle();
        }
        LearnFinishedActivity_v4 finish = Robolectric.buildActivity(LearnFinishedActivity_v4.class, awaitNextActivity(learn)).setup().get();
        assertEquals("Perfect!", ((TextView) finish.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("Experience + 40", ((TextView) finish.findViewById(R.id.tv_experience)).getText().toString());
        // The four words started with 4 × 40 = 160 experience, and the finished quick test adds
        // the 40 shown above, giving 200.
        assertEquals(4 * 40 + 40, DbLearnViewModel.sharedInstance().sumExperience());
    }

    @Test
    public void practiceTileWithoutLearnedWordsSaysSo() throws Exception {
        importData();
        GlobalSetting.szStudyLangCode = "es";
        Activity tabs = reviewTab();
        tabs.findViewById(R.id.rl_listening_practice).performClick();
        assertEquals("No words yet. Learn some words first.", ShadowToast.getTextOfLatestToast());
        // The toast is all that happens: no activity was started.
        assertNull(Shadows.shadowOf(tabs).getNextStartedActivity());
    }

    /** The tabs opened on the review tab (the tab index they keep, as they do for settings after a language change). */
    private Activity reviewTab() throws Exception {
        // The index is set before the tabs are built so that they open on the review tab.
        GlobalSetting.tabSelectedIndex = 1;
        Activity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idleFor(500);
        // The tabs ask for the storage permission first.
        while (Shadows.shadowOf(tabs).getNextStartedActivity() != null) {
        }
        // The loop above drained every started intent, so later checks of started activities see
        // only what the test's own clicks start.
        return tabs;
    }

    /**
     * Runs the main-looper tasks that fall due within the given time, moving the looper's clock
     * forward by that amount.
     */
    private static void later(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }
}
