/*
 * Shows a full-screen, non-cancelable blurred dialog built inline rather than through
 * BaseBlurView, with a shared instance available from getFreeUserTypeView. showView logs an event,
 * replaces any earlier dialog of this instance and wires two buttons. Close broadcasts
 * ACTION_NAV_HOME and dismisses, while the VIP button logs an event and opens SubscribeActivity_v4
 * without dismissing.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.activity.SubscribeActivity_v4;
import com.renletra.learnlanguage.v4purple.thirdlib.blur.BlurringView;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;

public class FreeUserTipView_v4 {
    private Dialog mDlg;
    private Context mCtx;

    /**
     * Holds the shared instance, which keeps the last context passed to getFreeUserTypeView.
     */
    static FreeUserTipView_v4 mFreeUserTipView;

    /**
     * Returns one shared instance. Each call points it at the context passed in.
     */
    public static FreeUserTipView_v4 getFreeUserTypeView(Context context){
        if(mFreeUserTipView == null){
            mFreeUserTipView = new FreeUserTipView_v4(context);
        } else {
            // The reused instance keeps its old dialog, so the next showView still dismisses a
            // dialog created on an earlier context.
            mFreeUserTipView.mCtx = context;
        }
        return mFreeUserTipView;
    }

    public FreeUserTipView_v4(Context context){
        this.mCtx = context;
    }

    public void showView(View rootView){
        // analytics.
        FirebaseUtils.logEvent(mCtx, "20_LIBRARY_DIALOG");

        if(this.mDlg != null)
            this.mDlg.dismiss();

        View view = LayoutInflater.from(mCtx).inflate(R.layout.v4_view_free_user_tips, null);

        // show blur first.
        BlurringView blurringView = view.findViewById(R.id.view_blur);
        // setOverlayColor is not called here, unlike BaseBlurView.
        blurringView.setBlurredView(rootView);

        // show dialog.
        mDlg = new Dialog(mCtx);
        // Not cancelable, so the back key does not close it; only the close icon or dismiss() do.
        mDlg.setCancelable(false);

        Window dlgWindow = mDlg.getWindow();
        dlgWindow.setContentView(view);
        dlgWindow.setBackgroundDrawable(new BitmapDrawable());

        // set dialog's width & height.
        Display display = dlgWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dlgWindow.setAttributes(lp);

        mDlg.show();

        ImageView btnCloseView = view.findViewById(R.id.img_close);
        btnCloseView.setOnClickListener((v)->{
            Intent intent = new Intent();
            intent.setAction("ACTION_NAV_HOME");
            // Sent before dismissing; whatever receives ACTION_NAV_HOME does the navigation.
            mCtx.sendBroadcast(intent);
            mDlg.dismiss();
        });

        Button btnVip = view.findViewById(R.id.btn_vip);
        // The dialog is not dismissed here and stays open after subscribing starts.
        btnVip.setOnClickListener(v -> {
            // analytics.
            FirebaseUtils.logEvent(mCtx, "20_LIBRARY_UPDATEVIP");
            SubscribeActivity_v4.navThis(mCtx);
        });
    }

    public void dismiss(){
        if(mDlg != null) {
            mDlg.dismiss();
        }
    }
}
