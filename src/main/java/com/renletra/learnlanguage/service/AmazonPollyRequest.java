/*
 * Fetches one spoken clip from Amazon Polly on whatever thread calls run(). It builds an MP3
 * synthesis request for the stored text, using the voice id from VoiceInfo, and calls the
 * presigning client synchronously. It then passes the audio stream or an error to the callback.
 * The text goes back with both outcomes so the caller can tell which request answered.
 */
package com.renletra.learnlanguage.service;

import android.content.Context;

import com.amazonaws.services.polly.AmazonPollyPresigningClient;
import com.amazonaws.services.polly.model.OutputFormat;
import com.amazonaws.services.polly.model.SynthesizeSpeechRequest;
import com.amazonaws.services.polly.model.SynthesizeSpeechResult;
import com.renletra.learnlanguage.common.StringUtil;
import com.renletra.learnlanguage.vo.VoiceInfo;

/**
 * amazon polly request
 *
 */
public class AmazonPollyRequest implements Runnable {
    private static final String TAG = AmazonPollyRequest.class.getName();
    private Context context;
    private String text;
    private VoiceInfo voiceInfo;
    private AmazonPollyPresigningClient client;
    private AmazonPollyRequestCallback requestCallback;

    public AmazonPollyRequest(String text , VoiceInfo voiceInfo, Context context, AmazonPollyPresigningClient client
            , AmazonPollyRequestCallback requestCallback){
        this.text = text;
        this.voiceInfo = voiceInfo;
        this.context = context;
        this.client = client;
        this.requestCallback = requestCallback;
    }

    @Override
    public void run() {
        // The voice name from VoiceInfo is used as the Polly voice id, and the output is always
        // MP3, which the playing side wraps as audio/mp3.
        SynthesizeSpeechRequest synthesizeSpeechRequest =
                new SynthesizeSpeechRequest()
                        .withText(text)
                        .withVoiceId(voiceInfo.getVoiceName())
                        .withOutputFormat(OutputFormat.Mp3);
        try {
            SynthesizeSpeechResult synthesizeSpeechResult = client.synthesizeSpeech(synthesizeSpeechRequest);
            requestCallback.onSuccess(synthesizeSpeechResult.getAudioStream(), text);
        } catch (Exception e) {
            e.printStackTrace();
            requestCallback.onFailure(StringUtil.getRsString(context, "toast14"), text);
        }
    }
}
