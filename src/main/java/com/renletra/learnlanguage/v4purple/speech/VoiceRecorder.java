/*
 * Captures microphone audio. start() sets up an AudioRecord at 16 kHz mono 16-bit and launches a
 * worker thread. The worker reads into one reused buffer and passes each non-empty read to the
 * Callback. stop() only clears the state that loop checks; the worker itself then stops and
 * releases its recorder. If the recorder cannot be initialised, start() returns without starting a
 * thread, and no callbacks come.
 */
package com.renletra.learnlanguage.v4purple.speech;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Records 16-bit mono PCM from the microphone with AudioRecord on its own thread and hands each
 * buffer read to the callback.
 */
public class VoiceRecorder {
    public static final int SAMPLE_RATE = 16000;
    private static final int CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Runs on the recording thread and does nothing unless overridden.
     */
    public static abstract class Callback {
        public void onVoice(byte[] data, int size) {
        }
    }

    private final Callback mCallback;
    private AudioRecord mAudioRecord;
    private volatile Thread mThread;
    private volatile boolean mRecording;

    public VoiceRecorder(Callback callback) {
        mCallback = callback;
    }

    public void start() {
        // This size is both the recorder's internal buffer and the length of each read, so a
        // callback never gets more bytes than this.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNEL, ENCODING);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, CHANNEL, ENCODING, bufferSize);
        // Without the record permission or a microphone the recorder is not initialised.
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            mAudioRecord.release();
            mAudioRecord = null;
            return;
        }
        // One buffer is reused for every read, so a callback must copy any bytes it keeps before
        // returning.
        final byte[] buffer = new byte[bufferSize];
        final AudioRecord audioRecord = mAudioRecord;
        mRecording = true;
        audioRecord.startRecording();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Comparing mThread with the current thread also ends this loop when stop() clears
                // mThread or a later start() replaces it.
                while (mRecording && mThread == Thread.currentThread()) {
                    int size = audioRecord.read(buffer, 0, buffer.length);
                    if (size > 0) {
                        mCallback.onVoice(buffer, size);
                    }
                }
                // The worker, not stop(), stops and releases the recorder it captured, and only
                // after its last read has returned.
                audioRecord.stop();
                audioRecord.release();
            }
        });
        mThread.start();
    }

    /**
     * Ends the loop; the thread stops and releases the recorder after its current read.
     */
    public void stop() {
        mRecording = false;
        mThread = null;
        mAudioRecord = null;
    }
}
