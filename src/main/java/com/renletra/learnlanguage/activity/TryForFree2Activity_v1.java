/*
 * Shows the subscription screen and starts a purchase for the plan the user taps. initView picks
 * the new-trial panel or the renew panel from the "from" extra and the "paidUser" preference, and
 * wires the click handlers. Every purchase button reads SKU details from the shared
 * BillingConstants.SKUDETAILS_MAP and passes them to the inherited startToSubscribe. The
 * isWaitingPay flag blocks repeat taps until onSubscribeCallBack reports the result, and
 * onBillingInitCallBack requests the subscriptions when the map is still empty.
 */
package com.renletra.learnlanguage.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.SkuDetails;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.ActivityManager;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.service.MobileAdsService;

import org.xutils.view.annotation.ViewInject;

/**
 * 订阅界面
 */
public class TryForFree2Activity_v1 extends BaseActivity_v1 {

    /**
     * These fields are filled from the layout by the xUtils ViewInject annotation, so they are
     * only usable after setContentView has run.
     */
    @ViewInject(R.id.appNameView)
    private TextView appNameView;

    @ViewInject(R.id.tryForFreeView)
    private LinearLayout tryForFreeView;
    @ViewInject(R.id.yearFeeView)
    private TextView yearFeeView;

    @ViewInject(R.id.skipView)
    private TextView skipView;
    @ViewInject(R.id.homeView)
    private ImageView homeView;

    @ViewInject(R.id.month12Button)
    private Button month12Button;
    @ViewInject(R.id.month3Button)
    private Button month3Button;
    @ViewInject(R.id.tryAllView)
    private RelativeLayout tryAllView;

    // 已经过期的用户，重新续费
    @ViewInject(R.id.renewAllView)
    private RelativeLayout renewAllView;

    /**
     * Holds the "from" intent extra. The value "main" selects the close-button layout and the
     * plain finish after payment; null marks the new-user flow.
     */
    private String from;
    /**
     * Set to true just before startToSubscribe and cleared only in onSubscribeCallBack. While it
     * is true, every purchase button only shows the try_pay_tip toast.
     */
    private boolean isWaitingPay = false;
    /**
     * Static, so the value outlives this activity. This class only ever sets it to 1, from the
     * close button, and never resets it.
     */
    public static int needShow = 0;
    private int tryFrom = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_try_free5);

        // Billing is set up before the views are wired, so a tap can already reach
        // startToSubscribe.
        initBillingManager();

        initView();
        initData();

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void initView() {
        super.initView();
        from = getIntent().getStringExtra("from");
        // Opened from the main screen: the home icon becomes a close icon, skip is hidden, and the
        // panel depends on whether the user has paid before.
        if (from != null && "main".equals(from)) {
            homeView.setImageResource(R.drawable.ic_close_white_24dp);
            skipView.setVisibility(View.GONE);

            // onSubscribeCallBack writes "paidUser" after a successful purchase, so a non-null
            // value means an earlier subscriber, who gets the renew panel.
            String paidUser = getSharedPreferences("paidUser");
            if (paidUser != null) {
                tryAllView.setVisibility(View.GONE);
                renewAllView.setVisibility(View.VISIBLE);
                mFirebaseAnalytics.logEvent("V2VIP_EXPIRE_DISPLAY", null);
            } else {
                tryAllView.setVisibility(View.VISIBLE);
                renewAllView.setVisibility(View.GONE);
                mFirebaseAnalytics.logEvent("CV_VIPDEF_DISPLAY", null);
            }
        } else {
            // Any other caller, including a missing extra, gets the new-user trial panel.
            tryAllView.setVisibility(View.VISIBLE);
            renewAllView.setVisibility(View.GONE);
            mFirebaseAnalytics.logEvent("V2NEWUSER_VIP_DISPLAY", null);
        }

        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from != null && "main".equals(from)) {
                    // needShow is set to 1 only when the screen was opened from main and an ad is
                    // already loaded; otherwise the close button just finishes.
                    boolean isLoaded = MobileAdsService.getInstance().isLoaded();
                    if (isLoaded) {
                        needShow = 1;
                        mFirebaseAnalytics.logEvent("CV_VIPDEF_CLOSE", null);
                    }
                }
                finish();
            }
        });

        skipView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mFirebaseAnalytics.logEvent("VIP_NEW_TRY_DISPLAY", null);

                  String isWordsInited = getSharedPreferences("isWordsInited");
                  if (isWordsInited != null) mFirebaseAnalytics.logEvent("LIB_DEC_OK_ONTIME", null);

                  // Skipping opens Main4Activity_v1, calls ActivityManager.clearActivity, and then
                  // finishes this screen.
                  Intent mIntent = new Intent(TryForFree2Activity_v1.this, Main4Activity_v1.class);
                  startActivity(mIntent);
                  ActivityManager.clearActivity();

                  finish();
              }
          });

        tryForFreeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitingPay) {
                    if (from != null && "main".equals(from)) {
                        mFirebaseAnalytics.logEvent("V2DEF_VIP_ACTIVATE", null);
                    } else {
                        mFirebaseAnalytics.logEvent("V2NEWUSER_VIP_ACTIVATE", null);
                    }
                    // An empty map means the SKU details have not loaded yet. The handler requests
                    // them and shows a toast without setting isWaitingPay, so the user can simply
                    // tap again.
                    if(BillingConstants.SKUDETAILS_MAP.size() == 0) {
                        getAllSubscribe();
                        Toast.makeText(TryForFree2Activity_v1.this, R.string.sub_content4, Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The flag is set before the purchase flow starts, so a second tap during the
                    // flow is rejected instead of starting a second purchase.
                    isWaitingPay = true;
                    // The trial button buys the same "1year" entry as month12Button; only the
                    // analytics event differs.
                    SkuDetails skuDetails = BillingConstants.SKUDETAILS_MAP.get("1year");
                    startToSubscribe(skuDetails);
                } else {
                    Toast.makeText(TryForFree2Activity_v1.this, R.string.try_pay_tip, Toast.LENGTH_LONG).show();
                }
            }
        });

        // 字体
        Typeface mytypeface = Typeface.createFromAsset(getAssets(),"font/Roboto-Bold.ttf");
        appNameView.setTypeface(mytypeface);
        appNameView.getPaint().setFakeBoldText(true);

        month3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitingPay) {
                    if(BillingConstants.SKUDETAILS_MAP.size() == 0) {
                        getAllSubscribe();
                        Toast.makeText(TryForFree2Activity_v1.this, R.string.sub_content4, Toast.LENGTH_LONG).show();
                        return;
                    }
                    isWaitingPay = true;
                    SkuDetails skuDetails = BillingConstants.SKUDETAILS_MAP.get("3months");
                    startToSubscribe(skuDetails);
                    mFirebaseAnalytics.logEvent("V2VIP_EXPIRE_3MONTH", null);
                } else {
                    Toast.makeText(TryForFree2Activity_v1.this, R.string.try_pay_tip, Toast.LENGTH_LONG).show();
                }
            }
        });

        month12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isWaitingPay) {
                    if(BillingConstants.SKUDETAILS_MAP.size() == 0) {
                        getAllSubscribe();
                        Toast.makeText(TryForFree2Activity_v1.this, R.string.sub_content4, Toast.LENGTH_LONG).show();
                        return;
                    }
                    isWaitingPay = true;
                    SkuDetails skuDetails = BillingConstants.SKUDETAILS_MAP.get("1year");
                    startToSubscribe(skuDetails);
                    mFirebaseAnalytics.logEvent("V2VIP_EXPIRE_12MONTH", null);
                } else {
                    Toast.makeText(TryForFree2Activity_v1.this, R.string.try_pay_tip, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // A non-empty map is assumed to hold both the "3months" and "1year" entries. Each button
        // shows the price and the SKU id joined by a slash, for example price P and id S give
        // "P/S".
        if(BillingConstants.SKUDETAILS_MAP.size() > 0) {
            SkuDetails skuDetails = BillingConstants.SKUDETAILS_MAP.get("3months");
            month3Button.setText(skuDetails.getPrice() + "/" + skuDetails.getSku());
            SkuDetails skuDetails2 = BillingConstants.SKUDETAILS_MAP.get("1year");
            month12Button.setText(skuDetails2.getPrice() + "/" + skuDetails2.getSku());
            String fee2 = String.format(getResources().getString(R.string.try_tip8),
                    skuDetails2.getPrice());
            yearFeeView.setText(fee2);
        } else {
            // Fallback yearly price text used when the details have not loaded. In this class only
            // onCreate calls initData, so the text is not refreshed when the details arrive later.
            String fee2 = String.format(getResources().getString(R.string.try_tip8),
                    "$54.98");
            yearFeeView.setText(fee2);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.v1_menu_try_activity, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    // 回调，订阅是否成功
    @Override
    protected void onSubscribeCallBack(boolean success) {
        // On success the lock is released, the purchase is logged with the saved language and the
        // display language, and "hasPaid" and "paidUser" are stored so the next visit from main
        // shows the renew panel.
        if (success) {
            isWaitingPay = false;
            String language = getSharedPreferences("language");
            Bundle bundle = new Bundle();
            bundle.putString("language", language + ":" + getDispayLan());
            // Any non-null "from", not only "main", logs the default-flow event here.
            if (from == null) {
                mFirebaseAnalytics.logEvent("V2NEWUSER_VIP_BUYOK", bundle);
            } else if(from != null) {
                mFirebaseAnalytics.logEvent("V2DEF_VIP_BUYOK", bundle);
            }
            setSharedPreferences("hasPaid", "1");
            setSharedPreferences("paidUser", "1");

            Toast.makeText(this, R.string.sub_content2, Toast.LENGTH_LONG).show();
            // From main the screen just closes. Otherwise the user goes to Main3Activity_v1, not
            // the Main4Activity_v1 used by skip.
            if (from != null && "main".equals(from)) {
                finish();
            } else {
                Intent mIntent = new Intent(this, Main3Activity_v1.class);
                startActivity(mIntent);
                ActivityManager.clearActivity();

                finish();
            }
        } else {
            // On failure the lock is released so the user can try to buy again.
            isWaitingPay = false;
            Toast.makeText(this, R.string.toast15, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onBillingInitCallBack() {
        // Once billing is ready, the subscription details are requested only if no earlier call
        // has filled the shared map.
        if(BillingConstants.SKUDETAILS_MAP.size() == 0) {
            getAllSubscribe();
        }
    }
}
