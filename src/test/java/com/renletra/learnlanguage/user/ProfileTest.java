/*
 * Seeds Spanish reviews and daily learn time, then drives the user profile screen and the history
 * screen it opens. The profile shows the study and native language names, the mastered-word count,
 * the progress percentage and the summed learn time. The history helper writes one History row per
 * call through the shared DBService singleton, so all seeding must happen before the activities
 * are built, since they read the database during setup. The "language" value in the "word"
 * settings file decides which rows count.
 */
package com.renletra.learnlanguage.user;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.R;
import com.renletra.learnlanguage.activity.LearnHistoryActivity_v1;
import com.renletra.learnlanguage.activity.UserActivity_v1;
import com.renletra.learnlanguage.service.DBService;
import com.renletra.learnlanguage.vo.History;
import com.renletra.learnlanguage.vo.Review;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;

public class ProfileTest extends AppTestCase {

    /**
     * Parses the day at midnight in the default time zone and stores that epoch-millisecond value
     * as learnDate; the seconds are stored as given and later shown as hours and minutes.
     */
    static void history(String day, long seconds, String languageCode) throws Exception {
        History history = new History();
        history.learnDate = new SimpleDateFormat("yyyy-MM-dd").parse(day).getTime();
        history.learnTime = seconds;
        history.languageCode = languageCode;
        DBService.getInstance().saveOrUpdate(history);
    }

    @Test
    public void profileShowsProgressAndTotalTimeOpensHistoryNewestDayFirst() throws Exception {
        importData();
        // The study language must be stored before the profile is built, because only "es" reviews
        // and history are expected to count.
        app().getSharedPreferences("word", 0).edit().putString("language", "es").commit();
        // Two reviews with score 1 produce the mastered count of 2 asserted below.
        for (int wordId = 1; wordId <= 2; wordId++) {
            Review review = new Review();
            review.wordId = wordId;
            review.languageCode = "es";
            review.score = 1;
            DBService.getInstance().saveOrUpdate(review);
        }
        // The French day is a decoy: the Spanish total is 600 + 4000 = 4600 seconds, which is 1h
        // 16m 40s and shows as "1h 16m" with seconds dropped; counting the 900 French seconds as
        // well would give 1h 31m.
        history("2024-01-03", 600, "es");
        history("2024-01-05", 4000, "es");
        history("2024-01-04", 900, "fr");

        UserActivity_v1 user = Robolectric.buildActivity(UserActivity_v1.class).setup().get();
        assertEquals("Spanish", text(user, R.id.languageView));
        assertEquals("English", text(user, R.id.nativeLanguageView));
        assertEquals("2", text(user, R.id.masterWordView));
        assertEquals("7%", text(user, R.id.percentView)); // 2 of the 27 bundled words
        assertEquals("1h 16m", text(user, R.id.totalTimeView));

        user.findViewById(R.id.totalTimeAllView).performClick();
        // The click only records an intent, so the history screen is built by hand from it.
        Intent next = awaitNextActivity(user);
        LearnHistoryActivity_v1 history = Robolectric.buildActivity(LearnHistoryActivity_v1.class, next).setup().get();
        assertEquals("1h 16m", text(history, R.id.totalCountView));
        RecyclerView rows = history.findViewById(R.id.historyRecyclerView);
        // Measuring and laying out by hand makes the RecyclerView attach its rows, without which
        // getChildCount would stay zero.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        // Two rows, not three: the French day is left out and the Spanish days come newest first,
        // with 4000 seconds (66m 40s) shown as "1h 6m" and 600 seconds as "10m".
        assertEquals(2, rows.getChildCount());
        assertEquals("Jan 05, 2024", ((TextView) rows.getChildAt(0).findViewById(R.id.dateView)).getText().toString());
        assertEquals("1h 6m", ((TextView) rows.getChildAt(0).findViewById(R.id.timeView)).getText().toString());
        assertEquals("Jan 03, 2024", ((TextView) rows.getChildAt(1).findViewById(R.id.dateView)).getText().toString());
        assertEquals("10m", ((TextView) rows.getChildAt(1).findViewById(R.id.timeView)).getText().toString());
    }

    /**
     * Casts without a check, so the id must name a TextView in the activity's current layout; a
     * missing view gives a NullPointerException.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
