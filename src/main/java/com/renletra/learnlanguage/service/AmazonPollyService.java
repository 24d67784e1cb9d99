/*
 * Speaks text through Amazon Polly and keeps a local file cache of the clips. One shared instance
 * holds the application context and the presigning client, which exists only after AWSMobileClient
 * finishes initializing. It also holds one reused MediaPlayer and the text, language and speed
 * type of the latest request. startToPlay checks its input, skips a request that is already
 * playing and stops the previous clip. It then plays from the cache or fetches on a new thread,
 * Base64-encodes the MP3, plays it as a data URI and writes the cache. startToDownload fills the
 * cache for one text, and getUndownloadWordList finds the words that have no cache file yet.
 */
package com.renletra.learnlanguage.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.amazonaws.services.polly.AmazonPollyPresigningClient;
import com.blankj.utilcode.util.ConvertUtils;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.PollyVoiceEnum;
import com.renletra.learnlanguage.vo.VoiceInfo;
import com.renletra.learnlanguage.vo.Word;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

/**
 *  amazon polly service
 *
 */
public class AmazonPollyService {
    private static final String TAG = AmazonPollyService.class.getName();

    private Context context;
    /**
     * Stays null until the AWSMobileClient initialize callback succeeds. While it is null,
     * startToPlay and startToDownload report failure at once.
     */
    private AmazonPollyPresigningClient client;
    private static AmazonPollyService instance;
    /**
     * Callback of the latest startToPlay call. speakSuccess, speakStop and speakFail report only
     * to this one.
     */
    private ISpeakCallback mSpeakCallback;
    /**
     * Created on the first play and then reused. stopAudio stops and resets it before each new
     * data source.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Text, language code and speed type of the latest request. A fetched clip is played only if
     * its text still equals mMessage.
     */
    private String mMessage;
    private String mLanguageCode;
    private int mType;

    /**
     * Double-checked lazy creation. Only the first caller's context is used, and later contexts
     * are ignored.
     */
    public static AmazonPollyService getInstance(Context context) {
        if (instance == null) {
            synchronized (AmazonPollyService.class) {
                if (instance == null) {
                    instance = new AmazonPollyService(context);
                }
            }
        }
        return instance;
    }

    private AmazonPollyService(Context context) {
        // The application context is kept so the long-lived instance holds no Activity.
        this.context =  context.getApplicationContext();
        initPollyClient();
    }

    /**
     * Initialization is asynchronous, so the client is assigned later in onResult and code right
     * after this call still sees null. On error the client stays null, and the next request starts
     * initialization again.
     */
    private void initPollyClient() {
        AWSMobileClient.getInstance().initialize(this.context, new Callback<UserStateDetails>() {
            @Override
            public void onResult(UserStateDetails userStateDetails) {
                client = new AmazonPollyPresigningClient(AWSMobileClient.getInstance());
                client.setTimeOffset(60);
                client.withTimeOffset(60);
                Log.d(TAG, "onResult: Created polly pre-signing client");
            }
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "onError: Initialization error", e);
            }
        });
    }

    /**
     * A type of 0 plays at normal speed and any other value plays at 0.8. The callback gets
     * onFailure for a missing client, empty text, or the "th" and "vi" codes, all before any
     * request is sent.
     */
    public void startToPlay(String languageCode, String message, final int type,ISpeakCallback iSpeakCallback){
        try{
            if (client == null) {
                initPollyClient();
                // The retried initialization runs in the background, so this request still fails,
                // but a later call may find the client ready.
                iSpeakCallback.onFailure(StringUtil.getRsString(context,"toast14"), message);
                return;
            }
            if(message == null || message.length() == 0 ){
                iSpeakCallback.onFailure(StringUtil.getRsString(context,"toast14"), message);
                return;
            }
            if("th".equals(languageCode) || "vi".equals(languageCode)){
                iSpeakCallback.onFailure(StringUtil.getRsString(context,"toast14"), message);
                return;
            }
            // If the same text, language and type is already playing, success is reported again
            // without restarting the clip.
            if(mMessage != null && mMessage.equals(message) && mLanguageCode != null && mLanguageCode.equals(languageCode) && mType == type){
                if(mMediaPlayer != null && mMediaPlayer.isPlaying()){
                    iSpeakCallback.onSuccess(message);
                    return;
                }
            }
            VoiceInfo voiceInfo = PollyVoiceEnum.getName(languageCode);

            // The previous caller is told its clip ended unless the new request is identical, but
            // the audio is stopped in both cases.
            if (mSpeakCallback != null ) {
                if(mMessage != null && (!mMessage.equals(message) || (mMessage.equals(message) && (mType != type || !mLanguageCode.equals(languageCode))))){
                    mSpeakCallback.onStop(mMessage);
                }
                stopAudio();
            }
            // State is recorded before the cache or network step so that the fetch callback can
            // compare its text against mMessage.
            this.mSpeakCallback = iSpeakCallback;
            this.mMessage = message;
            this.mLanguageCode = languageCode;
            this.mType = type;
            // For example, language "en" and text "apple" read <external
            // storage>/LeanLanguage/polly_voice/en/apple.voice.
            String voiceStr = readCache(languageCode,mMessage);
            if(voiceStr != null && message.length()>0){
                Log.i(TAG,"read cache success");
                playAudio(voiceStr, type);
            }else{
                Log.i(TAG,"to download voice");
                // The Polly call blocks, so it runs on its own thread, and the callbacks below run
                // on that thread too.
                new Thread(new AmazonPollyRequest(mMessage, voiceInfo, context, client, new AmazonPollyRequestCallback() {
                    @Override
                    public void onSuccess(InputStream inputStream, String text) {
                        try {
                            // The whole clip is read until the end of the stream.
                            byte[] buffer = ConvertUtils.inputStream2Bytes(inputStream);
                            String outStr = Base64.encodeToString(buffer, Base64.DEFAULT);
                            // If another text was requested in the meantime, this clip is only
                            // cached and not played. Base64.DEFAULT breaks lines, so the newlines
                            // are removed for the data URI. readCache drops them the same way when
                            // it joins the lines.
                            if(text.equals(mMessage)){
                                playAudio(outStr.replace("\n", ""), type);
                            }
                            Log.e(TAG, "save cache");
                            saveCache(languageCode,text,outStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onFailure(String error, String text) {
                        // A failure for an outdated text is only logged, so it never reaches the
                        // newer request's callback.
                        if(text.equals(mMessage)){
                            speakFail(error,text);
                        }
                        Log.e(TAG,"onFailure error : " + error);
                    }
                })).start();
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Plays a Base64 MP3 through the shared player and reports speakSuccess right after start().
     * When playback completes, speakStop receives whatever mMessage holds at that moment.
     */
    private void playAudio(String base64Str, int type) {
        try{
            Log.e(TAG, "start to play audio:" + mMessage);
            stopAudio();
            String mp3Base64Str = "data:audio/mp3;base64,"+base64Str;
            if(mMediaPlayer == null){
                mMediaPlayer = new MediaPlayer();
            }
            final float speed;
            // Type 0 keeps 1.0x speed, and anything else slows playback to 0.8x.
            if (type == 0) {
                speed = 1.0f;
            } else {
                speed = 0.8f;
            }
            mMediaPlayer.setDataSource(mp3Base64Str);
            // prepare() is synchronous and throws if the data cannot be loaded. That lands in the
            // catch, which reports the "play_error" string resource.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    speakStop(mMessage);
                    Log.e(TAG, "stop play audio");
                }
            });
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // setPlaybackParams exists only from API 23, so older devices play at normal
                    // speed whatever the type.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            mMediaPlayer.setPlaybackParams(mMediaPlayer.getPlaybackParams().setSpeed(speed));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mMediaPlayer.start();
            speakSuccess(mMessage);
            Log.e(TAG, "play audio success");
        }catch (Exception e){
            e.printStackTrace();
            speakFail(StringUtil.getRsString(context,"play_error"), mMessage);
            Log.e(TAG,"error message : " + e.getMessage());
        }
    }

    /**
     * Stopping and then resetting returns the player to its idle state. A later setDataSource
     * needs that state, and without reset it would throw.
     */
    private void stopAudio(){
        if(mMediaPlayer != null){
            mMediaPlayer.stop();
            mMediaPlayer.reset();
        }
    }

    private void speakSuccess(String content) {
        if (mSpeakCallback != null) {
            mSpeakCallback.onSuccess(content);
        }
    }

    private void speakStop(String content) {
        if (mSpeakCallback != null) {
            mSpeakCallback.onStop(content);
        }
    }

    private void speakFail(String error,String content) {
        if (mSpeakCallback != null) {
            mSpeakCallback.onFailure(error, content);
        }
    }


    /**
     * Writes one file per text inside a folder per language, creating the folders first. Errors
     * are printed and ignored, so a failed write only means the clip is fetched again next time.
     */
    private void saveCache(String languageCode, String fileName, String voiceStr) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/LeanLanguage/polly_voice/" + languageCode;
            File path = new File(filePath);
            if (!path.exists()) {
                path.mkdirs();
            }
            File file = new File(path.getAbsoluteFile() + "/" + fileName + ".voice");
            OutputStreamWriter bw = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            bw.append(voiceStr);
            bw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the file's lines joined without separators. It returns null when the file is
     * missing, empty or unreadable.
     */
    private String readCache(String languageCode, String text) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/LeanLanguage/polly_voice/" + languageCode + "/" + text + ".voice";
            File file = new File(filePath);
            if (!file.exists()) {
                return null;
            }
            StringBuffer strBuffer = new StringBuffer();
            InputStreamReader bw = new InputStreamReader(new FileInputStream(file), "UTF-8");
            BufferedReader read = new BufferedReader(bw);
            String str = null;
            while ((str = read.readLine()) != null) {
                strBuffer.append(str);
            }
            bw.close();
            if (strBuffer.length() > 0) {
                return strBuffer.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the words with no cache file, in input order, and an empty list for null or empty
     * input. Paths are built the same way as in readCache, with word.getWord(languageCode) as the
     * file name.
     */
    public List<Word> getUndownloadWordList(String languageCode, List<Word> words) {
        List<Word> undownloadWord = new ArrayList<>();
        if (words == null || words.size() == 0) {
            return undownloadWord;
        }
        for (Word word : words) {
            String filePath = Environment.getExternalStorageDirectory().getPath() + "/LeanLanguage/polly_voice/" + languageCode + "/" + word.getWord(languageCode) + ".voice";
            File file = new File(filePath);
            if (!file.exists()) {
                undownloadWord.add(word);
            }
        }
        return undownloadWord;
    }


    /**
     * Unlike startToPlay, this calls run() directly, so the Polly request and the cache write
     * block the calling thread. Nothing is played and mSpeakCallback is left untouched.
     */
    public void startToDownload(final String languageCode, final String text, final ISpeakCallback iSpeakCallback) {
        if (client == null) {
            initPollyClient();
            iSpeakCallback.onFailure(StringUtil.getRsString(context,"toast14"), text);
            return;
        }
        VoiceInfo voiceInfo = PollyVoiceEnum.getName(languageCode);
        Log.i(TAG, "to download voice");
        new AmazonPollyRequest(text, voiceInfo, context, client, new AmazonPollyRequestCallback() {
            @Override
            public void onSuccess(InputStream inputStream, String text) {
                try {
                    byte[] buffer = ConvertUtils.inputStream2Bytes(inputStream);
                    String outStr = Base64.encodeToString(buffer, Base64.DEFAULT);
                    Log.e(TAG, "save cache");
                    saveCache(languageCode, text, outStr);
                } catch (Exception e) {
                    iSpeakCallback.onFailure(null, text);
                    e.printStackTrace();
                }
                iSpeakCallback.onSuccess(text);
            }

            @Override
            public void onFailure(String error, String text) {
                iSpeakCallback.onFailure(error, text);
                Log.e(TAG, "onFailure error : " + error);
            }
        }).run();
    }
}
