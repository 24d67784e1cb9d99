/*
 * Turns raw PCM samples into a playable WAV file. The constructor reduces the Android channel and
 * encoding constants to a channel count and a bit depth. pcmToWav reads the input size, writes a
 * header built from those values and that size, then streams the input after it unchanged in
 * 4096-byte chunks. I/O errors are printed and not rethrown, and both streams are closed in every
 * case.
 */
package com.renletra.learnlanguage.v4purple.speech;

import android.media.AudioFormat;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a raw PCM file into a WAV file, writing the 44-byte RIFF header for the given sample
 * rate, channel mask and encoding in front of the samples.
 */
public class PcmToWavUtil {
    private int mSampleRate;
    private int mChannels;
    private int mBitsPerSample;

    public PcmToWavUtil(int sampleRate, int channel, int encoding) {
        mSampleRate = sampleRate;
        // Any mask other than CHANNEL_IN_MONO is counted as two channels.
        mChannels = channel == AudioFormat.CHANNEL_IN_MONO ? 1 : 2;
        // Any encoding other than ENCODING_PCM_8BIT is written as 16 bits per sample.
        mBitsPerSample = encoding == AudioFormat.ENCODING_PCM_8BIT ? 8 : 16;
    }

    public void pcmToWav(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        byte[] data = new byte[4096];
        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            // The size is taken before copying and becomes the data-chunk length. The input must
            // not change while it is copied, or the header and data will disagree.
            long audioLength = in.getChannel().size();
            // The header is written before any sample because its lengths come from audioLength,
            // not from the bytes actually copied.
            writeWaveFileHeader(out, audioLength);
            int len;
            // read returns -1 at end of file. Only the first len bytes of the buffer are valid,
            // which matters on the last, partial read.
            while ((len = in.read(data)) != -1) {
                out.write(data, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * RIFF/WAVE header for uncompressed PCM, all numbers little-endian.
     */
    private void writeWaveFileHeader(FileOutputStream out, long audioLength) throws IOException {
        // The RIFF size counts everything after its own 8-byte field: the 36 remaining header
        // bytes plus the data. For example, 32000 data bytes give 32036.
        long riffLength = audioLength + 36;
        // Bytes per second. For example, 16000 Hz mono 16-bit gives 16000 * 1 * 16 / 8 = 32000.
        // The long cast keeps large rates from overflowing int.
        long byteRate = (long) mSampleRate * mChannels * mBitsPerSample / 8;
        // Bytes per sample frame, e.g. 2 for mono 16-bit and 4 for stereo 16-bit.
        int blockAlign = mChannels * mBitsPerSample / 8;
        byte[] header = new byte[44];
        header[0] = 'R';
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';
        putInt(header, 4, riffLength);
        header[8] = 'W';
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';
        header[12] = 'f';
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';
        putInt(header, 16, 16);            // size of the fmt chunk
        putShort(header, 20, 1);           // format 1 = PCM
        putShort(header, 22, mChannels);
        putInt(header, 24, mSampleRate);
        putInt(header, 28, byteRate);
        putShort(header, 32, blockAlign);
        putShort(header, 34, mBitsPerSample);
        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';
        putInt(header, 40, audioLength);
        out.write(header, 0, 44);
    }

    /**
     * Writes the low 32 bits of value, least significant byte first. For example, 32000 (0x7D00)
     * becomes 00 7D 00 00.
     */
    private static void putInt(byte[] b, int offset, long value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
        b[offset + 2] = (byte) ((value >> 16) & 0xff);
        b[offset + 3] = (byte) ((value >> 24) & 0xff);
    }

    /**
     * Writes the low 16 bits of value, least significant byte first.
     */
    private static void putShort(byte[] b, int offset, int value) {
        b[offset] = (byte) (value & 0xff);
        b[offset + 1] = (byte) ((value >> 8) & 0xff);
    }
}
