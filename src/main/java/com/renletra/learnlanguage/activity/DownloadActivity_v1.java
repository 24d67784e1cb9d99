/*
 * Shows how many words already have downloaded voice audio for the chosen language and downloads
 * the rest one word at a time. initView loads all words, asks AmazonPollyService which ones still
 * lack audio, and sets the starting percentage and button label. A button tap starts, cancels or
 * closes the screen. Each download's callback advances downloadIndex and posts to downloadHandler,
 * which either starts the next word or shows completion. The isDownloading flag is shared by the
 * button, the callbacks and onDestroy, and each callback checks it before queueing more work.
 */
package com.renletra.learnlanguage.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.service.ISpeakCallback;
import com.renletra.learnlanguage.vo.Word;

import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class DownloadActivity_v1 extends BaseActivity_v1 {

    @ViewInject(R.id.downloadButton)
    private Button downloadButton;
    @ViewInject(R.id.percentView)
    private TextView percentView;
    @ViewInject(R.id.downloadProgressView)
    private ProgressBar downloadProgressView;

    @ViewInject(R.id.toolbar)
    private Toolbar toolbar;

    /**
     * Set by the start tap and cleared by cancel, completion and onDestroy; a callback that
     * arrives after it is cleared posts nothing, which ends the chain of downloads.
     */
    private boolean isDownloading = false;
    private List<Word> wordList;
    private List<Word> undownloadWordList;
    /**
     * Position in undownloadWordList of the word being fetched; it is not reset on cancel, so a
     * second tap resumes at the same word.
     */
    private int downloadIndex = 0;
    private String languageCode = "en";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_download);

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Clearing the flag keeps a download that finishes after the screen closes from posting
        // further messages.
        isDownloading = false;
    }

    @Override
    protected void initView() {
        super.initView();
        setTitle(null);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting needs an entry at downloadIndex and no download in progress. While
                // downloading, a tap cancels. In every other case the tap closes the screen.
                if(undownloadWordList.size() > 0 && downloadIndex < undownloadWordList.size() && !isDownloading){
                    //Start to download.
                    isDownloading = true;
                    Word word = undownloadWordList.get(downloadIndex);
                    dowloadWordVoice(word);

                    downloadProgressView.setVisibility(View.VISIBLE);
                    downloadButton.setText(R.string.cancel);

                }else if(undownloadWordList.size() > 0 && isDownloading){
                    //Cancel the downloading.
                    isDownloading = false;
                    // Drops a queued next-word message; a request already in flight still calls
                    // back, but its isDownloading check then does nothing.
                    downloadHandler.removeMessages(0);

                    downloadProgressView.setVisibility(View.INVISIBLE);
                    downloadButton.setText(R.string.download);
                }else{
                    finish();
                }
            }
        });


        wordList = DBService.getInstance().getWordListByCategory(null);

        languageCode = getSharedPreferences("language");
        // Computed once per creation, so the list and the index stay fixed while this screen
        // lives.
        undownloadWordList = AmazonPollyService.getInstance(getApplicationContext()).getUndownloadWordList(languageCode, wordList);
        downloadIndex = 0;

        downloadProgressView.setVisibility(View.INVISIBLE);


        if(undownloadWordList.size() > 0){
            // Share of words already downloaded: with 10 words and 4 missing, (10 - 4) * 100 / 10
            // = 60%.
            int percent = (wordList.size() - undownloadWordList.size())*100/wordList.size();
            percentView.setText(percent + "%");

            downloadButton.setText(R.string.download);
        }else{
            percentView.setText("100%");
            downloadButton.setText(R.string.finish);
        }



    }


    @Override
    protected void initData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Created as a field on the activity's thread, so callbacks from the service post here before
     * touching views. Message 0 downloads the word at downloadIndex; message 1 shows the finished
     * state.
     */
    Handler downloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {

                switch (msg.what) {
                    case 0:

                        Word word = undownloadWordList.get(downloadIndex);
                        dowloadWordVoice(word);
                        break;
                    case 1:

                        isDownloading = false;
                        percentView.setText("100%");
                        percentView.setTextColor(getResources().getColor(R.color.blue));
                        downloadProgressView.setVisibility(View.INVISIBLE);
                        downloadButton.setText(R.string.finish);

                        break;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    /**
     * Downloads the voice of the given word and then moves on to the next one.
     * @param word
     */
    private void dowloadWordVoice(Word word){

        // Counts the word being started as already done: with 10 words, 4 missing and
        // downloadIndex 0, (10 - (4 - 1 - 0)) * 100 / 10 = 70%, and the last word (index 3) shows
        // 100%.
        int percent = (wordList.size() - (undownloadWordList.size()-1-downloadIndex))*100/wordList.size();
        percentView.setText(percent + "%");

        AmazonPollyService.getInstance(getApplicationContext()).startToDownload(languageCode, word.getWord(languageCode),
                new ISpeakCallback() {
                    @Override
                    public void onSuccess(String text) {
                        if(isDownloading) {
                            // Past the last entry when done, so a later tap on Finish closes the screen.
                            downloadIndex++;
                            if (downloadIndex < undownloadWordList.size()) {
                                downloadHandler.sendEmptyMessage(0);
                            } else {
                                downloadHandler.sendEmptyMessage(1);
                            }

                        }
                    }

                    @Override
                    public void onFailure(String text, String message) {
                        if(isDownloading) {
                            // downloadIndex is not advanced here, so the same word is requested
                            // again.
                            downloadHandler.sendEmptyMessage(0);
                        }
                    }

                    @Override
                    public void onStop(String text) {
                    }
                });
    }

}
