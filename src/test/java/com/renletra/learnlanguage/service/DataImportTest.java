/*
 * Checks how DBService.asyInitData imports the bundled vocabulary. The import runs in the
 * background and signals progress through the isWordsInited shared preference, so each test polls
 * that flag before reading. The first test checks what a fresh import yields, and that a repeat
 * launch with the flag already set leaves the tables alone. The second forces an update import by
 * resetting the flag to "0", then checks that a user's favorite survives and a deleted bundled
 * word comes back.
 */
package com.renletra.learnlanguage.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Favorite;
import com.renletra.learnlanguage.vo.Sentence;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DataImportTest extends AppTestCase {

    /**
     * Polls up to 200 times at 50 ms each, about 10 s, for the flag to appear. On timeout it
     * returns silently, and the assertions that follow report the failure.
     */
    private void awaitImport() throws InterruptedException {
        for (int i = 0; i < 200 && DBService.getInstance().getSharedPreferences(app(), "isWordsInited") == null; i++) {
            Thread.sleep(50);
        }
    }

    @Test
    public void importsBundledVocabularyOnceAndReadsItBack() throws Exception {
        DBService.getInstance().asyInitData(app());
        awaitImport();

        List<Category> categories = DBService.getInstance().getCategoryList("es", "Basic");
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.categoryName + ":" + category.total + ":" + category.isLocked);
        }
        // Each entry reads name:total:isLocked, in the order getCategoryList returns the
        // categories.
        assertEquals("[alphabet:0:0, mostused:6:0, numbers:6:0, colors:6:1]", names.toString());

        List<Word> words = DBService.getInstance().getWordListByCategory("mostused");
        assertEquals(6, words.size());
        assertEquals("Hola", words.get(0).es);

        List<Sentence> sentences = DBService.getInstance().getSentenceListByWord("mostused", "Hello", "es", 0);
        assertTrue(sentences.size() >= 1);
        assertTrue(sentences.get(0).en_words.contains("hello,"));

        // A second launch with the same versionCode leaves the data alone.
        DBService.getInstance().delete(Word.class);
        DBService.getInstance().asyInitData(app());
        for (int i = 0; i < 60; i++) {
            Thread.sleep(50);
            assertEquals(0, DBService.getInstance().getWordListByCategory("mostused").size());
        }
    }

    @Test
    public void updateImportKeepsTheUsersRecords() throws Exception {
        importData();
        Word hello = DBService.getInstance().getWordByEn("Hello");
        // A favorite on Hello is the user record that the update import must keep.
        Favorite favorite = new Favorite();
        favorite.wordId = hello.wordId;
        favorite.languageCode = "es";
        DBService.getInstance().saveOrUpdate(favorite);
        // A word of the assets that this device does not hold yet, as a word new in the update.
        DBService.getInstance().deleteById(Word.class, DBService.getInstance().getWordByEn("Goodbye").wordId);

        // A new versionCode imports the assets again as an update.
        DBService.getInstance().setSharedPreferences(app(), "isWordsInited", "0");
        DBService.getInstance().asyInitData(app());
        // Waits, again up to about 10 s, until the import moves the flag away from "0".
        for (int i = 0; i < 200 && "0".equals(DBService.getInstance().getSharedPreferences(app(), "isWordsInited")); i++) {
            Thread.sleep(50);
        }

        assertEquals(1, DBService.getInstance().getFavorCount());
        assertEquals(hello.wordId, DBService.getInstance().getFavorite(hello.wordId, "es").wordId);
        // The update import leaves its parameter marked PV_YES.
        assertEquals(DBService.PV_YES, DBService.getInstance().getParamValue("Insert20200727"));
        // Goodbye's row, deleted before the update, is back with its Spanish text.
        assertEquals("Adiós", DBService.getInstance().getWordByEn("Goodbye").es);
        assertEquals(6, DBService.getInstance().getWordListByCategory("mostused").size());
    }
}
