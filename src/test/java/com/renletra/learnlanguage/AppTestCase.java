package com.renletra.learnlanguage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;

import org.junit.After;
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
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Waits until the activity starts another one (at most 20 s of main-looper time) and returns its intent. */
    protected static Intent awaitNextActivity(Activity activity) throws InterruptedException {
        ShadowActivity shadow = Shadows.shadowOf(activity);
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
        if (DBService.db != null) {
            DBService.db.close();
            DBService.db = null;
        }
        for (String name : new String[]{"service.DBService", "service.MobileAdsService", "service.AmazonPollyService",
                "service.UserHttpService", "service.TranslateService", "service.LimitedVipTimeService",
                "service.CountDownTimeService"}) {
            Field field = Class.forName("com.renletra.learnlanguage." + name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // xUtils keeps the first test's Application, and with it that test's database path.
        Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
        app.setAccessible(true);
        app.set(null, null);
        CommonConstants.authInfo = null;
        GlobalSetting.arrayAllCategorys = null;
        GlobalSetting.isVip = false;
        GlobalSetting.hasEnterHome = false;
        GlobalSetting.isFirstLearn = false;
        // The first TabMainActivity's billing, and the last accepted tap of the previous test's clock.
        Field billing = Class.forName("com.renletra.learnlanguage.v4purple.pay.BillingSubscribe").getDeclaredField("billingSubscribe");
        billing.setAccessible(true);
        billing.set(null, null);
        Field lastClick = Class.forName("com.renletra.learnlanguage.v4purple.utils.StringUtils").getDeclaredField("sLastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, -500L);
        MyApplication.ACTIVITY_AD_REWARD = null;
    }
}
