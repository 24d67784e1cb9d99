/*
 * Checks the offline voice download for a paid user studying jp. openFromProfile stores the
 * language and hasPaid, opens the profile, taps its offline voices row and builds
 * DownloadActivity_v1 from the started intent. missingClips lists the words still lacking a jp
 * clip, so each test can measure the download through it. One test starts, cancels, restarts and
 * finishes a full download, and the other leaves a single clip missing and checks that it is
 * fetched.
 */
package com.renletra.learnlanguage.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.DownloadActivity_v1;
import com.renletra.learnlanguage.activity.UserActivity_v1;
import com.renletra.learnlanguage.service.AmazonPollyService;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.Word;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class OfflineVoicesTest extends AppTestCase {

    private List<Word> missingClips() {
        // getWordListByCategory(null) is the word list that missing clips are counted against.
        return AmazonPollyService.getInstance(app()).getUndownloadWordList("jp", DBService.getInstance().getWordListByCategory(null));
    }

    /** A paid user opens offline voices from the profile, starts, cancels, resumes and finishes. */
    private DownloadActivity_v1 openFromProfile() throws Exception {
        // The test's own call makes the user paid: offline voices are for paid users.
        app().getSharedPreferences("word", 0).edit().putString("language", "jp").putString("hasPaid", "1").commit();
        UserActivity_v1 user = Robolectric.buildActivity(UserActivity_v1.class).setup().get();
        user.findViewById(R.id.userMenu2View).performClick();
        Intent next = awaitNextActivity(user);
        return Robolectric.buildActivity(DownloadActivity_v1.class, next).setup().get();
    }

    @Test
    public void downloadsEveryClipWithPercentageAndCanBeCancelled() throws Exception {
        importData();
        DownloadActivity_v1 download = openFromProfile();
        Button button = download.findViewById(R.id.downloadButton);
        View progress = download.findViewById(R.id.downloadProgressView);
        assertEquals("0%", ProfileTest.text(download, R.id.percentView));
        assertEquals("Download", button.getText().toString());

        // The button toggles. Download starts the work and shows Cancel with the progress view,
        // and Cancel stops it, hides the progress view as INVISIBLE and leaves clips missing.
        button.performClick();
        assertEquals("Cancel", button.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        button.performClick();
        idle();
        assertEquals("Download", button.getText().toString());
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertTrue(missingClips().size() > 0);

        // A second start completes within one idle, reaching 100% and Finish with no clips left
        // missing. Tapping Finish then closes the screen.
        button.performClick();
        idle();
        assertEquals("100%", ProfileTest.text(download, R.id.percentView));
        assertEquals("Finish", button.getText().toString());
        assertEquals(0, missingClips().size());
        button.performClick();
        assertTrue(download.isFinishing());
    }

    @Test
    public void theLastMissingClipIsDownloadedToo() throws Exception {
        importData();
        List<Word> words = DBService.getInstance().getWordListByCategory(null);
        // Clips are files named after each word's jp text plus .voice in the external storage
        // folder for jp. Writing all but the first word's clip leaves exactly one missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "LeanLanguage/polly_voice/jp");
        dir.mkdirs();
        for (Word word : words.subList(1, words.size())) {
            Files.write(new File(dir, word.jp + ".voice").toPath(), "clip".getBytes());
        }
        assertEquals(1, missingClips().size());

        DownloadActivity_v1 download = openFromProfile();
        // The screen opens already showing the share of clips present, here 96% with one missing.
        assertEquals("96%", ProfileTest.text(download, R.id.percentView));
        ((Button) download.findViewById(R.id.downloadButton)).performClick();
        idle();
        // Unlike the full run, finishing the last clip does not close the screen, since only a
        // Finish tap does.
        assertFalse(download.isFinishing());
        assertEquals("100%", ProfileTest.text(download, R.id.percentView));
        assertEquals(0, missingClips().size());
    }
}
