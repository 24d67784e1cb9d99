/*
 * Robolectric tests of the library tab, each opening the tabs on index 2 for a user studying
 * Spanish with storage permissions granted. A subscription placed in BillingClient.testPurchases
 * before the tabs open makes the user a subscriber; with none, an upgrade tip covers the library.
 * The subscriber case switches category through the dropdown's popup list and opens a word's
 * detail screen. The free case checks that the tip moves to the new tabs when they are recreated.
 */
package com.renletra.learnlanguage.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.TabMainActivity;
import com.renletra.learnlanguage.v4purple.activity.WordDetailActivity_v4;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

public class LibraryTabTest extends AppTestCase {

    /** The tabs of a user studying Spanish, opened on the library tab (index 2). */
    private TabMainActivity openLibrary() throws Exception {
        importData();
        // Both storage permissions are granted beforehand so that the tabs find them already held.
        Shadows.shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The language is written both to the "word" preferences and to GlobalSetting before the
        // tabs are built.
        app().getSharedPreferences("word", 0).edit().putString("language", "es").commit();
        GlobalSetting.szStudyLangCode = "es";
        GlobalSetting.tabSelectedIndex = 2;
        TabMainActivity tabs = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        idleFor(300);
        return tabs;
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, so only rows
     * on screen can be read.
     */
    private static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void subscriberPicksCategoryAndOpensAWord() throws Exception {
        // A bought yearly subscription (purchaseState 0) has to be queued before openLibrary
        // builds the tabs.
        BillingClient.testPurchases.put(BillingClient.SkuType.SUBS, Collections.singletonList(new Purchase(
                "{\"productId\":\"renletra_newplus_1y\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}", "")));
        TabMainActivity tabs = openLibrary();

        // A dialog was created, but for a subscriber it is not showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Most Used", ((TextView) tabs.findViewById(R.id.tv_category_name)).getText().toString());
        RecyclerView words = tabs.findViewById(R.id.recycleWordsList);
        assertEquals(6, words.getAdapter().getItemCount());
        assertEquals("Hola", rowText(words, 0, R.id.tv_study_words));
        assertEquals("Hello", rowText(words, 0, R.id.tv_self_words));

        tabs.findViewById(R.id.rc_dropdown).performClick();
        idle();
        ListView categories = Shadows.shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_category);
        assertEquals(3, categories.getAdapter().getCount());
        // The click goes to position 1 with a view made by the list's own adapter, which selects
        // the second category, "Numbers".
        categories.performItemClick(categories.getAdapter().getView(1, null, categories), 1, 1);
        idleFor(300);

        assertEquals("Numbers", ((TextView) tabs.findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals("Uno", rowText(words, 0, R.id.tv_study_words));
        words.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The row click starts the detail screen with the row's Word as the serializable "word"
        // extra.
        Intent detail = Shadows.shadowOf(tabs).getNextStartedActivity();
        assertEquals(WordDetailActivity_v4.class.getName(), detail.getComponent().getClassName());
        assertEquals("One", ((Word) detail.getSerializableExtra("word")).en);
    }

    @Test
    public void freeUserSeesUpgradeTipOverTheLibrary() throws Exception {
        TabMainActivity tabs = openLibrary();

        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        tip.findViewById(R.id.btn_vip).performClick();
        assertEquals(SubscribeActivity_v4.class.getName(), Shadows.shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());

        // A language change recreates the tabs: the tip then shows on the new screen.
        tabs.recreate();
        idle();
        TabMainActivity recreated = TabMainActivity.tabMainActivity;
        recreated.setTabSelected(2);
        idleFor(300);
        // The dialog's context wraps the recreated activity, so the tip belongs to the new screen
        // rather than to the destroyed one.
        assertSame(recreated, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
