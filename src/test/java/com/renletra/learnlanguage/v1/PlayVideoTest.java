/*
 * Builds the video screen with a url extra and checks, through Robolectric's ShadowVideoView, that
 * the view received that URI and was started. Pausing then resuming the activity must leave the
 * recorded state at START. Shadows.shadowOf returns a ShadowVideoView here because CustomVideoView
 * is a VideoView.
 */
package com.renletra.learnlanguage.v1;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.PlayVideoActivity_v1;
import com.renletra.learnlanguage.view.CustomVideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

public class PlayVideoTest extends AppTestCase {

    @Test
    public void playsTheVideoOfItsUrlAndResumesIt() {
        String url = "file:///sdcard/guide.mp4";
        Intent intent = new Intent(app(), PlayVideoActivity_v1.class).putExtra("url", url);
        ActivityController<PlayVideoActivity_v1> controller = Robolectric.buildActivity(PlayVideoActivity_v1.class, intent).setup();
        CustomVideoView video = controller.get().findViewById(R.id.videoView);
        ShadowVideoView shadow = Shadows.shadowOf(video);
        assertEquals(url, shadow.getVideoURIString());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // After pause and resume the recorded state reads START again, whether resume restarts
        // playback or pause left it untouched.
        controller.pause().resume();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
    }
}
