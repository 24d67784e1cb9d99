/*
 * Shared base for the app's activities that fixes the creation order: transition animation and
 * onAnimate first, then onBaseCreate, Firebase analytics, xUtils view injection, and finally
 * initControl and initData. It also gives subclasses a set of helpers. These record daily learning
 * time into History rows, run subscriptions through a BillingManager, play short sound effects
 * from assets, show a waiting dialog, show an ad after a delay through a message handler, show a
 * rating dialog, and add or remove launcher shortcuts. Billing results reach subclasses only
 * through the empty hooks onBillingInitCallBack and onSubscribeCallBack. Billing and subscription
 * flags are kept in static BillingConstants fields and in the private "word" preferences file.
 * onDestroy releases the billing manager and media player and drops pending handler messages.
 */
package com.renletra.learnlanguage.v4purple.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.common.BillingManager;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.vo.History;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.x;

public abstract class BaseActivity extends AppCompatActivity {

    public static final String TAG = "com.renletra.learnlanguage.v4purple.base.BaseActivity";

    /**
     * Request code used by requestPermission, which asks for both write and read storage in one
     * request; onRequestPermissionsResult switches on it.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 101;

    protected Intent mIntent;

    /**
     * Null until initBillingManager runs; every billing helper checks for null, so calling them
     * before that does nothing.
     */
    public BillingManager mBillingManager;

    protected Context mCtx;

    /**
     * Each showLoadingDialog call creates a new dialog and overwrites this reference, so
     * hideLoadingDialog dismisses only the most recent one.
     */
    private Dialog progressDialog;

    /**
     * Created lazily by playAudio and reused across calls until onDestroy releases it.
     */
    private MediaPlayer mMediaPlayer;

    public FirebaseAnalytics mFirebaseAnalytics;

    public String displayLanguage = "en";//界面显示用语言
    /**
     * The animation is set before super.onCreate. mCtx and mIntent are assigned before
     * onBaseCreate so subclasses can use them there. Injection runs before initControl so
     * annotated views are already bound when it runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityAnimator.getInstance().PullLeftPushRight(this);
        onAnimate();
        super.onCreate(savedInstanceState);

        mCtx = this;
        mIntent = getIntent();

        onBaseCreate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        //绑定xutil注解控件
        x.view().inject(this);

        // Removing the action bar elevation drops the shadow under the title bar; the call is made
        // only on Lollipop and later.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            //影响标题栏下颜色显示
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
            }
        }

        initControl();
        initData();
    }

    //运行时动画设置
    public abstract void onAnimate();

    //基类初始化
    public abstract void onBaseCreate();

    //初始化控件
    public abstract void initControl();

    //初始化数据
    public abstract void initData();

    @Override
    public void onDestroy() {

        if(mBillingManager!=null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }

        if(mMediaPlayer!=null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // Removes every pending message and callback, so a queued ad message cannot open a dialog
        // after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //申请存储权限
    public void requestPermission(){
        // 判断是否有权限，有则返回0，没有则返回-1
        if (ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                    }
                }
                break;
        }

    }

    /**
     * Adds the elapsed whole seconds to today's History row for lanCode. For example, beginTime
     * 90,500 ms ago gives 90 s. A beginTime of zero or less, or under one second elapsed, records
     * nothing.
     */
    public void recoreLearnTime(String lanCode, long beginTime) {

        if(beginTime>0){
            long timeLong = (System.currentTimeMillis() - beginTime) / 1000;
            if (timeLong > 0) {
                // Formatting and re-parsing "yyyy-MM-dd" truncates now to local midnight, so all
                // sessions of one local day and language share one row; if parsing fails, date
                // stays 0.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                String dateStr = df.format(new Date());
                long date = 0;
                try {
                    date = df.parse(dateStr).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                //记录历史
                History history = DBService.getInstance().getHistory(date, lanCode);
                if (history == null) {
                    history = new History();
                }
                history.learnDate = date;
                history.languageCode = lanCode;
                // Accumulates onto the existing row's total; a new History starts from its default
                // value.
                history.learnTime += timeLong;
                DBService.getInstance().saveOrUpdate(history);
            }
        }
    }

    /**
     * Creates the manager only once; the listener turns purchased SKUs into static subscription
     * flags and reports the outcome through onSubscribeCallBack.
     */
    public void initBillingManager() {
        if(mBillingManager==null){
            mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {

                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {

                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if(purchases!=null){
                            for (Purchase purchase : purchases) {
                                // Purchases in any state other than PURCHASED are ignored.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                // Only the first SKU of each purchase is read; an empty list
                                // leaves "", which matches no case.
                                ArrayList<String> skuList = purchase.getSkus();
                                String sku = "";
                                if (skuList.size() > 0) {
                                    sku = skuList.get(0);
                                }
                                switch (sku) {
                                    case "1month":
                                        BillingConstants.IS_MONTH_SUBSCRIBE = true;
                                        break;
                                    case "3months":
                                        BillingConstants.IS_MONTH3_SUBSCRIBE = true;
                                        break;
                                    case "1year":
                                        BillingConstants.IS_YEAR_SUBSCRIBE = true;
                                        break;
                                }
                            }
                        }

                        // Checks the static flags, which this listener sets but never clears,
                        // rather than only this call's purchases. When no flag is set, "hasPaid"
                        // is removed but "paidUser" is left in place.
                        if (BillingConstants.IS_YEAR_SUBSCRIBE
                                || BillingConstants.IS_MONTH3_SUBSCRIBE
                                || BillingConstants.IS_MONTH_SUBSCRIBE) {
                            setSharedPreferences("hasPaid", "1");
                            setSharedPreferences("paidUser", "1");
                            onSubscribeCallBack(true);
                        } else {
                            removeSharedPreferences("hasPaid");
                            onSubscribeCallBack(false);
                        }
                    } else {
                        // A non-OK response reports "not subscribed" without touching preferences
                        // or flags.
                        onSubscribeCallBack(false);
                    }
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {

                }

                @Override
                public void onBillingClientSetupFinished() {
                    // Subclasses override onBillingInitCallBack to act once the billing client is
                    // ready.
                    onBillingInitCallBack();
                }
            });
        }
    }

    //判断用户订阅状态
    public void checkSubscribeState(){
        if(mBillingManager!=null) {
            mBillingManager.queryPurchases();
        }
    }

    protected void onBillingInitCallBack(){

    }

    protected void onSubscribeCallBack(boolean issub){

    }

    //订阅
    public void startToSubscribe(SkuDetails skuDetails){
        if(mBillingManager!=null){
            mBillingManager.initiatePurchaseFlow(skuDetails);
        }
    }

    //获取所有订阅信息
    public void getAllSubscribe(){
        List<String> skuList = new ArrayList<>();
        skuList.add("1month");
        skuList.add("3months");
        skuList.add("1year");
        if(mBillingManager!=null){
            mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                    if(skuDetailsList!=null && skuDetailsList.size()>0){
                        for(SkuDetails sd:skuDetailsList){
                            BillingConstants.SKUDETAILS_MAP.put(sd.getSku(),sd);
                        }
                    }
                }
            });
        }
    }

    //=======================界面效果=========================
    //播放音乐
    public void playAudio(int type){
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                // A reused player must be stopped and reset to the idle state before a new data
                // source can be set.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }
            String filename = "01_correct.aac";
            switch (type) {
                case 1:
                    filename = "01_correct.aac";
                    break;
                case 2:
                    filename = "02_wrong.aac";
                    break;
                case 3:
                    filename = "03_jump.aac";
                    break;
                case 4:
                    filename = "06_welldone.aac";
                    break;
                case 5:
                    filename = "05_finish.aac";
                    break;
            }

            AssetFileDescriptor afd = getAssets().openFd("audio/" + filename);
            try {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed once setDataSource returns, whether or not it threw.
                afd.close();
            }

            // prepare is synchronous, so the sound starts right after it returns.
            mMediaPlayer.prepare();
            mMediaPlayer.start();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null msg keeps the layout's default text; canBack decides whether Back cancels the dialog.
     * Unlike the resource-id overload, exceptions here are not caught.
     */
    public void showLoadingDialog(String msg, boolean canBack){
        progressDialog = new Dialog(BaseActivity.this, R.style.dialog);
        progressDialog.setContentView(R.layout.v2_dialog_waiting);
        Window dialogWindow = progressDialog.getWindow();
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        TextView msgView = progressDialog.findViewById(R.id.msgView);
        if(msg!=null){
            msgView.setText(msg);
        }
        progressDialog.setCancelable(canBack);
        progressDialog.show();
    }

    public void showLoadingDialog(int strId, boolean canBack){
        try{
            progressDialog = new Dialog(BaseActivity.this, R.style.dialog);
            progressDialog.setContentView(R.layout.v2_dialog_waiting);
            Window dialogWindow = progressDialog.getWindow();
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            TextView msgView = progressDialog.findViewById(R.id.msgView);
            // A non-positive id keeps the layout's default text; any exception while building or
            // showing is printed and swallowed.
            if(strId>0){
                msgView.setText(strId);
            }
            progressDialog.setCancelable(canBack);
            progressDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog(){
        try{
            if(progressDialog!=null){
                progressDialog.dismiss();
                // Cleared after dismissing so a second call is a no-op.
                progressDialog = null;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Two-step ad flow. Message 3 shows a cancelable loading dialog and queues message 2 one
     * second later with the same ad name. Message 2 hides the dialog, shows the ad named in obj,
     * and stores the current time in millis as the string "showAdTime".
     */
    public Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    String adName = (String)msg.obj;
                    hideLoadingDialog();
                    MobileAdsService.getInstance().showAds(adName);
                    setSharedPreferences("showAdTime", ""+System.currentTimeMillis());
                    break;
                case 3:
                    String adName2 = (String)msg.obj;
                    Message msg2 = new Message();
                    msg2.what = 2;
                    msg2.obj = adName2;
                    showLoadingDialog(null, true);
                    handler.sendMessageDelayed(msg2, 1000);
                    break;
            }
        }
    };

    /**
     * Queues message 3 after 300 ms, so the "free_offer" ad is requested about 1.3 s after this
     * call.
     */
    public void displayAds(){
        Message msg = new Message();
        msg.what = 3;
        msg.obj = "free_offer";
        handler.sendMessageDelayed(msg, 300);
    }

    //显示评分弹框
    public void showRateDialog(){
        //打点
        mFirebaseAnalytics.logEvent("SHOW_RATING_DIALOG", null);
        // The chosen star count is kept as a string tag on promptsView; it is null until a star is
        // tapped, and the confirm button branches on it.
        View promptsView = LayoutInflater.from(mCtx).inflate(R.layout.v1_dialog_rate2, null);

        final TextView text2View = (TextView)promptsView.findViewById(R.id.text2View);
        LinearLayout feedbackView = (LinearLayout)promptsView.findViewById(R.id.feedbackView);
        final EditText contentEditText = (EditText)promptsView.findViewById(R.id.contentEditText);
        final LinearLayout ratingBar = (LinearLayout)promptsView.findViewById(R.id.ratingBar);
        final TextView leftView = (TextView)promptsView.findViewById(R.id.leftView);
        final TextView rightView = (TextView)promptsView.findViewById(R.id.rightView);
        text2View.setVisibility(View.GONE);
        feedbackView.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(mCtx, android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setView(promptsView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.shape_corner1);

        //退出按钮
        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving resets "learn_count" to "0" without setting "isRated".
                setSharedPreferences("learn_count", "0");
                dialog.dismiss();
            }
        });
        //确定按钮
        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "5" opens the store listing after 500 ms and marks the app rated. Ratings 1–4
                // need 1 to 500 characters of feedback, which is sent only as an analytics event
                // parameter. Longer or empty text shows a toast and keeps the dialog open. With no
                // star chosen, the app is marked rated and the dialog closes.
                String type = (String) promptsView.getTag();
                if("5".equals(type)){//5星
                    //打点 TAP
                    mFirebaseAnalytics.logEvent("RATING_TAP5STAR_GOPLAY", null);
                    Handler handler2 = new Handler();
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String appPackageName = getPackageName();
                            try {
                                // Tries the market URI first and falls back to the web listing
                                // when no activity handles it.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            //打点
                            mFirebaseAnalytics.logEvent("SHOW_RATING_5STARSJUMP", null);
                        }
                    }, 500);

                    setSharedPreferences("isRated", "1");
                    dialog.dismiss();
                }else{
                    if(type!=null){//4星或更少
                        if(contentEditText.getText().length()>0 && contentEditText.getText().length()<=500){
                            Bundle bundle = new Bundle();
                            bundle.putString("content", contentEditText.getText().toString());
                            //打点
                            mFirebaseAnalytics.logEvent("RATING_TAP14STAR_SEND", bundle);
                            Toast.makeText(mCtx, R.string.rate_tip9, Toast.LENGTH_LONG).show();


                            setSharedPreferences("isRated", "1");
                            dialog.dismiss();
                            return;
                        }else if(contentEditText.getText().length()>500){
                            Toast.makeText(mCtx, R.string.feedback_tip5, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(mCtx, R.string.feedback_tip3, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    //取消
                    setSharedPreferences("isRated", "1");
                    dialog.dismiss();
                }
            }
        });

        //点击评星
        final int startCount = ratingBar.getChildCount();
        for (int i = 0; i < startCount; i++) {
            View v = ratingBar.getChildAt(i);
            v.setTag(i + 1);
            ratingBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int)v.getTag();
                    for (int i = 0; i < startCount; i++) {
                        ImageView iv = (ImageView)ratingBar.getChildAt(i);
                        if (i < index) {
                            iv.setImageResource(R.drawable.v2_rate_star);//选中
                        } else {
                            iv.setImageResource(R.drawable.v2_rate_star_back);
                        }
                    }
                    promptsView.setTag(""+index);
                    if(5==index){
                        text2View.setVisibility(View.VISIBLE);
                        feedbackView.setVisibility(View.GONE);
                        rightView.setText(R.string.rate_tip4);
                        //打点 TAP 评分5星
                        mFirebaseAnalytics.logEvent("RATING_TAP5STAR", null);
                    }else{
                        text2View.setVisibility(View.GONE);
                        feedbackView.setVisibility(View.VISIBLE);
                        rightView.setText(R.string.rate_tip5);
                        //打点 TAP 评分1-4星
                        mFirebaseAnalytics.logEvent("RATING_TAP14STAR", null);
                    }
                }
            });
        }

        //打点
        mFirebaseAnalytics.logEvent("RATING_DIALOG_DISPLAY", null);
    }
    //================common============
    //读取设置界面语言
    public String getDispayLan(){
        // A stored language is also applied to the locale. Otherwise the device's short language
        // code is returned without being applied.
        String displayLan = getSharedPreferences("displayLanguage");
        if(!StringUtil.isEmpty(displayLan)){
            StringUtil.setLocalLanguage(this, displayLan);
        }else{
            displayLan = StringUtil.getDisplayShortLanguage();
        }
        return displayLan;
    }

    //设置
    public void setSharedPreferences(String key, String value){
        // All preference helpers here use the private "word" file, which BaseFragment also writes,
        // so keys are shared; commit writes synchronously.
        SharedPreferences preferences = getSharedPreferences("word", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    //删除参数
    public void removeSharedPreferences(String key){
        SharedPreferences preferences = getSharedPreferences("word", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    //获取参数
    public String getSharedPreferences(String key){
        SharedPreferences preferences = getSharedPreferences("word", Context.MODE_PRIVATE);
        // Returns null when the key is absent; this one-argument overload sits beside Activity's
        // two-argument getSharedPreferences.
        return preferences.getString(key, null);
    }

    /**
     * 创建快捷方式
     * @param name 快捷方式的名字
     * @param icon 快捷方式的图标
     */
    public void installShortCut(String name, int icon, Intent intent) {
        Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcutintent.putExtra("duplicate", false);//不允许重复创建

        BitmapDrawable bitmapDrawable = (BitmapDrawable)ContextCompat.getDrawable(getBaseContext(),icon);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON, generatorContactCountIcon(bitmapDrawable.getBitmap()));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcutintent);
    }

    /**
     * 删除快捷方式
     */
    public void deleteShortcut(String name, Intent intent) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        //快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", true);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    /**
     * 将图标缩放为应用图标尺寸的bitmap
     */
    private Bitmap generatorContactCountIcon(Bitmap bitmap) {
        int iconSize = (int) getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap contactIcon = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(contactIcon);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(bitmap, src, dst, paint);
        return contactIcon;
    }
}
