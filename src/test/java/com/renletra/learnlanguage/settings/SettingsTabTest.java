/*
 * Exercises the settings tab of TabMainActivity under Robolectric. openSettingsAskingForStorage
 * imports data, sets Spanish as the study language both in the "word" preferences and in
 * GlobalSetting, selects tab index 3 and builds the activity. openSettings additionally grants the
 * storage permissions first. tapMenu opens the settings dialog and taps one of its rows, and
 * pickLanguage builds the started SelectedLanguageActivity_v4 and taps a list row. The tests check
 * progress figures, recreation on a native language change, routing of offline voices by
 * subscription, feedback validation and sending, and the terms and privacy pages.
 */
package com.renletra.learnlanguage.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.DownloadActivity_v1;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.SelectedLanguageActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.WebActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.WordsListActivity_v4;
import com.renletra.learnlanguage.v4purple.fragment.RootHomePlanAFragment;
import com.renletra.learnlanguage.v4purple.model.EnumExperienceType;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class SettingsTabTest extends AppTestCase {

    private ActivityController<TabMainActivity> controller;

    /** The tabs of a user studying Spanish, opened on the settings tab (index 3). */
    private TabMainActivity openSettings() throws Exception {
        // Granted before the activity is built, so the tabs find both permissions already held.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        return openSettingsAskingForStorage();
    }

    /** The same, with the tabs' storage request still open unless it was granted before. */
    private TabMainActivity openSettingsAskingForStorage() throws Exception {
        importData();
        app().getSharedPreferences("word", 0).edit().putString("language", "es").commit();
        // GlobalSetting fields are static, so they are set again for each test before the tabs are
        // built.
        GlobalSetting.szStudyLangCode = "es";
        GlobalSetting.tabSelectedIndex = 3;
        // Kept in the controller field so that tests can later pause and resume these tabs.
        controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        idleFor(300);
        return controller.get();
    }

    private static String text(TabMainActivity tabs, int id) {
        return ((TextView) tabs.findViewById(id)).getText().toString();
    }

    /** Opens the settings menu and taps one of its rows. */
    private static void tapMenu(TabMainActivity tabs, int row) {
        tabs.findViewById(R.id.img_setting).performClick();
        idle();
        // The latest dialog is the settings menu just opened, so the row id must belong to that
        // dialog's layout.
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        idle();
    }

    /** Picks a row of the language list the settings tab opened. */
    private void pickLanguage(TabMainActivity tabs, int position) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each launch is seen only once.
        Intent next = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(SelectedLanguageActivity_v4.class.getName(), next.getComponent().getClassName());
        SelectedLanguageActivity_v4 languages = Robolectric.buildActivity(SelectedLanguageActivity_v4.class, next).setup().get();
        idleFor(100);
        RecyclerView list = languages.findViewById(R.id.recycle_view);
        // The row's view holder must already be laid out, which the 100 ms idle allows. The tests
        // pass position 2 and then expect French.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rc_root).performClick();
        idleFor(500);
        // Picking a row must finish the language list.
        assertTrue(languages.isFinishing());
    }

    @Test
    public void showsProgressOfTheStudyLanguageAndFollowsItsChange() throws Exception {
        TabMainActivity tabs = openSettings();
        // What a lesson and two minutes on a word's page leave behind.
        DbLearnViewModel.sharedInstance().updateExperience(DBService.getInstance().getWordListByCategory("mostused").get(0), 25, EnumExperienceType.EXP_DEFAULT);
        // A start time 125 000 ms ago adds 125 s of learning, which is shown below as 2m, in whole
        // minutes.
        tabs.recoreLearnTime("es", System.currentTimeMillis() - 125_000);
        // Pausing and resuming makes the tab reload its figures from the stored progress.
        controller.pause().resume();

        assertEquals("Spanish", text(tabs, R.id.tv_self_lang_code));
        assertEquals("2m", text(tabs, R.id.tv_learn_time));
        assertEquals("1", text(tabs, R.id.tv_learn_count));
        // One word given 25 experience counts once as learned and once as mastered, and the
        // experience total reads 25.
        assertEquals("1", text(tabs, R.id.tv_master_words_count));
        assertEquals("25", text(tabs, R.id.tv_experience_count));

        // The tabs stay paused while the language list is in front and resume afterwards. French
        // has no recorded progress, so every figure reads 0.
        controller.pause();
        tabs.findViewById(R.id.rl_select_study_language).performClick();
        pickLanguage(tabs, 2);
        controller.resume();

        assertEquals("French", text(tabs, R.id.tv_self_lang_code));
        assertEquals("0m", text(tabs, R.id.tv_learn_time));
        assertEquals("0", text(tabs, R.id.tv_learn_count));
        assertEquals("0", text(tabs, R.id.tv_experience_count));
    }

    @Test
    public void nativeLanguageChangeRecreatesTheTabsInThatLocale() throws Exception {
        // Uses the variant that grants no storage permission, so the tabs' own storage request
        // stays open.
        TabMainActivity tabs = openSettingsAskingForStorage();

        tapMenu(tabs, R.id.ll_native_language);
        pickLanguage(tabs, 2);

        // The recreated tabs are read from the static tabMainActivity. They must be a new instance
        // that kept the settings tab (index 3) and switched to the fr locale.
        TabMainActivity recreated = TabMainActivity.tabMainActivity;
        assertNotSame(tabs, recreated);
        assertEquals("fr", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals(3, recreated.getCurrentSelected());
        // The choice is persisted as displayLanguage in the "word" preferences.
        assertEquals("fr", app().getSharedPreferences("word", 0).getString("displayLanguage", null));

        // A home cell's word list gives the meanings in French.
        recreated.setTabSelected(0);
        idle();
        // Tapping a home category opens a popup held in the static mPopupWindow, and its word-list
        // row starts WordsListActivity_v4.
        recreated.findViewById(R.id.recyclerview).findViewById(R.id.ll_category).performClick();
        RootHomePlanAFragment.mPopupWindow.getContentView().findViewById(R.id.rc_word_list).performClick();
        WordsListActivity_v4 list = Robolectric.buildActivity(WordsListActivity_v4.class, awaitNextActivity(recreated)).setup().get();
        idle();
        View row = ((RecyclerView) list.findViewById(R.id.recycleWordsList)).findViewHolderForAdapterPosition(0).itemView;
        // The first row pairs the French meaning with the Spanish word.
        assertEquals("Bonjour", ((TextView) row.findViewById(R.id.tv_self_words)).getText().toString());
        assertEquals("Hola", ((TextView) row.findViewById(R.id.tv_study_words)).getText().toString());
    }

    @Test
    public void offlineVoicesOpenSubscribeForAFreeUser() throws Exception {
        TabMainActivity tabs = openSettings();
        tapMenu(tabs, R.id.ll_offline);
        // With no purchase seeded, the offline row leads to the subscribe screen.
        assertEquals(SubscribeActivity_v4.class.getName(), Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineVoicesOpenTheDownloadsForASubscriber() throws Exception {
        // Seeds one subscription purchase before the tabs are built, so the offline row sees a
        // subscriber.
        BillingClient.testPurchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(new Purchase(
                "{\"productId\":\"renletra_newplus_1m\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "")));
        TabMainActivity tabs = openSettings();
        tapMenu(tabs, R.id.ll_offline);
        Intent next = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(DownloadActivity_v1.class.getName(), next.getComponent().getClassName());
        DownloadActivity_v1 downloads = Robolectric.buildActivity(DownloadActivity_v1.class, next).setup().get();
        // The download screen opens at 0%.
        assertEquals("0%", ((TextView) downloads.findViewById(R.id.percentView)).getText().toString());
    }

    @Test
    public void feedbackReachesTheAppServer() throws Exception {
        TabMainActivity tabs = openSettings();
        tapMenu(tabs, R.id.ll_feedback);
        Dialog feedback = ShadowDialog.getLatestDialog();
        EditText content = feedback.findViewById(R.id.contentEditText);

        // An empty text is refused with tip8, and a 501-character text built from NUL characters
        // replaced by 'a' is refused with tip5. In both cases the dialog stays open.
        feedback.findViewById(R.id.sendView).performClick();
        assertEquals(tabs.getString(R.string.feedback_tip8), ShadowToast.getTextOfLatestToast());
        content.setText(new String(new char[501]).replace('\0', 'a'));
        feedback.findViewById(R.id.sendView).performClick();
        assertEquals(tabs.getString(R.string.feedback_tip5), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isShowing());

        content.setText("Please add more colours");
        feedback.findViewById(R.id.sendView).performClick();
        // Sending runs asynchronously, so the loop polls up to 100 times at 50 ms each until a
        // third toast appears, counting the two refusals.
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() < 3; i++) {
            idleFor(50);
        }
        // Exactly one feedback body arrives, and it is JSON that carries both the content and the
        // study language es.
        assertEquals(1, server.getFeedback().size());
        assertTrue(server.getFeedback().get(0).contains("\"content\":\"Please add more colours\""));
        assertTrue(server.getFeedback().get(0).contains("\"learnLanguageCode\":\"es\""));
        assertEquals(tabs.getString(R.string.feedback_tip9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyOpenTheirPages() throws Exception {
        TabMainActivity tabs = openSettings();

        tapMenu(tabs, R.id.ll_tearms_service);
        WebActivity_v4 terms = Robolectric.buildActivity(WebActivity_v4.class, Shadows.shadowOf(tabs).getNextStartedActivity()).setup().get();
        assertEquals("Terms of Service", ((TextView) terms.findViewById(R.id.tv_bar_title)).getText().toString());
        // The terms screen sets its bar title and loads its page into the WebView.
        assertEquals("https://www.langapp.example/terms-of-service", Shadows.shadowOf((WebView) terms.findViewById(R.id.web)).getLastLoadedUrl());

        tapMenu(tabs, R.id.ll_privacy_policy);
        WebActivity_v4 privacy = Robolectric.buildActivity(WebActivity_v4.class, Shadows.shadowOf(tabs).getNextStartedActivity()).setup().get();
        // The privacy row opens the same web screen with its own title.
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.tv_bar_title)).getText().toString());
    }
}
