/*
 * Shows the first native ad preloaded by MobileAdsService in a template view. It then clears the
 * service's shared ad list, so that ad is consumed. The close button, the "go ad-free" button and
 * back press all end in finishAndReload. That method finishes the screen and asks the service to
 * load ads again. The layout is injected through @ContentView, so onBaseCreate is empty.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.MobileAdsService;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_google_ads)
public class GoogleAdsActivity_v4 extends BaseFragmentActivity {

    @ViewInject(R.id.img_close)
    ImageView img_close;

    @ViewInject(R.id.rc_go_free)
    RelativeLayout rc_go_free;

    public static void navThis( Context ctx )
    {
        Intent intent = new Intent(ctx, GoogleAdsActivity_v4.class);
        ctx.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {

    }

    @Override
    public void initControl() {
        FirebaseUtils.logEvent(mCtx,"20_NATIVEADS_PAGE_DISPLAY");
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAndReload();
            }
        });

        rc_go_free.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseUtils.logEvent(mCtx,"20_NATIVEADS_GOADSFREE");
                // The subscription screen is started before this one finishes, so it appears in
                // its place.
                SubscribeActivity_v4.navThis(mCtx);
                finishAndReload();
            }
        });
    }

    @Override
    public void initData() {
        // With no preloaded ad, the template is left unfilled, and a reload still happens when the
        // screen closes.
        if (MobileAdsService.getInstance().mArrayUnifiedNativeAds.size() > 0 ) {
            NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                    .withMainBackgroundColor(new ColorDrawable(Color.WHITE))
                    .build();

            TemplateView template = findViewById(R.id.my_template);
            template.setStyles(styles);
            // Only the first ad in the list is displayed.
            template.setNativeAd(MobileAdsService.getInstance().mArrayUnifiedNativeAds.get(0));

            // Clearing the list discards the shown ad and any others queued behind it, so none of
            // them is shown twice.
            MobileAdsService.getInstance().mArrayUnifiedNativeAds.clear();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press finishes through super as well, and this call also triggers the ad reload.
        finishAndReload();
    }

    private void finishAndReload() {
        finish();
        // Asks the service to start loading ads again once this screen is closed.
        MobileAdsService.getInstance().loadOriginAdLoad(mCtx);
    }

    @Override
    public void onAnimate() {

    }
}
