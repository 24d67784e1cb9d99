/*
 * Robolectric tests of the enjoy dialog shown on a lesson's finish screen. Each finishLesson call
 * builds a fresh LearnFinishedActivity_v4 with the extras a finished category lesson carries. The
 * lesson count that triggers the dialog therefore outlives any single screen. After two lessons no
 * dialog exists; the third opens the enjoy dialog, and its answers lead either to the store's
 * rating page or to a feedback form.
 */
package com.renletra.learnlanguage.rate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnFinishedActivity_v4;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class EnjoyDialogTest extends AppTestCase {

    /** The finish screen of one lesson of "mostused", started the way the lesson screen starts it. */
    private LearnFinishedActivity_v4 finishLesson() {
        // The same four words serve as all, right and exercise words, so the lesson counts as
        // answered without a mistake and with no skips.
        ArrayList<Word> words = new ArrayList<>(DBService.getInstance().getWordListByCategory("mostused").subList(0, 4));
        Intent intent = new Intent(app(), LearnFinishedActivity_v4.class);
        intent.putExtra("arrayWords", words);
        intent.putExtra("arrayOkWords", words);
        intent.putExtra("arrayExerciseWords", words);
        intent.putExtra("reviewType", EnumReviewType.RT_CATEGORY.ordinal());
        intent.putExtra("skipCount", 0);
        intent.putExtra("bigCategoryName", "Basic");
        LearnFinishedActivity_v4 finished = Robolectric.buildActivity(LearnFinishedActivity_v4.class, intent).setup().get();
        idle();
        return finished;
    }

    private void learnTwoLessons() {
        importData();
        GlobalSetting.szStudyLangCode = "es";
        finishLesson();
        finishLesson();
        // The first two finish screens created no dialog of any kind.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void enjoyDialogAfterThirdLessonLeadsToRating() throws Exception {
        learnTwoLessons();
        LearnFinishedActivity_v4 third = finishLesson();
        Dialog enjoy = ShadowDialog.getLatestDialog();
        assertTrue(enjoy.isShowing());

        enjoy.findViewById(R.id.btn_yes).performClick();
        // Answering yes closes the enjoy dialog before the rate dialog opens.
        assertFalse(enjoy.isShowing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.btn_rate).performClick();
        Intent store = Shadows.shadowOf(third).getNextStartedActivity();
        // The rate button opens the store page for the app's package through a market URI, then
        // closes its dialog.
        assertEquals("market://details?id=com.renletra.learnlanguage", store.getDataString());
        assertFalse(rate.isShowing());
    }

    @Test
    public void notReallyLeadsToFeedback() throws Exception {
        learnTwoLessons();
        finishLesson();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_not_really).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback.isShowing());
        // The feedback button closes its dialog and opens another one that holds the text field
        // for the message.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertFalse(feedback.isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.contentEditText));
    }
}
