/*
 * Checks the v1 topic screen for a returning user studying Spanish with the imported data.
 * openTopic rebuilds the popup's intent by looking the topic up among the "Basic" categories, row
 * reads list items by adapter position, and resId reports which drawable resource an image was
 * made from. One test seeds a review score and checks the counts, the words, the score images and
 * the screens opened by a row and by the learn button. The other checks that a locked topic hides
 * its words and sends every tap to the trial screen.
 */
package com.renletra.learnlanguage.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class TopicV1Test extends AppTestCase {

    /**
     * Runs before each test, so both tests start with imported data and "es" as the stored
     * language.
     */
    @Before
    public void laterRun() {
        importData();
        StringUtil.setSharedPreferences(app(), "language", "es");
    }

    /** The intent the home popup's Topic button sends. */
    private CategoryWord2Activity_v1 openTopic(String name) {
        Intent intent = new Intent(app(), CategoryWord2Activity_v1.class);
        // If no category has this name, no extras are added and the activity starts from a bare
        // intent; if several match, the last match's extras win.
        for (Category category : DBService.getInstance().getCategoryList("es", "Basic")) {
            if (category.categoryName.equals(name)) {
                intent.putExtra("categoryName", name).putExtra("type", 0).putExtra("categoryId", category.categoryId);
            }
        }
        return Robolectric.buildActivity(CategoryWord2Activity_v1.class, intent).setup().get();
    }

    private static View row(CategoryWord2Activity_v1 topic, int position) {
        RecyclerView list = topic.findViewById(R.id.categoryWordRecyclerView);
        // findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
        // only rows visible after setup can be read this way.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int resId(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which is what
        // lets the test compare it with R.drawable constants.
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void topicListsWordsWithScoresAndOpensTheWordDetail() {
        // The review is saved before the topic opens, so row 0 is built with score 30 while the
        // other words have no review at all.
        Word hello = DBService.getInstance().getWordListByCategory("mostused").get(0);
        Review review = new Review();
        review.wordId = hello.wordId;
        review.categoryName = "mostused";
        review.languageCode = "es";
        review.score = 30;
        review.isShow = 1;
        review.reviewTime = System.currentTimeMillis();
        DBService.getInstance().saveOrUpdate(review);
        CategoryWord2Activity_v1 topic = openTopic("mostused");

        assertEquals("Most Used", ((TextView) topic.findViewById(R.id.categoryView)).getText().toString());
        assertEquals("6", ((TextView) topic.findViewById(R.id.wordCountView)).getText().toString());
        assertEquals("Learn new words", ((TextView) topic.findViewById(R.id.learnNewWordsTextView)).getText().toString());
        assertEquals("Hola", ((TextView) row(topic, 0).findViewById(R.id.wordName)).getText().toString());
        assertEquals("Hello", ((TextView) row(topic, 0).findViewById(R.id.wordSpell)).getText().toString());
        // Score 30 on row 0 is expected to show v2_review_per6, and row 1, which has no review,
        // shows v2_review_per1.
        assertEquals(R.drawable.v2_review_per6, resId(row(topic, 0).findViewById(R.id.percentView)));
        assertEquals(R.drawable.v2_review_per1, resId(row(topic, 1).findViewById(R.id.percentView)));

        row(topic, 0).performClick();
        // getNextStartedActivity removes the oldest started intent it returns, so each check
        // consumes exactly the intent of the click just before it.
        Intent detail = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(Detail3Activity_v1.class.getName(), detail.getComponent().getClassName());
        assertEquals(hello.wordId, detail.getIntExtra("wordId", -1));

        topic.findViewById(R.id.learnNewWordsView).performClick();
        assertEquals(Review2Activity_v1.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lockedTopicSendsAFreeUserWithoutTrialToTheTrialScreen() {
        // No review is seeded here; "colors" is expected to be locked for a free user without a
        // trial.
        CategoryWord2Activity_v1 topic = openTopic("colors");

        assertEquals(View.VISIBLE, topic.findViewById(R.id.reviewLockedView).getVisibility());
        assertEquals(View.VISIBLE, row(topic, 0).findViewById(R.id.wordNameLock).getVisibility());
        // The lock view stands in the word's place, and INVISIBLE rather than GONE keeps the row's
        // layout unchanged.
        assertEquals(View.INVISIBLE, row(topic, 0).findViewById(R.id.wordName).getVisibility());
        row(topic, 0).performClick();
        // Both the row and the learn button lead to the same trial screen, and each check takes
        // its own started intent.
        assertEquals(TryForFree2Activity_v1.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        topic.findViewById(R.id.learnNewWordsView).performClick();
        assertEquals(TryForFree2Activity_v1.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }
}
