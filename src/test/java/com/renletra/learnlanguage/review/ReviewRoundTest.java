/*
 * Drives a full review round through the UI under Robolectric. startRound imports the bundled
 * data, saves Spanish and one setting in the "word" preferences, opens the topic screen for the
 * mostused category, taps learn-new-words and builds the review activity from the intent that tap
 * starts. One test checks that the free VIP time shown on the round's pages counts down. The other
 * walks every exercise page, answers all but one of them right through answer, and keeps its own
 * tally of expected scores to compare with what DBService stored and with the topic's word rows.
 * topicController is set by startRound and read later by the second test, so startRound must run
 * first.
 */
package com.renletra.learnlanguage.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.CategoryWord2Activity_v1;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.adapter.Word2Adapter;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.fragment.FragmentManage;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.ReviewModel;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;
import java.util.Map;

public class ReviewRoundTest extends AppTestCase {

    /** Points a right answer earns on each page (the score of ReviewModel1..7Fragment). */
    private static final Map<Integer, Integer> POINTS = new HashMap<>();
    static {
        // Keys are page indexes as held in ReviewModel.model, the same values compared against
        // currentIndex. A right answer on that page adds the value to the word's score, while a
        // wrong answer subtracts 10, with the score floored at 0.
        POINTS.put(12, 5); POINTS.put(13, 2); POINTS.put(14, 10); POINTS.put(15, 10);
        POINTS.put(16, 2); POINTS.put(17, 5); POINTS.put(18, 5);
    }

    /**
     * Runs before each test so that page flow driven by audio is not held up by clips the media
     * player cannot describe. MediaInfo(200, 0) gives every clip a 200 ms duration and no
     * preparation delay.
     */
    @Before
    public void audioPlays() {
        // The host's media player knows no clip: let every clip play for a moment.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Kept after startRound returns so the second test can resume the topic screen after the round
     * and read its adapter.
     */
    private ActivityController<CategoryWord2Activity_v1> topicController;

    /** A round of new Most Used words, started from the topic screen, for a user with the given setting. */
    private ActivityController<Review2Activity_v1> startRound(String key, String value) throws Exception {
        importData();
        // Along with Spanish, stores the one setting under test, for example limitedVipTime =
        // 600000 or hasPaid = 1. commit writes synchronously, so the activities built next already
        // see it.
        app().getSharedPreferences("word", Context.MODE_PRIVATE).edit()
                .putString("language", "es").putString(key, value).commit();
        // Scans the Basic categories for mostused, and the last match wins. If nothing matches,
        // reading categoryId below throws a NullPointerException.
        Category mostused = null;
        for (Category category : DBService.getInstance().getCategoryList("es", "Basic")) {
            if ("mostused".equals(category.categoryName)) {
                mostused = category;
            }
        }
        Intent topicIntent = new Intent(app(), CategoryWord2Activity_v1.class)
                .putExtra("categoryName", "mostused").putExtra("categoryId", mostused.categoryId);
        topicController = Robolectric.buildActivity(CategoryWord2Activity_v1.class, topicIntent).setup();
        CategoryWord2Activity_v1 topic = topicController.get();
        topic.findViewById(R.id.learnNewWordsView).performClick();
        // awaitNextActivity returns the intent the tap started. The assertion confirms it targets
        // the review screen before the screen is built from that same intent, so its extras carry
        // over.
        Intent next = awaitNextActivity(topic);
        assertEquals(Review2Activity_v1.class.getName(), next.getComponent().getClassName());
        ActivityController<Review2Activity_v1> reviewController = Robolectric.buildActivity(Review2Activity_v1.class, next).setup();
        // The download screen fetches the voices of the four new words, then their pages follow.
        idleFor(500);
        return reviewController;
    }

    @Test
    public void freeVipTimeCountsDownOnTheRoundsPages() throws Exception {
        // 600000 ms is ten minutes, so the first page must read 10:00, or 09:5x if a few seconds
        // have already gone by.
        Review2Activity_v1 review = startRound("limitedVipTime", "600000").get();
        assertEquals(FragmentManage.INDEX_REVIEW_SHOW, review.currentIndex);
        String shown = text(review.currentFrag.getView(), R.id.remainTimeView);
        assertEquals(View.VISIBLE, review.currentFrag.getView().findViewById(R.id.remainProgressView).getVisibility());
        assertTrue(shown, shown.matches("(10:00|09:5\\d)"));
        // Four known taps pass the show pages of the four new words. The 300 ms idle before each
        // tap lets the clock advance between them.
        for (int i = 0; i < 4; i++) {
            idleFor(300);
            review.findViewById(R.id.knownButton).performClick();
            idle();
        }
        // Once the show pages are done, the activity is on the first exercise page, whose index is
        // the model of the first entry in reviewModelList.
        assertEquals(review.reviewModelList.get(0).model, review.currentIndex);
        idleFor(100);
        String later = text(review.currentFrag.getView(), R.id.remainTimeView);
        // Both strings have the same mm:ss shape, so a compareTo below zero means less time is
        // left. For example, 09:58 compares below 10:00.
        assertTrue(later, later.compareTo(shown) < 0);
    }

    @Test
    public void roundFromTopicStoresScoresAndShowsStars() throws Exception {
        ActivityController<Review2Activity_v1> reviewController = startRound("hasPaid", "1");
        Review2Activity_v1 review = reviewController.get();
        CategoryWord2Activity_v1 topic = topicController.get();
        // No word of the round still lacks its voice, so the 500 ms idle in startRound was enough
        // for the download screen.
        assertEquals(0, AmazonPollyService.getInstance(app()).getUndownloadWordList("es", review.readyToReviewWordList).size());
        assertEquals(FragmentManage.INDEX_REVIEW_SHOW, review.currentIndex);
        for (int i = 0; i < 4; i++) {
            // The show pages present each word's English with char2Big applied, in the order of
            // unreviewWordList.
            assertEquals(StringUtil.char2Big(review.unreviewWordList.get(i).en), text(review.currentFrag.getView(), R.id.wordView));
            review.findViewById(R.id.knownButton).performClick();
            idle();
        }

        int pages = review.reviewModelList.size();
        // The wrong answer goes on the last page that is not a spelling page (models 14 and 15),
        // because answer only spells words correctly. With pages ending in models 16 then 14, the
        // loop steps back from the 14 page to the 16 page.
        int wrongPage = pages - 1;
        while (review.reviewModelList.get(wrongPage).model == 14 || review.reviewModelList.get(wrongPage).model == 15) {
            wrongPage--;
        }
        Map<Integer, Integer> expected = new HashMap<>();
        for (int page = 0; page < pages; page++) {
            ReviewModel model = review.reviewModelList.get(page);
            // Pages come in reviewModelList order, so each page's model must equal currentIndex.
            assertEquals(model.model, review.currentIndex);
            View root = review.currentFrag.getView();
            boolean right = page != wrongPage;
            answer(root, model, right);
            root.findViewById(R.id.checkButton).performClick();
            idle();
            assertEquals(View.VISIBLE, root.findViewById(R.id.checkResultPopView).getVisibility());
            assertEquals(StringUtil.char2Big(model.word.es), text(root, R.id.checkWord1View));
            // Worked example of the tally: a word answered right on a model 12 page (5 points) and
            // then wrong on the 16 page scores max(0, 5 - 10) = 0.
            int before = expected.containsKey(model.word.wordId) ? expected.get(model.word.wordId) : 0;
            int change = right ? POINTS.get(model.model) : -10;
            expected.put(model.word.wordId, Math.max(0, before + change));
            root.findViewById(R.id.nextButton).performClick();
            idle();
        }

        // Even with one wrong page, the finish screen shows all five stars and the perfect tip.
        // Only the first five children of starAllView are counted.
        assertEquals(FragmentManage.INDEX_REVIEW_FINISHED, review.currentIndex);
        View finish = review.currentFrag.getView();
        ViewGroup stars = finish.findViewById(R.id.starAllView);
        int shown = 0;
        for (int i = 0; i < 5; i++) {
            shown += stars.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        assertEquals(5, shown);
        assertEquals(app().getString(R.string.review_perfect), text(finish, R.id.finishTipView));
        for (Map.Entry<Integer, Integer> entry : expected.entrySet()) {
            // Every word met in the round must have exactly its tallied score stored for es.
            assertEquals(entry.getValue().intValue(), DBService.getInstance().getReview(entry.getKey(), "es").score);
        }

        // Continue starts the next round of the topic.
        finish.findViewById(R.id.continueButton).performClick();
        idle();
        // Continue returns to the download screen, and roundTextView reads 3 for the next round of
        // the topic.
        assertEquals(FragmentManage.INDEX_REVIEW_DOWNLOAD, review.currentIndex);
        assertEquals("3", text(review.currentFrag.getView(), R.id.roundTextView));
        // The review activity is torn down before the topic screen is paused and resumed, as
        // happens when returning to it.
        reviewController.pause().stop().destroy();

        // Back on the topic screen, its word rows carry the stored scores.
        topicController.pause().resume();
        for (Word word : ((Word2Adapter) ((RecyclerView) topic.findViewById(R.id.categoryWordRecyclerView)).getAdapter()).wordList) {
            // Words not met in the round must still hold a score of 0.
            assertEquals(expected.containsKey(word.wordId) ? expected.get(word.wordId) : 0, word.score);
        }
    }

    private static String text(View root, int id) {
        // Casts the found view to TextView, so an id that is missing or that names a non-text view
        // throws.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Picks the asked word (or another one) among the page's options, or spells it with the letter cards. */
    private static void answer(View root, ReviewModel model, boolean right) {
        // Spelling pages are always answered right. Each letter of the lower-cased Spanish word
        // taps the first unused card whose front face shows that letter, so repeated letters use
        // different cards, and a letter with no matching card is skipped.
        if (model.model == 14 || model.model == 15) {
            ViewGroup cards = root.findViewById(R.id.allCharView);
            String word = model.word.es.toLowerCase();
            boolean[] used = new boolean[cards.getChildCount()];
            for (int c = 0; c < word.length(); c++) {
                for (int i = 0; i < cards.getChildCount(); i++) {
                    TextView front = (TextView) ((ViewGroup) ((ViewGroup) cards.getChildAt(i)).getChildAt(0)).getChildAt(0);
                    if (!used[i] && front.getText().toString().equals(String.valueOf(word.charAt(c)))) {
                        used[i] = true;
                        cards.getChildAt(i).performClick();
                        break;
                    }
                }
            }
            return;
        }
        // Page 16 offers voice options and every other page offers word options. Each option's tag
        // holds a Word, and identity with model.word marks the right one.
        int[] ids = model.model == 16
                ? new int[]{R.id.voice1View, R.id.voice2View, R.id.voice3View, R.id.voice4View}
                : new int[]{R.id.word1View, R.id.word2View, R.id.word3View, R.id.word4View};
        for (int id : ids) {
            View option = root.findViewById(id);
            assertNotNull(option.getTag());
            // Comparing identity with right picks the matching option for a right answer and the
            // first non-matching option for a wrong one.
            if ((option.getTag() == model.word) == right) {
                option.performClick();
                return;
            }
        }
        // Reached only when no option fits, for example a wrong answer asked of a page whose four
        // options all carry the asked word.
        throw new AssertionError("no option to pick");
    }
}
