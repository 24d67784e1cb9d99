/*
 * Plays through the v4 learn flow under Robolectric. The first test starts at the loading screen,
 * continues through the preview's four words and answers all 20 question pages by type: letter
 * cards for spelling, Continue for pronunciation, and four-choice tiles otherwise. Page 0 is
 * answered wrong on purpose, and the results screen and the stored totals are then checked. The
 * second test checks that briefly stopping the loading screen does not keep it from moving on. The
 * helpers work by reading each page's own views, and later advances the main looper clock.
 */
package com.renletra.learnlanguage.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnFinishedActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnPreviewActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.BaseQuestionFragment;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionPronunciationFragment_5;
import com.renletra.learnlanguage.v4purple.activity.learn.questionfragment.QuestionSpellFragment_4;
import com.renletra.learnlanguage.v4purple.adapter.QuestionAdapter;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** A lesson of mostused from the loading screen that the home cell's Start opens. */
public class LessonTest extends AppTestCase {

    @Test
    public void freshUserLearnsMostUsedWithOneWrongAnswer() throws Exception {
        importData();
        GlobalSetting.szStudyLangCode = "es";
        GlobalSetting.hasEnterHome = true;

        Intent start = new Intent(app(), LearnLoadingActivity_v4.class)
                .putExtra("category", DbLearnViewModel.sharedInstance().getCategory("mostused"));
        LearnLoadingActivity_v4 loading = Robolectric.buildActivity(LearnLoadingActivity_v4.class, start).setup().get();
        LearnPreviewActivity_v4 preview = Robolectric.buildActivity(LearnPreviewActivity_v4.class, awaitNextActivity(loading)).setup().get();
        idleFor(1000);
        // One Continue per preview word, each after 600 ms so the preview's timed steps can run.
        for (int i = 0; i < 4; i++) {
            later(600);
            preview.findViewById(R.id.btn_continue).performClick();
        }
        LearnActivity_v4 learn = Robolectric.buildActivity(LearnActivity_v4.class, awaitNextActivity(preview)).setup().get();
        idleFor(1500);

        ViewPager pager = learn.findViewById(R.id.vp_questions);
        assertEquals(20, pager.getAdapter().getCount());
        for (int p = 0; p < 20; p++) {
            // The page is fetched from the adapter at the pager's current item, so each pass reads
            // whichever question is showing.
            BaseQuestionFragment page = (BaseQuestionFragment) ((QuestionAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
            Word word = page.getWord();
            later(600);
            if (page instanceof QuestionSpellFragment_4) {
                // The word is lowercased before matching, so the cards are expected to show
                // lowercase letters.
                spell(page.getView(), word.getStudyWord().toLowerCase());
            } else if (page instanceof QuestionPronunciationFragment_5) {
                // Page 16 is expected to be a pronunciation page; recording is tried there once
                // before Continue is used.
                if (p == 16) {
                    speakUnheard(learn, page.getView());
                }
                page.getView().findViewById(R.id.rc_continue).performClick();
            } else {
                // The answer to look for depends on the question type: the user's own language or
                // the studied word.
                String answer = page.getQuestionType() == EnumQuestionType.QT_TEXT_ANSWER_IS_SELF_LANGUAGE ? word.getSelfWord() : word.getStudyWord();
                // Only page 0 taps a wrong tile.
                tapTile(page.getView(), answer, p == 0);
            }
            later(600);
            // The latest dialog is the result sheet of the answer just given.
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue("result sheet of page " + p, sheet.isShowing());
            // Page 0's sheet must carry the light red background used for a wrong answer.
            if (p == 0) {
                int wrongColour = app().getResources().getColor(R.color.light_red_color);
                assertEquals(wrongColour, ((ColorDrawable) sheet.findViewById(R.id.rc_container).getBackground()).getColor());
            }
            sheet.findViewById(R.id.btn_next).performClick();
            // Lets the pager move to the next page before the loop reads the current item again.
            idle();
        }

        Intent finished = awaitNextActivity(learn);
        // Finishing the last sheet both starts the results screen and finishes the lesson.
        assertTrue(learn.isFinishing());
        LearnFinishedActivity_v4 finish = Robolectric.buildActivity(LearnFinishedActivity_v4.class, finished).setup().get();
        // 20 pages: one wrong tap and the four pronunciation pages passed through Continue (no
        // recogniser) count wrong, 15 right answers of 10 experience each.
        assertEquals("Brilliant!", text(finish, R.id.tv_result));
        // Four preview words, so four learned.
        assertEquals("You learned 4 words", text(finish, R.id.tv_learn_word_desc));
        assertEquals("Experience + 150", text(finish, R.id.tv_experience));
        assertEquals(4, ((GridView) finish.findViewById(R.id.gv_words)).getAdapter().getCount());
        // The stored totals must match the screen: 150 experience, four words learned overall and
        // four in "mostused".
        assertEquals(150, DbLearnViewModel.sharedInstance().sumExperience());
        assertEquals(4, DbLearnViewModel.sharedInstance().learnedWordsCount());
        assertEquals(4, DbLearnViewModel.sharedInstance().learnWordsByCategory("mostused"));
    }

    @Test
    public void loadingScreenMovesOnAfterTheAppWasBrieflyInTheBackground() throws Exception {
        importData();
        GlobalSetting.szStudyLangCode = "es";
        Intent start = new Intent(app(), LearnLoadingActivity_v4.class)
                .putExtra("category", DbLearnViewModel.sharedInstance().getCategory("mostused"));
        ActivityController<LearnLoadingActivity_v4> loading = Robolectric.buildActivity(LearnLoadingActivity_v4.class, start).setup();
        // The screen stays stopped while 1000 ms pass, which is long enough for any timed move to
        // have come due in the background.
        loading.pause().stop();
        idleFor(1000);
        // After restart and resume, the preview is still expected to be started.
        loading.restart().resume();

        assertEquals(LearnPreviewActivity_v4.class.getName(), awaitNextActivity(loading.get()).getComponent().getClassName());
    }

    /** Taps the four-choice tile showing the answer, or another one. */
    private static void tapTile(View page, String answer, boolean wrong) {
        for (int id : new int[]{R.id.rc_word1, R.id.rc_word2, R.id.rc_word3, R.id.rc_word4}) {
            ViewGroup tile = page.findViewById(id);
            // With wrong false, this taps the tile whose text equals the answer; with wrong true,
            // it taps the first tile that differs. For example, with tiles "Adiós" and "Hola" and
            // the answer "Hola", wrong true taps "Adiós".
            if (answer.equals(((TextView) tile.getChildAt(1)).getText().toString()) != wrong) {
                tile.performClick();
                return;
            }
        }
        // Reached only if no tile fits, for example when none shows the answer.
        throw new AssertionError("no tile for " + answer);
    }

    /** Taps the letter cards in the word's order. */
    private static void spell(View page, String word) {
        ViewGroup cards = page.findViewById(R.id.allCharView);
        for (int i = 0; i < word.length(); i++) {
            String letter = word.substring(i, i + 1);
            for (int c = 0; c < cards.getChildCount(); c++) {
                // The letter TextView is the second child of the first child of each card. Only
                // visible cards count, so a repeated letter can only pick a card other than the
                // first one if a tapped card is no longer visible afterwards.
                TextView card = (TextView) ((ViewGroup) ((ViewGroup) cards.getChildAt(c)).getChildAt(0)).getChildAt(1);
                if (card.getVisibility() == View.VISIBLE && letter.equals(card.getText().toString())) {
                    // Only the first matching card is tapped for each letter; a letter with no
                    // visible card is skipped without failing.
                    cards.getChildAt(c).performClick();
                    break;
                }
            }
        }
    }

    /** Records once (granting the microphone when asked): nothing is recognised, Continue stays offered. */
    private void speakUnheard(LearnActivity_v4 learn, View page) throws Exception {
        // The first click asks for the microphone.
        page.findViewById(R.id.ll_speak1).performClick();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The result is delivered by hand with request code 9, which the activity is expected to
        // match.
        learn.onRequestPermissionsResult(9, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        page.findViewById(R.id.ll_speak1).performClick();
        // The second click starts recording and, 1000 ms later, the third stops it. After 5100 ms
        // the page is expected to show v4_no_listen and keep Continue.
        later(1000);
        page.findViewById(R.id.ll_speak1).performClick();
        later(5100);
        assertEquals(app().getString(R.string.v4_no_listen), ((TextView) page.findViewById(R.id.tv_recognize)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.rc_continue).getVisibility());
    }

    private static void later(long millis) {
        // idleMainLooper moves the main looper's clock forward by the given time and runs every
        // task that falls due within it.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Activity is written out in full because it is not imported in this file.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
