/*
 * Follows a free user through the trial offer. From the profile, the offline voices row opens
 * TryForFree2Activity_v1 with its try panel, and a trial tap ends with toast15 while hasPaid stays
 * unset. After an ad has loaded, closing the offer brings up a free offer dialog on the resumed
 * profile, which skip dismisses. With paidUser set, a rebuilt offer shows the renew plans with
 * prices, and neither a plan tap there nor the year button of SubscribeActivity_v1 sets hasPaid.
 * The single prefs object is read after each stage, so every check sees what earlier steps wrote.
 */
package com.renletra.learnlanguage.subscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.SubscribeActivity_v1;
import com.renletra.learnlanguage.activity.TryForFree2Activity_v1;
import com.renletra.learnlanguage.activity.UserActivity_v1;
import com.renletra.learnlanguage.service.MobileAdsService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class TrialOfferTest extends AppTestCase {

    private static String text(android.app.Activity activity, int id) {
        // Casts the found view to TextView, so an id that is missing or that names a non-text view
        // throws.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void freeUserSeesTheStorePlansAndStaysUnpaid() throws Exception {
        importData();
        SharedPreferences prefs = app().getSharedPreferences("word", 0);
        prefs.edit().putString("language", "es").commit();

        // A free user asking for offline voices is offered the trial.
        ActivityController<UserActivity_v1> profile = Robolectric.buildActivity(UserActivity_v1.class).setup();
        UserActivity_v1 user = profile.get();
        user.findViewById(R.id.userMenu2View).performClick();
        Intent offer = awaitNextActivity(user);
        assertEquals(TryForFree2Activity_v1.class.getName(), offer.getComponent().getClassName());
        TryForFree2Activity_v1 trial = Robolectric.buildActivity(TryForFree2Activity_v1.class, offer).setup().get();
        idle();
        // Without paidUser, the try panel shows and the renew plans are hidden.
        assertEquals(View.VISIBLE, trial.findViewById(R.id.tryAllView).getVisibility());
        assertEquals(View.GONE, trial.findViewById(R.id.renewAllView).getVisibility());

        // The store answers unpaid: the purchase flow ends without a purchase.
        trial.findViewById(R.id.tryForFreeView).performClick();
        idle();
        assertEquals(trial.getString(R.string.toast15), ShadowToast.getTextOfLatestToast());
        // hasPaid is never written, so it still reads as null.
        assertNull(prefs.getString("hasPaid", null));

        // Closing the offer while an ad is ready brings the free offer back on the profile.
        MobileAdsService.getInstance().loadAds(app(), null);
        // Idling lets the ad load finish before the offer is closed.
        idle();
        trial.findViewById(R.id.homeView).performClick();
        assertTrue(trial.isFinishing());
        // Pausing and resuming the profile replays returning to it, which is when the free offer
        // dialog is expected.
        profile.pause().resume();
        Dialog freeOffer = ShadowDialog.getLatestDialog();
        assertTrue(freeOffer.isShowing());
        assertEquals(user.getString(R.string.v1_free_offer_watch), ((Button) freeOffer.findViewById(R.id.sureView)).getText().toString());
        assertEquals(user.getString(R.string.skip), ((Button) freeOffer.findViewById(R.id.skipView)).getText().toString());
        freeOffer.findViewById(R.id.skipView).performClick();
        assertFalse(freeOffer.isShowing());

        // Once the store's details are loaded the offer shows its prices; one who paid before sees the plans.
        prefs.edit().putString("paidUser", "1").commit();
        // Rebuilt from the same offer intent, so the new paidUser value is read when the screen is
        // created.
        trial = Robolectric.buildActivity(TryForFree2Activity_v1.class, offer).setup().get();
        assertEquals("Free trial first, then $39.99 per year. Cancel anytime.", text(trial, R.id.yearFeeView));
        assertEquals(View.VISIBLE, trial.findViewById(R.id.renewAllView).getVisibility());
        assertEquals("$24.99/3months", text(trial, R.id.month3Button));
        assertEquals("$39.99/1year", text(trial, R.id.month12Button));
        trial.findViewById(R.id.month3Button).performClick();
        idle();
        assertEquals(trial.getString(R.string.toast15), ShadowToast.getTextOfLatestToast());
        assertNull(prefs.getString("hasPaid", null));

        SubscribeActivity_v1 subscribe = Robolectric.buildActivity(SubscribeActivity_v1.class).setup().get();
        // The subscribe screen labels its month button as the 3-month plan, and a year tap still
        // leaves hasPaid unset.
        assertEquals("3-month subscription", text(subscribe, R.id.monthButton));
        subscribe.findViewById(R.id.yearButton).performClick();
        idle();
        assertNull(prefs.getString("hasPaid", null));
    }
}
