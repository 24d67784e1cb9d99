/*
 * Hosts the main screen: a bottom tab bar with four tabs, where the first tab shows one of several
 * home fragments picked from a stored home version string. On setup it registers a broadcast
 * receiver for language change, home navigation and subscription actions, and logs analytics
 * events that include the real screen size. It then builds the tabs, shows a dialog once per
 * install and refreshes billing. GlobalSetting.tabSelectedIndex chooses the tab that opens when
 * the tabs are built and is reset to 0 right after, so a value stored before recreate() applies to
 * one rebuild only.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.view.KeyEvent;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.customview.TabLinearLayout;
import com.renletra.learnlanguage.v4purple.fragment.RootAudioFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootHome2PlanBFgmt;
import com.renletra.learnlanguage.v4purple.fragment.RootHomePlanAFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootHomePlanBFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootHomePlanCFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootLibraryFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootReviewFragment;
import com.renletra.learnlanguage.v4purple.fragment.RootSettingFragment;
import com.renletra.learnlanguage.v4purple.pay.BillingSubscribe;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.utils.ViewUtils;

import org.xutils.view.annotation.ViewInject;

public class TabMainActivity extends BaseFragmentActivity {
    @ViewInject(R.id.tab_bottom) TabLinearLayout tab_bottom;

    RootHomePlanAFragment rootHomePlanAFragment;
    RootHomePlanBFragment rootHomePlanBFragment;
    RootHomePlanCFragment rootHomePlanCFragment;
    RootHome2PlanBFgmt rootHome2PlanBFgmt;
    RootAudioFragment mFragmentAudio;
    RootReviewFragment mFragmentReview;
    RootLibraryFragment mFragmentLibrary;
    RootSettingFragment mFragmentSetting;

    /**
     * Assigned in onBaseCreate to each newly created instance.
     */
    public static TabMainActivity tabMainActivity;

    /**
     * NEW_TASK together with CLEAR_TASK removes every activity already in the task before this one
     * starts, so it becomes the task root and back cannot return to earlier screens; NEW_TASK also
     * allows callers that are not activities.
     */
    public static void navThis(Context context) {
        Intent intent = new Intent(context, TabMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {
        requestPermission();
        tabMainActivity = this;
        setContentView(R.layout.v4_activity_tab_main);

    }

    @Override
    public void onAnimate() {
    }

    @Override
    public void initControl() {
        GlobalSetting.hasEnterHome = true;
        FirebaseUtils.logEvent(mCtx, "20_HOME_DISPLAY");

        // Each of these four actions is handled by mBroadcastRecv below.
        IntentFilter ff = new IntentFilter();
        ff.addAction("ACTION_SELF_LANGUAGE_CHANGED");
        ff.addAction("ACTION_NAV_HOME");
        ff.addAction("ACTION_SUBSCRIBE_SUCCESS");
        ff.addAction("ACTION_SUBSCRIBE_EXPIRED");

        registerReceiver(mBroadcastRecv, ff);
        //Log the real screen size of the device
        Point size = new Point();
        this.getWindowManager().getDefaultDisplay().getRealSize(size);
        int width = size.x;
        int height = size.y;
        // The event name embeds the pixel size, e.g. a 1080x2340 display logs
        // 20_NEW_SCREEN_SIZE_1080_2340; getRealSize includes system bar areas, unlike getSize.
        FirebaseUtils.logEvent(mCtx, "20_NEW_SCREEN_SIZE_"+width+"_"+height);


    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        configTabBar();

        // The flag is stored before the dialog is shown, so the dialog appears on the first entry
        // to this screen and not again.
        if(!SharedPreferencesUtils.getHasShowedDlgLingola(mCtx)) {
            SharedPreferencesUtils.setHasShowedDlgLingola(mCtx);

            ViewUtils.showNavLingola(mCtx);
        }

        //初始化BillingSubscribe, 每次进入主页面都更新订阅信息
        BillingSubscribe.sharedInstance(mCtx).initBillingManager(true);
    }

    public void setTabSelected(int tabIndex){
        tab_bottom.setSelectIndex(tabIndex);
    }

    /**
     * Builds the tabs in the order home, review, library, settings; the bar swaps their fragments
     * inside ll_container using the support fragment manager given here.
     */
    private void configTabBar(){
        // 设置控件基本属性、参数
        tab_bottom.setInitData(getSupportFragmentManager(), R.id.ll_container);

        // 创建选项卡项 并附加到Tab栏
        rootHomePlanAFragment = new RootHomePlanAFragment();
        rootHomePlanBFragment = new RootHomePlanBFragment();
        rootHomePlanCFragment = new RootHomePlanCFragment();
        rootHome2PlanBFgmt = new RootHome2PlanBFgmt();

        TabLinearLayout.TabItem item1 = new TabLinearLayout.TabItem(this);
        item1.szTextDesc = getString(R.string.menu1);
        mFragmentReview = new RootReviewFragment();
        TabLinearLayout.TabItem item2 = new TabLinearLayout.TabItem(this);
        item2.szTextDesc = getString(R.string.menu2);
        item2.baseFragment = mFragmentReview;
        mFragmentLibrary = new RootLibraryFragment();
        TabLinearLayout.TabItem item3 = new TabLinearLayout.TabItem(this);
        item3.szTextDesc = getString(R.string.library);
        item3.baseFragment = mFragmentLibrary;
        mFragmentSetting = new RootSettingFragment();
        TabLinearLayout.TabItem item4 = new TabLinearLayout.TabItem(this);
        item4.szTextDesc = getString(R.string.menu4);
        item4.baseFragment = mFragmentSetting;

        // 选项卡样式
        item1.nRsidNormal = R.drawable.v4_tab_blue_learn_n;
        item1.nRsidPressed = R.drawable.v4_tab_blue_learn_p;
        item2.nRsidNormal = R.drawable.v4_tab_blue_review_n;
        item2.nRsidPressed = R.drawable.v4_tab_blue_review_p;
        item3.nRsidNormal = R.drawable.v4_tab_blue_library_n;
        item3.nRsidPressed = R.drawable.v4_tab_blue_library_p;
        item4.nRsidNormal = R.drawable.v4_tab_blue_set_n;
        item4.nRsidPressed = R.drawable.v4_tab_blue_set_p;
        // Home version picks the first tab's fragment: "1" gives plan A, "2" plan C, "3"
        // RootHome2PlanBFgmt, and any other value falls back to plan A.
        if(SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")){
            item1.baseFragment = rootHomePlanAFragment;
        }else if(SharedPreferencesUtils.getHomeVersion(mCtx).equals("2")){
            item1.baseFragment = rootHomePlanCFragment;
        }else if(SharedPreferencesUtils.getHomeVersion(mCtx).equals("3")){
            item1.baseFragment = rootHome2PlanBFgmt;
        }else{//default plan A
            item1.baseFragment = rootHomePlanAFragment;
        }
        tab_bottom.addTab(item1);
        tab_bottom.addTab(item2);
        tab_bottom.addTab(item3);
        tab_bottom.addTab(item4);

        // 默认选中项
        tab_bottom.setSelectIndex(GlobalSetting.tabSelectedIndex);
        // 选中项目委托回调函数
        tab_bottom.setOnSelectedItemCallback(new TabLinearLayout.IOnSelectedItemCallback(){
            @Override public void onSelectedItem(BaseFragment baseFragment) {
            }
        });
        GlobalSetting.tabSelectedIndex = 0;
    }

    /**
     * Language change rebuilds the screen, home navigation selects the first tab, and either
     * subscription action asks the fragment of the currently selected tab to refresh its
     * interface.
     */
    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override public void onReceive(Context ctx, Intent intent) {
            if ("ACTION_SELF_LANGUAGE_CHANGED".equals(intent.getAction())) {
                resetTabLanguage();
            } else if ("ACTION_NAV_HOME".equals(intent.getAction())) {

                tab_bottom.setSelectIndex(0);
            } else if ("ACTION_SUBSCRIBE_SUCCESS".equals(intent.getAction())
                    || "ACTION_SUBSCRIBE_EXPIRED".equals(intent.getAction())) {

                int cur = getCurrentSelected();
                tab_bottom.getTabItem(cur).baseFragment.onRefreshInterface();
            }
        }
    };


    private void hidePop(){
        if(SharedPreferencesUtils.getHomeVersion(mCtx).equals("0") || SharedPreferencesUtils.getHomeVersion(mCtx).equals("1")){
            //隐藏popupwindow
            if(RootHomePlanAFragment.mPopupWindow != null && RootHomePlanAFragment.mPopupWindow.isShowing()){
                RootHomePlanAFragment.mPopupWindow.dismiss();
            }
        }else if(SharedPreferencesUtils.getHomeVersion(mCtx).equals("2")){
            if(RootHomePlanCFragment.mPopupWindow != null && RootHomePlanCFragment.mPopupWindow.isShowing()){
                RootHomePlanCFragment.mPopupWindow.dismiss();
            }
        }else if(SharedPreferencesUtils.getHomeVersion(mCtx).equals("3")){
            if(RootHome2PlanBFgmt.mPopupWindow != null && RootHome2PlanBFgmt.mPopupWindow.isShowing()){
                RootHome2PlanBFgmt.mPopupWindow.dismiss();
            }
        }
    }


    /**
     * Index 3 is the settings tab, so the rebuilt screen reopens where the language was changed;
     * recreate() runs configTabBar again, which reads the tab labels anew with getString.
     */
    private void resetTabLanguage() {
        GlobalSetting.tabSelectedIndex = 3;
        recreate();
    }

    public int getCurrentSelected() {
        return tab_bottom.getCurrentSelectedIndex();
    }

    /**
     * Time of the last back press in milliseconds; starting at 0 means the first press can never
     * fall within the 2000 ms window.
     */
    long mMilSec = 0;
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: a press within 2000 ms of the previous one finishes the
        // activity, otherwise the time is recorded and the press-again toast shows; e.g. presses
        // at t and t+1500 exit, at t and t+2500 do not.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - mMilSec < 2000) {
                finish();
            }

            mMilSec = System.currentTimeMillis();
            Utility.toastMake(mCtx, getRsString("v4_press_again_exit"), 0, 0);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
