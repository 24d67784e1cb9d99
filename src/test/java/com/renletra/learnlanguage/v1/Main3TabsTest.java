/*
 * Exercises the tabbed main screen on a first run. openTabs starts the asynchronous data import
 * and polls until the current fragment is the learn fragment; the tests then switch tabs by
 * clicking the bottom menu views. One test seeds a review for the first most-used word and finds
 * it in the review and user tabs; the other runs a search that hits and one that misses. Because
 * the import runs on another thread, every check depends on the wait in openTabs.
 */
package com.renletra.learnlanguage.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Main3Activity_v1;
import com.renletra.learnlanguage.fragment.LearnFragment;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

public class Main3TabsTest extends AppTestCase {

    /** Opens the tabs on a first run: the word-loading page waits for the import, then the learn tab shows. */
    private Main3Activity_v1 openTabs() throws InterruptedException {
        V1Views.setPref(app(), "language", "es");
        // The activity is built before the import starts, so it first shows its word-loading page.
        Main3Activity_v1 main = Robolectric.buildActivity(Main3Activity_v1.class).setup().get();
        DBService.getInstance().asyInitData(app());
        // Polls at most 100 times, advancing the looper 100 ms each, about ten seconds of looper
        // time; if the learn fragment never appears the loop just ends and the later assertions
        // fail.
        for (int i = 0; i < 100 && !(main.currentFrag instanceof LearnFragment); i++) {
            idleFor(100);
        }
        // Flushes work posted by the switch to the learn fragment.
        idle();
        return main;
    }

    @Test
    public void learnReviewAndUserTabsShowTheData() throws Exception {
        Main3Activity_v1 main = openTabs();
        List<String> learn = V1Views.texts(main.findViewById(R.id.bigCategoryAllView));
        // The visible texts put Basic ahead of the four topic names.
        assertEquals(Arrays.asList("Basic", "Alphabet", "Most Used", "Numbers", "Colors"), learn);
        assertEquals("Alphabet", ((TextView) main.findViewById(R.id.recentCategoryView)).getText().toString());
        // The first-run guide covers the tabs until "Got it".
        assertEquals(View.VISIBLE, main.findViewById(R.id.maskView).getVisibility());
        main.findViewById(R.id.gotItView).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.maskView).getVisibility());

        // Index 0 of mostused is Hello in the bundled data, which the review-tab assertion below
        // relies on.
        Word hello = DBService.getInstance().getWordListByCategory("mostused").get(0);
        Review review = new Review();
        review.wordId = hello.wordId;
        review.categoryName = hello.category;
        review.languageCode = "es";
        review.score = 1;
        review.isShow = 1;
        review.reviewTime = System.currentTimeMillis();
        // The review is stored after the tabs are open, so the review and user tabs must read the
        // database when switched to, not only at startup.
        DBService.getInstance().saveOrUpdate(review);

        main.findViewById(R.id.menu2View).performClick();
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.reviewView).getVisibility());
        assertTrue(V1Views.texts(main.findViewById(R.id.reviewRecyclerView)).contains("Hello"));

        main.findViewById(R.id.menu4View).performClick();
        idle();
        assertEquals("Spanish", ((TextView) main.findViewById(R.id.languageView)).getText().toString());
        // One review with score 1 gives a mastered count of 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.masterWordView)).getText().toString());
    }

    @Test
    public void searchListsWordsAndSentencesAndShowsNoResultForAMiss() throws Exception {
        Main3Activity_v1 main = openTabs();
        main.findViewById(R.id.menu3View).performClick();
        idle();
        EditText keyword = main.findViewById(R.id.keywordView);

        keyword.setText("hello");
        // IME_NULL passed to onEditorAction runs the field's editor-action handling as a keyboard
        // enter would.
        keyword.onEditorAction(EditorInfo.IME_NULL);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.searchResultView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.noResultView).getVisibility());
        List<String> results = V1Views.texts(main.findViewById(R.id.searchRecyclerView));
        // The matching word comes first, ahead of the sentences containing it.
        assertEquals("Hello", results.get(0));
        assertTrue(results.toString(), results.contains("Hello, Tom!"));

        // Searching for a miss right after a hit checks that the result and no-result views swap
        // both ways.
        keyword.setText("zebra crossing");
        keyword.onEditorAction(EditorInfo.IME_NULL);
        idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.noResultView).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.searchResultView).getVisibility());
    }
}
