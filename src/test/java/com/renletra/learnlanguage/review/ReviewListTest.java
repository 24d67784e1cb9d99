/*
 * A Robolectric test of the reviewed-words list and its review button. storeReview writes Spanish
 * review rows with a chosen score, review time and isShow flag, and listed reads back the English
 * words in the adapter's order. The case checks that hidden rows are left out, that the menu
 * reverses the order and that a review needs at least four words.
 */
package com.renletra.learnlanguage.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.activity.ReviewListActivity_v1;
import com.renletra.learnlanguage.adapter.Word2Adapter;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class ReviewListTest extends AppTestCase {

    private void storeReview(String en, int score, long reviewTime, int isShow) {
        Word word = DBService.getInstance().getWordByEn(en);
        Review review = new Review();
        review.languageCode = "es";
        review.wordId = word.wordId;
        review.categoryName = word.category;
        review.score = score;
        review.reviewTime = reviewTime;
        review.isShow = isShow;
        DBService.getInstance().saveOrUpdate(review);
    }

    /**
     * Reads the adapter's wordList directly, so rows that are off screen count too.
     */
    private static List<String> listed(ReviewListActivity_v1 list) {
        List<String> words = new ArrayList<>();
        RecyclerView recycler = list.findViewById(R.id.reviewRecyclerView);
        for (Word word : ((Word2Adapter) recycler.getAdapter()).wordList) {
            words.add(word.en);
        }
        return words;
    }

    @Test
    public void listsReviewedWordsInBothOrdersAndNeedsFourToReview() throws Exception {
        importData();
        app().getSharedPreferences("word", Context.MODE_PRIVATE).edit().putString("language", "es").commit();
        storeReview("Hello", 5, 1000, 1);
        storeReview("Sorry", 20, 3000, 1);
        storeReview("Thank you", 10, 2000, 1);
        // isShow 0 keeps "One" off the list even though it has the latest review time.
        storeReview("One", 10, 5000, 0);

        ActivityController<ReviewListActivity_v1> controller = Robolectric.buildActivity(ReviewListActivity_v1.class).setup();
        ReviewListActivity_v1 list = controller.get();
        // The default order puts the newest review time first: 3000, 2000, 1000.
        assertEquals("[Sorry, Thank you, Hello]", listed(list).toString());

        list.findViewById(R.id.reviewMenuView).performClick();
        PopupWindow menu = Shadows.shadowOf(app()).getLatestPopupWindow();
        // The second order reverses this, putting the oldest first.
        menu.getContentView().findViewById(R.id.order2View).performClick();
        assertEquals("[Hello, Thank you, Sorry]", listed(list).toString());

        // Three words are too few for a review.
        list.findViewById(R.id.reviewBtn).performClick();
        assertEquals(app().getString(R.string.review_tip10), ShadowToast.getTextOfLatestToast());
        assertNull(Shadows.shadowOf(list).getNextStartedActivity());

        storeReview("Goodbye", 0, 4000, 1);
        // Pausing and resuming reloads the list in newest-first order, with Goodbye's 4000 at the
        // top.
        controller.pause().resume();
        assertEquals("[Goodbye, Sorry, Thank you, Hello]", listed(list).toString());
        list.findViewById(R.id.reviewBtn).performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(Review2Activity_v1.class.getName(), next.getComponent().getClassName());
        // The review screen is started with the "from" extra set to 1.
        assertEquals(1, next.getIntExtra("from", 0));
    }
}
