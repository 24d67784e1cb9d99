/*
 * Robolectric tests of the flashcard review of "mostused", whose six words run Hello, Sorry, Thank
 * you, Goodbye, Yes, No. storeReview writes a Spanish review row with a chosen next-review time,
 * and daysUntilNext reads back the gap the cards stored after an answer. The first case answers
 * every card and checks the stored intervals. The second hides words whose reviews lie in the
 * future, then goes through the settings and sort-order screens and checks that showing remembered
 * words brings them back.
 */
package com.renletra.learnlanguage.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.ReviewDetail2Activity_v1;
import com.renletra.learnlanguage.activity.ReviewSettings2Activity_v1;
import com.renletra.learnlanguage.activity.ReviewSettingsActivity_v1;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class FlashcardTest extends AppTestCase {

    /**
     * One day in milliseconds, 86,400,000; the long literal makes the last multiplication long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Every stored row has score 10 and isShow 1; only the word, the next review time and the
     * waiting time vary.
     */
    private Review storeReview(String en, long nextReviewTime, long waitingTime) {
        Word word = DBService.getInstance().getWordByEn(en);
        Review review = new Review();
        review.languageCode = "es";
        review.wordId = word.wordId;
        review.categoryName = word.category;
        review.score = 10;
        review.nextReviewTime = nextReviewTime;
        review.reviewWaitingTime = waitingTime;
        review.isShow = 1;
        DBService.getInstance().saveOrUpdate(review);
        return review;
    }

    private static long daysUntilNext(String en) {
        Review review = DBService.getInstance().getReview(DBService.getInstance().getWordByEn(en).wordId, "es");
        // Integer division truncates, so a gap of 29.9 days reads as 29.
        return (review.nextReviewTime - review.reviewTime) / DAY;
    }

    private ReviewDetail2Activity_v1 openCards() {
        // The extras name the category and the total of 6 shown in the title counter.
        Intent intent = new Intent(app(), ReviewDetail2Activity_v1.class)
                .putExtra("category", "mostused").putExtra("total", 6);
        return Robolectric.buildActivity(ReviewDetail2Activity_v1.class, intent).setup().get();
    }

    private static String text(ReviewDetail2Activity_v1 cards, int id) {
        return ((TextView) cards.findViewById(id)).getText().toString();
    }

    @Test
    public void rememberedWordsComeBackAfterOneThirtyOr365Days() throws Exception {
        importData();
        app().getSharedPreferences("word", Context.MODE_PRIVATE).edit().putString("language", "es").commit();
        storeReview("Hello", 0, 2000);      // due, recalled in 2 s last time
        storeReview("Thank you", 0, 0);     // due

        ReviewDetail2Activity_v1 cards = openCards();
        assertEquals("0/6", text(cards, R.id.titleView));
        assertEquals("Hello", text(cards, R.id.reviewWordView));
        // Remembering a card moves on to the next word and raises the counter from 0/6 to 1/6.
        cards.findViewById(R.id.rememberView).performClick();
        assertEquals("Sorry", text(cards, R.id.reviewWordView));
        assertEquals("1/6", text(cards, R.id.titleView));
        // Sorry has no stored review, yet it is shown and remembered like the rest.
        cards.findViewById(R.id.rememberView).performClick();

        // Not remembered: the stored review goes and the word's details show.
        assertEquals("Thank you", text(cards, R.id.reviewWordView));
        cards.findViewById(R.id.notRememberView).performClick();
        // Forgetting a word deletes its stored review at once.
        assertNull(DBService.getInstance().getReview(DBService.getInstance().getWordByEn("Thank you").wordId, "es"));
        assertEquals(View.VISIBLE, cards.findViewById(R.id.reviewMoreView).getVisibility());
        assertEquals("Thank you", text(cards, R.id.wordView));
        // next2View leaves the word's details and goes on with the remaining cards.
        cards.findViewById(R.id.next2View).performClick();

        for (String en : new String[]{"Goodbye", "Yes", "No"}) {
            assertEquals(en, text(cards, R.id.reviewWordView));
            cards.findViewById(R.id.rememberView).performClick();
        }
        // The forgotten word comes back at the end.
        assertEquals("Thank you", text(cards, R.id.reviewWordView));
        cards.findViewById(R.id.rememberView).performClick();
        // After the last card, a popup window shows.
        assertTrue(Shadows.shadowOf(app()).getLatestPopupWindow().isShowing());

        // A word that had a stored review and is remembered again waits 365 days, a word first
        // seen this session waits 30, and the word forgotten earlier and then remembered waits
        // only 1.
        assertEquals(365, daysUntilNext("Hello"));
        assertEquals(30, daysUntilNext("Sorry"));
        assertEquals(1, daysUntilNext("Thank you"));
    }

    @Test
    public void settingsShowRememberedWordsAndPickTheOrder() throws Exception {
        importData();
        app().getSharedPreferences("word", Context.MODE_PRIVATE).edit().putString("language", "es").commit();
        // Thirty days from now puts these five reviews in the future.
        long later = System.currentTimeMillis() + 30 * DAY;
        for (String en : new String[]{"Hello", "Sorry", "Thank you", "Goodbye", "Yes"}) {
            storeReview(en, later, 0);
        }
        ReviewDetail2Activity_v1 cards = openCards();
        // Only "No" has no future review, so it is the first card.
        assertEquals("No", text(cards, R.id.reviewWordView));

        Shadows.shadowOf(cards).clickMenuItem(R.id.action_settings);
        Intent next = Shadows.shadowOf(cards).getNextStartedActivity();
        ReviewSettingsActivity_v1 settings = Robolectric.buildActivity(ReviewSettingsActivity_v1.class, next).setup().get();
        assertEquals(app().getString(R.string.review_settings), settings.getTitle().toString());
        // Turns on showing remembered words, which the final check relies on.
        settings.findViewById(R.id.displayRememberWordsSwitch).performClick();

        settings.findViewById(R.id.sortOrderView).performClick();
        next = Shadows.shadowOf(settings).getNextStartedActivity();
        ReviewSettings2Activity_v1 order = Robolectric.buildActivity(ReviewSettings2Activity_v1.class, next).setup().get();
        assertEquals(app().getString(R.string.sort_order), order.getTitle().toString());
        order.findViewById(R.id.randomRadioButton).performClick();
        // Choosing random stores "1" under "orderRandom" in the "word" preferences at once; the
        // default button then restores the order so the final check sees the usual first word.
        assertEquals("1", app().getSharedPreferences("word", Context.MODE_PRIVATE).getString("orderRandom", null));
        order.findViewById(R.id.defaultRadioButton).performClick();

        // With remembered words shown, the cards start again at the first word.
        cards = openCards();
        assertEquals("Hello", text(cards, R.id.reviewWordView));
    }
}
