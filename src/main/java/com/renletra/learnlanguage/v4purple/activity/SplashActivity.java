/*
 * Shows the splash screen, starts ad setup, prepares table data in the background, then sends the
 * user to language selection or the main tab screen and closes itself. The ad work goes through a
 * main-thread handler with message 1. The data work runs in an AsyncTask that logs an event, loads
 * tables and waits three seconds before routing. Routing depends on whether a language was already
 * chosen and on which app package is installed.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.SignatureCheck;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.base.BaseActivity;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbViewModel;
import com.renletra.learnlanguage.vo.AuthInfo;

import java.util.Locale;

import me.jessyan.autosize.internal.CancelAdapt;

import org.xutils.view.annotation.ViewInject;

/**
 * Implementing CancelAdapt opts this screen out of the AutoSize library's screen-size adaptation.
 */
public class SplashActivity extends BaseActivity implements CancelAdapt {

    @ViewInject(R.id.progressBar1)
    private ProgressBar progressBar1;  //loading...圆形进度条组件


    /**
     * A Handler built with no arguments binds to the looper of the thread creating the activity,
     * so this handler runs on the UI thread. Message 0 shows the spinner and message 1 sets up
     * ads.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    progressBar1.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    // The SDK is initialized before any load call below.
                    MobileAdsService.getInstance().initAds(getApplication());

                    //处理广告分类，TOP AD或 High AD
                    String activatedAdType = SharedPreferencesUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_FULLAD);
                    // Users of the rich ad type get the top ad unit and everyone else gets the
                    // high one. Both maps are keyed by package name, so each language app has its
                    // own unit IDs, and a package not in a map yields null.
                    if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(activatedAdType)) {
                        MobileAdsService.getInstance().loadAds(getApplication(), CommonConstants.topAdIdMap.get(mCtx.getPackageName()));
                    } else{
                        MobileAdsService.getInstance().loadAds(getApplication(), CommonConstants.highAdIdMap.get(mCtx.getPackageName()));
                    }

                    //加载原生广告
                    MobileAdsService.getInstance().loadOriginAdLoad(mCtx);

                    //加载奖励广告
                    MobileAdsService.getInstance().loadRewardAds(mCtx);
                    break;
                default:
                    break;
            }
        }
    };

    //创建Activity，初始化布局
    @Override
    public void onBaseCreate() {
        setContentView(R.layout.v4_activity_splash);

        // When the app is launched again while its task already exists, this splash is not the
        // root, so it closes rather than stacking a second copy.
        if (!this.isTaskRoot()) {//判断当前Activity是否为任务栈的根
            //结束SplashActivity
            finish();
        }
    }

    //初始化控件数据
    @Override
    public void initData() {
        //获取当前app签名信息（签名hash值）
        SignatureCheck.getSignInfo(this);

        // 后台加载...
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                // Any exception, including an interrupted sleep, is printed and swallowed, so
                // onPostExecute still runs and the user is always routed onward.
                try {
                    mFirebaseAnalytics.logEvent("LIB_DEC_START", null);

                    //异步加载必要的表数据
                    DBService.getInstance().asyInitData(getApplication());

                    // Keeps the splash visible for the table loading time plus a fixed three
                    // seconds.
                    Thread.sleep(3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // This branch leaves intent null, because navThis starts the next screen itself. A
                // single-language app the user already set up binds its language, for example
                // learnfrench becomes "fr". Every other case opens the tab screen.
                boolean isInited = SharedPreferencesUtils.getIsInited(mCtx);
                String packageName = mCtx.getPackageName();
                Intent intent = null;

                if(!isInited && "com.renletra.learnlanguage".equals(packageName)) {//用户从未初始化(选中语种)且用户下载的是集合母版，则跳转到语言选择画面SelectedLanguageActivity
                    SelectedLanguageActivity_v4.navThis(mCtx, true, true);
                } else if(isInited && !"com.renletra.learnlanguage".equals(packageName)){  //用户已初始化(选中语种)且用户下载的是具体语种，则跳转到tab主页面TabMainActivity(setSharedPreferences)
                    //设置SharedPreferences的语种为app所绑定
                    if ("com.renletra.learnlanguage.learnenglish".equals(packageName)) { //绑定英语
                        setSharedPreferences("language", "en");
                    } else if ("com.renletra.learnlanguage.learnspanish".equals(packageName)) { //绑定西班牙语
                        setSharedPreferences("language", "es");
                    } else if ("com.renletra.learnlanguage.learnfrench".equals(packageName)) { //绑定法语
                        setSharedPreferences("language", "fr");
                    } else if ("com.renletra.learnlanguage.learngerman".equals(packageName)) { //绑定德语
                        setSharedPreferences("language", "de");
                    } else if ("com.renletra.learnlanguage.learnkorean".equals(packageName)) { //绑定韩语
                        setSharedPreferences("language", "kr");
                    } else{ //未知语种，默认认为是英语
                        setSharedPreferences("language", "en");
                    }

                    intent = new Intent(mCtx, TabMainActivity.class);
                } else{//其它情况跳转到tab主页面
                    intent = new Intent(mCtx, TabMainActivity.class);
                }

                // Only the language-selection branch reaches here with intent null.
                if(intent != null) {
                    startActivity(intent);
                }
                //SplashActivity完成使命，结束
                finish();
            }
        }.execute();

        //初始化加载广告
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This thread only posts message 1, so the ad calls run on the handler's UI
                // thread, not here.
                handler.sendEmptyMessage(1);
            }
        }).start();


        //埋碼分析日志
        String lang = Locale.getDefault().getLanguage();
        // Language is logged twice: once as a parameter and once in the event name, such as
        // APP_INIT_fr for French.
        Bundle params = new Bundle();
        params.putString("language", lang);
        mFirebaseAnalytics.logEvent("APP_INIT", params);
        mFirebaseAnalytics.logEvent("APP_INIT_"+lang, null);


        // Reads the first stored AuthInfo on the calling thread and keeps it in the shared static
        // field for other screens.
        CommonConstants.authInfo = (AuthInfo) DBService.getInstance().getFirstEntity(AuthInfo.class);


    }

    //控件逻辑代码
    @Override
    public void initControl() {

    }

    //控件开始执行动画
    @Override
    public void onAnimate() {

    }

}
