/*
 * Base for popup dialogs. showDialogView asks the subclass's getView for a fresh layout, puts it
 * in a Dialog styled with R.style.dialog and shows it. mView and mDlg then stay set for subclasses
 * and for dismiss, which does nothing before the first show.
 */
package com.renletra.learnlanguage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.renletra.learnlanguage.R;

/**
 * Base of a popup dialog. Subclasses inflate their layout in getView and wire its buttons after
 * showDialogView returns.
 */
public abstract class BaseDialogView {
    protected Context mCtx;
    protected Dialog mDlg;
    protected View mView;

    public BaseDialogView(Context context) {
        this.mCtx = context;
    }

    public abstract View getView();

    /**
     * Dismisses any dialog this instance already shows, inflates mView anew and shows it in a new
     * dialog.
     */
    public void showDialogView() {
        // Keeps at most one open dialog per instance when showDialogView is called again; the old
        // view is dropped and a new one inflated.
        if (mDlg != null)
            mDlg.dismiss();

        mView = getView();

        mDlg = new Dialog(mCtx, R.style.dialog);
        Window dlgWindow = mDlg.getWindow();
        dlgWindow.setContentView(mView);
        mDlg.show();
    }

    public void dismiss() {
        if (mDlg != null)
            mDlg.dismiss();
    }
}
