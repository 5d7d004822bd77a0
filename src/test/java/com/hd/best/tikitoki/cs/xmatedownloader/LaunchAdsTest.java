/*
 * Checks the launch flow: the splash screen asks the ad backend and opens the ad screen or the
 * main screen, and the ad screen lists apps, opens store pages, leads on to the main screen and
 * shows an exit dialog on back. One AdBackend and its temporary data file are static and created
 * on the first setUp. Tests change the backend's answer by rewriting that file with writeFlag, and
 * point resets ApiClient so the next call uses a new base URL. Because answers arrive on other
 * threads, waitFor and next pump the main looper until the expected state or started activity
 * appears.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.Ad_Screen;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api.ApiClient;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.splash_screen;
import com.ncorti.slidetoact.SlideToActView;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import adbackend.AdBackend;

/** The launch asks the ad backend stand-in, then the ad screen and its exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAdsTest {

    /**
     * The app's own package. High exit ratings open its store page, and the backend counts launch
     * downloads under it.
     */
    static final String PKG = "com.hd.best.tikitoki.cs.xmatedownloader";
    static Path data;
    static AdBackend backend;

    @Before
    public void setUp() throws Exception {
        // Only the first test builds the backend, so later tests share its server and data file
        // and vary its answers only through writeFlag.
        if (backend == null) {
            data = Files.createTempFile("ads", ".json");
            data.toFile().deleteOnExit();
            // The stub is copied to a temporary file so writeFlag can rewrite the served data
            // without touching the checked-in one.
            Files.copy(Paths.get("stubs/adbackend/ads.json"), data, StandardCopyOption.REPLACE_EXISTING);
            backend = new AdBackend(0, data.toString());
        }
        // Re-pointed every time, because a test may have aimed ApiClient at a closed port or an
        // error server.
        point(backend.baseUrl());
        // Picasso takes its context from this provider, which has to be set up by hand here before
        // the ad screen loads icons.
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    // ApiClient builds its Retrofit once per process from "ads.base.url"; other test classes may
    // have built it first.
    static void point(String url) throws Exception {
        System.setProperty("ads.base.url", url);
        Field client = ApiClient.class.getDeclaredField("client");
        client.setAccessible(true);
        // Clearing the field makes the next getClient build a new Retrofit. That build reads the
        // property set just above.
        client.set(null, null);
    }

    static void writeFlag(String flag) throws Exception {
        // Each call starts from the checked-in stub, not the temporary file, so an earlier "NO"
        // cannot linger. Every quoted "YES" in the text is replaced.
        String text = new String(Files.readAllBytes(Paths.get("stubs/adbackend/ads.json")), StandardCharsets.UTF_8);
        Files.write(data, text.replace("\"YES\"", "\"" + flag + "\"").getBytes(StandardCharsets.UTF_8));
    }

    // Runs the main looper until the condition holds (the backend answers on another thread).
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is tested before each idle, giving a ten-second deadline. The 20 ms sleep
        // runs as the loop's update step.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static Intent next() throws Exception {
        // peek waits without taking the intent, so the following get removes exactly the intent
        // that ended the wait.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void assertOpens(Class<?> screen) throws Exception {
        assertEquals(screen.getName(), next().getComponent().getClassName());
    }

    static void assertMarket(String pkg) throws Exception {
        assertEquals("market://details?id=" + pkg, next().getDataString());
    }

    /**
     * Serves "YES", runs the splash and then builds the ad screen from the intent the splash
     * started. It waits for the app name to fill, which marks the ad list as loaded.
     */
    static Ad_Screen adScreen() throws Exception {
        writeFlag("YES");
        Robolectric.buildActivity(splash_screen.class).setup();
        Ad_Screen ad = Robolectric.buildActivity(Ad_Screen.class, next()).setup().get();
        TextView name = ad.findViewById(R.id.tv_app_name);
        waitFor(() -> name.length() > 0);
        return ad;
    }

    @Test
    public void yesShowsTheAdsAndTheSliderLeadsToMain() throws Exception {
        Ad_Screen ad = adScreen();
        // The splash stores 1 for an enabled ad. The main screen's back handler later reads this
        // value, as MainXMateTest shows.
        assertEquals(1, RuntimeEnvironment.getApplication().getSharedPreferences("splashScreen", Context.MODE_PRIVATE).getInt("isAdEnable", -1));
        assertEquals("Photo Editor", ((TextView) ad.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Downloads : 10000", ((TextView) ad.findViewById(R.id.tv_app_downloads)).getText().toString());
        RecyclerView list = ad.findViewById(R.id.recyclerview);
        // Two rows come from the stub data; row 1 is checked for its name and its bare download
        // count.
        assertEquals(2, list.getChildCount());
        assertEquals("File Manager", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_name_single)).getText().toString());
        assertEquals("2500", ((TextView) list.getChildAt(1).findViewById(R.id.tv_app_downloads_single)).getText().toString());

        ad.findViewById(R.id.top_app_ad).performClick();
        assertMarket("com.example.photoeditor");
        // With activity checks on, nothing resolves the store intent, so the app must show its
        // toast. The checks are turned off again before the next click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ad.findViewById(R.id.top_app_ad).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        list.getChildAt(1).findViewById(R.id.single_main_layout).performClick();
        assertMarket("com.example.filemanager");

        ((SlideToActView) ad.findViewById(R.id.btnStart)).completeSlider();
        assertOpens(CS_MainXMate.class);
        assertTrue(ad.isFinishing());

        Ad_Screen tapped = adScreen();
        tapped.findViewById(R.id.btnStart).performClick();
        assertOpens(CS_MainXMate.class);
        assertTrue(tapped.isFinishing());
    }

    @Test
    public void backOpensTheExitDialog() throws Exception {
        Ad_Screen ad = adScreen();
        ad.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View smile = dialog.findViewById(R.id.smile_rating);
        // Idling lets the dialog lay out, so the rating view has a width to aim touches at.
        shadowOf(Looper.getMainLooper()).idle();
        for (int level : new int[] {4, 5, 3, 1}) {
            // Aims at the middle of the chosen fifth: with a width of 500, level 4 gives 500 * 3.5
            // / 5 = 350.
            float x = smile.getWidth() * (level - 0.5f) / 5;
            smile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
            // Levels 4 and 5 open the store page; levels 3 and 1 only thank the user with a toast.
            if (level > 3) {
                assertMarket(PKG);
            } else {
                assertEquals("Thank you for given Review", ShadowToast.getTextOfLatestToast());
                ShadowToast.reset();
            }
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // "No" only dismisses the dialog; the ad screen keeps running.
        dialog.findViewById(R.id.btn_no).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(ad.isFinishing());
    }

    @Test
    public void noOpensMainAndOnlyTheFirstLaunchReportsADownload() throws Exception {
        writeFlag("NO");
        Robolectric.buildActivity(splash_screen.class).setup();
        assertOpens(CS_MainXMate.class);
        // The splash stores 0 when ads are off.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("splashScreen", Context.MODE_PRIVATE).getInt("isAdEnable", -1));
        // The first launch must report one download of the app to the backend.
        waitFor(() -> backend.downloads(PKG) == 1);

        Robolectric.buildActivity(splash_screen.class).setup();
        assertOpens(CS_MainXMate.class);
        // Waits briefly so any second report would have arrived; the count must stay at 1.
        SystemClock.sleep(300);
        assertEquals(1, backend.downloads(PKG));
    }

    @Test
    public void unreachableBackendOrNoNetworkOpensMainOnce() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        // A just-freed port refuses connections, so the ad check fails at once.
        point("http://127.0.0.1:" + closed.getLocalPort() + "/");
        splash_screen splash = Robolectric.buildActivity(splash_screen.class).setup().get();
        assertOpens(CS_MainXMate.class);
        waitFor(splash::isFinishing);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(splash_screen.class).setup().get();
        // With no network the main screen is already started when setup returns, so no wait is
        // needed.
        assertEquals(CS_MainXMate.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitFor(splash::isFinishing);
        // Only one main screen per launch, even after the splash finishes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void errorAnswersOpenTheMainScreen() throws Exception {
        // Counts requests and answers each with status 500 and no body (length -1).
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        server.start();
        point("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        // The dispatcher of ApiClient's own OkHttpClient lets the wait below also require that no
        // call is still running.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        // the first launch: the ad check and the download report both get an error answer
        splash_screen splash = Robolectric.buildActivity(splash_screen.class).setup().get();
        // Two requests are expected, the ad check and the download report, and both must have
        // finished before the screen is checked.
        waitFor(() -> requests.get() == 2 && calls.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertOpens(CS_MainXMate.class);
        assertTrue(splash.isFinishing());

        // An ad screen opened directly also falls back to the main screen when the backend answers
        // with an error.
        Robolectric.buildActivity(Ad_Screen.class).setup();
        assertOpens(CS_MainXMate.class);
        server.stop(0);
    }
}
