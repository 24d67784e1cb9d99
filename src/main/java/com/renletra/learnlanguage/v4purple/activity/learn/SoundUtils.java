/*
 * Plays one of five sound effects bundled in the app's audio assets through one MediaPlayer held
 * by a lazily created shared instance. Each call stops and resets the player before it loads and
 * starts the new file, so a new sound cuts off the one still playing.
 */
package com.renletra.learnlanguage.v4purple.activity.learn;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

public class SoundUtils {
    static SoundUtils           _this;

    Context 	                mCtx;

    public static SoundUtils sharedInstance(Context ctx) {
        // The context from the first call is kept, and contexts passed on later calls are ignored.
        if (_this == null) _this = new SoundUtils(ctx);

        return _this;
    }

    // audio play
    private MediaPlayer	        mMediaPlayer;

    public SoundUtils(Context ctx) {
        mCtx = ctx;
    }

    public void playAudio(int nAudioIdx){
        try {

            if(mMediaPlayer==null)
                mMediaPlayer = new MediaPlayer();
            else{
                // stop and reset return the reused player to its idle state so setDataSource can
                // be called again.
                mMediaPlayer.stop();
                mMediaPlayer.reset();
            }

            // Index 1 or any value outside 2 to 5 plays the correct-answer sound.
            String audioFileName = "01_correct.aac";
            if (nAudioIdx == 2) audioFileName = "02_wrong.aac";
            else if (nAudioIdx == 3) audioFileName = "03_jump.aac";
            else if (nAudioIdx == 4) audioFileName = "06_welldone.aac";
            else if (nAudioIdx == 5) audioFileName = "05_finish.aac";


            AssetFileDescriptor afd = mCtx.getAssets().openFd("audio/" + audioFileName);

            try {
                mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            } finally {
                // The descriptor is closed right after setDataSource, whether or not that call
                // throws.
                afd.close();
            }
            mMediaPlayer.prepare();
            mMediaPlayer.start();

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {

                }
            });

        } catch (Exception e) {
            // Any failure, such as a missing asset, is only printed, and no sound plays.
            e.printStackTrace();
        }

    }
}
