/*
 * Base activity that the app's screens extend. In onCreate it loads the saved display language and
 * sets up Firebase Analytics and xUtils. It also provides shared helpers for preferences, fragment
 * switching, sound effects, loading dialogs and learning-time records. On resume it shows a
 * limited VIP countdown read from the limitedVipTime preference, and on pause it stops the timer;
 * when the countdown reaches zero, the hook limitedVipTimeFinished runs and a start-free-trial
 * dialog may open. Billing goes through BillingManager, which initBillingManager must create
 * first; purchase results set the hasPaid preference, which hides the countdown. Ads run through
 * the handler field in two steps: a waiting dialog first, then the ad one second later.
 */
package com.renletra.learnlanguage.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.common.BillingManager;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.fragment.BaseFragment;
import com.renletra.learnlanguage.fragment.FragmentManage;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.LimitedVipTimeService;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.view.Circle2ProgressView;
import com.renletra.learnlanguage.vo.History;
import com.renletra.learnlanguage.vo.Operation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.xutils.common.util.DensityUtil;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Subclasses override the empty hooks initData, onBillingInitCallBack, onSubscribeCallBack,
 * limitedVipTimeFinished and refreshFreeUseTime. Until a subclass calls initView, contentView and
 * the countdown views are null; the null checks in showLimitedTimeView tolerate that.
 */
public class BaseActivity_v1 extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 100;

    public static final int REQUEST_READ_EXTERNAL_STORAGE = 101;

    public static final int REQUEST_OPEN_FILE = 200;

    /**
     * Support fragment manager, assigned in onCreate; changeFragment uses it, so it cannot be
     * called before onCreate.
     */
    public FragmentManager fm;

    /**
     * 当前显示语言的短代码
     */
    public String displayLanguage = "en";

    /**
     * Code of the fragment last shown by changeFragment. -1 means none has been shown yet, which
     * stops changeFragment from pushing a history entry on the first switch.
     */
    public int currentIndex = -1;

    /**
     * Arguments the current fragment was shown with; they are saved with currentIndex in the
     * history so goBack can restore them.
     */
    public Bundle currentArgs;

    /**
     * Back history of (code, args) pairs. changeFragment pushes to it when addToBackStack is set,
     * and goBack pops from it.
     */
    public Stack<Operation> accessedViews = new Stack();

    /**
     * Assigned only when changeFragment actually commits a replace; the in-place refresh path
     * leaves it unchanged.
     */
    public Fragment currentFrag;

    public FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Created lazily by initBillingManager, then destroyed and set to null in onDestroy. The
     * billing helpers silently do nothing while it is null.
     */
    public BillingManager mBillingManager;

    /**
     * One player, reused by playAudio for every sound effect and released in onDestroy.
     */
    private MediaPlayer mMediaPlayer;

    @ViewInject(R.id.contentView)
    public RelativeLayout contentView;

    /**
     * 限时vip剩余时间轮盘
     */
    @ViewInject(R.id.remainAllView)
    protected LinearLayout remainAllView;

    /**
     * 限时vip剩余时间轮盘
     */
    @ViewInject(R.id.remainProgressView)
    protected Circle2ProgressView remainProgressView;

    /**
     * 限时vip剩余时间:轮盘
     */
    @ViewInject(R.id.remainTimeView)
    protected TextView remainTimeView;

    /**
     * Passed to showLimitedTimeView on each resume. The countdown timer starts only when this is
     * true; otherwise the remaining time is only displayed.
     */
    protected boolean countdownRemainTime = false;

    /**
     * The single waiting dialog that hideLoadingDialog dismisses. Each showLoadingDialog call
     * overwrites it, so only the most recent dialog can be hidden through this field.
     */
    private Dialog progressDialog;

    /**
     * Two-step ad flow keyed on msg.what, where msg.obj must be a String ad type. onDestroy
     * removes all pending messages, so a delayed step never runs after the activity is gone.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Second step: the waiting dialog from step 3 is dismissed, the ad is shown, and
                // showAdTime is stored as the current epoch milliseconds in text form.
                case 2:
                    String type = (String) msg.obj;
                    hideLoadingDialog();
                    MobileAdsService.getInstance().showAds(type);
                    setSharedPreferences("showAdTime",System.currentTimeMillis()+"");
                    break;
                // First step, posted with a 300 ms delay by displayAds and by the free-offer
                // dialog's watch button.
                case 3:
                    String type1 = (String) msg.obj;
                    // 先显示等待框，1秒后再显示广告
                    Message message = new Message();
                    message.what = 2;
                    message.obj = type1;
                    showLoadingDialog(null, true);
                    handler.sendMessageDelayed(message, 1000);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * fm and displayLanguage are set right after super.onCreate, so subclasses can use
     * changeFragment or read displayLanguage once this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fm = getSupportFragmentManager();
        // getDispayLan may also apply a saved language through StringUtil.setLocalLanguage as a
        // side effect.
        displayLanguage = getDispayLan();

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // xUtils has to be initialised before initView calls x.view().inject, which is why this
        // runs in onCreate.
        org.xutils.x.Ext.init(getApplication());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume redraws the countdown, and restarts it if countdownRemainTime is set,
        // because onPause always stops the timer.
        showLimitedTimeView(countdownRemainTime, remainTimeView, remainProgressView);

        // needShow is a static one-shot flag on TryForFree2Activity_v1. It is reset to 0 before
        // the dialog opens, so only the first activity to resume afterwards shows the free offer,
        // and only once.
        if (TryForFree2Activity_v1.needShow == 1) {
            TryForFree2Activity_v1.needShow = 0;
            showFreeOfferDialog(1);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the shared timer so no countdown ticks reach a paused activity.
        // showLimitedTimeView reads the remaining time from preferences again on the next resume.
        pauseLimitedTime();
    }

    /**
     * 显示限时vip剩余时间
     */
    public void showLimitedTimeView(boolean countdown, TextView timeView, Circle2ProgressView remainImageView) {
        // There are three outcomes. Any hasPaid value (paid user) hides both views. A stored
        // limitedVipTime is displayed and may start the timer. No stored time hides both views.
        // Either view argument may be null and is then skipped.
        String hasPaid = getSharedPreferences("hasPaid");
        if (hasPaid != null) {
            //已经支付了,无需显示限时vip
            if (timeView != null) {
                timeView.setVisibility(View.GONE);
            }
            if (remainImageView != null) {
                remainImageView.setVisibility(View.GONE);
            }
            return;
        }
        // limitedVipTime holds the remaining milliseconds as a decimal string, and
        // limitedVipTimeFrom records the source that granted it (rate or free_offer in the checks
        // below).
        String limitedVipTime = StringUtil.getSharedPreferences(this, "limitedVipTime");//剩余的毫秒数
        String limitedVipTimeFrom = StringUtil.getSharedPreferences(this, "limitedVipTimeFrom");
        if (limitedVipTime != null) {
            // Long.parseLong throws NumberFormatException on any non-numeric text and nothing here
            // catches it, so the stored value must be a plain integer string.
            long remainTime = Long.parseLong(limitedVipTime);

            if (timeView != null) {
                timeView.setVisibility(View.VISIBLE);
                timeView.setText(StringUtil.timeFormat2(remainTime));
            }
            if (remainImageView != null) {
                // Progress is the truncated percentage left out of 600000. For example, 300000
                // remaining gives 300000*100/600000 = 50, and 599999 gives 99. The multiplication
                // is done in long, so it cannot overflow before the division.
                int progress = (int) (remainTime * 100 / 600000L);
                remainImageView.setVisibility(View.VISIBLE);
                remainImageView.setProgress(progress);
            }

            // Display-only mode ends here; the begin events and the timer below run only when
            // countdown is true.
            if (!countdown) {
                return;
            }
            // A stored remainder equal to 600000, the same value used as the progress scale, logs
            // the begin event for its source. Any smaller remainder skips the event.
            if ("600000".equals(limitedVipTime) && "rate".equals(limitedVipTimeFrom)) {
                FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("C_RATE_BEGIN", null);
            } else if ("600000".equals(limitedVipTime) && "free_offer".equals(limitedVipTimeFrom)) {
                FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("C_FREEOFFER_BEGIN", null);
            }
            // The callback receives the remaining milliseconds on each tick. It checks isFinishing
            // because a tick can arrive while the activity is closing. Exceptions are caught, so a
            // failing tick only prints a stack trace.
            LimitedVipTimeService.getInstance().startTimer(this, new LimitedVipTimeService.TimeCallback() {
                @Override
                public void currentRemainTime(long time) {
                    try {
                        if (isFinishing()) {
                            return;
                        }
                        if (timeView != null) {
                            timeView.setVisibility(View.VISIBLE);
                            timeView.setText(StringUtil.timeFormat2(time));
                        }
                        if (remainImageView != null) {
                            int progress = (int) (time * 100 / 600000L);
                            remainImageView.setVisibility(View.VISIBLE);
                            remainImageView.setProgress(progress);
                        }

                        // At zero the views are hidden, the timer is stopped, a toast is shown,
                        // and the limitedVipTimeFinished hook runs. The start-free dialog (from 0)
                        // then opens only when CommonConstants.isAnswering is false.
                        if (time == 0) {
                            if (timeView != null) {
                                timeView.setVisibility(View.GONE);
                            }
                            if (remainImageView != null) {
                                remainImageView.setVisibility(View.GONE);
                            }
                            LimitedVipTimeService.getInstance().stopTimer(BaseActivity_v1.this);

                            Toast.makeText(BaseActivity_v1.this, R.string.free_tip5, Toast.LENGTH_LONG).show();
                            limitedVipTimeFinished();

                            if (!CommonConstants.isAnswering) {
                                showStartFreeDialog(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Returning here means the hide-both branch below applies only when no limitedVipTime
            // is stored.
            return;
        }

        if (timeView != null) {
            timeView.setVisibility(View.GONE);
        }
        if (remainImageView != null) {
            remainImageView.setVisibility(View.GONE);
        }
    }

    public void pauseLimitedTime() {
        // Stopping with this activity as the argument matches the startTimer call in
        // showLimitedTimeView.
        LimitedVipTimeService.getInstance().stopTimer(this);

        String limitedVipTime = StringUtil.getSharedPreferences(this, "limitedVipTime");
        String limitedVipTimeFrom = StringUtil.getSharedPreferences(this, "limitedVipTimeFrom");
        // End events are logged only when limitedVipTime has been removed while limitedVipTimeFrom
        // still names its source. With both keys present, or both absent, nothing is logged.
        if (limitedVipTime == null && "rate".equals(limitedVipTimeFrom)) {
            FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("C_RATE_END", null);
        } else if (limitedVipTime == null && "free_offer".equals(limitedVipTimeFrom)) {
            FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("C_FREEOFFER_END", null);
        }
    }

    protected void initView() {
        // Binds the @ViewInject fields through xUtils. Subclasses must call this before touching
        // contentView or the countdown views.
        org.xutils.x.view().inject(this);
        //内容区和工具栏区域同一平面(同学习界面一样)
        if (Build.VERSION.SDK_INT >= 21) {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setElevation(0);
            }
        }
    }

    protected void initData() {

    }

    /**
     * 申请读写外部存储权限
     */
    public void requestPermission() {
        // Only WRITE is checked, but WRITE and READ are requested together under
        // REQUEST_WRITE_EXTERNAL_STORAGE. If WRITE is already granted, nothing is requested.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                break;

            default:
                break;
        }
    }

    /**
     * 获取显示语言
     */
    public String getDispayLan() {
        // A non-empty saved displayLanguage is applied through StringUtil.setLocalLanguage and
        // returned. Otherwise the short code comes from StringUtil.getDisplayShortLanguage and is
        // neither applied nor saved.
        String displayLan = getSharedPreferences("displayLanguage");

        if (!StringUtil.isEmpty(displayLan)) {
            StringUtil.setLocalLanguage(this, displayLan);
        } else {
            displayLan = StringUtil.getDisplayShortLanguage();
        }
        return displayLan;
    }

    public void setSharedPreferences(String key, String value) {
        // The three preference helpers share the private file named word (mode 0 is MODE_PRIVATE).
        // commit writes synchronously, so a read right after a write sees the new value.
        SharedPreferences preferences = getSharedPreferences("word", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void removeSharedPreferences(String key) {
        SharedPreferences preferences = getSharedPreferences("word", 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * This one-argument overload belongs to this class and returns a string value rather than a
     * SharedPreferences object. It returns null for a missing key, and showLimitedTimeView treats
     * that null as not paid.
     */
    public String getSharedPreferences(String key) {
        SharedPreferences preferences = getSharedPreferences("word", 0);
        String value = preferences.getString(key, null);
        return value;
    }

    protected void share(String emailContent) {
        // Starts ACTION_SEND directly, without a chooser; startActivity throws
        // ActivityNotFoundException when no app handles plain text.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, emailContent);
        intent.setType("text/plain");
        startActivity(intent);
    }

    /**
     * 创建快捷方式
     *
     * @param shortcutName 快捷方式显示的名称
     * @param resid        快捷方式显示的图标
     * @param intent       点击快捷方式要调用的类
     */
    public void installShortCut(String shortcutName, int resid, Intent intent) {
        // Uses the launcher broadcast action, so whether a shortcut appears depends on the
        // launcher handling this action.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        //不允许重复创建
        shortcut.putExtra("duplicate", false);

        // 快捷方式的图标
        Bitmap bitmap = ((BitmapDrawable) ContextCompat.getDrawable(getBaseContext(), resid)).getBitmap();
        // The drawable behind resid must be a BitmapDrawable, or the cast above throws
        // ClassCastException. Its bitmap is redrawn at the system app icon size.
        Bitmap finalBitmap = generatorContactCountIcon(bitmap);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, finalBitmap);

        // setFlags replaces any flags the caller already put on the intent. CLEAR_TOP makes the
        // shortcut close activities above an existing instance of its target.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    public void deleteShortcut(String shortcutName, Intent intent) {
        Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // 快捷方式的标题
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortcutName);
        // The name and intent should match those given to installShortCut; the intent gets the
        // same action, category and flags below.
        shortcut.putExtra("duplicate", true);

        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcut);
    }

    /**
     * Draws the whole source bitmap into a square of android.R.dimen.app_icon_size pixels. A
     * non-square source is stretched, not cropped: a 96x48 source fills the whole square.
     * Filtering smooths the scaling.
     */
    private Bitmap generatorContactCountIcon(Bitmap itemBitmap) {
        //获取尺寸
        int iconSize = (int) this.getResources().getDimension(android.R.dimen.app_icon_size);
        Bitmap bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint iconPaint = new Paint();
        iconPaint.setDither(true);
        iconPaint.setFilterBitmap(true);
        Rect src = new Rect(0, 0, itemBitmap.getWidth(), itemBitmap.getHeight());
        Rect dst = new Rect(0, 0, iconSize, iconSize);
        canvas.drawBitmap(itemBitmap, src, dst, iconPaint);
        return bitmap;
    }

    /**
     * Creates the manager once; later calls are ignored while it exists. When setup finishes, the
     * onBillingInitCallBack hook runs, after which queries through checkSubscribeState or
     * getAllSubscribe can reach a connected client.
     */
    public void initBillingManager() {
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
                @Override
                public void onBillingClientSetupFinished() {
                    onBillingInitCallBack();
                }

                @Override
                public void onConsumeFinished(String token, BillingResult result) {
                }

                @Override
                public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                    //只有OK才视为支付成功
                    if (responseCode == BillingClient.BillingResponseCode.OK) {
                        if (purchases != null) {
                            for (Purchase purchase : purchases) {
                                // Purchases whose state is not PURCHASED, such as pending ones,
                                // are skipped and set no flag.
                                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                    continue;
                                }
                                // Only the first SKU of each purchase is matched; an empty list
                                // gives an empty id that matches none of the cases.
                                ArrayList<String> skuList = purchase.getSkus();
                                String productId = "";
                                if (skuList.size() > 0) {
                                    productId = skuList.get(0);
                                }
                                // Each of the three product ids sets its own static flag in
                                // BillingConstants; any other id is ignored.
                                switch (productId) {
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

                        // If any flag is set, the user counts as paid: hasPaid and paidUser are
                        // stored as 1, and hasPaid hides the countdown in showLimitedTimeView.
                        // Otherwise only hasPaid is removed and paidUser keeps its old value.
                        if (BillingConstants.IS_YEAR_SUBSCRIBE || BillingConstants.IS_MONTH3_SUBSCRIBE || BillingConstants.IS_MONTH_SUBSCRIBE) {
                            setSharedPreferences("hasPaid", "1");
                            setSharedPreferences("paidUser", "1");
                            onSubscribeCallBack(true);
                        } else {
                            removeSharedPreferences("hasPaid");
                            onSubscribeCallBack(false);
                        }
                    } else {
                        // Any non-OK response, including a user cancel, reports failure without
                        // touching the stored preferences or flags.
                        onSubscribeCallBack(false);
                    }
                }
            });
        }
    }

    public void checkSubscribeState() {
        // Both this method and startToSubscribe do nothing until initBillingManager has created
        // the manager.
        if (mBillingManager != null) {
            mBillingManager.queryPurchases();
        }
    }

    public void startToSubscribe(SkuDetails skuDetails) {
        if (mBillingManager != null) {
            mBillingManager.initiatePurchaseFlow(skuDetails);
        }
    }

    protected void onBillingInitCallBack() {

    }

    /**
     * 订阅状态更新后会调用此方法,通知订阅会员的结果
     *
     * @param isSucc true:订阅会员成功; false:订阅会员失败
     */
    protected void onSubscribeCallBack(boolean isSucc) {

    }

    /**
     * 获取所有支持的订阅
     */
    public void getAllSubscribe() {
        // These three ids must match the cases in onPurchasesUpdated.
        List<String> skuList = new ArrayList<String>();
        skuList.add("1month");
        skuList.add("3months");
        skuList.add("1year");

        if (mBillingManager != null) {
            mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                    // Details are cached by SKU in the static BillingConstants.SKUDETAILS_MAP. A
                    // null or empty list leaves the map unchanged, and existing entries are
                    // overwritten but never removed here.
                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                        for (SkuDetails skuDetails : skuDetailsList) {
                            BillingConstants.SKUDETAILS_MAP.put(skuDetails.getSku(), skuDetails);
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The billing manager is destroyed, the player released and all handler messages removed
        // before super.onDestroy. Clearing the handler stops a pending ad step from opening a
        // dialog on a destroyed activity.
        if (mBillingManager != null) {
            mBillingManager.destroy();
            mBillingManager = null;
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void restartActivity() {
        // Reuses the launching intent, extras included, so the new instance gets the same input;
        // finish runs before the new instance is started.
        Intent intent = getIntent();
        finish();
        startActivity(intent);
    }

    protected void limitedVipTimeFinished() {

    }

    protected void refreshFreeUseTime() {

    }

    public void goBack() {
        // Pops the last saved (code, args) pair and shows it with animation type 1 (push_right)
        // without recording new history. With an empty history it falls back to fragment code 0.
        if(accessedViews.size()>0) {
            Operation operation = accessedViews.pop();
            changeFragment(operation.getCode(), operation.getBundle(), false, false, 1);
        } else {
            changeFragment(0, null, false, false, 1);
        }
    }

    public void clearAccessHistory() {
        if(accessedViews.size()>0)
        accessedViews.clear();
    }

    public void changeFragment(int code, Bundle args, boolean addToBackStack, boolean needCache, int animType) {
        // FragmentManage.getView supplies the fragment for code, with needCache passed straight
        // through; if it returns null, nothing changes.
        BaseFragment frag = FragmentManage.getView(code, needCache);

        // A new replace is committed only when the fragment is not added and no fragment carries
        // this code as its tag. Otherwise an attached fragment just receives the new args and runs
        // initData again, so showing code 5 twice refreshes the same fragment in place.
        if(frag!=null&&!frag.isAdded()&&fm.findFragmentByTag(""+code)==null) {
            if (args != null) {
                frag.setMyArgs(args);
            }
            FragmentTransaction transaction = fm.beginTransaction();
            // animType values: 0 is push_left, 1 is push_right, 2 is fade, 3 is scale_in with
            // fade_out, and anything else means no animation. Only 2 and 3 also set pop
            // animations.
            if (animType == 0) {
                transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out);
            } else if (animType == 1) {
                transaction.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
            } else if (animType == 2) {
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            } else if (animType == 3) { //放大效果
                transaction.setCustomAnimations(R.anim.scale_in, R.anim.fade_out, R.anim.scale_in, R.anim.fade_out);
            } else {
                transaction.setCustomAnimations(0, 0);
            }
            // Tagging with the code as a string is what the findFragmentByTag check above relies
            // on.
            transaction.replace(R.id.contentView, frag, "" + code);

            // The screen being left is pushed, not the new one, and only if a screen has been
            // shown. For example, switching from 2 to 7 with addToBackStack pushes 2 and its args,
            // so goBack returns to 2.
            if (addToBackStack && currentIndex >= 0) {
                Operation operation = new Operation();
                operation.setCode(currentIndex);
                operation.setBundle(currentArgs);
                accessedViews.push(operation);
            }
            currentFrag = frag;
            currentIndex = code;
            currentArgs = args;
            // commitAllowingStateLoss does not throw after onSaveInstanceState, but a change
            // committed then can be lost when state is restored.
            transaction.commitAllowingStateLoss();
        } else {
            if (frag != null && frag.getActivity()!=null) {
                if (args != null) {
                    frag.setMyArgs(args);
                }

                // This path pushes no history even when addToBackStack is set, and leaves
                // currentFrag unchanged.
                currentIndex = code;
                currentArgs = args;

                frag.initData();
            }
        }
    }

    public void recoreLearnTime(String displayCode, long startTimeMillis) {
        // Adds the whole seconds since startTimeMillis to today's History row for displayCode. A
        // start of 0 or less, or under one second elapsed, records nothing. Example: start
        // 10:00:00.000 and now 10:02:05.900 add 125 seconds.
        if (startTimeMillis > 0) {
            long timeMillis = System.currentTimeMillis();
            long learnTime = (timeMillis - startTimeMillis) / 1000;
            if (learnTime > 0) {
                // Formatting today as yyyy-MM-dd and parsing it back gives local midnight of today
                // in milliseconds, the key shared by every session on that day. The day is taken
                // at the end of the session, so a session crossing midnight is credited to the new
                // day.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                String date = sdf.format(new Date());

                long learnDate = 0;
                try {
                    learnDate = sdf.parse(date).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // An existing row for the same day and language is added to; otherwise a new
                // History is filled in. saveOrUpdate then writes it either way.
                History history = DBService.getInstance().getHistory(learnDate, displayCode);
                if (history == null) {
                    history = new History();
                }
                history.learnDate = learnDate;
                history.languageCode = displayCode;
                history.learnTime += learnTime;

                DBService.getInstance().saveOrUpdate(history);
            }
        }
    }

    /**
     * @param option 1:正确 2:错误 3:跳过 4:很好 5:完成, 其他值同1
     */
    public void playAudio(int option) {
        // A single MediaPlayer is reused: any sound still playing is stopped and reset before the
        // next source is set, so effects cut each other off instead of overlapping.
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            } else {
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }

            // The names are fixed asset files under audio/; an option outside 1 to 5 keeps the
            // default set here.
            String audioFile = "01_correct.aac";
            if (option == 1) {
                audioFile = "01_correct.aac";
            } else if (option == 2) {
                audioFile = "02_wrong.aac";
            } else if (option == 3) {
                audioFile = "03_jump.aac";
            } else if (option == 4) {
                audioFile = "06_welldone.aac";
            } else if (option == 5) {
                audioFile = "05_finish.aac";
            }

            AssetManager assetManager = getAssets();
            // openFd needs the asset stored uncompressed in the APK. It yields the offset and
            // length inside the APK that setDataSource needs, and the descriptor is closed as soon
            // as setDataSource returns.
            AssetFileDescriptor fileDescriptor = assetManager.openFd(new StringBuilder().append("audio/").append(audioFile).toString());
            try {
                mMediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            } finally {
                fileDescriptor.close();
            }
            // prepare runs synchronously on the calling thread. Any failure from openFd through
            // start is caught and printed, and then no sound plays.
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

    public void showLoadingDialog(String message, boolean cancelable) {
        // A null message keeps the text already in the layout's msgView. Unlike the int overload,
        // exceptions here are not caught.
        progressDialog = new Dialog(this, R.style.dialog);
        progressDialog.setContentView(R.layout.v2_dialog_waiting);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msgView = progressDialog.findViewById(R.id.msgView);
        if (message != null) {
            msgView.setText(message);
        }
        progressDialog.setCancelable(cancelable);

        progressDialog.show();
    }

    public void showLoadingDialog(int messageId, boolean cancelable) {
        try {
            progressDialog = new Dialog(this, R.style.dialog);
            progressDialog.setContentView(R.layout.v2_dialog_waiting);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView msgView = progressDialog.findViewById(R.id.msgView);
            // A messageId of 0 or less keeps the layout's default text.
            if (messageId > 0) {
                msgView.setText(messageId);
            }
            progressDialog.setCancelable(cancelable);

            progressDialog.show();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void hideLoadingDialog() {
        try {
            // The field is cleared after dismiss, so a second call does nothing; exceptions from
            // dismiss are caught and printed.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void displayAds() {
        // Starts the same two-step ad flow as the free-offer watch button: after 300 ms the
        // waiting dialog shows, and the free_offer ad follows one second later.
        Message message = new Message();
        message.what = 3;
        message.obj = "free_offer";
        handler.sendMessageDelayed(message, 300);
    }

    /**
     * Kept as a field so showStartFreeDialog can refuse to open a second copy while one is
     * showing.
     */
    AlertDialog startFreeDialog = null;

    public void showRateDialog() {
        // Log an app event
        mFirebaseAnalytics.logEvent("SHOW_RATING_DIALOG", null);

        // The chosen score is stored in promptsView's tag: null before any star is tapped,
        // afterwards the score as a string. The right button reads it from there.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.v1_dialog_rate2, null);

        TextView text2View = promptsView.findViewById(R.id.text2View);
        LinearLayout feedbackView = promptsView.findViewById(R.id.feedbackView);
        EditText contentEditText = promptsView.findViewById(R.id.contentEditText);
        LinearLayout ratingBar = promptsView.findViewById(R.id.ratingBar);
        TextView leftView = promptsView.findViewById(R.id.leftView);
        TextView rightView = promptsView.findViewById(R.id.rightView);

        // The 5-star text and the feedback box both start hidden; the star listeners below toggle
        // them.
        text2View.setVisibility(View.GONE);
        feedbackView.setVisibility(View.GONE);

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity_v1.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(promptsView);
        // The dialog is not cancelable, so only leftView or rightView can close it.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner1);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining resets learn_count to 0 and leaves isRated unset.
                setSharedPreferences("learn_count", "0");
                dialog.dismiss();
            }
        });

        rightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. A 5-star score opens the store listing after 500 ms and sets
                // isRated. A score of 1 to 4 needs feedback of 1 to 500 characters before it is
                // logged and marked. With no star tapped, isRated is set and the dialog closes.
                String score = (String) promptsView.getTag();
                if ("5".equals(score)) {
                    // Log an app event
                    mFirebaseAnalytics.logEvent("RATING_TAP5STAR_GOPLAY", null);

                    // This local Handler shadows the field. The market scheme is tried first, and
                    // the web store page is the fallback when no app handles it.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                            mFirebaseAnalytics.logEvent("SHOW_RATING_5STARSJUMP", null);
                        }
                    }, 500);
                    setSharedPreferences("isRated", "1");
                    dialog.dismiss();
                } else if (score != null) {
                    // Length is counted in chars: 500 passes, while 501 shows the too-long toast
                    // and 0 the empty toast. In both of those cases the dialog stays open for
                    // another try.
                    if (contentEditText.getText().length() > 0 && contentEditText.getText().length() <= 500) {
                        Bundle params = new Bundle();
                        params.putString("content", contentEditText.getText().toString());
                        mFirebaseAnalytics.logEvent("RATING_TAP14STAR_SEND", params);

                        //彈出thank you 提示框
                        Toast.makeText(BaseActivity_v1.this, R.string.rate_tip9, Toast.LENGTH_LONG).show();
                        setSharedPreferences("isRated", "1");
                        dialog.dismiss();
                    } else if (contentEditText.getText().length() > 500) {
                        Toast.makeText(BaseActivity_v1.this, R.string.feedback_tip5, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(BaseActivity_v1.this, R.string.feedback_tip3, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    setSharedPreferences("isRated", "1");
                    dialog.dismiss();
                }
            }
        });

        // Each child of ratingBar gets its 1-based position as an Integer tag. Every child must be
        // an ImageView, because the listener casts it.
        final int startCount = ratingBar.getChildCount();
        for (int i = 0; i < startCount; i++) {
            ratingBar.getChildAt(i).setTag(i + 1);
            ratingBar.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int score = (Integer) v.getTag();
                    for (int idx = 0; idx < startCount; idx++) {
                        ImageView iv = (ImageView) ratingBar.getChildAt(idx);
                        // Stars up to the tapped one are filled: tapping the third of five fills
                        // indices 0 to 2 and empties 3 and 4.
                        if (idx < score) {
                            iv.setImageResource(R.drawable.v2_rate_star);
                        } else {
                            iv.setImageResource(R.drawable.v2_rate_star_back);
                        }
                    }
                    // Stored as a String, because the right button casts the tag to String and
                    // compares it with "5".
                    promptsView.setTag("" + score);
                    // Only a score of 5 shows the store prompt. Scores 1 to 4 show the feedback
                    // box, and both branches relabel the right button.
                    if (score == 5) {
                        text2View.setVisibility(View.VISIBLE);
                        feedbackView.setVisibility(View.GONE);
                        rightView.setText(R.string.rate_tip4);

                        // Log an app event
                        mFirebaseAnalytics.logEvent("RATING_TAP5STAR", null);
                    } else {
                        text2View.setVisibility(View.GONE);
                        feedbackView.setVisibility(View.VISIBLE);
                        rightView.setText(R.string.rate_tip5);

                        // Log an app event
                        mFirebaseAnalytics.logEvent("RATING_TAP14STAR", null);
                    }
                }
            });
        }
        // Log an app event
        mFirebaseAnalytics.logEvent("RATING_DIALOG_DISPLAY", null);
    }

    public void showFreeOfferDialog(final int from) {
        // from picks the analytics event names: 1, which onResume passes, logs the CV_VIPDEF
        // names, and any other value logs the C_FREEOFFER_DIALOG names.
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.v1_dialog_free_offer, null);

        Button sureButton = promptsView.findViewById(R.id.sureView);
        Button skipButton = promptsView.findViewById(R.id.skipView);

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity_v1.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(promptsView);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.show();
        // Width is fixed at 350 dp, converted to pixels by DensityUtil; height wraps the content.
        dialog.getWindow().setLayout(DensityUtil.dip2px(350), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner1);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1 == from) {
                    FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("CV_VIPDEF_FREEOFFER_WATCH", null);
                } else {
                    FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("C_FREEOFFER_DIALOG_WATCH", null);
                }

                // Watching starts the two-step ad flow with type free_offer, the same flow
                // displayAds starts.
                Message message = new Message();
                message.what = 3;
                message.obj = "free_offer";
                handler.sendMessageDelayed(message, 300);
                dialog.dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1 == from) {
                    FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("CV_VIPDEF_FREEOFFER_SKIP", null);
                } else {
                    FirebaseAnalytics.getInstance(BaseActivity_v1.this).logEvent("C_FREEOFFER_DIALOG_SKIP", null);
                }
                dialog.dismiss();
                ActivityManager.clearActivity();
            }
        });

        if(1 == from) {
            FirebaseAnalytics.getInstance(this).logEvent("CV_VIPDEF_FREEOFFER_SHOW", null);
        } else {
            FirebaseAnalytics.getInstance(this).logEvent("C_FREEOFFER_DIALOG_SHOW", null);
        }
    }

    /**
     * 显示开始免费试用的对话框
     *
     * @param from 0:限时vip时间用完; 其他:等待对话框
     */
    public void showStartFreeDialog(final int from) {
        // While the last dialog is still showing, a second call, such as one from the countdown
        // reaching zero, returns without logging or opening another.
        if(startFreeDialog !=null && startFreeDialog.isShowing()) {
            return;
        }

        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.v1_dialog_start_free_trial, null);

        Button sureButton = promptsView.findViewById(R.id.sureView);
        Button skipButton = promptsView.findViewById(R.id.skipView);

        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity_v1.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setView(promptsView);
        builder.setCancelable(false);
        startFreeDialog = builder.create();
        startFreeDialog.show();
        startFreeDialog.getWindow().setLayout(DensityUtil.dip2px(350), ViewGroup.LayoutParams.WRAP_CONTENT);
        startFreeDialog.getWindow().setBackgroundDrawableResource(R.drawable.shape_corner1);

        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // from 0 logs the time-up names and any other value the waiting-dialog names; both
                // paths open TryForFree2Activity_v1 with from set to main.
                mFirebaseAnalytics.logEvent(from == 0 ? "NEWHOME_TIMEUP_FREETRIAL" : "NEWHOME_WAITDLG_VIP", null);

                Intent intent = new Intent(BaseActivity_v1.this, TryForFree2Activity_v1.class);
                intent.putExtra("from", "main");
                startActivity(intent);
                startFreeDialog.dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFirebaseAnalytics.logEvent(from == 0 ? "NEWHOME_TIMEUP_WAIT" : "NEWHOME_WAITDLG_KEEPWAITING", null);
                startFreeDialog.dismiss();
                ActivityManager.clearActivity();
                // Skip ends with the refreshFreeUseTime hook, which does nothing unless a subclass
                // overrides it.
                refreshFreeUseTime();
            }
        });

        // The show event uses the time-up name whatever from is.
        mFirebaseAnalytics.logEvent("NEWHOME_TIMEUP_SHOW", null);
    }
}
