/*
 * Shows and hides a single waiting dialog through one shared instance. Each sharedInstance call
 * stores the given Context in a static field, and the next dialog is built from that Context. At
 * most one dialog is held at a time: showing a new one dismisses the old one, and
 * hideLoadingDialog dismisses it and clears the reference.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.renletra.learnlanguage.R;

public class ProgressUtils {
    /**
     * Replaced on every sharedInstance call, so the dialog uses the Context passed most recently.
     */
    static Context mCtx;

    static ProgressUtils progressUtils;

    private Dialog progressDialog;

    /**
     * Builds the instance on the first call only; later calls update just the Context.
     */
    public static ProgressUtils sharedInstance(Context ctx) {
        mCtx = ctx;
        if (progressUtils == null) {
            progressUtils = new ProgressUtils();
        }
        return progressUtils;
    }

    public void showLoadingDialog(String msg, boolean bCanCancel) {

        // Dismisses any dialog already showing, so calling this again replaces the message instead
        // of stacking dialogs.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        progressDialog = new Dialog(mCtx, R.style.dialog);
        progressDialog.setContentView(R.layout.v2_dialog_waiting);

        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView tvMsg = (TextView) progressDialog.findViewById(R.id.msgView);
        // An empty or null message hides the text view, leaving only the spinner layout.
        if (TextUtils.isEmpty(msg) == false)
            tvMsg.setText(msg);
        else
            tvMsg.setVisibility(View.GONE);

        progressDialog.setCancelable(bCanCancel);
        progressDialog.show();
    }

    /**
     * Same as the String version, but wrapped in try/catch; a resource id of 0 or less hides the
     * text.
     */
    public void showLoadingDialog(int nMsgResID, boolean bCanCancel) {

        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            progressDialog = new Dialog(mCtx, R.style.dialog);
            progressDialog.setContentView(R.layout.v2_dialog_waiting);

            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            TextView tvMsg = (TextView) progressDialog.findViewById(R.id.msgView);
            if (nMsgResID > 0)
                tvMsg.setText(nMsgResID);
            else
                tvMsg.setVisibility(View.GONE);

            progressDialog.setCancelable(bCanCancel);
            progressDialog.show();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call when no dialog is showing; errors from dismissing are printed.
     */
    public void hideLoadingDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
