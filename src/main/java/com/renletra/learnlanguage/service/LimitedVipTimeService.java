/*
 * Runs down an allowance of milliseconds stored under the "limitedVipTime" preference, one second
 * per tick, and writes back what is left when stopped. Time is used up only while the timer runs,
 * so the allowance pauses between stopTimer and the next startTimer. Ticks come from a
 * java.util.Timer thread and reach the callback through a Handler bound to the thread that created
 * the single instance.
 */
package com.renletra.learnlanguage.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.renletra.learnlanguage.common.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class LimitedVipTimeService {
    private static LimitedVipTimeService instance;
    private Timer timer = null;
    private volatile long remainingTime = 0;
    private TimeCallback timeCallback;

    public interface TimeCallback {
        void currentRemainTime(long milliSecond);
    }

    public static LimitedVipTimeService getInstance(){
        if(instance == null){
            synchronized (LimitedVipTimeService.class) {
                if(instance == null){
                    instance = new LimitedVipTimeService();
                }
            }
        }
        return instance;
    }

    private LimitedVipTimeService(){

    }

    /**
     * Created without a Looper argument, so the callback runs on the thread that first built the
     * instance.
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
        // The previous run's remainder is saved before the preference is read, so a restart
        // resumes from the saved value.
        stopTimer(context);
        this.timeCallback = timeCallback;
        String limitedVipTime = StringUtil.getSharedPreferences(context, "limitedVipTime");
        if(limitedVipTime != null) {
            timer = new Timer();
        }
        // The preference holds the remaining milliseconds, not a timestamp, and a missing value
        // counts as 0.
        remainingTime = limitedVipTime != null? Long.parseLong(limitedVipTime):0;
        if(remainingTime > 0) {
            handler.sendEmptyMessage(0);
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // For example, 2,500 becomes 1,500, then 500, then 0, and it stays at 0 on
                    // later ticks.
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

    /**
     * State is saved only if a timer exists. At 0 the key is removed, and otherwise the remainder
     * is stored as a decimal string, such as "1800000" for 30 minutes left.
     */
    public void stopTimer(Context context){
        if(timer != null){
            timer.cancel();
            timer = null;
            timeCallback = null;
            if(remainingTime == 0){
                StringUtil.removeSharedPreferences(context,"limitedVipTime");
            }else {
                StringUtil.setSharedPreferences(context, "limitedVipTime",""+remainingTime);
            }
        }
    }

    public long getTime(){
        return remainingTime;
    }
}
