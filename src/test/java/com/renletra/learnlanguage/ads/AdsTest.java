/*
 * Checks where ads appear in the v4 app and which screen each one leads to. startApp marks the
 * user as set up, stores Spanish in both the "word" preferences and GlobalSetting, runs the
 * splash, and opens the tabs from the intent the splash starts. Each test then opens one screen: a
 * lesson with a banner, the finished screen with an interstitial, a locked category's watch-ad
 * gate with a rewarded ad, or the native ad screen. The ads are read directly from the
 * MobileAdsService instance returned by getInstance.
 */
package com.renletra.learnlanguage.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdView;
import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.GoogleAdsActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.SplashActivity;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnFinishedActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.view.WatchAdProceedView_V4;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;

public class AdsTest extends AppTestCase {

    /** A returning user: the splash imports the data, loads the ads and opens the tabs. */
    private TabMainActivity startApp() throws Exception {
        SharedPreferencesUtils.setIsInited(app());
        // commit() writes synchronously, so the language is stored before the splash is built.
        app().getSharedPreferences("word", 0).edit().putString("language", "es").commit();
        // MyApplication read the preferences before the test wrote them.
        GlobalSetting.szStudyLangCode = "es";
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class, awaitNextActivity(splash)).setup().get();
        idle();
        // The tabs ask for the storage permission: not a screen of the app.
        assertNull(Shadows.shadowOf(home).getNextStartedActivity().getComponent());
        // The permission request's intent, which has no component, was consumed by the assertion
        // above, so later waits see the next real screen.
        return home;
    }

    private static ArrayList<Word> mostUsedWords() {
        // The list is copied into a new ArrayList rather than passing the subList view; subList
        // throws if "mostused" has fewer than four words.
        return new ArrayList<>(DBService.getInstance().getWordListByCategory("mostused").subList(0, 4));
    }

    @Test
    public void bannerOnLessonScreenAndItsCloseOpensSubscribe() throws Exception {
        TabMainActivity home = startApp();
        LearnActivity_v4.navThis(home, mostUsedWords(), "mostused", EnumReviewType.RT_REVIEW_SELF_TEST);
        LearnActivity_v4 lesson = Robolectric.buildActivity(LearnActivity_v4.class, awaitNextActivity(home)).setup().get();
        // Gives time-based work posted during setup the 1100 ms it needs before the banner is
        // checked.
        idleFor(1100);

        ViewGroup host = lesson.findViewById(R.id.fl_banner_container);
        // The first loaded banner is expected to be moved into the lesson's rl_banner_root, which
        // the assertSame below checks through its parent.
        AdView banner = MobileAdsService.getInstance().mArrayBannerViews.get(0);
        assertTrue(banner.isShown());
        assertTrue(host.findViewById(R.id.rl_banner_root).isShown());
        assertSame(host.findViewById(R.id.rl_banner_root), banner.getParent());

        // The close button on the banner leads to the subscription screen rather than just hiding
        // the ad.
        host.findViewById(R.id.img_close).performClick();
        assertEquals(SubscribeActivity_v4.class.getName(), awaitNextActivity(lesson).getComponent().getClassName());
    }

    @Test
    public void interstitialAfterALesson() throws Exception {
        TabMainActivity home = startApp();
        ArrayList<Word> words = mostUsedWords();
        LearnFinishedActivity_v4.navThis(home, words, EnumReviewType.RT_CATEGORY, words, words, 0, "Basic");
        LearnFinishedActivity_v4 finished = Robolectric.buildActivity(LearnFinishedActivity_v4.class, awaitNextActivity(home)).setup().get();
        // The interstitial must already be loaded when the finished screen opens, or Continue
        // could not show it.
        assertTrue(MobileAdsService.getInstance().isLoaded());

        // Continue opens the ad screen and finishes this one in the same step.
        finished.findViewById(R.id.btn_continue).performClick();
        Intent ad = awaitNextActivity(finished);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        assertTrue(finished.isFinishing());
    }

    @Test
    public void rewardedAdOnLockedCategoryOpensTheLesson() throws Exception {
        TabMainActivity home = startApp();
        Category colors = new Category();
        colors.categoryName = "colors";
        colors.bigCategoryName = "Basic";
        WatchAdProceedView_V4 gate = new WatchAdProceedView_V4(home);
        // The gate is shown over home's decor view for a category built only with a name and a big
        // category.
        gate.showView(home.getWindow().getDecorView(), "#55864EFB", colors);
        gate.getDlg().findViewById(R.id.rc_watch_ad).performClick();

        Intent ad = awaitNextActivity(home);
        assertEquals(AdActivity.class.getName(), ad.getComponent().getClassName());
        // Building and idling the ad screen lets the ad run to its end. Afterwards the ad screen
        // finishes, the reward activity slot is cleared, the gate dialog closes, and home starts
        // the loading screen for "colors".
        AdActivity adScreen = Robolectric.buildActivity(AdActivity.class, ad).setup().get();
        idle();
        assertTrue(adScreen.isFinishing());
        assertNull(MyApplication.ACTIVITY_AD_REWARD);
        assertFalse(gate.getDlg().isShowing());
        Intent lesson = awaitNextActivity(home);
        assertEquals(LearnLoadingActivity_v4.class.getName(), lesson.getComponent().getClassName());
        assertEquals("colors", ((Category) lesson.getSerializableExtra("category")).categoryName);
    }

    @Test
    public void nativeAdScreenShowsTheLoadedAdAndLeadsToSubscribe() throws Exception {
        startApp();
        // Startup leaves one native ad loaded; the ad screen takes it on creation, which leaves 0.
        assertEquals(1, MobileAdsService.getInstance().mArrayUnifiedNativeAds.size());
        GoogleAdsActivity_v4 adScreen = Robolectric.buildActivity(GoogleAdsActivity_v4.class).setup().get();
        assertEquals(0, MobileAdsService.getInstance().mArrayUnifiedNativeAds.size());

        adScreen.findViewById(R.id.rc_go_free).performClick();
        assertEquals(SubscribeActivity_v4.class.getName(), awaitNextActivity(adScreen).getComponent().getClassName());
        assertTrue(adScreen.isFinishing());
        idle();
        // After the screen leaves, one more native ad is loaded, which brings the count back to 1.
        assertEquals(1, MobileAdsService.getInstance().mArrayUnifiedNativeAds.size());
    }
}
