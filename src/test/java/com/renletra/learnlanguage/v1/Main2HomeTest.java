/*
 * Drives the older home screen with Spanish as study language: its topic tiles, the word detail
 * screen a topic opens, that screen's favourite and language toolbar actions, the favourites list
 * reached from the home popup menu, and the options menu that switches the study language.
 * openHome imports the bundled data, stores the language and builds the activity, so each test
 * starts from the same seeded database. The favourite stored on the detail screen stays in the
 * database and is what the favourites screen lists later in the same test.
 */
package com.renletra.learnlanguage.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Detail2Activity_v1;
import com.renletra.learnlanguage.activity.FavoriteActivity_v1;
import com.renletra.learnlanguage.activity.Main2Activity_v1;
import com.renletra.learnlanguage.activity.SelectLanguageActivity_v1;
import com.renletra.learnlanguage.activity.ShowLanguageActivity_v1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Real bitmap decoding: the home screen scales its background image (res/drawable/main_bg) to the screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Main2HomeTest extends AppTestCase {

    /**
     * The preference is written before the activity is built because the home screen reads it
     * during setup; the closing idle() flushes posted work so tiles and counts are filled before
     * returning.
     */
    private Main2Activity_v1 openHome(String language) {
        importData();
        V1Views.setPref(app(), "language", language);
        Main2Activity_v1 home = Robolectric.buildActivity(Main2Activity_v1.class).setup().get();
        idle();
        return home;
    }

    @Test
    public void topicOpensWordDetailWhoseFavouriteAndLanguagesShow() throws Exception {
        Main2Activity_v1 home = openHome("es");
        ViewGroup topics = home.findViewById(R.id.categoryView);
        // Tiles come in display order; V1Views.texts skips hidden views and empty texts, so only
        // visible labels are compared.
        assertEquals(Arrays.asList("Alphabet", "Most Used", "Numbers", "Colors"), V1Views.texts(topics));
        assertEquals("/18", ((TextView) home.findViewById(R.id.totalCountView)).getText().toString());
        // The locked topic shows its lock for a free user.
        assertEquals(View.VISIBLE, V1Views.itemWithText(topics, "Colors").findViewById(R.id.lockedView).getVisibility());

        // Most Used opens its first word, Hello, with the Spanish form shown beside it.
        V1Views.itemWithText(topics, "Most Used").performClick();
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        Detail2Activity_v1 detail = Robolectric.buildActivity(Detail2Activity_v1.class, next).setup().get();
        idle();
        assertEquals("Hello", ((TextView) detail.findViewById(R.id.wordView)).getText().toString());
        assertEquals("Hola", ((TextView) detail.findViewById(R.id.learnWord1View)).getText().toString());
        RecyclerView sentences = detail.findViewById(R.id.sentenceRecyclerView);
        assertTrue(sentences.getAdapter().getItemCount() > 0);
        // The failure message carries all collected texts, so a miss shows what the sentence list
        // held.
        assertTrue(V1Views.texts(sentences).toString(), V1Views.texts(sentences).contains("Hello, Tom!"));

        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        // Toolbar actions are fired directly on its menu; the favourite action stores Hello, which
        // the favourites list checks at the end.
        toolbar.getMenu().performIdentifierAction(R.id.action_favorite, 0);
        // The language action starts ShowLanguageActivity_v1, whose title is the English word and
        // whose list holds its translations.
        toolbar.getMenu().performIdentifierAction(R.id.action_language, 0);
        ShowLanguageActivity_v1 languages = Robolectric.buildActivity(ShowLanguageActivity_v1.class,
                Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Hello", languages.getTitle().toString());
        List<String> words = V1Views.texts(languages.findViewById(R.id.languageRecyclerView));
        assertTrue(words.toString(), words.containsAll(Arrays.asList("Hola", "Bonjour")));

        // The menu's first entry lists the favourite just stored.
        home.findViewById(R.id.menuView).performClick();
        // getLatestPopupWindow returns the most recent popup shown anywhere in the app, so the
        // menu must be the last popup opened.
        PopupWindow menu = Shadows.shadowOf(app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.myFavoriteView).performClick();
        FavoriteActivity_v1 favourites = Robolectric.buildActivity(FavoriteActivity_v1.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        // The single favourite appears as its English word followed by its Spanish form.
        assertEquals(Arrays.asList("Hello", "Hola"), V1Views.texts(favourites.findViewById(R.id.favoriteRecyclerView)));
    }

    @Test
    public void languageMenuShowsTheStudyLanguageAndSwitchesIt() throws Exception {
        Main2Activity_v1 home = openHome("es");
        // The options menu is built into a fresh MenuBuilder and its callbacks are called by hand,
        // so the items can be inspected without an action bar.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        home.onPrepareOptionsMenu(menu);
        // Only one item is visible, titled with the study language code.
        assertEquals(Arrays.asList("es"), visibleTitles(menu));

        // findItem(0) looks up the item whose id is 0, the language item here, and selecting it
        // starts SelectLanguageActivity_v1.
        home.onOptionsItemSelected(menu.findItem(0));
        SelectLanguageActivity_v1 select = Robolectric.buildActivity(SelectLanguageActivity_v1.class,
                Shadows.shadowOf(home).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView list = select.findViewById(R.id.languageRecyclerView);
        V1Views.itemWithText(list, "French").performClick();
        assertEquals("fr", V1Views.pref(app(), "language"));
        assertTrue(select.isFinishing());

        // Preparing the same menu again rereads the stored language, so the visible title becomes
        // "fr" without recreating the home screen.
        home.onPrepareOptionsMenu(menu);
        assertEquals(Arrays.asList("fr"), visibleTitles(menu));
    }

    /**
     * Collects titles of visible items in menu order; hidden items are skipped and an empty list
     * results when none is visible.
     */
    private static List<String> visibleTitles(Menu menu) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                titles.add(item.getTitle().toString());
            }
        }
        return titles;
    }
}
