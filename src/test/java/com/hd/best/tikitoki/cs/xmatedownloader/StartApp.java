package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.splash_screen;
import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adbackend.AdBackend;

/**
 * Starts the app as Android does, against the ad backend stand-in, and prints each screen it
 * reaches. Not a test (its name does not end in Test):
 * mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AdBackend backend = new AdBackend(0, "stubs/adbackend/ads.json");
        System.setProperty("ads.base.url", backend.baseUrl());
        // Android creates the manifest's providers at process start; Robolectric does not.
        Robolectric.setupContentProvider(GenericFileProviderv.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
        Activity screen = Robolectric.buildActivity(splash_screen.class).setup().get();
        while (screen != null) {
            // Runs the app until it starts another screen, or for 3 s.
            Intent next = null;
            for (long end = System.currentTimeMillis() + 3000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            StringBuilder texts = new StringBuilder();
            collect(screen.getWindow().getDecorView(), texts);
            System.out.println("screen " + screen.getClass().getSimpleName() + (screen.isFinishing() ? " (closed)" : "") + ":" + texts);
            screen = next == null || next.getComponent() == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            if (next != null && next.getComponent() == null) {
                System.out.println("asks for " + next);
            }
        }
        backend.stop();
    }

    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
