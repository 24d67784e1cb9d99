/*
 * Shows a full-screen, non-cancelable dialog blurring the given root view, built like
 * BaseBlurView's dialog but standalone. Its OK button dismisses the dialog and finishes the host
 * activity. mCtx must therefore be an Activity, or the cast in that handler throws
 * ClassCastException.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.thirdlib.blur.BlurringView;

public class SubscribeSuccessView_v4 {
    private Dialog mDlg;
    private Context mCtx;

    public SubscribeSuccessView_v4(Context context){
        this.mCtx = context;
    }

    public void showView(View rootView){
        // A second showView replaces the earlier dialog instead of stacking another.
        if(this.mDlg != null)
            this.mDlg.dismiss();

        View view = LayoutInflater.from(mCtx).inflate(R.layout.v4_view_subscribe_success, null);

        // show blur first.
        BlurringView blurringView = view.findViewById(R.id.view_blur);
        blurringView.setBlurredView(rootView);

        // show dialog.
        mDlg = new Dialog(mCtx);
        mDlg.setCancelable(false);

        Window dlgWindow = mDlg.getWindow();
        dlgWindow.setContentView(view);
        dlgWindow.setBackgroundDrawable(new BitmapDrawable());

        // set dialog's width & height.
        Display display = dlgWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        // Full-display size makes the blur cover the whole screen behind the message.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dlgWindow.setAttributes(lp);

        mDlg.show();

        Button btnOK = view.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener((v)->{
            // The dialog is dismissed before the activity finishes, so it is no longer showing
            // when its window goes away.
            mDlg.dismiss();
            ((Activity)mCtx).finish();
        });
    }

    public void dismiss(){
        if(mDlg != null)
            mDlg.dismiss();
    }
}
