/*
 * Shows a spinning loading screen while it prefetches the image of each word in the chosen
 * category, then fetches pronunciation audio for the words that lack it, then finishes and opens a
 * learning or preview screen. onBaseCreate reads the category, initControl starts the animation
 * and a once-per-second ticker and loads the word list, and initData either starts the image
 * prefetch at index 0 or waits for a broadcast when the list is still empty. The image prefetch
 * walks the list one thread per word, then hands off on the UI thread to the audio chain, which
 * advances from its success callback and navigates after the last word. Whatever stage is reached,
 * the ticker forces navigation after 10 seconds, and mIsClosed holds navigation back while the
 * screen is paused.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.renletra.learnlanguage.MyApplication;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.v4purple.GlobalSetting;
import com.renletra.learnlanguage.v4purple.base.BaseFragmentActivity;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.BroadcastSendUtils;
import com.renletra.learnlanguage.v4purple.utils.FirebaseUtils;
import com.renletra.learnlanguage.v4purple.utils.ImageLoadingUtils;
import com.renletra.learnlanguage.v4purple.utils.SharedPreferencesUtils;
import com.renletra.learnlanguage.v4purple.viewmodel.DbLearnViewModel;
import com.renletra.learnlanguage.vo.Category;
import com.renletra.learnlanguage.vo.Word;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jessyan.autosize.internal.CancelAdapt;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v4_activity_learn_loading)
public class LearnLoadingActivity_v4 extends BaseFragmentActivity implements CancelAdapt {

    // Bind Object
    @ViewInject(R.id.img_close)
    ImageView img_close;
    @ViewInject(R.id.tv_loading)
    TextView tv_loading;
    @ViewInject(R.id.img_loading)
    ImageView img_loading;

    // Member variable
    private Handler timeOutHandler = null;
    private Handler waitHandler = null;
    /**
     * Seconds counted by the ticker; reaching 10 triggers navigation, and onResume checks it
     * again.
     */
    private int loadingTime = 0;
    final String TAG = getClass().getName();

    /**
     * Filled in initControl, or in the broadcast receiver when it starts empty, and passed to the
     * next screen.
     */
    private ArrayList<Word> mArrayDatas;        // list of words

    /**
     * Its bigCategoryName picks the word source and its categoryName picks the next screen.
     */
    private Category mCategory;

    /**
     * True between onPause and onResume; closeAndNavNextActivity returns early while it is set.
     */
    private boolean mIsClosed;

    /**
     * Gates the audio callbacks; set when the audio chain starts and cleared after its last word.
     */
    private boolean allIsDownloading;
    /**
     * Position in allUndownloadWordList of the audio download in progress.
     */
    private int allDownloadIndex;
    private List<Word> allUndownloadWordList;

    /**
     * The category travels as a Serializable extra and is read back with getSerializableExtra in
     * onBaseCreate.
     */
    public static void navThis(Context ctx, Category category){
        Intent intent = new Intent(ctx, LearnLoadingActivity_v4.class);
        intent.putExtra("category", category);
        ctx.startActivity(intent);
    }

    @Override
    public void onBaseCreate() {
        // Stays null if the extra is absent; initControl checks for null before reading the
        // category.
        mCategory = (Category) mIntent.getSerializableExtra("category");
    }

    @Override
    public void initControl() {
        FirebaseUtils.logEvent(mCtx,"20_LOADING_DISPLAY");
        if( mCategory != null ){
            // The extra first-learn event is logged only when bigCategoryName is exactly
            // "first_learn".
            if( !StringUtils.isEmpty(mCategory.bigCategoryName) && mCategory.bigCategoryName.equals("first_learn")){
                FirebaseUtils.logEvent(mCtx,"20_NEW_STAGE_LOADING_DISPLAY");
            }
        }
        // One full turn every 3000 ms with a linear interpolator, restarted forever, so the
        // spinner turns at a constant speed.
        ObjectAnimator rotation = ObjectAnimator.ofFloat(img_loading, "rotation", 0f, 360);
        rotation.setInterpolator(new LinearInterpolator());
        rotation.setRepeatMode(ObjectAnimator.RESTART);
        rotation.setRepeatCount(ObjectAnimator.INFINITE);
        rotation.setDuration(3000);
        rotation.start();

        timeOutHandler  = new TimeOutHandler(this);
        runnable = new Runnable() {
            @Override
            public void run() {
                // Each tick adds one and reposts itself, so tick 10 comes about 10 s after
                // initControl and navigates however far the downloads got; the reposting stops
                // only when onDestroy clears the handler.
                loadingTime = loadingTime + 1;
                if(loadingTime == 10){
                    closeAndNavNextActivity();
                }
                timeOutHandler.postDelayed(this,1000);
            }
        };
        timeOutHandler.postDelayed(runnable,1000);
        if( mCategory != null ){
            if( !StringUtils.isEmpty(mCategory.bigCategoryName) && mCategory.bigCategoryName.equals("first_learn")){
                // A "first_learn" category uses the first-review words; any other category uses
                // its learned words by categoryName. With no category the list stays null.
                mArrayDatas = DbLearnViewModel.sharedInstance().arrayWordsForFirstReview();
            }else{
                mArrayDatas = DbLearnViewModel.sharedInstance().arrayCategoryLearnedWords4(mCategory.categoryName);
            }
        }

        if (img_close != null) {
            img_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FirebaseUtils.logEvent(mCtx,"20_LOADING_TAP_EXIT");
                    // The close broadcast is sent only while the first-learn flag is set, and the
                    // flag is cleared before finishing.
                    if (GlobalSetting.isFirstLearn){
                        BroadcastSendUtils.sendBroadcastFirstLearnClose(mCtx);
                    }
                    GlobalSetting.isFirstLearn = false;
                    finish();
                }
            });
        }
    }

    // Timeout handler
    private static class TimeOutHandler extends Handler {
        /**
         * A weak reference, so a pending message does not hold the activity strongly after it is
         * gone.
         */
        private WeakReference<LearnLoadingActivity_v4> activityWeakReference;

        public TimeOutHandler(LearnLoadingActivity_v4 activity) {
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LearnLoadingActivity_v4 theActivity = activityWeakReference.get();
            // The activity may already have been collected, in which case the message is dropped.
            if (theActivity == null)
                return;
            switch (msg.what) {
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the close button: log, optional broadcast, clear the flag, finish.
        FirebaseUtils.logEvent(mCtx,"20_LOADING_TAP_EXIT");
        if (GlobalSetting.isFirstLearn){
            BroadcastSendUtils.sendBroadcastFirstLearnClose(mCtx);
        }
        GlobalSetting.isFirstLearn = false;
        finish();
    }

    @Override
    public void initData() {
        if( mArrayDatas != null ){
            // An empty list means the first data is not ready yet, so the prefetch waits for
            // ACTION_FIRST_DATA_INIT_SUCCESS. A null list starts nothing, which leaves only the
            // 10-second ticker to navigate.
            if( mArrayDatas.size() == 0 ){
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_FIRST_DATA_INIT_SUCCESS");
                registerReceiver(mBroadcastRecv,filter);
            }else{
                downloadImage(0);
            }
        }
    }

    BroadcastReceiver mBroadcastRecv = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads from the first-review source, the one initControl uses for "first_learn",
            // and then starts the prefetch at index 0.
            mArrayDatas = DbLearnViewModel.sharedInstance().arrayWordsForFirstReview();
            downloadImage(0);
        }
    };

    Runnable runnable;

    @Override
    protected void onPause() {
        mIsClosed = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsClosed = false;
        // If the tenth tick came while paused, the navigation it tried was skipped, so it is done
        // here instead.
        if (loadingTime >= 10) {
            closeAndNavNextActivity();
        }
    }

    @Override
    public void onAnimate() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the ticker runnable and any pending messages so nothing runs after destruction.
        timeOutHandler.removeCallbacksAndMessages(null);
        if( mArrayDatas.size() > 0 ){
            try{
                // unregisterReceiver throws when the receiver is not registered; the catch only
                // logs it.
                unregisterReceiver(mBroadcastRecv);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call starts a new thread for the word at nIndex and then calls itself with nIndex + 1,
     * whether or not the download worked, so the words go one after another. With 3 words, calls
     * 0, 1 and 2 download and call 3 hands off to the audio step.
     */
    private void downloadImage(int nIndex) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if( nIndex < mArrayDatas.size() ){
                    Word w = mArrayDatas.get(nIndex);
                    FutureTarget<File> future = Glide.with(mCtx)
                            .load(ImageLoadingUtils.getWordImageUrl(w))
                            .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);

                    try {
                        // Waits at most 3 s; a timeout throws and is handled like any other
                        // failure, by moving on to the next index.
                        File imageFile = future.get(3, TimeUnit.SECONDS);
                        Log.i(TAG,"download image finished " + nIndex + " path:" + imageFile.getAbsolutePath());
                        downloadImage(nIndex + 1);

                    } catch (Exception e) {
                        Log.i(TAG,"download image error go next ");
                        downloadImage(nIndex + 1);
                    }
                }else{
                    // Runs on the UI thread because startToDownloadRemainWord may create a Handler
                    // with no Looper argument, which needs a Looper on the calling thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startToDownloadRemainWord();
                        }
                    });
                }
            }
        }).start();
    }

    private void startToDownloadRemainWord() {
        try{
            // Asks the speech service which words of mArrayDatas lack audio for the study
            // language, and starts the index at 0.
            allUndownloadWordList = AmazonPollyService.getInstance(getApplicationContext()).getUndownloadWordList(GlobalSetting.szStudyLangCode, mArrayDatas);
            allDownloadIndex = 0;
            allIsDownloading = true;
            // If words remain, the first download starts on a worker thread and the rest are
            // chained from onSuccess. If none remain, it waits 2 s on the main thread and then
            // navigates.
            if(allUndownloadWordList.size() > 0 && allIsDownloading){
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dowloadWordVoice(allUndownloadWordList.get(allDownloadIndex));
                    }
                }).start();

            }else{
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        closeAndNavNextActivity();
                    }
                }, 2000);
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Starts one audio download. On success the index moves up and the next word starts, so
     * downloads run strictly in order. With 3 words, indices 0 and 1 move up, and at index 2 the
     * check 2 < 2 fails, so the chain ends and navigates.
     */
    private void dowloadWordVoice(Word w) {
        try{
            System.out.println("Background download " + w.getStudyWord() + ", index " + allDownloadIndex);
            AmazonPollyService.getInstance(getApplicationContext()).startToDownload(GlobalSetting.szStudyLangCode, w.getStudyWord(),new ISpeakCallback() {
                @Override
                public void onSuccess(String szTargetWord) {
                    if (allIsDownloading) {
                        if (allDownloadIndex < allUndownloadWordList.size() - 1) {
                            allDownloadIndex++;
                            dowloadWordVoice(allUndownloadWordList.get(allDownloadIndex));
                        } else {
                            allIsDownloading = false;
                            Bundle b = new Bundle();
                            b.putString("categoryName", mCategory.categoryName);
                            closeAndNavNextActivity();
                        }
                    }
                }

                @Override
                public void onFailure(final String errmsg, String szTargetWord) {
                    // A failure only shows a toast on the UI thread; the index does not move up,
                    // so the remaining words are not fetched and navigation is left to the ticker.
                    if (allIsDownloading) {
                        System.out.println("Background download " + szTargetWord + " failed, index " + allDownloadIndex);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Utility.toastMakeError(mCtx, errmsg);
                            }
                        });
                    }
                }

                @Override
                public void onStop(String jsonResp) {
                }
            });

        }catch (OutOfMemoryError E){
            E.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while paused. Otherwise it finishes and opens the next screen. The alphabet
     * category goes straight to LearnActivity_v4; otherwise the stored preview version "0" or "1"
     * opens LearnPreviewActivity_v4 and "2" opens LearnPreview2Activity_v4. Any other value only
     * finishes.
     */
    private void closeAndNavNextActivity(){
        if( mIsClosed ) return;
        finish();

        if (MyApplication.ALPHABET.equals(mCategory.categoryName)){
            LearnActivity_v4.navThis(mCtx, mArrayDatas, mCategory.categoryName, EnumReviewType.RT_CATEGORY);
        } else if( SharedPreferencesUtils.getPreviewVersion(mCtx).equals("0")){
            LearnPreviewActivity_v4.navThis(mCtx, mArrayDatas, mCategory.categoryName, mCategory.bigCategoryName);
        }else if( SharedPreferencesUtils.getPreviewVersion(mCtx).equals("1")){
            LearnPreviewActivity_v4.navThis(mCtx, mArrayDatas, mCategory.categoryName, mCategory.bigCategoryName);
        }else if(SharedPreferencesUtils.getPreviewVersion(mCtx).equals("2")){
            LearnPreview2Activity_v4.navThis(mCtx, mArrayDatas, mCategory.categoryName);
        }
    }
}
