// Stand-in for the AWS Polly SDK: SynthesizeSpeechResult, holding the audio stream of the speech.
package com.amazonaws.services.polly.model;

import java.io.InputStream;

public class SynthesizeSpeechResult {
    private InputStream audioStream;

    public void setAudioStream(InputStream audioStream) {
        this.audioStream = audioStream;
    }

    public InputStream getAudioStream() {
        return audioStream;
    }
}
