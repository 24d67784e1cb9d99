/*
 * Shows a subclass layout in a full-screen, non-cancelable dialog whose BlurringView blurs a given
 * view under a colored overlay. Subclasses inflate the layout in getView. In showView they call
 * showDialogView before wiring buttons through mView, which only that call sets. Showing again
 * first dismisses the previous dialog, so each instance keeps at most one.
 */
package com.renletra.learnlanguage.v4purple.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.thirdlib.blur.BlurringView;

public abstract class BaseBlurView {
    protected Context mCtx;
    protected View mView;

    private Dialog mDlg;

    public BaseBlurView(Context context){
        this.mCtx = context;
    }

    public abstract View getView();

    public abstract void showView(View view);

    protected void showDialogView(View view){
        showDialogView(view, "#55864EFB");
    }

    protected void showDialogView(View view, String colorStr){
        // init View
        if(mDlg != null)
            mDlg.dismiss();

        // Inflated anew on every show, so each dialog gets fresh views and mView always points at
        // the current one.
        mView = getView();


        // show blur first.
        BlurringView blurringView = mView.findViewById(R.id.view_blur);
        // colorStr must be in a format Color.parseColor accepts, or it throws.
        blurringView.setOverlayColor(Color.parseColor(colorStr));
        blurringView.setBlurredView(view);

        // show dialog.

        mDlg = new Dialog(mCtx);
        mDlg.setCancelable(false);

        Window dlgWindow = mDlg.getWindow();
        dlgWindow.setContentView(mView);
        dlgWindow.setBackgroundDrawable(new BitmapDrawable());

        // set dialog's width & height.
        Display display = dlgWindow.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dlgWindow.getAttributes();
        // Sizing the window to the whole display lets the blur fill the screen.
        lp.height = display.getHeight();
        lp.width = display.getWidth();
        dlgWindow.setAttributes(lp);

        mDlg.show();

        // close view
        View closeView = mView.findViewById(R.id.img_close);
        // img_close is optional. The dialog is not cancelable, so without it only subclass buttons
        // or dismiss() close it.
        if(closeView != null){
            closeView.setOnClickListener((v) -> {
                mDlg.dismiss();
            });
        }
    }

    public Dialog getDlg(){
        return mDlg;
    }

    public void dismiss(){
        if(mDlg != null)
            mDlg.dismiss();
    }

}
