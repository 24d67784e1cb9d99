/*
 * Checks the v1 word detail of the first "mostused" word with Spanish as the study language. Setup
 * imports data, looks the word up and makes Robolectric's media player accept any source as a 60 s
 * clip; openDetail builds the intent a topic row sends. The tests cover playing and copying the
 * word, the other-language list, adding and removing a favourite that also shows on the favourites
 * screen, the free VIP countdown, and tapping sentence words for a translation popup. Each wait
 * polls in 50 ms steps up to 100 times, about 5 s, and stops as soon as its condition holds.
 */
package com.renletra.learnlanguage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class WordDetailV1Test extends AppTestCase {

    private Word hello;

    @Before
    public void laterRun() {
        importData();
        StringUtil.setSharedPreferences(app(), "language", "es");
        // Fetched before each test; MediaInfo(60000, 0) below gives every clip a 60000 ms duration
        // and no preparation delay.
        hello = DBService.getInstance().getWordListByCategory("mostused").get(0);
        // Robolectric's player plays any clip it is handed for a minute.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** The intent a row of the topic list sends. */
    private Detail3Activity_v1 openDetail() {
        // Position 0 and type 0 go with the word id.
        Intent intent = new Intent(app(), Detail3Activity_v1.class).putExtra("position", 0)
                .putExtra("wordId", hello.wordId).putExtra("type", 0);
        return Robolectric.buildActivity(Detail3Activity_v1.class, intent).setup().get();
    }

    private static View row(Detail3Activity_v1 detail, int id, int position) {
        // As in any RecyclerView, a position that has not been laid out gives a null holder here.
        return ((RecyclerView) detail.findViewById(id)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void detailSpeaksCopiesShowsOtherLanguagesAndKeepsAFavourite() throws Exception {
        Detail3Activity_v1 detail = openDetail();
        assertEquals("Hello", ((TextView) detail.findViewById(R.id.wordView)).getText().toString());
        assertEquals("Hola", ((TextView) detail.findViewById(R.id.learnWord1View)).getText().toString());

        ImageView play = detail.findViewById(R.id.play1);
        play.performClick();
        // Waits until progressBar1 is no longer visible. Playback is then expected to have
        // switched the play icon to an animation without any toast.
        for (int i = 0; i < 100 && detail.findViewById(R.id.progressBar1).getVisibility() == View.VISIBLE; i++) {
            idleFor(50);
        }
        assertTrue(play.getDrawable() instanceof AnimationDrawable);
        assertNull(ShadowToast.getLatestToast());

        detail.findViewById(R.id.copyView).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the Spanish word, not the English one shown as the title.
        assertEquals("Hola", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        // The word in the other shown languages, study and display language left out.
        RecyclerView languages = detail.findViewById(R.id.languageRecyclerView);
        // Thirteen rows are expected; the first row shows the French form.
        assertEquals(13, languages.getAdapter().getItemCount());
        assertEquals("Bonjour", ((TextView) row(detail, R.id.languageRecyclerView, 0).findViewById(R.id.languageName)).getText().toString());

        // The first click adds the favourite; the second click, at the end, removes it again and
        // checks that the stored row is gone.
        detail.findViewById(R.id.favView).performClick();
        assertNotNull(DBService.getInstance().getFavorite(hello.wordId, "es"));
        assertEquals(R.drawable.v2_detail_icon_fav2, Shadows.shadowOf(((ImageView) detail.findViewById(R.id.favView)).getDrawable()).getCreatedFromResId());

        // The favourites screen is built after the add, so its single row comes from the stored
        // favourite.
        Favorite2Activity_v1 favorites = Robolectric.buildActivity(Favorite2Activity_v1.class).setup().get();
        RecyclerView list = favorites.findViewById(R.id.favoriteRecyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Hola", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.wordName)).getText().toString());

        detail.findViewById(R.id.favView).performClick();
        assertNull(DBService.getInstance().getFavorite(hello.wordId, "es"));
    }

    @Test
    public void freeVipTimeCountsDownOnTheDetailUntilItIsOver() throws Exception {
        // The countdown is seeded through the shared preference before the screen opens; the
        // screen is expected to remove the key once time runs out.
        StringUtil.setSharedPreferences(app(), "limitedVipTime", "3500");
        Detail3Activity_v1 detail = openDetail();
        TextView remain = detail.findViewById(R.id.remainTimeView);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.remainProgressView).getVisibility());
        String first = remain.getText().toString();
        // Either 00:02 or 00:03 is accepted, since some time passes between writing the value and
        // the first display.
        assertTrue(first, first.matches("00:0[23]"));
        idleFor(1100);
        // A plain string comparison works because both values have the fixed mm:ss form; for
        // example, "00:02" sorts before "00:03".
        assertTrue(remain.getText().toString().compareTo(first) < 0);

        // Waits for the expiry toast, which is expected after the rest of the seeded time has
        // passed.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idleFor(50);
        }
        assertEquals(detail.getString(R.string.free_tip5), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, remain.getVisibility());
        assertNull(StringUtil.getSharedPreferences(app(), "limitedVipTime"));
    }

    /** Taps the word that starts at the given text offset, the way a finger would. */
    private static void tap(TextView view, int offset) {
        Layout layout = view.getLayout();
        // x is the glyph's left edge at the offset and y is the top of its line, both shifted by
        // the view's padding; the extra 2 px lands inside the first character rather than on its
        // edge.
        float x = view.getTotalPaddingLeft() + layout.getPrimaryHorizontal(offset) + 2;
        float y = view.getTotalPaddingTop() + layout.getLineTop(layout.getLineForOffset(offset)) + 2;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point, 50 ms apart, form a short tap rather than a drag or a
        // long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tappingAWordInASentenceShowsItsTranslation() throws Exception {
        Detail3Activity_v1 detail = openDetail();
        RecyclerView sentences = detail.findViewById(R.id.sentenceRecyclerView);
        // The word is expected to have two example sentences.
        assertEquals(2, sentences.getAdapter().getItemCount());
        TextView first = row(detail, R.id.sentenceRecyclerView, 0).findViewById(R.id.sentence1View);
        assertEquals("¡Hola, Tom!", first.getText().toString());

        // The app sends the word with its opening mark; it is translated as the word.
        tap(first, 0);
        // The latest popup of the app is the one the tap just opened.
        PopupWindow popup = Shadows.shadowOf(app()).getLatestPopupWindow();
        TextView original = popup.getContentView().findViewById(R.id.originalTextView);
        TextView translated = popup.getContentView().findViewById(R.id.translatedTextView);
        assertEquals("¡Hola", original.getText().toString());
        // The translation arrives later, so the text stays empty until then.
        for (int i = 0; i < 100 && translated.getText().length() == 0; i++) {
            idleFor(50);
        }
        assertEquals("Hello", translated.getText().toString());

        // A word the translation server does not know.
        tap(first, first.getText().toString().indexOf("Tom"));
        // indexOf gives 7 in "¡Hola, Tom!". The views fetched after the first tap are read again,
        // so the same popup content is expected to be updated.
        assertEquals("Tom", original.getText().toString());
        for (int i = 0; i < 100 && translated.getText().length() == 0; i++) {
            idleFor(50);
        }
        assertEquals("Network error. Please try again later.", translated.getText().toString());
    }
}
