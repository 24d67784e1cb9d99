/*
 * Waiting screen shown while the word library is prepared. initView starts a timer that fires
 * every second and posts to the handler, which checks the "isWordsInited" preference. Once that
 * preference holds any value, the handler stops the timer and asks Main3Activity_v1 to show the
 * learn fragment. Each resume shows an initializing loading dialog through BaseActivity_v1.
 */
package com.renletra.learnlanguage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.Nullable;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.BaseActivity_v1;
import com.renletra.learnlanguage.activity.Main3Activity_v1;

import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.v2_fragment_load_word)
public class LoadWordFragment extends BaseFragment {

    /**
     * Final, and a cancelled java.util.Timer rejects later schedule calls, so one instance serves
     * a single polling run.
     */
    private final Timer timer = new Timer();
    private TimerTask task;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();
        // checks once a second whether the word library is initialized
        task = new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread; the message passes the check to the handler's
                // thread, where preferences and the activity are touched.
                handler.sendEmptyMessage(0);
            }
        };
        // First check fires at once, then every 1000 ms until cancelled.
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();

        initData();

        mFirebaseAnalytics.logEvent("HOME_REVIEW_DISPLAY", null);
    }

    @Override
    public void initData() {
        ((BaseActivity_v1)getActivity()).showLoadingDialog(R.string.initializing, false);

        mFirebaseAnalytics.logEvent("LIB_DEC_LATE", null);
    }

    @Override
    public void onDestroy() {
        // Stopping the timer and dropping queued messages keeps the handler from reaching the
        // activity after the fragment is destroyed.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any non-null value counts as initialized.
            String isWordsInited = getSharedPreferences("isWordsInited");
            if(isWordsInited != null) {
                timer.cancel();

                mFirebaseAnalytics.logEvent("LIB_DEC_LATE_OK", null);

                ((Main3Activity_v1)getActivity()).showLearnFragment();
            }
        }
    };
}
