// Stand-in for the AWS Polly SDK: SynthesizeSpeechRequest, the text to speak and how.
package com.amazonaws.services.polly.model;

public class SynthesizeSpeechRequest {
    private String text;
    /**
     * Kept without getters; the SDK has getVoiceId and getOutputFormat.
     */
    private String voiceId;
    private OutputFormat outputFormat;

    public SynthesizeSpeechRequest withText(String text) {
        this.text = text;
        return this;
    }

    public SynthesizeSpeechRequest withVoiceId(String voiceId) {
        this.voiceId = voiceId;
        return this;
    }

    public SynthesizeSpeechRequest withOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
        return this;
    }

    public String getText() {
        return text;
    }
}
