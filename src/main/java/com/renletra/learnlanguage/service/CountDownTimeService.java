/*
 * Counts down a 10-hour window that starts at the time stored under the "limitedVipUpdateTime"
 * preference, and reports the remaining milliseconds once a second. A java.util.Timer thread
 * lowers the volatile remainingTime by 1000 on each tick and posts message 0 to a Handler, which
 * then calls the registered callback. The single shared instance keeps at most one timer, because
 * startTimer cancels the earlier one first.
 */
package com.renletra.learnlanguage.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renletra.learnlanguage.common.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimeService {
    private static CountDownTimeService instance;
    private Timer timer = null;
    private volatile long remainingTime = 0;
    private TimeCallback timeCallback;

    public interface TimeCallback {
        void currentRemainTime(long milliSecond);
    }

    public static CountDownTimeService getInstance(){
        if(instance == null){
            synchronized (CountDownTimeService.class) {
                if(instance == null){
                    instance = new CountDownTimeService();
                }
            }
        }
        return instance;
    }

    private CountDownTimeService(){

    }

    /**
     * Created without a Looper argument, so it delivers messages on the thread that first built
     * the instance.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if(msg.what == 0 && timeCallback != null){
                timeCallback.currentRemainTime(remainingTime);
            }
        }
    };

    public void startTimer(Context context,TimeCallback timeCallback){
        // stopTimer clears the old callback only when a timer was running.
        stopTimer();
        this.timeCallback = timeCallback;
        String limitedVipUpdateTime = StringUtil.getSharedPreferences(context, "limitedVipUpdateTime");
        if(limitedVipUpdateTime != null) {
            timer = new Timer();
        }
        long updateTime = limitedVipUpdateTime != null ? Long.parseLong(limitedVipUpdateTime) : 0;
        long currentTime = System.currentTimeMillis();
        // 10 hours is 36,000,000 ms, so an update time 4 hours ago leaves 21,600,000 ms. A missing
        // preference counts as 0, which makes the result negative and takes the else branch, so
        // the null timer is never scheduled.
        remainingTime = 1000 * 60 * 60* 10 - (currentTime - updateTime);
        if(remainingTime > 0) {
            handler.sendEmptyMessage(0);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The last tick clamps to 0 instead of going negative. The timer keeps firing
                    // at 0 until stopTimer is called.
                    if(remainingTime >= 1000) {
                        remainingTime = remainingTime - 1000;
                    }else{
                        remainingTime = 0;
                    }
                    handler.sendEmptyMessage(0);
                }
            };
            timer.schedule(timerTask,0, 1000);
        }else{
            remainingTime = 0;
            handler.sendEmptyMessage(0);
        }
    }

    public void stopTimer(){
        if(timer != null){
            timer.cancel();
            timer = null;
            timeCallback = null;
        }
    }

    public long getTime(){
        return remainingTime;
    }
}
