/*
 * Displays one of two fixed web pages in a WebView, with the page and the title bar text both
 * chosen by the int type extra that navThis puts into the intent. A loading dialog covers the
 * screen until the WebView reports nearly complete progress.
 */
package com.renletra.learnlanguage.v4purple.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_web)
public class  WebActivity_v4 extends BaseFragmentActivity {
    public static void navThis(Context ctx, int nType) {
        Intent intent = new Intent(ctx, WebActivity_v4.class);
        intent.putExtra("type", nType);
        ctx.startActivity(intent);
    }



    private int mType;

    @ViewInject(R.id.web) WebView web;

    @Override public void onBaseCreate() {
        // A missing extra yields 0, which is handled like any value other than 1 and shows the
        // privacy page.
        mType = mIntent.getIntExtra("type", 0);
    }

    @Override public void onAnimate() { }

    @Override public void initControl() {
        // Type 1 means the terms page; this check and the one before loadUrl below have to agree
        // so the title matches the page.
        if (1 == mType) {
            setBarTitle(StringUtil.getRsString(mCtx, "user_menu6"));
        } else {
            setBarTitle(StringUtil.getRsString(mCtx, "user_menu7"));
        }

        setBarBackImage(R.drawable.v4_back_bgwhite_blue);

        web.getSettings().setJavaScriptEnabled(true);

        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress of 99 or more counts as loaded and dismisses the dialog shown just
                // before loadUrl.
                if (newProgress >= 99) {
                    ProgressUtils.sharedInstance(mCtx).hideLoadingDialog();
                }
            }
        });
        //所有链接都在当前WebView内加载
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return false;
            }
        });
        // Shown before loadUrl so the dialog is already up when the progress callbacks start
        // arriving to hide it.
        ProgressUtils.sharedInstance(mCtx).showLoadingDialog(null, true);
        if (1 == mType) {
            web.loadUrl("https://www.langapp.example/terms-of-service");
        }else{
            web.loadUrl("https://www.langapp.example/privacy-policy-android");
        }



    }

    @Override public void initData() {

    }
}
