/*
 * Walks the first-run onboarding under Robolectric screen by screen: each activity is built from
 * the intent that awaitNextActivity returned for the screen before it, so the steps must run in
 * this order, and a step fails if the previous screen started nothing. Each choice is checked
 * through the stored preference, the GlobalSetting study code and the class of the next screen.
 * The topics step checks the initialised flag, that the screen finishes, and both activities it
 * starts. Rows are found by the text they show, through rowWithText, not by their position.
 */
package com.renletra.learnlanguage.v4home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SelectedTopicsActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SelectedYourLevelActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SplashActivity;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.vo.Category;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** First run from the splash through language, level and topics to the first lesson. */
public class OnboardingTest extends AppTestCase {

    @Test
    public void firstRunPicksLanguageLevelTopicsAndOpensFirstLesson() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = awaitNextActivity(splash);

        SelectedLanguageActivity_v4 languages = Robolectric.buildActivity(SelectedLanguageActivity_v4.class, next).setup().get();
        // rowWithText looks only at the children the RecyclerView has attached, so the language
        // list must be filled and laid out before the search; 100 ms of idling is given for that.
        idleFor(100);
        RecyclerView list = languages.findViewById(R.id.recycle_view);
        View spanish = rowWithText(list, "Spanish");
        spanish.findViewById(R.id.rc_root).performClick();
        next = awaitNextActivity(languages);
        assertEquals(SelectedYourLevelActivity_v4.class.getName(), next.getComponent().getClassName());
        // The choice has to land in both places: the stored preference and the in-memory
        // GlobalSetting code are checked separately.
        assertEquals("es", StringUtil.getSharedPreferences(app(), "language"));
        assertEquals("es", GlobalSetting.szStudyLangCode);

        SelectedYourLevelActivity_v4 level = Robolectric.buildActivity(SelectedYourLevelActivity_v4.class, next).setup().get();
        level.findViewById(R.id.rc_item_2).performClick();
        next = awaitNextActivity(level);
        assertEquals(SelectedTopicsActivity_v4.class.getName(), next.getComponent().getClassName());

        // The mistake: the only topic (Basic, checked at start) is unchecked before Continue. The code
        // has no check for it: the first lesson is fixed, so Continue still goes on.
        SelectedTopicsActivity_v4 topics = Robolectric.buildActivity(SelectedTopicsActivity_v4.class, next).setup().get();
        // Idled first so the topic grid has its rows before Basic is looked up.
        idle();
        RecyclerView grid = topics.findViewById(R.id.recycle_category);
        View basic = rowWithText(grid, "Basic");
        basic.findViewById(R.id.rc_root).performClick();
        idle();
        // The row is looked up again after the click instead of reusing basic, because the adapter
        // may rebind or replace row views when a topic is toggled.
        assertEquals(View.INVISIBLE, rowWithText(grid, "Basic").findViewById(R.id.img_checked).getVisibility());

        topics.findViewById(R.id.rc_continue).performClick();
        // Continue with no topic checked still marks onboarding as done and closes the topics
        // screen.
        assertTrue(SharedPreferencesUtils.getIsInited(app()));
        assertTrue(topics.isFinishing());
        // Started last, the lesson lies above the tabs.
        Intent lesson = Shadows.shadowOf(topics).getNextStartedActivity();
        // Each getNextStartedActivity call removes the intent it returns, so this second call
        // yields the earlier start, the tabs, after the lesson was taken above.
        assertEquals(TabMainActivity.class.getName(), Shadows.shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        assertEquals(LearnLoadingActivity_v4.class.getName(), lesson.getComponent().getClassName());
        Category category = (Category) lesson.getSerializableExtra("category");
        assertEquals("mostused", category.categoryName);
        assertEquals("first_learn", category.bigCategoryName);
    }

    /**
     * Returns the first attached row whose view tree holds a TextView reading exactly text; a miss
     * throws an AssertionError naming the text, so the test fails with that message instead of a
     * later NullPointerException.
     */
    static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (hasText(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static boolean hasText(View view, String text) {
        // contentEquals compares characters, so styled (spanned) text matches as well as a plain
        // String.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Goes depth-first through every child group; a view that is neither a matching TextView
        // nor a group ends its branch with false.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (hasText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
