/*
 * Shows a banner ad inside this fragment's container. It either reuses an AdView that
 * MobileAdsService already holds or asks the service to load a new one. initControl finds the
 * container, hides it and then picks the source. showBanner is the only method here that moves an
 * AdView into the container and makes the container visible. The close icon does not hide the
 * banner; it opens the subscribe screen.
 */
package com.renletra.learnlanguage.v4purple.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.base.BaseFragment;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbViewModel;

import me.jessyan.autosize.internal.CancelAdapt;

/**
 * CancelAdapt tells the AutoSize library to skip its screen-size adaptation for this fragment.
 */
public class BannerAdsFragment extends BaseFragment implements CancelAdapt {

    RelativeLayout rl_banner_containner;

    @Override
    public View setView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.item_ads_banner, null);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void initControl(View view) {
        rl_banner_containner = view.findViewById(R.id.rl_banner_root);
        if (rl_banner_containner != null) {
            // The container stays GONE until showBanner runs, so a pending or failed load takes up
            // no layout space.
            rl_banner_containner.setVisibility(View.GONE);
            if (MobileAdsService.getInstance().isBannedLoaded()) {
                // The caller must supply arguments. A missing "loadNext" key reads as false, and
                // then no follow-up load is requested.
                boolean blnLoadNext = getArguments().getBoolean("loadNext");
                // The first cached banner is shown. When loadNext is true, the service is asked to
                // load another banner for the same ad unit id, with no callback.
                AdView adView = MobileAdsService.getInstance().mArrayBannerViews.get(0);
                showBanner(adView);
                if (blnLoadNext) {
                    MobileAdsService.getInstance().loadMobBannerAds(mCtx, adView.getAdUnitId(), null);
                }
            } else {
                // Users whose stored banner ad level equals the rich type get the top banner unit,
                // and everyone else gets the high banner unit. Both ids are looked up by this
                // app's package name. A newly loaded AdView appears only through the success
                // callback.
                String userAdsType = SharedPreferencesUtils.getUserAdsType(DbViewModel.PN_ADS_LEVEL_BANNERAD);
                if (DbViewModel.PV_ADS_TYPE_USER_RICH.equals(userAdsType)) {
                    MobileAdsService.getInstance().loadMobBannerAds(mCtx, CommonConstants.topBannerAdIdMap.get(mCtx.getPackageName()), new MobileAdsService.IOnLoadBannerCallback() {
                        @Override
                        public void onSuccess(AdView adView) {
                            showBanner(adView);
                        }
                    });
                } else {
                    MobileAdsService.getInstance().loadMobBannerAds(mCtx, CommonConstants.highBannerAdIdMap.get(mCtx.getPackageName()), new MobileAdsService.IOnLoadBannerCallback() {
                        @Override
                        public void onSuccess(AdView adView) {
                            showBanner(adView);
                        }
                    });
                }

            }
        }
        ImageView img_close = view.findViewById(R.id.img_close);
        if (img_close != null) {
            img_close.setOnClickListener(v -> SubscribeActivity_v4.navThis(mCtx));
        }
    }

    @Override
    public void initData(View view) {

    }

    /**
     * An AdView can have only one parent, so it is first detached from its current parent. The
     * cast assumes that any existing parent is a RelativeLayout. The view is then centred at
     * wrap-content size inside the container.
     */
    private void showBanner(AdView adView) {
        rl_banner_containner.setVisibility(View.VISIBLE);
        RelativeLayout parent = (RelativeLayout) adView.getParent();
        if (parent != null) {
            parent.removeView(adView);
        }
        adView.setBackgroundColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
        rl_banner_containner.addView(adView);
    }
}
