/*
 * Walks a first launch of the v1 flow under Robolectric, building each screen from the intent the
 * previous one started, so the steps must run in this order. The start screen leads to the
 * language list, and picking a row stores a language code. The guide's dot indicator is checked on
 * each page while it is stepped through to home. A second launch then relies on that stored code
 * to skip straight to home.
 */
package com.renletra.learnlanguage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

public class StartFlowV1Test extends AppTestCase {

    @Test
    public void firstRunPicksLanguagePagesGuideAndLandsHome() throws Exception {
        // The grant is made before setup() runs the start screen's lifecycle, so it is already in
        // place when that screen starts.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        StartActivity_v1 start = Robolectric.buildActivity(StartActivity_v1.class).setup().get();
        Intent next = awaitNextActivity(start);
        SelectLanguage3Activity_v1 languages = Robolectric.buildActivity(SelectLanguage3Activity_v1.class, next).setup().get();
        RecyclerView list = languages.findViewById(R.id.languageRecyclerView);
        // Position 1 is expected to be Spanish; the name assertion below fails first if the list
        // order changes.
        View spanish = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Spanish", ((TextView) spanish.findViewById(R.id.languageName)).getText().toString());
        spanish.performClick();
        next = awaitNextActivity(languages);
        assertEquals("es", StringUtil.getSharedPreferences(app(), "language"));

        Guide3Activity_v1 guide = Robolectric.buildActivity(Guide3Activity_v1.class, next).setup().get();
        LinearLayout dots = guide.findViewById(R.id.viewPagerHintView);
        View nextView = guide.findViewById(R.id.nextView);
        assertEquals(4, dots.getChildCount());
        // On page p only dot p has the active colour and the others are white; for example, on
        // page 2 dots 0, 1 and 3 are white. The click at the end of each pass advances, and the
        // fourth click leaves the guide.
        for (int page = 0; page < 4; page++) {
            for (int i = 0; i < 4; i++) {
                int color = ((GradientDrawable) dots.getChildAt(i).getBackground()).getColor().getDefaultColor();
                assertEquals(i == page ? Color.parseColor("#054C80") : Color.WHITE, color);
            }
            nextView.performClick();
        }
        next = awaitNextActivity(guide);
        assertEquals(Main4Activity_v1.class.getName(), next.getComponent().getClassName());

        Robolectric.buildActivity(Main4Activity_v1.class, next).setup();
        // Checked only after home has been built: both earlier screens are expected to be
        // finishing by then.
        assertTrue(languages.isFinishing());
        assertTrue(guide.isFinishing());

        // A later start goes straight home.
        start = Robolectric.buildActivity(StartActivity_v1.class).setup().get();
        assertEquals(Main4Activity_v1.class.getName(), awaitNextActivity(start).getComponent().getClassName());
    }
}
