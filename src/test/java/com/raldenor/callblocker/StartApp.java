/*
 * Launches TabMainActivity from the package's launch intent with native drawing, runs the queued
 * main-thread work, captures the history tab, then taps the block tab and captures again.
 * screenshot() draws the window's decor view into a bitmap and writes it as a PNG to a path
 * relative to the working directory.
 */
package com.raldenor.callblocker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

import stubs.PhoneRunner;

/**
 * The README's start, not a test: starts the app in its host as a user who allows the permissions
 * it asks for, and writes target/start-history.png and target/start-blacklist.png.
 */
@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's clock starts in 1970, so the clock is set to the real time and the history
        // dates are today's.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // All three permissions are granted before launch, so the activity shows a tab at once
        // instead of waiting for a permission answer.
        shadowOf(app).grantPermissions(permission.READ_CALL_LOG, permission.READ_CONTACTS, permission.CALL_PHONE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = Robolectric.buildActivity(TabMainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, "target/start-history.png");
        activity.findViewById(R.id.btn_tab_block).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, "target/start-blacklist.png");
    }

    private static void screenshot(Activity activity, String path) throws IOException {
        View screen = activity.getWindow().getDecorView();
        // Drawable state changes are jumped to their end, so the capture shows final states and
        // not a transition frame.
        screen.jumpDrawablesToCurrentState();
        // The size comes from the laid-out decor view; createBitmap throws if either side is zero.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + path);
    }
}
