/*
 * Checks the purple home tab after onboarding. learnedSpanishWords waits for the asynchronous word
 * import, marks the app initialised, stores Spanish, reruns the application's onCreate and grants
 * experience for a given number of most-used words; the tests then start the splash and the tabs.
 * Cell clicks show a popup held in RootHomePlanAFragment's static field, whose labels give learned
 * counts and either start a lesson or show the locked state. popupText, cell and find are also
 * used by HomePlanSwitchTest.
 */
package com.renletra.learnlanguage.v4home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;


import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.activity.SplashActivity;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.fragment.RootHomePlanAFragment;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * A later start goes straight to the tabs, whose home tab shows the plan A cells; the first home
 * entry shows the nav dialog.
 */
public class HomeTabTest extends AppTestCase {

    /** The state onboarding and one lesson leave behind: Spanish chosen, the first mostused words learned. */
    static void learnedSpanishWords(android.app.Application ctx, int words) throws InterruptedException {
        // The import runs off the main thread; the loop sleeps 50 ms at most 200 times, about ten
        // seconds, until the "isWordsInited" key exists, and goes on even if it never does.
        DBService.getInstance().asyInitData(ctx);
        for (int i = 0; i < 200 && StringUtil.getSharedPreferences(ctx, "isWordsInited") == null; i++) {
            Thread.sleep(50);
        }
        SharedPreferencesUtils.setIsInited(ctx);
        StringUtil.setSharedPreferences(ctx, "language", "es");
        // Must follow the language write so the rerun start picks up Spanish.
        ctx.onCreate(); // the next start of the process restores the chosen language
        List<Word> mostused = DBService.getInstance().getWordListByCategory("mostused");
        for (int i = 0; i < words; i++) {
            // Each word gets 10 experience points; one word gives the home counts of 1 learned
            // word and 10 points checked below.
            DbLearnViewModel.sharedInstance().updateExperience(mostused.get(i), 10, EnumExperienceType.EXP_DEFAULT);
        }
    }

    @Test
    public void laterStartShowsHomeCountsCellsAndCellPopups() throws Exception {
        learnedSpanishWords(app(), 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash goes straight to the tabs because setIsInited ran in the seeding step.
        Intent next = awaitNextActivity(splash);
        assertEquals(TabMainActivity.class.getName(), next.getComponent().getClassName());

        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
        idle();
        assertEquals("1", ((TextView) tabs.findViewById(R.id.tv_learned_words)).getText().toString());
        assertEquals("10", ((TextView) tabs.findViewById(R.id.tv_integral)).getText().toString());
        ImageView flag = tabs.findViewById(R.id.img_flag);
        assertEquals(R.drawable.flag_es, Shadows.shadowOf(flag.getDrawable()).getCreatedFromResId());

        PopupWindow popup = RootHomePlanAFragment.mPopupWindow;
        View mostUsed = cell(tabs, "Most Used");
        mostUsed.findViewById(R.id.ll_category).performClick();
        assertTrue(popup.isShowing());
        // One of the six mostused words is learned.
        assertEquals("1/6", popupText(popup, R.id.tv_learned_words_count));
        assertEquals("Start", popupText(popup, R.id.tv_start_txt));
        // Start launches LearnLoadingActivity_v4 with the category as a serializable extra and
        // closes the popup.
        popup.getContentView().findViewById(R.id.rc_start_learning).performClick();
        Intent lesson = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(LearnLoadingActivity_v4.class.getName(), lesson.getComponent().getClassName());
        assertEquals("mostused", ((Category) lesson.getSerializableExtra("category")).categoryName);
        assertFalse(popup.isShowing());

        // Numbers opens only when Most Used is learned through.
        cell(tabs, "Numbers").findViewById(R.id.ll_category).performClick();
        // The same popup object serves Numbers, now showing the locked panel instead of the
        // unlocked one.
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.rc_locked).getVisibility());
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.rc_unlocked).getVisibility());
        assertEquals(tabs.getString(R.string.locked_tip), popupText(popup, R.id.tv_locked));
        assertEquals("Locked", popupText(popup, R.id.tv_start_txt));
    }

    @Test
    public void firstHomeEntryShowsTheNavDialogOnlyOnce() throws Exception {
        // No words learned: only the first-entry state matters here.
        learnedSpanishWords(app(), 0);
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The download button closes the dialog and starts an ACTION_VIEW intent whose data uses
        // the store scheme.
        dialog.findViewById(R.id.btn_freedownload).performClick();
        assertFalse(dialog.isShowing());
        Intent store = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().startsWith("market://details?id="));

        // A second tabs activity shows no new dialog, so the shown-once state must outlive the
        // first activity.
        Robolectric.buildActivity(TabMainActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    /**
     * Unchecked cast, so the id must name a TextView inside the popup's content view.
     */
    static String popupText(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /** The home cell showing the given category name. */
    static View cell(TabMainActivity tabs, String name) {
        View found = find(tabs.findViewById(R.id.recyclerview), name);
        if (found == null) {
            throw new AssertionError("no home cell shows " + name);
        }
        return found;
    }

    /**
     * A cell is a view with id ll_root whose own subtree holds a tv_category_name label with
     * exactly the name; findViewById searches the view and its descendants, so the label may be
     * nested. The walk is depth-first and the first match wins; unlike V1Views, visibility is
     * ignored, so hidden cells can match.
     */
    private static View find(View view, String name) {
        TextView label = view.findViewById(R.id.tv_category_name);
        if (view.getId() == R.id.ll_root && label != null && name.contentEquals(label.getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
