/*
 * follow walks at most three screens from a launcher intent. It builds the activity the intent
 * names, lets it run for 500 ms, prints its visible texts in tree order, and renders its decor
 * view to a 1080×1920 bitmap. It then polls for the intent that screen starts, and a null ends the
 * walk early. Native graphics mode is what makes the draw produce real pixels for the saved
 * images.
 */
package com.renletra.learnlanguage.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renletra.learnlanguage.AppTestCase;
import com.renletra.learnlanguage.activity.StartActivity_v1;
import com.renletra.learnlanguage.v4purple.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command's host (README): runs the app under Robolectric from each launcher with the
 * stand-in server, follows the screens each start opens, prints their texts and saves a PNG of each
 * under target/screens/. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void fromSplashActivity() throws Exception {
        // The prefix starts every output name, as in v4-1-SplashActivity.
        follow(new Intent(app(), SplashActivity.class), "v4");
    }

    @Test
    public void fromStartActivity() throws Exception {
        follow(new Intent(app(), StartActivity_v1.class), "v1");
    }

    private void follow(Intent intent, String prefix) throws Exception {
        // The walk stops after three screens, or earlier once nextOrNull finds no started screen.
        for (int screen = 1; intent != null && screen <= 3; screen++) {
            // This throws if the intent has no component (an NPE) or names a class that is not an
            // Activity (a ClassCastException from asSubclass).
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // The 500 ms lets delayed work on the new screen run before its text and image are
            // captured.
            idleFor(500);
            String name = prefix + "-" + screen + "-" + type.getSimpleName();
            System.out.println("== " + name);
            printTexts(activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), new File("target/screens/" + name + ".png"));
            // The screen just captured becomes the source of the next intent.
            intent = nextOrNull(activity);
        }
    }

    /** The screen this one opens within 5 s, or null. */
    private Intent nextOrNull(Activity activity) throws InterruptedException {
        // This polls 100 times with 50 ms between tries, about 5 s, and returns the first started
        // intent it finds.
        for (int i = 0; i < 100; i++) {
            Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idleFor(50);
        }
        return null;
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, File file) throws Exception {
        // The fixed size makes the measure and layout below give every view a size before drawing,
        // whatever the window's own size is.
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // mkdirs creates target/screens relative to the working directory; the quality value 100
        // has no effect for lossless PNG.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
