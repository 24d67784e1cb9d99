/*
 * Offers three paths in a blurred BaseBlurView dialog before opening LearnLoadingActivity_v4 for a
 * category: a rewarded ad, the yearly subscription or a purchase restore. Callers use the
 * three-argument showView; the one-argument override is empty. A ready ad is shown at once.
 * Otherwise a fresh one is loaded and shown on arrival, and if none has opened after six seconds
 * the activity opens anyway. An ACTION_SUBSCRIBE_SUCCESS receiver closes the dialog, and every
 * dismissal sets mIsClosed and unregisters that receiver.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.BillingConstants;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.activity.WebActivity_v4;
import com.renletra.learnlanguage.v4purple.activity.learn.LearnLoadingActivity_v4;
import com.renletra.learnlanguage.v4purple.pay.BillingSubscribe;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;
import com.renletra.learnlanguage.vo.Category;

public class WatchAdProceedView_V4 extends BaseBlurView {
    BillingSubscribe mBillingSubscribe;
    Category mCategory;
    /**
     * Set on dismissal; the six-second fallback and a late ad load both check it, so nothing opens
     * after the dialog closes.
     */
    boolean mIsClosed;
    // reward ad
    boolean mIsGetReward;
    /**
     * True from the ad's open callback to its close callback, so the fallback does not open the
     * activity while an ad plays.
     */
    boolean mIsRewardAdShow;

    ProgressBar pb_progress;
    LinearLayout ll_watch_ad_container;
    RCRelativeLayout rc_watch_ad;

    public WatchAdProceedView_V4(Context context){
        super(context);
    }

    @Override
    public View getView() {
        return LayoutInflater.from(mCtx).inflate(R.layout.v4_view_watch_ads_proceed, null);
    }

    public void showView(View view, String colorStr, Category category){
        // Must come first: it inflates mView and creates the dialog that the lookups below and
        // getDlg rely on.
        super.showDialogView(view, colorStr);

        mCategory = category;

        FirebaseUtils.logEvent(mCtx, "20_INCENTIVE_PAGE_DISPLAY");

        // init
        mBillingSubscribe = new BillingSubscribe(mCtx);
        mBillingSubscribe.initBillingManager(false);

        pb_progress = mView.findViewById(R.id.pb_progress);
        ll_watch_ad_container = mView.findViewById(R.id.ll_watch_ad_container);

        ImageView categoryImageView = mView.findViewById(R.id.img_category);
        // SRC_ATOP with white draws the category image white while keeping its transparency.
        categoryImageView.setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        ImageLoadingUtils.loadCategoryImage(categoryImageView, 0, category.categoryName);

        TextView categoryNameView = mView.findViewById(R.id.tv_category_name);
        // Joins two string resources, the second looked up by name, e.g. a category named Food
        // uses Caregory_Food.
        categoryNameView.setText(StringUtil.getRsString(mCtx, "v4_topic") + StringUtil.getRsString(mCtx, "Caregory_" + category.categoryName));

        TextView tvTC = mView.findViewById(R.id.tv_tearm_of_service);
        TextView tvPP = mView.findViewById(R.id.tv_private_policy);
        tvTC.getPaint().setUnderlineText(true);//下划线
        tvPP.getPaint().setUnderlineText(true);//下划线

        tvTC.setOnClickListener(v -> {
            WebActivity_v4.navThis(mCtx, 1);
        });

        tvPP.setOnClickListener(v -> {
            WebActivity_v4.navThis(mCtx, 2);
        });

        rc_watch_ad = mView.findViewById(R.id.rc_watch_ad);
        rc_watch_ad.setOnClickListener(v -> {

            FirebaseUtils.logEvent(mCtx, "20_INCENTIVE_WATCH_TAP");
            if(MobileAdsService.getInstance().isLoadedRewardAds()){
                showRewardAds();
            } else{
                // A visible progress bar means a load is already pending, so repeated taps start
                // no second load or timer.
                if(pb_progress.getVisibility() == View.VISIBLE)
                    return;

                ll_watch_ad_container.setVisibility(View.GONE);
                pb_progress.setVisibility(View.VISIBLE);
                // reload ad
                reloadRewardAds();

                int delayTime = 6000;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After 6000 ms, if no ad has opened and the dialog is still open, the
                        // button comes back and the category opens without an ad.
                        if(!mIsRewardAdShow && !mIsClosed){
                            FirebaseUtils.logEvent(mCtx, "20_INCENTIVE_WATCH_NOVIDEO");

                            ll_watch_ad_container.setVisibility(View.VISIBLE);
                            pb_progress.setVisibility(View.GONE);

                            LearnLoadingActivity_v4.navThis(mCtx, category);
                            WatchAdProceedView_V4.this.dismiss();
                        }
                    }
                }, delayTime);
            }


        });

        RCRelativeLayout rc_subscribe = mView.findViewById(R.id.rc_subscribe);
        rc_subscribe.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "20_INCENTIVE_SUBSCRIBE_TAP");
            // A loading dialog is shown, then the purchase starts with the product details
            // SKUDETAILS_MAP holds for RENLETRA_NEWPLUS_1Y.
            ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
            // sub.
            mBillingSubscribe.startToSubscribe(BillingConstants.SKUDETAILS_MAP.get(BillingConstants.RENLETRA_NEWPLUS_1Y));
        });

        TextView tv_restore_purchase = mView.findViewById(R.id.tv_restore_purchase);
        tv_restore_purchase.setOnClickListener(v -> {
            FirebaseUtils.logEvent(mCtx, "20_PROFILE_RESTORE");
            ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
            mBillingSubscribe.checkSubscribeState();
        });

        // Set after showDialogView has shown the dialog, so it catches every later dismissal:
        // close icon, dismiss(), the broadcast or the reward path.
        getDlg().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mIsClosed = true;
                dialog.dismiss();
                mCtx.unregisterReceiver(mBroadcastRecv);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SUBSCRIBE_SUCCESS");
        mCtx.registerReceiver(mBroadcastRecv, intentFilter);
    }


    /**
     * Any ACTION_SUBSCRIBE_SUCCESS broadcast closes the dialog, which in turn unregisters this
     * receiver.
     */
    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            dismiss();
        }
    };


    RewardedAdCallback mRewardedAdCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            // Marks the ad as playing so the fallback timer does not open the activity underneath
            // it.
            mIsRewardAdShow = true;
            FirebaseUtils.logEvent(mCtx, "20_INCENTIVE_WATCH_STARTVIDEO");
        }

        @Override
        public void onRewardedAdClosed() {
            FirebaseUtils.logEvent(mCtx, "20_INCENTIVE_WATCH_REWARDED");
            // Loads the next shared ad so a later tap can show it at once.
            MobileAdsService.getInstance().loadRewardAds(mCtx);
            mIsRewardAdShow = false;
        }

        @Override
        public void onUserEarnedReward(RewardItem rewardItem) {
            // mIsGetReward is set first, so the check below depends only on
            // MyApplication.ACTIVITY_AD_REWARD. When it is set, the category opens, this dialog
            // closes, and that activity is finished and cleared; when it is null, nothing opens.
            mIsGetReward = true;
            // close ad automatic.
            if (MyApplication.ACTIVITY_AD_REWARD != null && mIsGetReward) {
                LearnLoadingActivity_v4.navThis(mCtx, mCategory);
                dismiss();

                MyApplication.ACTIVITY_AD_REWARD.finish();
                MyApplication.ACTIVITY_AD_REWARD = null;
            }
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
        }
    };

    /**
     * Does nothing; callers need the overload that takes a color and a Category.
     */
    @Override
    public void showView(View view) {

    }

    private void showRewardAds(){
        // Shows the ad already loaded in MobileAdsService; mCtx must be an Activity for the cast.
        RewardedAd rewardedAd = MobileAdsService.getInstance().getRewardedAd();
        rewardedAd.show((Activity)mCtx, mRewardedAdCallback);
    }

    private void reloadRewardAds() {
        // reload ad
        RewardedAd rewardedAd = new RewardedAd(mCtx,
                MobileAdsService.getInstance().REWARD_AD_ID);
        // A separate RewardedAd is loaded here instead of the shared one, and it is shown as soon
        // as it arrives.
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // The button comes back 200 ms after loading, while the ad is being shown.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ll_watch_ad_container.setVisibility(View.VISIBLE);
                        pb_progress.setVisibility(View.GONE);
                    }
                }, 200);

                // Skips showing if the dialog was closed while the ad loaded.
                if (rewardedAd.isLoaded() && !mIsClosed) {
                    rewardedAd.show((Activity) mCtx, mRewardedAdCallback);
                }
            }
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }
}
