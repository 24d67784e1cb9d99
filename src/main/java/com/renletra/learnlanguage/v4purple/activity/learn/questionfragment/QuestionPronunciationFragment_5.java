/*
 * Runs a pronunciation question. The user taps to record, raw PCM audio is streamed to a cache
 * file, and when recording stops that file is converted to WAV on a worker thread. A recognition
 * result string is then scored against the study word. A RecordStatus field drives a tap state
 * machine that is shared by the click listeners, the animation cancel listener and the playback
 * completion listener. reStartRecord must run before stopRecord, because stopRecord uses the
 * animator set and output stream that reStartRecord creates. checkResult handles only the first
 * result per recording, and a 5-second timer keyed on a recording serial supplies an empty result
 * if none has been handled by then.
 */
package com.renletra.learnlanguage.v4purple.activity.learn.questionfragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.v4purple.activity.learn.SoundUtils;
import com.renletra.learnlanguage.v4purple.model.EnumQuestionType;
import com.renletra.learnlanguage.v4purple.model.EnumReviewType;
import com.renletra.learnlanguage.v4purple.speech.PcmToWavUtil;
import com.renletra.learnlanguage.v4purple.speech.VoiceRecorder;
import com.renletra.learnlanguage.v4purple.thirdlib.rclayout.RCRelativeLayout;
import com.renletra.learnlanguage.v4purple.thirdlib.utils.Utility;
import com.renletra.learnlanguage.v4purple.utils.ProgressUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.xutils.common.util.FileUtil;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.v4_fragment_question_pronunciation)
public class QuestionPronunciationFragment_5 extends BaseQuestionFragment {

    /**
     * States of the record button. The ll_speak1 listener only moves between NONE and RECORDING,
     * while the PLAY_* states are entered through the ll_speak listener, the re-record button and
     * the player callbacks.
     */
    enum RecordStatus{
        RECORD_STATUS_NONE,
        RECORD_STATUS_RECORDING,
        RECORD_STATUS_RECORD_STOPED,
        RECORD_STATUS_PLAYING,
        RECORD_STATUS_PLAY_PAUSE,
        RECORD_STATUS_PLAY_FINISHED
    }

    @ViewInject(R.id.tv_word_spell)                 TextView tv_word_spell;
    @ViewInject(R.id.tv_word)                       TextView tv_word;
    @ViewInject(R.id.tv_word1)                      TextView tv_word1;

    @ViewInject(R.id.ll_learn)                      LinearLayout ll_learn;
    @ViewInject(R.id.ll_review)                     LinearLayout ll_review;

    @ViewInject(R.id.img_record)                    ImageView img_record;
    @ViewInject(R.id.img_re_record)                 ImageView img_re_record;
    @ViewInject(R.id.tv_tap_speak)                  TextView tv_tap_speak;
    @ViewInject(R.id.tv_recognize)                  TextView tv_recognize;
    @ViewInject(R.id.ll_speak)                      LinearLayout ll_speak;
    @ViewInject(R.id.rc_continue)                   RCRelativeLayout rc_continue;

    @ViewInject(R.id.img_record1)                   ImageView img_record1;
    @ViewInject(R.id.ll_speak1)                     LinearLayout ll_speak1;
    AnimatorSet mAnimatorSet;

    /**
     * Request code sent with the RECORD_AUDIO request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int RQ_PERMISSION_RECORD = 9;
    private static final int AUDIO_SAMPLE_RATE = 44100;
    private static final int AUDIO_CHANNEL = AudioFormat.CHANNEL_IN_MONO;
    private static final int AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Cached outcome of the last permission check or grant; reStartRecord refuses to record while
     * it is false.
     */
    boolean bGrantRecord;

    RecordStatus mRecordStatus = RecordStatus.RECORD_STATUS_NONE;
    VoiceRecorder mVoiceRecorder;
    MediaRecorder mMediaRecord;
    MediaPlayer mMediaPlayer;
    /**
     * Path of the converted WAV, kept for playback and deleted when the next recording starts; the
     * PCM path below is deleted right after conversion.
     */
    String mszFilePath;
    String mszPcmFilePath;
    /**
     * Open only during a recording: created in reStartRecord, fed by mVoiceCallback, and closed by
     * stopRecord's worker thread or by onDestroyView.
     */
    FileOutputStream voiceOutputStream=null;
    /**
     * Running count of PCM bytes written by the voice callback, reset to 0 for each new recording.
     */
    int nWriteFileSize=0;
    EnumReviewType mReviewType;
    /**
     * Set once a result has been handled for the current recording, so later calls, including the
     * 5-second timeout, are ignored; cleared by reStartRecord.
     */
    boolean mIsRecoginzed;
    /**
     * Incremented for each recording so that a pending timeout from an earlier recording can tell
     * it is stale.
     */
    int mRecordSerial;

    @Override
    public View setView(LayoutInflater inflater) {
        // xUtils inflates the @ContentView layout and fills the @ViewInject fields, so the view
        // fields are usable only after this returns.
        return x.view().inject(this,inflater,null);
    }

    @Override
    public void initControl(View view) {
        // The mode is read once; it picks the visible panel here, the indicator to spin, and the
        // branch taken in checkResult and onAnimationCancel.
        mReviewType = getReviewType();
        if(mReviewType == EnumReviewType.RT_REVIEW_VOICE_EXERCISE){
            ll_learn.setVisibility(View.GONE);
            ll_review.setVisibility(View.VISIBLE);
        }
        else {
            ll_learn.setVisibility(View.VISIBLE);
            ll_review.setVisibility(View.GONE);
        }
        ll_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap advances the cycle: record, stop, play, pause, resume, and after
                // playback has finished, play again.
                if(mRecordStatus == RecordStatus.RECORD_STATUS_NONE){
                    reStartRecord();
                }
                else if(mRecordStatus == RecordStatus.RECORD_STATUS_RECORDING){
                    stopRecord();
                }
                else if(mRecordStatus == RecordStatus.RECORD_STATUS_RECORD_STOPED){
                    playRecord();
                }
                else if(mRecordStatus == RecordStatus.RECORD_STATUS_PLAYING){
                    puasePlay();
                }
                else if(mRecordStatus == RecordStatus.RECORD_STATUS_PLAY_PAUSE){
                    // Resumes the existing player from where it paused, rather than creating a new
                    // one as playRecord does.
                    mRecordStatus = RecordStatus.RECORD_STATUS_PLAYING;
                    mMediaPlayer.start();
                    img_record.setImageResource(R.drawable.v4_voice_new_pause);
                }
                else if(mRecordStatus == RecordStatus.RECORD_STATUS_PLAY_FINISHED){
                    playRecord();
                }
            }
        });

        rc_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continue reports the question as failed for this word.
                mOnShowResultCallback.onShowResult(false, getWord(), EnumQuestionType.QT_PRONUNCIATION);
            }
        });

        ll_speak1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mRecordStatus == RecordStatus.RECORD_STATUS_NONE){
                    reStartRecord();
                }
                else if(mRecordStatus == RecordStatus.RECORD_STATUS_RECORDING){
                    stopRecord();
                    // This listener has no playback step, so after stopping, the next tap starts a
                    // new recording.
                    mRecordStatus = RecordStatus.RECORD_STATUS_NONE;
                }
            }
        });
        img_re_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pausing first halts playback of the old WAV before reStartRecord deletes it.
                // Without permission, reStartRecord returns early and the state stays PLAY_PAUSE.
                puasePlay();
                reStartRecord();
            }
        });
    }

    @Override
    public void initData(View view) {
        img_record.setImageResource(R.drawable.v4_review_mode_tap_to_speak);

        tv_word.setText(getWord().getStudyWord());
        // Both word labels show the same study word, one in each panel.
        tv_word1.setText(tv_word.getText());
        String spell = getWord().getStudyWordSpell();
        // An empty spelling leaves the label with whatever the layout gave it.
        if(!TextUtils.isEmpty(spell)){
            tv_word_spell.setText(spell);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == RQ_PERMISSION_RECORD){
            // An empty result array or a denial shows an error toast and leaves bGrantRecord as it
            // was; checkPermission has already set it to false before asking.
            if(grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED){
                Utility.toastMakeError(mCtx, getRsString("v4_no_grant_record_permission"));
            }else {
                bGrantRecord = true;
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroyView() {
        // Only a recording still in progress is cleaned up here. After stopRecord the recorder is
        // already null, and the worker thread closes the stream.
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
            mVoiceRecorder = null;
            if (voiceOutputStream != null) {
                try {
                    voiceOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                voiceOutputStream = null;
            }
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Permission is checked each time the page becomes visible, so the prompt can appear
        // before the first tap.
        if(isVisibleToUser){
            checkPermission();
        }
    }

    private void checkPermission() {
        // Before the fragment has a context there is nothing to check against; the next visible
        // hint or tap tries again.
        if(mCtx == null){
            return;
        }
        if(ActivityCompat.checkSelfPermission(mCtx, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            bGrantRecord = false;
            // mCtx is cast to Activity for the request, and the answer arrives later through
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions((Activity) mCtx,new String[]{Manifest.permission.RECORD_AUDIO},RQ_PERMISSION_RECORD);
        }else {
            bGrantRecord = true;
        }
    }

    public void checkResult(String szResult){
        // Hides the loading dialog shown by stopVoiceRecorder on every call, even one that is then
        // ignored.
        ProgressUtils.sharedInstance(mCtx).hideLoadingDialog();
        if(mIsRecoginzed){
            return;
        }
        boolean bOK = false;
        // Example: study word "Hello" and result "help" give 3 of 5 matching positions, 0.6, which
        // passes; exactly 0.5 fails. The timeout's empty string scores 0.
        if(similarPercent(szResult) > 0.5){
            bOK = true;
        }
        if(mReviewType == EnumReviewType.RT_REVIEW_VOICE_EXERCISE){
            tv_tap_speak.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            if(bOK){
                SoundUtils.sharedInstance(mCtx).playAudio(1);
                img_record.setImageResource(R.drawable.v4_voice_new_right);
                tv_tap_speak.setTextColor(Color.parseColor("#81b82c"));
                tv_tap_speak.setText(getRsString("v4_sound_good"));
                mOnShowResultCallback.onShowResult(true, getWord(), EnumQuestionType.QT_PRONUNCIATION);
            }
            else {
                SoundUtils.sharedInstance(mCtx).playAudio(2);
                tv_tap_speak.setTextColor(Color.parseColor("#DF635E"));
                tv_tap_speak.setText(getRsString("v4_sound_not_good"));
                img_record.setImageResource(R.drawable.v4_voice_new_play);
                // A miss offers Continue, which reports failure, and re-record. The icon switches
                // to play because the state is still RECORD_STOPED, so the next tap on ll_speak
                // replays the attempt.
                rc_continue.setVisibility(View.VISIBLE);
                img_re_record.setVisibility(View.VISIBLE);
            }
        }
        else {
            // An empty result shows a message and reports nothing; Continue passes the page. The
            // attempt still counts as handled until the next recording.
            if(TextUtils.isEmpty(szResult)){
                tv_recognize.setText(getRsString("v4_no_listen"));
                rc_continue.setVisibility(View.VISIBLE);
            }
            else {
                tv_recognize.setText(szResult);
                mOnShowResultCallback.onShowResult(bOK, getWord(), EnumQuestionType.QT_PRONUNCIATION);
            }
        }
        mIsRecoginzed = true;
    }

    /**
     * Compares position by position, ignoring case, and returns the share of the study word's
     * characters that equal the input character at the same index. Extra trailing input does not
     * lower the score, but one inserted or missing letter shifts every later position.
     */
    private float similarPercent(String szInput){
        String szSource = getWord().getStudyWord();
        szSource = szSource.toLowerCase();
        szInput = szInput.toLowerCase();
        int nRightIndex = 0;
        for(int i = 0; i < szSource.length(); i ++){
            char ch = szSource.charAt(i);
            if(i < szInput.length() && ch == szInput.charAt(i)){
                nRightIndex ++;
            }
        }
        return (nRightIndex*1.0f/szSource.length())*1.0f;
    }

    private void reStartRecord(){
        // Without permission a tap only asks again, and the user must tap once more after
        // granting.
        if(!bGrantRecord){
            checkPermission();
            return;
        }
        mIsRecoginzed = false;
        mRecordSerial++;
        tv_tap_speak.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tv_tap_speak.setTextColor(getResources().getColor(R.color.dark_blue));
        tv_tap_speak.setText(getRsString("v4_tap_to_stop"));
        img_record.setImageResource(R.drawable.v4_review_mode_tap_to_speak);
        img_re_record.setVisibility(View.INVISIBLE);
        rc_continue.setVisibility(View.INVISIBLE);
        mRecordStatus = RecordStatus.RECORD_STATUS_RECORDING;
        mMediaRecord = new MediaRecorder();
        mMediaRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
        mMediaRecord.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Recordings go to a "record" folder under the xUtils cache directory, which is created if
        // absent.
        File file = FileUtil.getCacheDir("record");
        if(!file.exists()){
            file.mkdir();
        }
        // Only the previous WAV is removed here, because the previous PCM was already deleted
        // after conversion.
        if(!TextUtils.isEmpty(mszFilePath)){
            File file1 = new File(mszFilePath);
            try {
                if(file1.exists()){
                    forceDelete(file1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Both file names come from the current time in milliseconds, so each recording writes to
        // fresh files.
        mszPcmFilePath = file.getAbsolutePath() + "/" +System.currentTimeMillis()+ ".pcm";
        mszFilePath = file.getAbsolutePath() + "/" +System.currentTimeMillis()+ ".wav";
        nWriteFileSize = 0;
        try {
            // If this fails the stream stays null, and every chunk from mVoiceCallback then throws
            // and is lost.
            voiceOutputStream = new FileOutputStream(mszPcmFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Chunks arrive through mVoiceCallback as soon as the recorder starts, so the stream must
        // already be open at this point.
        startVoiceRecorder();

        if(mReviewType == EnumReviewType.RT_REVIEW_VOICE_EXERCISE){
            animateIndicator(img_record);
        }
        else {
            animateIndicator(img_record1);
        }
    }

    // Retries the delete up to 10 times, running the GC between attempts
    private boolean forceDelete(File file) {
        int deleteTime=0;
        boolean canRemove=false;
        while(!canRemove && deleteTime<10){
            deleteTime++;
            System.gc();
            canRemove= file.delete();
        }
        return canRemove;
    }

    private void animateIndicator(ImageView img_arrow){
        img_arrow.setImageResource(R.drawable.v4_review_mode_speak_indicator);
        // One full turn every 3000 ms at constant speed, repeating until the set is cancelled.
        ObjectAnimator animator = ObjectAnimator.ofFloat(img_arrow,"rotation", 0.0f, 360.0f).setDuration(3000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());

        // If the old set is still running, cancelling it fires its onAnimationCancel, which resets
        // that indicator's rotation and icon.
        if(mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet.cancel();
        }
        mAnimatorSet = new AnimatorSet();
        mAnimatorSet.play(animator);
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}

            @Override
            public void onAnimationEnd(Animator animator) {}

            // Cancel is the normal stop path: it resets the indicator, and in the non-review mode
            // it also returns the state to NONE so the next tap records.
            @Override
            public void onAnimationCancel(Animator animator) {
                if(mReviewType == EnumReviewType.RT_REVIEW_VOICE_EXERCISE) {
                    img_record.setRotation(0.0f);
                    img_record.setImageResource(R.drawable.v4_review_mode_tap_to_speak);
                }
                else {
                    mRecordStatus = RecordStatus.RECORD_STATUS_NONE;
                    img_record1.setRotation(0.0f);
                    img_record1.setImageResource(R.drawable.v4_review_mode_tap_to_speak);

                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {}
        });
        mAnimatorSet.start();
    }

    private void stopRecord(){
        // Cancelling fires the listener above, which resets the indicator image.
        mAnimatorSet.cancel();
        mAnimatorSet.end();
        mRecordStatus = RecordStatus.RECORD_STATUS_RECORD_STOPED;

        stopVoiceRecorder();

        // Flushing, closing and conversion run off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    voiceOutputStream.flush();
                    voiceOutputStream.close();
                    voiceOutputStream=null;

                    // The WAV header describes the raw data as mono 16-bit PCM at
                    // VoiceRecorder.SAMPLE_RATE.
                    PcmToWavUtil p2w=new PcmToWavUtil(VoiceRecorder.SAMPLE_RATE,AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    p2w.pcmToWav(mszPcmFilePath,mszFilePath);

                    // Only the raw PCM is deleted; the WAV is kept for playback and replaced at
                    // the next recording.
                    File file = new File(mszPcmFilePath);
                    if(file.exists()){
                        file.delete();
                    }

                } catch (Exception e) {e.printStackTrace();}
            }
        }).start();
    }

    /**
     * Each call builds a new player for the WAV at mszFilePath and prepares it synchronously. The
     * completion listener moves the state to PLAY_FINISHED so that the next tap replays.
     */
    private void playRecord(){
        mRecordStatus = RecordStatus.RECORD_STATUS_PLAYING;
        img_record.setImageResource(R.drawable.v4_voice_new_pause);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mRecordStatus = RecordStatus.RECORD_STATUS_PLAY_FINISHED;
                img_record.setImageResource(R.drawable.v4_voice_new_play);
            }
        });

        try {
            mMediaPlayer.setDataSource(mszFilePath);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void puasePlay(){
        // The state becomes PLAY_PAUSE even when no player exists yet, for example when re-record
        // is tapped before any playback.
        mRecordStatus = RecordStatus.RECORD_STATUS_PLAY_PAUSE;
        img_record.setImageResource(R.drawable.v4_voice_new_play);
        if(mMediaPlayer != null){
            mMediaPlayer.pause();
        }
    }

    //----------------------------Voice Recorder-----------------------------------------
    private void startVoiceRecorder() {
        // Any leftover recorder is stopped first, so only one recorder feeds the stream.
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
        }
        mVoiceRecorder = new VoiceRecorder(mVoiceCallback);
        mVoiceRecorder.start();
    }

    private void stopVoiceRecorder() {
        // The dialog stays up until checkResult hides it; the timeout that guarantees that call is
        // armed only when a recorder was running.
        ProgressUtils.sharedInstance(mCtx).showLoadingDialog(getRsString("v4_recognizing"), true);
        if (mVoiceRecorder != null) {
            mVoiceRecorder.stop();
            mVoiceRecorder = null;

            // Finish with an empty result after 5 seconds, unless a newer recording has started
            final int serial = mRecordSerial;
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (serial == mRecordSerial) {
                        checkResult("");
                    }
                }
            }, 5000);
        }
    }

    /**
     * Receives raw audio chunks from VoiceRecorder and appends them to the current PCM file. A
     * failed write, including one on a null stream, is printed and that chunk is lost.
     */
    private final VoiceRecorder.Callback mVoiceCallback = new VoiceRecorder.Callback() {
        @Override
        public void onVoice(byte[] data, int size) {
            try {
                voiceOutputStream.write(data, 0, size);
                nWriteFileSize += size;
            } catch (Exception e) {e.printStackTrace();}
        }
    };
}
