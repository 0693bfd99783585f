/*
 * Runs one launch with both permissions granted. It waits past the splash delay, builds the main
 * screen from the splash's intent, lets the Work tab load, then prints every non-empty text under
 * the content view and renders the whole window to a PNG. NATIVE graphics mode is what makes draw
 * produce real pixels instead of a blank bitmap.
 */
package com.example.longunion;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.longunion.activity.Main2Activity;
import com.example.longunion.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (not run by the plain test command): launches the app as the launcher does
 * against the data-service stand-in, prints the Work tab's texts and saves target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // Two seconds is enough, given that AppLaunchTest finds the hand-off between 1.9 s and 2.1
        // s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, next).setup().get();
        // waitFor keeps idling the main looper until a second has passed, so replies from the
        // service can fill the Work tab before it is printed.
        long end = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > end);

        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + ", Work tab:");
        print(main.findViewById(R.id.content));
        // The bitmap takes the decor view's measured size, so the image covers the full window
        // including the bars.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start-screen.png");
    }

    /**
     * Walks the tree depth first and prints only non-empty TextViews, which includes buttons; a
     * TextView is never recursed into, and other leaf views print nothing.
     */
    private static void print(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
