/*
 * Robolectric tests of subscribing, restoring purchases and the VIP state these set. openHome
 * brings back a user who has finished onboarding and studies Spanish. Every case then drives
 * SubscribeActivity_v4 or the settings dialog against the purchases placed in
 * BillingClient.testPurchases. Results are read from the static GlobalSetting.isVip, from
 * SubscribeJsonUtils and from the home screen, where the "Colors" cell keeps or loses its locked
 * look. The banner container of a lesson kept open across the purchase is checked as well.
 */
package com.renletra.learnlanguage.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnActivity_v4;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.thirdlib.mzbanner.MZBannerView;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.utils.SubscribeJsonUtils;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SubscribeTest extends AppTestCase {

    /** A user who went through onboarding earlier comes back to the tabs (home plan A). */
    private TabMainActivity openHome() throws Exception {
        importData();
        // Marks onboarding as done, as for a returning user.
        SharedPreferencesUtils.setIsInited(app());
        app().getSharedPreferences("word", 0).edit().putString("language", "es").commit();
        // MyApplication read the preferences before the test wrote them.
        GlobalSetting.szStudyLangCode = "es";
        TabMainActivity home = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idleFor(100);
        return home;
    }

    /**
     * Builds an unacknowledged subscription purchase from JSON with an empty signature;
     * purchase("renletra_newplus_1m", 4) gives purchaseState 4 and purchaseToken
     * "token-renletra_newplus_1m".
     */
    private static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"" + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token-" + sku + "\",\"acknowledged\":false}", "");
    }

    /**
     * A depth-first walk that adds to found every TextView whose text equals the given text
     * exactly, then returns the same list it was given.
     */
    private static List<View> find(View view, String text, List<View> found) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }

    /** The home cell of the locked category "colors": a locked cell has no card background. */
    private static boolean colorsCellLocked(Activity home) {
        // The first match is taken; if no "Colors" text is on screen, get(0) throws
        // IndexOutOfBoundsException.
        View cell = find(home.getWindow().getDecorView(), "Colors", new ArrayList<View>()).get(0);
        // findViewById also checks the view itself, so the walk stops at the first ancestor that
        // is, or contains, the ll_category view.
        while (cell.findViewById(R.id.ll_category) == null) {
            cell = (View) cell.getParent();
        }
        return cell.findViewById(R.id.ll_category).getBackground() == null;
    }

    @Test
    public void unpaidSubscribeShowsStorePricesAndStaysFree() throws Exception {
        TabMainActivity home = openHome();
        assertTrue(colorsCellLocked(home));

        // Kept so the test can show later that subscribing without a purchase adds no dialog.
        Dialog navDialog = ShadowDialog.getLatestDialog();
        SubscribeActivity_v4 subscribe = Robolectric.buildActivity(SubscribeActivity_v4.class).setup().get();
        ViewPager plans = ((MZBannerView) subscribe.findViewById(R.id.banner_subscribe)).getViewPager();
        // The plan banner is moved to page 2 and idled so that its views exist before their texts
        // are searched.
        plans.setCurrentItem(2);
        idle();
        // The monthly plan shows the store's price, not the screen's own "$19.99".
        assertEquals(1, find(plans, "$9.99", new ArrayList<View>()).size());

        // No purchase is queued in testPurchases, so the flow ends without a subscription.
        subscribe.findViewById(R.id.rc_subscribe).performClick();
        idleFor(100);
        assertFalse(GlobalSetting.isVip);
        assertFalse(SubscribeJsonUtils.isSubscribeSuccess(subscribe));
        // The latest dialog is still the one from before, so no success dialog appeared.
        assertSame(navDialog, ShadowDialog.getLatestDialog());
        assertTrue(colorsCellLocked(home));
    }

    @Test
    public void purchaseMakesUserVipOpensLockedCellAndStopsBanners() throws Exception {
        TabMainActivity home = openHome();
        // The first four words of "mostused" feed a self-test lesson that is opened before the
        // purchase, so its banner change can be observed.
        ArrayList<Word> words = new ArrayList<>(DBService.getInstance().getWordListByCategory("mostused").subList(0, 4));
        Intent practice = new Intent(home, LearnActivity_v4.class);
        practice.putExtra("arrayWords", words);
        practice.putExtra("reviewType", EnumReviewType.RT_REVIEW_SELF_TEST.ordinal());
        LearnActivity_v4 lesson = Robolectric.buildActivity(LearnActivity_v4.class, practice).setup().get();
        // Idling for 1100 ms lets the banner appear before it is checked.
        idleFor(1100);
        View banners = lesson.findViewById(R.id.rl_banner_containner);
        assertTrue(banners.findViewById(R.id.rl_banner_root).isShown());
        Purchase yearly = purchase("renletra_newplus_1y", 0);
        // The yearly purchase is queued only after the lesson is open, so the lesson starts as a
        // free user's.
        BillingClient.testPurchases.put(BillingClient.SkuType.SUBS, Arrays.asList(yearly));

        SubscribeActivity_v4 subscribe = Robolectric.buildActivity(SubscribeActivity_v4.class).setup().get();
        subscribe.findViewById(R.id.rc_subscribe).performClick();
        idleFor(100);

        assertTrue(GlobalSetting.isVip);
        assertTrue(SubscribeJsonUtils.isSubscribeSuccess(subscribe));
        // The purchase was built unacknowledged, so this shows the subscribe flow acknowledged it.
        assertTrue(yearly.isAcknowledged());
        Dialog success = ShadowDialog.getLatestDialog();
        assertTrue(success.isShowing());
        assertNotNull(success.findViewById(R.id.btn_ok));
        // Both the home screen and the lesson that is still open change without being rebuilt.
        assertFalse(colorsCellLocked(home));
        assertEquals(View.GONE, banners.getVisibility());
    }

    @Test
    public void restoreFindsNothingFromSubscribeAndFromSettings() throws Exception {
        TabMainActivity home = openHome();
        SubscribeActivity_v4 subscribe = Robolectric.buildActivity(SubscribeActivity_v4.class).setup().get();
        subscribe.findViewById(R.id.tv_restore_purchase).performClick();
        // The loading dialog shows at once and is dismissed once 100 ms of idling lets the empty
        // restore finish.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleFor(100);
        assertFalse(loading.isShowing());
        assertFalse(GlobalSetting.isVip);
        subscribe.finish();

        ((ViewGroup) home.findViewById(R.id.tab_bottom)).getChildAt(3).performClick();
        // Idling lets the fourth bottom tab (child index 3) show before its settings icon is
        // clicked.
        idle();
        home.findViewById(R.id.img_setting).performClick();
        // The restore row lives in the dialog that the settings icon opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_restore_purchase).performClick();
        loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        idleFor(100);
        assertFalse(loading.isShowing());
        assertFalse(GlobalSetting.isVip);
    }

    @Test
    public void pendingSecondSubscriptionKeepsTheUserVip() throws Exception {
        // Checked on every entry to the tabs: one bought subscription and a pending one after it.
        BillingClient.testPurchases.put(BillingClient.SkuType.SUBS,
                Arrays.asList(purchase("renletra_newplus_1y", 0), purchase("renletra_newplus_1m", 4)));
        // openHome runs the check: the bought purchase (state 0) keeps the user VIP even though
        // the newer one is pending (state 4).
        TabMainActivity home = openHome();
        assertTrue(GlobalSetting.isVip);
        assertFalse(colorsCellLocked(home));
    }
}
