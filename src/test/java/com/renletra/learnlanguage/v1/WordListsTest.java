/*
 * Covers the older word-list screens with Spanish as study language: a topic's word list and the
 * detail intent it sends, the remembered-words list with its two sort orders, and the sentence
 * list for one word. The @Before step imports the bundled data and stores the language before each
 * test, and reviews are written straight through DBService before the remembered list is built.
 * wordNames reads back row labels and word looks up a bundled word by its English text.
 */
package com.renletra.learnlanguage.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.CategoryWordActivity_v1;
import com.renletra.learnlanguage.activity.Detail2Activity_v1;
import com.renletra.learnlanguage.activity.RememberedActivity_v1;
import com.renletra.learnlanguage.activity.SentenceActivity_v1;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Review;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WordListsTest extends AppTestCase {

    @Before
    public void studySpanish() {
        importData();
        V1Views.setPref(app(), "language", "es");
    }

    /**
     * idle() runs first so pending adapter work binds the rows; only attached rows are read, and a
     * row lacking a wordName view throws a NullPointerException.
     */
    private static List<String> wordNames(RecyclerView list) {
        idle();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.wordName)).getText().toString());
        }
        return names;
    }

    /**
     * Linear scan of the category's words by exact English text; throws an AssertionError naming
     * the word when none matches.
     */
    private static Word word(String category, String en) {
        for (Word word : DBService.getInstance().getWordListByCategory(category)) {
            if (en.equals(word.en)) {
                return word;
            }
        }
        throw new AssertionError(en);
    }

    @Test
    public void topicWordListShowsTheTopicAndOpensAWord() {
        // The extra holds the lowercase category key, while the title shows the display name
        // "Numbers".
        Intent intent = new Intent(app(), CategoryWordActivity_v1.class).putExtra("categoryName", "numbers");
        CategoryWordActivity_v1 words = Robolectric.buildActivity(CategoryWordActivity_v1.class, intent).setup().get();
        assertEquals("Numbers", words.getTitle().toString());
        RecyclerView list = words.findViewById(R.id.categoryWordRecyclerView);
        assertEquals(Arrays.asList("One", "Two", "Three", "Four", "Five", "Six"), wordNames(list));
        assertTrue(V1Views.texts(list).contains("Uno"));

        V1Views.itemWithText(list, "Three").performClick();
        Intent next = Shadows.shadowOf(words).getNextStartedActivity();
        assertEquals(Detail2Activity_v1.class.getName(), next.getComponent().getClassName());
        // Three is the third row, so the position extra is its zero-based index 2.
        assertEquals(2, next.getIntExtra("position", -1));
        assertEquals(word("numbers", "Three").wordId, next.getIntExtra("wordId", -1));
    }

    @Test
    public void rememberedWordsListNewestFirstOrAlphabetically() {
        long now = System.currentTimeMillis();
        for (Word word : new Word[]{word("mostused", "Hello"), word("mostused", "Sorry")}) {
            Review review = new Review();
            review.wordId = word.wordId;
            review.categoryName = word.category;
            review.languageCode = "es";
            // now += 1000 gives Hello now+1000 and Sorry now+2000, so Sorry is newest and heads
            // the default order while alphabetical order puts Hello first.
            review.reviewTime = now += 1000;
            DBService.getInstance().saveOrUpdate(review);
        }
        RememberedActivity_v1 remembered = Robolectric.buildActivity(RememberedActivity_v1.class).setup().get();
        assertEquals("Remembered words", remembered.getTitle().toString());
        RecyclerView list = remembered.findViewById(R.id.rememberedRecyclerView);
        assertEquals(Arrays.asList("Sorry", "Hello"), wordNames(list));

        // clickMenuItem runs the options-item handler; reading the same RecyclerView afterwards
        // shows the list is reordered in place.
        Shadows.shadowOf(remembered).clickMenuItem(R.id.action_alphabetical);
        assertEquals(Arrays.asList("Hello", "Sorry"), wordNames(list));
        Shadows.shadowOf(remembered).clickMenuItem(R.id.action_default);
        assertEquals(Arrays.asList("Sorry", "Hello"), wordNames(list));
    }

    @Test
    public void sentencesOfAWordShowInBothLanguages() {
        Intent intent = new Intent(app(), SentenceActivity_v1.class).putExtra("wordId", word("mostused", "Hello").wordId);
        SentenceActivity_v1 sentences = Robolectric.buildActivity(SentenceActivity_v1.class, intent).setup().get();
        idle();
        List<String> texts = V1Views.texts(sentences.findViewById(R.id.sentenceRecyclerView));
        // Each sentence appears both in Spanish and in English.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("¡Hola, Tom!", "Hello, Tom!")));
    }
}
