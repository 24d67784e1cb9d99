/*
 * Runs caller-supplied work on an AsyncTask while optionally showing a custom progress dialog.
 * showDialog stores the callback, the progress flag and the tip, cancels any running task and
 * starts a new one. The task's onPreExecute builds the dialog, doInBackground calls the callback's
 * doInBackground, and onPostExecute closes the dialog and passes the result to onMainExecute.
 * setTextTips changes the dialog text through a Handler bound to the thread that built this
 * object.
 */
package com.renletra.learnlanguage.v4purple.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;

import java.util.concurrent.Executors;

/**
 * 加载框
 */
public class ProgressDlg {

    private GetDataTask getDataTask;

    public EventsInProgressDlg eventsInProgressDlg;  //事件接口

    private ProgressDialog progressDialog;

    private Context ctx;

    private boolean isShowProgress;

    private String szTips;

    public ProgressDlg(Context context) {
        ctx = context;

    }

    /**
     * With no callback, the task only shows the dialog, and onPostExecute leaves it open until
     * closeProgressDlg is called.
     */
    public void showDialog() {
        showDialog(null, true);
    }

    public void showDialog(String szTip) {
        szTips = szTip;
        showDialog(null, true);
    }

    /**
     * 显示进度条
     * 
     * @param eventsInProgressDlg
     *            事件接口
     */
    public void showDialog(EventsInProgressDlg eventsInProgressDlg) {
        showDialog(eventsInProgressDlg, true);
    }

    public void showDialog(EventsInProgressDlg eventsInProgressDlg, String szTip) {
        showDialog(eventsInProgressDlg, true, szTip);
    }

    public void showDialog(EventsInProgressDlg eventsInProgressDlg, boolean isShowProgress) {
        showDialog(eventsInProgressDlg, isShowProgress, "");
    }

    /**
     * 显示进度条
     * 
     * @param eventsInProgressDlg
     *            事件接口
     * @param isShowProgress
     *            是否显示默认进度表
     * @param szTip
     *            自定义提示
     */
    public void showDialog(EventsInProgressDlg eventsInProgressDlg, boolean isShowProgress, String szTip) {
        // An empty or null tip keeps the previous szTips, so a tip once set carries over to later
        // calls.
        if (!TextUtils.isEmpty(szTip)) {
            szTips = szTip;
        }
        this.eventsInProgressDlg = eventsInProgressDlg;
        this.isShowProgress = isShowProgress;
        if (getDataTask != null) {
            // Cancelling keeps the earlier task's onPostExecute from running, so only the newest
            // callback receives a result.
            getDataTask.cancel(true);
            getDataTask = null;
        }
        getDataTask = new GetDataTask();
        // Each call gets its own new cached thread pool, so a task never waits behind an earlier
        // one.
        getDataTask.executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void closeProgressDlg() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 事件接口
     */
    public interface EventsInProgressDlg {

        public void onMainExecute(Object objResult);

        public Object doInBackground(String... strings);

    }

    class GetDataTask extends AsyncTask<String, Void, Object> {

        @Override
        protected void onPreExecute() {
            // Any earlier dialog is dismissed and replaced, so progressDialog holds at most one.
            if (isShowProgress) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                progressDialog = new ProgressDialog(ctx, R.style.themeProgress);
                progressDialog.setCanceledOnTouchOutside(false);
                // setContentView below replaces this message; the text shown comes from
                // txv_progress.
                progressDialog.setMessage("加载中...");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
                View loadingView = LayoutInflater.from(ctx).inflate(R.layout.view_progress, null);
                // Kept in a field so setTextTips can change the text while the task runs.
                txv_progress = (TextView) loadingView.findViewById(R.id.txv_progress);
                if (!TextUtils.isEmpty(szTips)) {
                    txv_progress.setText(szTips);
                }
                progressDialog.setContentView(loadingView);

            }
        }

        @Override
        protected Object doInBackground(String... strings) {
            Object obj = null;
            // Runs on the worker thread. A null callback gives a null result.
            if (eventsInProgressDlg != null) {
                obj = eventsInProgressDlg.doInBackground(strings);
            }

            return obj;
        }

        @Override
        protected void onPostExecute(Object result) {
            if (progressDialog != null) {
                if (eventsInProgressDlg != null) {
                    // Dismisses only when a callback exists and the activity is not finishing; ctx
                    // must be an Activity for this cast.
                    if (!((Activity) ctx).isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            }
            if (eventsInProgressDlg != null) {
                eventsInProgressDlg.onMainExecute(result);
            }

        }

        @Override
        protected void onCancelled() {
            // Runs instead of onPostExecute for a cancelled task and dismisses whichever dialog
            // progressDialog holds at that moment.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            super.onCancelled();
        }
    }

    TextView txv_progress;
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (txv_progress != null) {
                    // msg.obj comes from setTextTips and goes through Utility.getSafeString before
                    // display.
                    txv_progress.setText(Utility.getSafeString(msg.obj));
                }
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    public void setTextTips(String str) {
        // Posting through mHandler moves the text change onto that handler's thread, so callback
        // code running in doInBackground can call this.
        Message msg = new Message();
        msg.what = 1;
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

}
