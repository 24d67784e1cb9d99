/*
 * Checks the word detail screen for one bundled word: its text, example sentences and language
 * list, speech playback, the favourite toggle and the translation popup of sentence words. Every
 * test starts from openDetail, which calls importData, sets the study language in the "word"
 * preferences and in GlobalSetting, and builds the activity from the same intent the word list
 * sends. Asynchronous loads are awaited by polling a progress bar's visibility in short idle steps
 * with a cap, so a load that never ends fails an assertion instead of hanging.
 */
package com.renletra.learnlanguage.worddetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.WordDetailActivity_v4;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class WordDetailTest extends AppTestCase {

    /** Opens the detail of a bundled word the way the library's word list does, studying the given language. */
    private WordDetailActivity_v4 openDetail(String studyLang, String category, String en) throws Exception {
        // Order matters: the bundled data must be in the database before getWordListByCategory
        // runs, and storage access is granted before the screen starts, since the speech test
        // expects a file under external storage.
        importData();
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        app().getSharedPreferences("word", 0).edit().putString("language", studyLang).commit();
        GlobalSetting.szStudyLangCode = studyLang;
        Word word = null;
        for (Word each : DBService.getInstance().getWordListByCategory(category)) {
            // If several words in the category read en, the last one wins; if none does, the
            // intent carries a null word.
            if (en.equals(each.en)) {
                word = each;
            }
        }
        // The intent WordDetailActivity_v4.navThis builds.
        Intent intent = new Intent(app(), WordDetailActivity_v4.class).putExtra("word", word);
        WordDetailActivity_v4 detail = Robolectric.buildActivity(WordDetailActivity_v4.class, intent).setup().get();
        // Gives the screen 200 ms of pending work so the word, sentences and language list are
        // filled before the tests read them.
        idleFor(200);
        return detail;
    }

    /**
     * Reads a TextView's text by id; an id missing from root gives a NullPointerException, and a
     * view of another type gives a ClassCastException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheWordAndSpeaksItThroughPolly() throws Exception {
        WordDetailActivity_v4 detail = openDetail("es", "mostused", "Hello");

        assertEquals("Hello", text(detail.getWindow().getDecorView(), R.id.wordView));
        assertEquals("Hola", text(detail.getWindow().getDecorView(), R.id.learnWord1View));
        RecyclerView sentences = detail.findViewById(R.id.sentenceRecyclerView);
        assertEquals(2, sentences.getAdapter().getItemCount());
        // 17 languages, less the study and the native language and the two not shown (th, vi).
        RecyclerView languages = detail.findViewById(R.id.languageRecyclerView);
        assertEquals(13, languages.getAdapter().getItemCount());

        // Robolectric's MediaPlayer plays any clip given its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        detail.findViewById(R.id.play1).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progressBar1).getVisibility());
        File cached = new File(Environment.getExternalStorageDirectory(), "LeanLanguage/polly_voice/es/Hola.voice");
        // Polls in 50 ms steps while the bar is visible, at most 40 times (2 s); a load that never
        // ends leaves the asserts below to fail rather than hanging.
        for (int i = 0; i < 40 && detail.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE; i++) {
            idleFor(50);
        }
        // The extra 300 ms outlasts the 200 ms clip, so playback has finished and play1 is shown
        // again.
        idleFor(300);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.play1).getVisibility());
        // No toast at all means no error was reported while fetching or playing.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The clip is cached under the study language code and the word's study form, here
        // es/Hola.voice.
        assertTrue(cached.isFile());
    }

    @Test
    public void favouriteToggleStoresTheWordForTheReviewTab() throws Exception {
        WordDetailActivity_v4 detail = openDetail("es", "mostused", "Hello");

        // One click stores the word in the database and in the view model's favourite list, and
        // switches the icon to v2_detail_icon_fav2; the second click takes it back out.
        detail.findViewById(R.id.rc_favor).performClick();
        assertEquals(1, DBService.getInstance().getFavorCount());
        assertEquals("Hello", DbLearnViewModel.sharedInstance().arrayFavorWords().get(0).en);
        assertEquals(R.drawable.v2_detail_icon_fav2, Shadows.shadowOf(((ImageView) detail.findViewById(R.id.favView)).getDrawable()).getCreatedFromResId());

        detail.findViewById(R.id.rc_favor).performClick();
        assertEquals(0, DBService.getInstance().getFavorCount());
    }

    /** Taps the word of a sentence row that reads tapped (punctuation included) and returns the popup. */
    private PopupWindow tapSentenceWord(WordDetailActivity_v4 detail, String tapped) throws Exception {
        RecyclerView sentences = detail.findViewById(R.id.sentenceRecyclerView);
        for (int row = 0; row < sentences.getAdapter().getItemCount(); row++) {
            TextView sentence = sentences.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.sentence1View);
            Spannable text = (Spannable) sentence.getText();
            for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
                // Spans are matched by their exact text, punctuation included, so "¡Hola," is
                // found but "Hola" is not.
                if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(tapped)) {
                    // What LinkMovementMethod does on a tap: select the span, then click it.
                    Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span));
                    span.onClick(sentence);
                    PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
                    // Waits up to 100 steps of 50 ms (5 s) while the translation is loading.
                    for (int i = 0; i < 100 && popup.getContentView().findViewById(R.id.translateProgressBar).getVisibility() == View.VISIBLE; i++) {
                        idleFor(50);
                    }
                    return popup;
                }
            }
        }
        throw new AssertionError("no sentence word " + tapped);
    }

    @Test
    public void sentenceWordOpensItsTranslation() throws Exception {
        WordDetailActivity_v4 detail = openDetail("es", "mostused", "Hello");

        PopupWindow popup = tapSentenceWord(detail, "¡Hola,");
        assertTrue(popup.isShowing());
        // The popup drops the trailing comma of the tapped "¡Hola," but keeps the leading "¡".
        assertEquals("¡Hola", text(popup.getContentView(), R.id.originalTextView));
        assertEquals("Hello", text(popup.getContentView(), R.id.translatedTextView));

        // A name the server has no translation for.
        popup = tapSentenceWord(detail, "Tom!");
        assertEquals("Tom", text(popup.getContentView(), R.id.originalTextView));
        // With no translation, the popup shows the toast14 string where the translation goes.
        assertEquals(detail.getString(R.string.toast14), text(popup.getContentView(), R.id.translatedTextView));
    }

    @Test
    public void spellingFollowsTheStudyLanguage() throws Exception {
        // Japanese shows the romanisation under the word.
        WordDetailActivity_v4 japanese = openDetail("jp", "mostused", "Hello");
        assertEquals("こんにちは", text(japanese.getWindow().getDecorView(), R.id.learnWord1View));
        assertEquals("konnichiwa", text(japanese.getWindow().getDecorView(), R.id.learnWordSpell1View));
        assertEquals(View.VISIBLE, japanese.findViewById(R.id.learnWordSpell1View).getVisibility());
    }
}
