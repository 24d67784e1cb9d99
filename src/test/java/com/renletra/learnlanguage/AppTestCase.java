/*
 * Gives every Robolectric test a running StubServer and a set of helpers, then tears down shared
 * state afterwards. @Before starts the server, and the helpers import vocabulary and advance the
 * main looper while background threads run. @After stops the server, closes the database and nulls
 * or resets every static the app keeps across tests. Reset fields are found by reflection from
 * their names, so renaming any of them makes every test fail at teardown with a reflection
 * exception.
 */
package com.renletra.learnlanguage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.billingclient.api.BillingClient;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.fragment.FragmentManage;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.stubserver.StubServer;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.utils.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/**
 * Base of the app's tests: each test gets a fresh application, and the process-wide singletons that
 * Robolectric keeps between tests are cleared afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The stand-in servers, on this machine, for every test: no test reaches the address the code names. */
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        // A new server per test, assigned before any test body runs; resetSingletons stops it
        // first.
        server = StubServer.startForApp();
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Imports the bundled vocabulary the way the splash screen's background task does. */
    protected void importData() {
        DBService.getInstance().initData(app(), false);
    }

    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper for the given time, letting background threads work meanwhile. */
    protected static void idleFor(long millis) throws InterruptedException {
        // Alternates real 50 ms sleeps, which give worker threads wall time, with 50 ms of
        // main-looper time, so results they post get delivered. idleFor(100) runs two steps, and a
        // value that is not a multiple of 50 rounds up: idleFor(70) also runs two.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Waits until the activity starts another one (at most 20 s of main-looper time) and returns its intent. */
    protected static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // 400 polls of idleFor(50) make up the 20 seconds. A start already recorded is returned
        // without idling.
        for (int i = 0; i < 400; i++) {
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idleFor(50);
        }
        throw new AssertionError("no activity started by " + activity.getClass().getSimpleName());
    }

    @After
    public void resetSingletons() throws Exception {
        server.stop();
        // The database handle is a static field, so it is closed and cleared before the next test
        // can open its own.
        if (DBService.db != null) {
            DBService.db.close();
            DBService.db = null;
        }
        // Singletons and the statics that hold the previous test's activity, application or clock.
        for (String name : new String[]{"service.DBService.instance", "service.MobileAdsService.instance",
                "service.AmazonPollyService.instance", "service.UserHttpService.instance",
                "service.TranslateService.instance", "service.LimitedVipTimeService.instance",
                "service.CountDownTimeService.instance", "v4purple.view.FreeUserTipView_v4.mFreeUserTipView",
                "v4purple.pay.BillingSubscribe.billingSubscribe", "v4purple.utils.ProgressUtils.progressUtils",
                "v4purple.utils.EncryptUtils.instance"}) {
            // Each entry is a class path below the app package plus a static field name, split at
            // the last dot. For example, "service.DBService.instance" gives class
            // com.renletra.learnlanguage.service.DBService and field instance.
            int dot = name.lastIndexOf('.');
            Field field = Class.forName("com.renletra.learnlanguage." + name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            // A null receiver addresses the static field, which is set to null.
            field.set(null, null);
        }
        // xUtils keeps the first test's Application, and with it that test's database path.
        Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        // The tap debounce keeps the last tap's clock time, which may lie ahead of the next test's clock.
        Field lastClick = StringUtils.class.getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        // -500 equals the field's initial -MIN_CLICK_INTERVAL, so the next test's first tap passes
        // the debounce.
        lastClick.set(null, -500L);
        // common.ActivityManager keeps the activities it was handed until a home screen clears them.
        Field activities = Class.forName("com.renletra.learnlanguage.common.ActivityManager").getDeclaredField("activities");
        activities.setAccessible(true);
        ((java.util.List<?>) activities.get(null)).clear();
        // FragmentManage's view map is static state too and is emptied through its own method.
        FragmentManage.clearViewMap();
        BillingClient.testPurchases.clear();
        BillingConstants.SKUDETAILS_MAP.clear();
        CommonConstants.authInfo = null;
        // These statics return to their declared starting values: round 1, not answering, no VIP,
        // not first learn, home not entered, first tab.
        CommonConstants.REVIEW_ROUND = 1;
        CommonConstants.isAnswering = false;
        GlobalSetting.arrayAllCategorys = null;
        GlobalSetting.isVip = false;
        GlobalSetting.isFirstLearn = false;
        GlobalSetting.hasEnterHome = false;
        GlobalSetting.tabSelectedIndex = 0;
        MyApplication.ACTIVITY_AD_REWARD = null;
    }
}
