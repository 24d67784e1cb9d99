/*
 * Reuses HomeTabTest's seeding to learn all six most-used Spanish words, then picks another home
 * plan on the AB info screen and checks that a TabMainActivity built afterwards uses the plan C
 * adapter. The choice travels between screens only through the home version stored in settings.
 * Plan C cells are then clicked, and the popup held in RootHomePlanCFragment's static field
 * reports each cell's learned count and lock state.
 */
package com.renletra.learnlanguage.v4home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.activity.ABTestInfoActivity;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.adapter.PlanCHomeAdapter;
import com.renletra.learnlanguage.v4purple.fragment.RootHomePlanCFragment;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Other home plans: the AB screen picks the home plan the tabs show on their next start. */
public class HomePlanSwitchTest extends AppTestCase {

    @Test
    public void abScreenSwitchesHomeToPlanCWhereLearningARowOpensTheNext() throws Exception {
        // Six words learned covers the whole Most Used topic, giving the 6/6 count below.
        HomeTabTest.learnedSpanishWords(app(), 6);
        ABTestInfoActivity ab = Robolectric.buildActivity(ABTestInfoActivity.class).setup().get();
        idle();
        // Only the first row of the AB list is used; the idle() above lays it out.
        View row = ((RecyclerView) ab.findViewById(R.id.recyclerview)).getChildAt(0);
        TextView plan = row.findViewById(R.id.tv_plan);
        assertEquals("对照组", plan.getText().toString());
        row.findViewById(R.id.ll_selection).performClick();
        idle();
        PopupWindow choices = Shadows.shadowOf(app()).getLatestPopupWindow();
        // Picking the entry rewrites the row's plan label and stores home version "2".
        OnboardingTest.rowWithText(choices.getContentView().findViewById(R.id.recyclerview), "测试A").performClick();
        assertEquals("测试A", plan.getText().toString());
        assertEquals("2", SharedPreferencesUtils.getHomeVersion(app()));

        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idle();
        assertTrue(((RecyclerView) tabs.findViewById(R.id.recyclerview)).getAdapter() instanceof PlanCHomeAdapter);
        // Most Used is learned through (6 of 6), so the row below it is open.
        PopupWindow popup = RootHomePlanCFragment.mPopupWindow;
        HomeTabTest.cell(tabs, "Most Used").findViewById(R.id.ll_category).performClick();
        assertEquals("6/6", HomeTabTest.popupText(popup, R.id.tv_learned_words_count));
        HomeTabTest.cell(tabs, "Most Used").findViewById(R.id.ll_category).performClick();
        // Colors shows the unlocked panel and its own 0/6 count, so the popup content is refilled
        // for each cell.
        HomeTabTest.cell(tabs, "Colors").findViewById(R.id.ll_category).performClick();
        assertTrue(popup.isShowing());
        assertEquals(View.VISIBLE, popup.getContentView().findViewById(R.id.rc_unlocked).getVisibility());
        assertEquals("0/6", HomeTabTest.popupText(popup, R.id.tv_learned_words_count));
    }
}
