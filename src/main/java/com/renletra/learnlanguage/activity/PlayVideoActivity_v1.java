/*
 * Plays the video whose address arrives in the "url" intent extra and stretches the view to the
 * display width while keeping the video's aspect ratio. onCreate registers a prepared listener,
 * which then registers a size listener that does the resizing. onResume either loads a new address
 * or resumes the current one. onPause saves the position that onResume seeks back to, so url and
 * position carry state across pause and resume.
 */
package com.renletra.learnlanguage.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;

import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.common.LauncherUtil;
import com.renletra.learnlanguage.view.CustomVideoView;

import org.xutils.view.annotation.ViewInject;

public class PlayVideoActivity_v1 extends BaseActivity_v1 {
    /**
     * Playback offset in milliseconds, stored by onPause and restored by onResume only when it is
     * above zero.
     */
    private int position = 0;
    @ViewInject(R.id.videoView)
    private CustomVideoView videoView;
    private String url;
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Width divided by height of the source, e.g. 1280x720 gives about 1.78.
     */
    private float scale;   // 视频分辨率比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v1_activity_demo_video);
        initView();
        MediaController controller = new MediaController(this);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mPlayer) {
                // The size listener is attached only after preparation, because the MediaPlayer is
                // first available in this callback.
                mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mPlayer, int width, int height) {
                        // 1.保存按视频大小算的宽高
                        mVideoWidth = mPlayer.getVideoWidth();
                        mVideoHeight = mPlayer.getVideoHeight();
                        // 2.获取视频分辨率比例
                        scale = (float) mVideoWidth / (float) mVideoHeight;
                        // The view is resized only once both reported dimensions are positive.
                        if(mVideoHeight > 0 && mVideoWidth > 0) {
                            // 3.全屏设置大小
                            int[] size = LauncherUtil.getDisplay(PlayVideoActivity_v1.this);
                            mVideoWidth = size[0];
                            // 按视频分辨率比例算出高度
                            mVideoHeight = (int) (mVideoWidth / scale);
                            videoView.getHolder().setFixedSize(mVideoWidth, height);
                            // 给VideoView设置计算出的宽高
                            videoView.setMeasure(mVideoWidth, mVideoHeight);
                            videoView.requestLayout();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        String url2 = getIntent().getStringExtra("url");
        // A new non-null address restarts playback from the beginning. The same address, or no
        // extra at all, resumes the current video instead.
        if(url2 != null && !url2.equals(url)){
            url = url2;
            videoView.setVideoURI(Uri.parse(url2));
            videoView.start();
        }else{
            if(url != null) {
                videoView.start();
                if(position > 0){
                    videoView.seekTo(position);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is saved only if the video was playing, so a video that was already paused
        // keeps its earlier saved offset.
        if(videoView.isPlaying()){
            videoView.pause();
            position = videoView.getCurrentPosition();
        }
    }

    @Override
    protected void initView() {
        super.initView();

    }
}
