// Stand-in for the AWS Polly SDK: AmazonPollyPresigningClient. There is no speech server here:
// synthesizeSpeech makes the audio itself, a short WAV clip (8 kHz, 16-bit mono) with one 60 ms
// tone per character of the text, its pitch taken from the character, and silence for spaces.
// The clip is WAV whatever format is asked for; players detect the format from the data.
package com.amazonaws.services.polly;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.services.polly.model.SynthesizeSpeechRequest;
import com.amazonaws.services.polly.model.SynthesizeSpeechResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class AmazonPollyPresigningClient {
    private static final int SAMPLE_RATE = 8000;
    private static final int SAMPLES_PER_CHAR = SAMPLE_RATE * 60 / 1000;

    private int timeOffset;

    /**
     * The credentials are ignored; the SDK client signs each request with them.
     */
    public AmazonPollyPresigningClient(AWSMobileClient credentialsProvider) {
    }

    /**
     * Stored but never read here; in the SDK the offset adjusts request signing for clock skew.
     */
    public void setTimeOffset(int timeOffset) {
        this.timeOffset = timeOffset;
    }

    public AmazonPollyPresigningClient withTimeOffset(int timeOffset) {
        setTimeOffset(timeOffset);
        return this;
    }

    public SynthesizeSpeechResult synthesizeSpeech(SynthesizeSpeechRequest request) {
        SynthesizeSpeechResult result = new SynthesizeSpeechResult();
        // The voice id is ignored too; only the text shapes the clip.
        result.setAudioStream(new ByteArrayInputStream(wav(request.getText())));
        return result;
    }

    private static byte[] wav(String text) {
        int[] codePoints = text.codePoints().toArray();
        int dataSize = codePoints.length * SAMPLES_PER_CHAR * 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + dataSize);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        writeInt(out, 36 + dataSize);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        writeInt(out, 16);
        writeShort(out, 1);                 // PCM
        writeShort(out, 1);                 // mono
        writeInt(out, SAMPLE_RATE);
        writeInt(out, SAMPLE_RATE * 2);     // byte rate
        writeShort(out, 2);                 // block align
        writeShort(out, 16);                // bits per sample
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        writeInt(out, dataSize);
        for (int codePoint : codePoints) {
            double frequency = Character.isWhitespace(codePoint) ? 0 : 220 + (codePoint % 48) * 15;
            for (int i = 0; i < SAMPLES_PER_CHAR; i++) {
                // A sine window keeps each tone from clicking at its edges.
                double envelope = Math.sin(Math.PI * i / SAMPLES_PER_CHAR);
                double value = envelope * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE);
                writeShort(out, (int) (value * 12000));
            }
        }
        return out.toByteArray();
    }

    private static void writeInt(ByteArrayOutputStream out, int value) {
        writeShort(out, value);
        writeShort(out, value >> 16);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }
}
