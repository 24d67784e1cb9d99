/*
 * Walks the study-language picker opened from the home flag, then the native-language picker it
 * opens, and a second native-language picker built directly. Each pick is checked through the
 * stored "language" or "displayLanguage" value in the shared settings file and through the
 * visibility of the check mark in the list rows. idle() follows every activity build, so list rows
 * are bound before V1Views searches them.
 */
package com.renletra.learnlanguage.v1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Main2Activity_v1;
import com.renletra.learnlanguage.activity.SelectLanguage2Activity_v1;
import com.renletra.learnlanguage.activity.SelectNativeLanguage2Activity_v1;
import com.renletra.learnlanguage.activity.SelectNativeLanguageActivity_v1;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class LanguagePickersTest extends AppTestCase {

    /**
     * Finds the row showing the language name and reads its check mark's visibility; itemWithText
     * throws an AssertionError when no attached row shows that name.
     */
    private static int checkMark(RecyclerView list, String language) {
        return V1Views.itemWithText(list, language).findViewById(R.id.checkedView).getVisibility();
    }

    @Test
    public void homeFlagOpensStudyLanguagePickerWhichOpensNativeLanguagePicker() throws Exception {
        importData();
        V1Views.setPref(app(), "language", "es");
        Main2Activity_v1 home = Robolectric.buildActivity(Main2Activity_v1.class).setup().get();
        home.findViewById(R.id.languageView).performClick();
        // Robolectric records started intents instead of launching them, so the next screen is
        // built by hand from the recorded intent.
        Intent next = Shadows.shadowOf(home).getNextStartedActivity();
        SelectLanguage2Activity_v1 study = Robolectric.buildActivity(SelectLanguage2Activity_v1.class, next).setup().get();
        idle();
        // Opened from the home screen, the picker keeps its start button hidden.
        assertEquals(View.GONE, study.findViewById(R.id.startButton).getVisibility());
        assertEquals("English", ((TextView) study.findViewById(R.id.appLanguageView)).getText().toString());
        RecyclerView list = study.findViewById(R.id.languageRecyclerView);
        assertEquals(View.VISIBLE, checkMark(list, "Spanish"));

        V1Views.itemWithText(list, "French").performClick();
        idle();
        assertEquals("fr", V1Views.pref(app(), "language"));
        // One click moves the single check mark within the same list: French gains it and Spanish
        // loses it, without rebuilding the activity.
        assertEquals(View.VISIBLE, checkMark(list, "French"));
        assertEquals(View.GONE, checkMark(list, "Spanish"));

        study.findViewById(R.id.appLanguageView).performClick();
        SelectNativeLanguageActivity_v1 nativeLanguage = Robolectric.buildActivity(SelectNativeLanguageActivity_v1.class,
                Shadows.shadowOf(study).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView natives = nativeLanguage.findViewById(R.id.languageRecyclerView);
        // Seventeen native languages are offered here and in the second picker alike.
        assertEquals(17, natives.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, checkMark(natives, "English"));
        V1Views.itemWithText(natives, "German").performClick();
        assertEquals("de", V1Views.pref(app(), "displayLanguage"));
        // The screen restarts itself in the chosen language.
        assertTrue(nativeLanguage.isFinishing());
        // The restart shows as a newly started intent naming the same activity class.
        assertEquals(SelectNativeLanguageActivity_v1.class.getName(),
                Shadows.shadowOf(nativeLanguage).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void secondNativeLanguagePickerStoresThePickAndCloses() throws Exception {
        // Built with no preset preference and no imported data.
        SelectNativeLanguage2Activity_v1 picker = Robolectric.buildActivity(SelectNativeLanguage2Activity_v1.class).setup().get();
        idle();
        RecyclerView list = picker.findViewById(R.id.languageRecyclerView);
        assertEquals(17, list.getAdapter().getItemCount());
        V1Views.itemWithText(list, "French").performClick();
        assertEquals("fr", V1Views.pref(app(), "displayLanguage"));
        // The close is checked only after advancing the looper 600 ms, so a delayed finish passes
        // as well as an immediate one.
        idleFor(600);
        assertTrue(picker.isFinishing());
    }
}
