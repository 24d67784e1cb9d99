/*
 * Shows a loading screen before a review starts and makes sure each word's voice file is
 * downloaded first. On each resume it rotates a stored tip, shows the review round, and picks a
 * loading message depending on whether any word is unscored. If the activity's undownloaded list
 * is empty, a one-second timer fills the progress bar and then continues to the review. Otherwise
 * the words are fetched one at a time through AmazonPollyService. Timer ticks and download
 * callbacks all post numbered messages to downloadHandler, which does the work on the main thread.
 * isDownloading guards against starting twice and silences callbacks after destroy.
 */
package com.renletra.learnlanguage.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.Review2Activity_v1;
import com.renletra.learnlanguage.common.CommonConstants;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.v2_fragment_review_download)
public class ReviewDownloadFragment extends BaseFragment {

    @ViewInject(R.id.closeView)
    private ImageView closeView;

    @ViewInject(R.id.tipContentView)
    private TextView tipContentView;
    @ViewInject(R.id.roundView)
    private TextView roundView;
    @ViewInject(R.id.roundTextView)
    private TextView roundTextView;

    @ViewInject(R.id.signView)
    private ImageView signView;
    @ViewInject(R.id.loadingView)
    private TextView loadingView;
    @ViewInject(R.id.downloadProgressView)
    private ProgressBar downloadProgressView;

    private int tipIndex;

    // 语言代码
    private String languageCode = "es";

    /**
     * 需要下载声音文件的单词列表
     */
    private List<Word> undownloadWordList;
    /**
     * 是否正在下载
     */
    private boolean isDownloading = false;
    /**
     * 当前下载序号
     */
    private int downloadIndex = 0;
    /**
     * Used only by the no-download path; second counts timer ticks and is written on the timer
     * thread but read in the handler.
     */
    private Timer timer;
    private TimerTask task;
    private int second = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        super.initView();

        // Closing delegates to the host activity, so this fragment must be attached to
        // Review2Activity_v1.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Review2Activity_v1) getActivity()).exitReviewDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, but the isDownloading flag makes the setup below happen once until
        // onDestroy resets it.
        initData();
    }

    @Override
    public void initData() {
        // 设置当前使用的语言
        String lang = getSharedPreferences("language");
        // A missing preference keeps the current code, which starts as "es".
        if (lang != null && !languageCode.equals(lang)) {
            languageCode = lang;
        }
        if (!isDownloading) {
            isDownloading = true;

            // 显示TIP
            int tipIndex = 0;
            // The stored index advances by one per showing and wraps after 4, so a stored "4"
            // becomes 5 and then resets to 0; with no stored value the first tip is 0.
            String tipIndexStr = getSharedPreferences("tipIndex");
            if (tipIndexStr != null) {
                tipIndex = Integer.parseInt(tipIndexStr);
                tipIndex = tipIndex + 1;
                if (tipIndex >= 5) {
                    tipIndex = 0;
                }
            }
            setSharedPreferences("tipIndex", tipIndex + "");
            tipContentView.setText(tips[tipIndex]);
            
            if (CommonConstants.REVIEW_ROUND > 0) {
                roundView.setVisibility(View.VISIBLE);
                roundTextView.setVisibility(View.VISIBLE);
                roundTextView.setText("" + CommonConstants.REVIEW_ROUND);
            } else {
                roundView.setVisibility(View.INVISIBLE);
                roundTextView.setVisibility(View.INVISIBLE);
            }

            // The sign image appears only alongside the first tip.
            signView.setVisibility(tipIndex == 0?View.VISIBLE:View.GONE);

            // 有未学过的单词（分数为0）时显示新词提示
            boolean isNewWords = false;
            // A score of 0 marks a word never learned; one such word is enough to choose the
            // new-words message and analytics event.
            List<Word> readyToReviewWordList = ((Review2Activity_v1) getActivity()).readyToReviewWordList;
            if(readyToReviewWordList != null){
                for(Word word: readyToReviewWordList){
                    if(word.score == 0){
                        isNewWords = true;
                        break;
                    }
                }
            }
            loadingView.setText(isNewWords? R.string.review_tip14: R.string.review_tip15);
            mFirebaseAnalytics.logEvent(isNewWords?"LOAD_DISPLAY_NEWWORDS":"LOAD_DISPLAY_LEARNEDWORDS", null);

            undownloadWordList = ((Review2Activity_v1) getActivity()).undownloadWordList;
            // A null list is treated the same as an empty one, so no download is attempted.
            if (undownloadWordList == null || undownloadWordList.size() == 0) {
                //直接进入复习
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        try {
                            second++;
                            downloadHandler.sendEmptyMessage(2);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The first tick runs at once, so second is 1 at 0s, 2 at 1s, 3 at 2s, and 4 at
                // 3s, when the handler finishes.
                timer.schedule(task, 0, 1000);
            } else {
                // 开始下载
                downloadIndex = 0;
                Word word = undownloadWordList.get(downloadIndex);
                //开始请求
                mFirebaseAnalytics.logEvent("REVIEWV2_FETCH_START", null);
                dowloadWordVoice(word);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the flag makes late Polly callbacks post nothing. It also lets a new instance
        // start again.
        isDownloading = false;
        second = 0;
        if (timer != null)
            timer.cancel();
        mFirebaseAnalytics.logEvent("LOAD_DISPLAY_CLOSE", null);
    }

    /**
     * 小贴士
     */
    private final int[] tips = {
            R.string.download_tip0,
            R.string.download_tip1,
            R.string.download_tip2,
            R.string.download_tip3,
            R.string.download_tip4,
            R.string.download_tip5,
            R.string.download_tip6
    };

    /**
     * 下载及计时消息处理
     */
    Handler downloadHandler = new Handler() {
        // The message codes are 0 for downloading the word at downloadIndex, 1 for finishing, and
        // 2 for a timer tick.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                switch (msg.what) {
                    case 0:
                        // 下载
                        Word word = undownloadWordList.get(downloadIndex);
                        dowloadWordVoice(word);
                        break;
                    case 1:
                        // 完成
                        ((Review2Activity_v1) getActivity()).continueToReview();
                        break;
                    case 2:
                        // 计时器
                        if (second <= 3) {
                            int progressValue = second * 30;
                            downloadProgressView.setProgress(progressValue);
                        } else {
                            // 计时器 3s
                            timer.cancel();
                            // 完成
                            ((Review2Activity_v1) getActivity()).continueToReview();
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 下载Word声音
     */
    private void dowloadWordVoice(Word word) {
        // 进度设定
        int progressValue = 100 * downloadIndex;
        // Progress is based on words completed before this one, using integer division. For 5
        // words, index 2 gives 40, and the last word starts at 80; 100 is never set here.
        progressValue = progressValue / undownloadWordList.size();
        downloadProgressView.setProgress(progressValue);
        try {
            // The service's application context is used, not the fragment's, so the service does
            // not hold the fragment's context.
            AmazonPollyService amazonPollyService = AmazonPollyService.getInstance(getContext().getApplicationContext());
            String wordStr = word.getWord(languageCode);
            amazonPollyService.startToDownload(languageCode, wordStr, new ISpeakCallback() {
                public void onSuccess(String languageCode) {
                    // On success the index advances and the next word is requested through the
                    // handler. After the last word, message 1 ends the screen.
                    if (isDownloading) {
                        if (downloadIndex < undownloadWordList.size() - 1) {
                            downloadIndex++;
                            downloadHandler.sendEmptyMessage(0);
                        } else {
                            mFirebaseAnalytics.logEvent("REVIEWV2_FETCH_OK", null);
                            downloadHandler.sendEmptyMessage(1);
                        }
                    }
                }

                @Override
                public void onFailure(String languageCode, String message) {
                    // downloadIndex is unchanged, so the same word is requested again. There is no
                    // retry limit while isDownloading is true.
                    if (isDownloading) {
                        // 下载失败，重新下载当前单词
                        downloadHandler.sendEmptyMessage(0);
                    }
                }

                @Override
                public void onStop(String languageCode) {

                }
            });
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
