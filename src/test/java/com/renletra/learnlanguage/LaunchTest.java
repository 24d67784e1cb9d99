package com.renletra.learnlanguage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.activity.SelectLanguage3Activity_v1;
import com.renletra.learnlanguage.activity.StartActivity_v1;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class LaunchTest extends AppTestCase {

    @Test
    public void splashOnFirstRunOpensLanguageChoice() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = awaitNextActivity(splash);
        assertEquals(SelectedLanguageActivity_v4.class.getName(), next.getComponent().getClassName());

        SelectedLanguageActivity_v4 languages = Robolectric.buildActivity(SelectedLanguageActivity_v4.class, next).setup().get();
        idleFor(500);
        RecyclerView list = languages.findViewById(R.id.recycle_view);
        assertTrue(list.getAdapter().getItemCount() >= 15);
    }

    @Test
    public void startActivityOnFirstRunOpensLanguageChoice() throws Exception {
        StartActivity_v1 start = Robolectric.buildActivity(StartActivity_v1.class).setup().get();
        Intent next = awaitNextActivity(start);
        assertEquals(SelectLanguage3Activity_v1.class.getName(), next.getComponent().getClassName());

        SelectLanguage3Activity_v1 languages = Robolectric.buildActivity(SelectLanguage3Activity_v1.class, next).setup().get();
        RecyclerView list = languages.findViewById(R.id.languageRecyclerView);
        assertTrue(list.getAdapter().getItemCount() >= 15);
    }
}
