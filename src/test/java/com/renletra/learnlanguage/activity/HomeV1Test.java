/*
 * Checks the v1 home screen on top of imported words: the topic tiles, the review count, the
 * free-time dialog and countdown, and the popup each tile opens with its learn and review actions.
 * The @Before writes the preferences that mark the words as imported and Spanish as chosen, and
 * grants storage permission, so the home screen starts as on a later launch. Each test then adds
 * its own reviews or preferences before building Main4Activity_v1. tile reads the nth row of the
 * first section in the category container, which ties the tests to that view nesting.
 */
package com.renletra.learnlanguage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class HomeV1Test extends AppTestCase {

    @Before
    public void laterRun() {
        // What the first start left behind: the imported words and the chosen study language.
        importData();
        StringUtil.setSharedPreferences(app(), "isWordsInited", "1");
        StringUtil.setSharedPreferences(app(), "language", "es");
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static View tile(Main4Activity_v1 home, int row) {
        // getChildAt(0) takes the first section. Its categoryView holds one child per tile row, so
        // row 0 is the first tile.
        ViewGroup section = (ViewGroup) ((ViewGroup) home.findViewById(R.id.bigCategoryAllView)).getChildAt(0);
        return ((ViewGroup) section.findViewById(R.id.categoryView)).getChildAt(row);
    }

    @Test
    public void homeShowsTopicsGrantsFreeTimeAndOpensTheTopicPopup() throws Exception {
        List<Word> mostused = DBService.getInstance().getWordListByCategory("mostused");
        // Three mostused words get a score-30 review at the current time. The assertions below
        // read this as a review count of 3 and, with 6 words in the topic, 3/6 = 50 on the first
        // tile's bar.
        for (int i = 0; i < 3; i++) {
            Review review = new Review();
            review.wordId = mostused.get(i).wordId;
            review.categoryName = "mostused";
            review.languageCode = "es";
            review.score = 30;
            review.isShow = 1;
            review.reviewTime = System.currentTimeMillis();
            DBService.getInstance().saveOrUpdate(review);
        }
        Main4Activity_v1 home = Robolectric.buildActivity(Main4Activity_v1.class).setup().get();

        // First visit: the free-learn dialog, and its Start records 10 minutes of limited VIP.
        Dialog freeLearn = ShadowDialog.getLatestDialog();
        freeLearn.findViewById(R.id.sureView).performClick();
        // Runs the posted work so the remaining-time views are updated before they are read.
        idle();
        assertEquals("600000", StringUtil.getSharedPreferences(app(), "limitedVipTime"));
        assertEquals("10:00", ((TextView) home.findViewById(R.id.remainTimeView)).getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.remainTimeView).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.remainProgressView).getVisibility());

        assertEquals("3", ((TextView) home.findViewById(R.id.reviewCountView)).getText().toString());
        // Tiles are expected in this order, each with an icon drawable set.
        String[] names = {"Most Used", "Numbers", "Colors"};
        for (int row = 0; row < 3; row++) {
            assertEquals(names[row], ((TextView) tile(home, row).findViewById(R.id.category1NameView)).getText().toString());
            assertNotNull(((ImageView) tile(home, row).findViewById(R.id.category1IconView)).getDrawable());
        }
        ProgressBar progress = tile(home, 0).findViewById(R.id.category1ProgressView);
        assertEquals(50, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // A topic with no reviews hides its bar with INVISIBLE, which keeps the tile's space.
        assertEquals(View.INVISIBLE, tile(home, 1).findViewById(R.id.category1ProgressView).getVisibility());

        tile(home, 0).findViewById(R.id.category1BackView).performClick();
        // The tile opens a PopupWindow, read back from the shadow application.
        PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The topic's 6 words, the denominator of the 50 above.
        assertEquals("6", ((TextView) popup.getContentView().findViewById(R.id.wordCountView)).getText().toString());
        popup.getContentView().findViewById(R.id.startCategoryView).performClick();
        Intent topic = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryWord2Activity_v1.class.getName(), topic.getComponent().getClassName());
        assertEquals("mostused", topic.getStringExtra("categoryName"));
        // Only a positive id is required, because the exact id depends on the import.
        assertTrue(topic.getIntExtra("categoryId", -1) > 0);

        // A second tap reopens the popup to reach its review action.
        tile(home, 0).findViewById(R.id.category1BackView).performClick();
        Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.startReviewView).performClick();
        Intent review = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Review2Activity_v1.class.getName(), review.getComponent().getClassName());
        // from must be 0, not the -1 default that would mean the extra is missing.
        assertEquals(0, review.getIntExtra("from", -1));
    }

    @Test
    public void freeUserWithoutTrialSeesCountdownAndTheStartFreeDialog() throws Exception {
        // The free time was taken an hour ago and has run out.
        StringUtil.setSharedPreferences(app(), "isFirstStart", "1");
        // limitedVipUpdateTime is stored as a string of epoch milliseconds: now minus 3600000, one
        // hour.
        StringUtil.setSharedPreferences(app(), "limitedVipUpdateTime", "" + (System.currentTimeMillis() - 3600000L));
        Main4Activity_v1 home = Robolectric.buildActivity(Main4Activity_v1.class).setup().get();
        // 100 ms of looper time lets the countdown write its first value.
        idleFor(100);

        assertEquals(View.VISIBLE, home.findViewById(R.id.countdonwnAllView).getVisibility());
        String left = ((TextView) home.findViewById(R.id.countdonwnTimeView)).getText().toString();
        // The text is hh:mm:ss and may show hour 08 or 09 with any minutes and seconds. The text
        // is passed as the assertion message, so a failure prints what was shown.
        assertTrue(left, left.matches("0[89]:\\d\\d:\\d\\d"));

        tile(home, 0).findViewById(R.id.category1BackView).performClick();
        // With no time left, a tile opens no popup; a start-free dialog shows instead.
        assertNull(Shadows.shadowOf(app()).getLatestPopupWindow());
        Dialog startFree = ShadowDialog.getLatestDialog();
        assertTrue(startFree.isShowing());
        startFree.findViewById(R.id.sureView).performClick();
        // The dialog's sureView starts TryForFree2Activity_v1.
        assertEquals(TryForFree2Activity_v1.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
