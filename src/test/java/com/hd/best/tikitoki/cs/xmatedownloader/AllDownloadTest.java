/*
 * Runs the all-sites downloader screen and its clipboard-watching service under Robolectric
 * against a local HTTP server that serves canned pages by path, then inspects the DownloadManager
 * request each link produces. setUp starts the server on a free loopback port and installs the
 * downloads provider package. Each test then clicks the download control or sets the clipboard,
 * and the helpers pump the main looper until the background work has shown its result.
 * assertQueued only ever reads the newest request, so each check must directly follow the action
 * that queued it. Refusals are checked through the edit-text error, the latest toast and an
 * unchanged request count.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.EditText;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.*;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AllDownloadTest.LegacyStorageRequest.class)
public class AllDownloadTest {
    /** At targetSdk 28 the storage is legacy: any public folder name is made; the stock shadow refuses as for later targets. */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The shadowed Request itself, returned below so chained builder calls keep working on the
         * same object.
         */
        @RealObject DownloadManager.Request real;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            // The folder is made first and the result of mkdirs is ignored, so a folder that
            // already exists is accepted as well.
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return real;
        }
    }

    /**
     * Canned HTML keyed by request path. The handler answers any other path, such as
     * /facebook/404, with 404 and the body "gone". Each page carries the one marker the app must
     * extract for that path: a meta tag, a URL inside a script, a data-src attribute or a video
     * source. "/facebook/2" has none, so it yields no link. The like-video source holds an
     * HTML-escaped query that SITES expects to be missing from the queued URI.
     */
    static final Map<String, String> PAGES = new HashMap<>();
    static {
        PAGES.put("/facebook/1", "<meta property='og:video' content='http://127.0.0.1/fb.mp4'>");
        PAGES.put("/facebook/2", "<p>nothing</p>");
        PAGES.put("/instagram/1", "<meta property='og:image' content='http://127.0.0.1/i.jpg'><script type='text/javascript'>window._sharedData = "
                + "{\"entry_data\":{\"PostPage\":[{\"graphql\":{\"shortcode_media\":{\"owner\":{\"username\":\"ann\"}}}}]}};</script>");
        PAGES.put("/tiktok/1", "<meta name='description' content='bob has 5 likes'><script>u='https://api2.musical.ly/aweme/v1/play/?id=7&line=0'</script>");
        PAGES.put("/vigovideo/1", "<meta name='twitter:creator' content='cat'><div class='player-container' data-src='http://127.0.0.1/vg'></div>");
        PAGES.put("/like-video/1", "<video><source src='http://127.0.0.1/l.mp4&amp;t=1'></video>");
        PAGES.put("/other/1", "<meta property='og:video:url' content='http://127.0.0.1/o.mp4'>");
    }
    /**
     * A regex for assertQueued's joined string of URI, title and "folder/file". (\\d+) accepts
     * whatever number the app puts in the title, and \\1 requires that same number in the file
     * name.
     */
    static final String FB = "http://127.0.0.1/fb.mp4 Fb_(\\d+)'s video XMate Downloader/Fb_\\1.mp4";
    /**
     * Pairs of page path and expected regex, used by both the screen test and the service test.
     * The second entry escapes ? so the query is matched literally, and its URI must end right
     * after id=7, so the page's &line=0 must not reach the request.
     */
    static final String[][] SITES = {
            {"/instagram/1", "http://127.0.0.1/i.jpg ann's photo XMate Downloader/ann.jpg"},
            {"/tiktok/1", "https://api2.musical.ly/aweme/v1/play/\\?id=7 bob's video XMate Downloader/bob.mp4"},
            {"/vigovideo/1", "http://127.0.0.1/vg cat's video XMate Downloader/cat.mp4"},
            {"/like-video/1", "http://127.0.0.1/l.mp4 LikeVideo_(\\d+)'s video XMate Downloader/LikeVideo_\\1.mp4"},
            {"/other/1", "http://127.0.0.1/o.mp4 Video_(\\d+)'s video XMate Downloader/Video_\\1.mp4"}};

    private HttpServer server;
    private String base;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * getRequestCount counts every request enqueued during the current test, which is why the
     * tests compare counts or read the last index.
     */
    private final ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base below. A backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String page = PAGES.get(ex.getRequestURI().getPath());
            // An unknown path returns an error status rather than a page without a link, so the
            // service test can tell the 404 case from the empty-page case.
            byte[] b = (page == null ? "gone" : page).getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            // The length must be sent before the body is written, and it must match the byte
            // length, not the character count.
            ex.sendResponseHeaders(page == null ? 404 : 200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        // The address is built from the bound port after start, so concurrent runs on one machine
        // do not collide.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // present on every device: the service asks for its state
        PackageInfo p = new PackageInfo();
        p.packageName = "com.android.providers.downloads";
        p.applicationInfo = new ApplicationInfo();
        p.applicationInfo.packageName = p.packageName;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    @After
    public void tearDown() {
        // stop(0) returns without waiting for open exchanges, so a request the app leaves running
        // cannot hold up the next test.
        server.stop(0);
    }

    @Test
    public void mainScreenOpensDownloaderThatQueuesPastedLink() throws Exception {
        // Storage is granted first; without it the main screen stops at its permission request,
        // which MainXMateTest shows closes the screen.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CS_MainXMate main = Robolectric.buildActivity(CS_MainXMate.class).setup().get();
        main.findViewById(R.id.card_view_all_downloader).performClick();
        // The downloader is built from the intent the main screen actually started, so any extras
        // set by the click reach it.
        CS_MainAllDownload a = Robolectric.buildActivity(CS_MainAllDownload.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The link is wrapped in other words, so the paste copies the full clip text and the
        // download step must pick the URL out of it.
        clipboard.setPrimaryClip(ClipData.newPlainText("l", "see " + base + "/facebook/1 now"));
        a.findViewById(R.id.txt_paste).performClick();
        assertEquals("see " + base + "/facebook/1 now", ((EditText) a.findViewById(R.id.edtLink)).getText().toString());
        // null keeps the pasted text in the box instead of overwriting it.
        download(a, null);
        assertQueued(FB);

        a.findViewById(R.id.txt_how_to_use).performClick();
        Intent how = shadowOf(a).getNextStartedActivity();
        assertNotNull(Robolectric.buildActivity(CS_HowToUse_AllDownloader.class, how).setup().get());
    }

    @Test
    public void downloaderResolvesEachKindOfSite() throws Exception {
        // One activity is reused for every site, so each round must end with the progress dialog
        // hidden before the next click.
        CS_MainAllDownload a = Robolectric.buildActivity(CS_MainAllDownload.class).setup().get();
        for (String[] site : SITES) {
            download(a, base + site[0]);
            assertQueued(site[1]);
        }
    }

    @Test
    public void downloaderRefusals() throws Exception {
        CS_MainAllDownload a = Robolectric.buildActivity(CS_MainAllDownload.class).setup().get();
        EditText edit = a.findViewById(R.id.edtLink);
        // Input and expected error: a link to an unsupported site gets the setpFinal string, an
        // empty box asks for a link, and text without a URL is refused.
        String[][] cases = {{"https://youtu.be/x", a.getString(R.string.setpFinal)},
                {"", "Please enter the link"}, {"no link here", "This link is not available for download"}};
        for (String[] c : cases) {
            edit.setText(c[0]);
            a.findViewById(R.id.txt_download).performClick();
            assertEquals(c[1], String.valueOf(edit.getError()));
            // Only the unsupported link is cleared from the box; the other inputs stay as typed. c
            // == cases[0] compares array identity to pick out that first case.
            assertEquals(c == cases[0] ? "" : c[0], edit.getText().toString());
        }

        download(a, base + "/facebook/2");
        assertEquals("Download Not Available", ShadowToast.getTextOfLatestToast());

        // With no active network the app must refuse before doing any network work.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        edit.setText(base + "/facebook/1");
        a.findViewById(R.id.txt_download).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Internet is not working"));
        // Zero requests across the whole test, including the page without a video and the offline
        // attempt.
        assertEquals(0, dm.getRequestCount());
    }

    @Test
    public void switchRunsServiceAndRemembersItCloseTurnsItOff() {
        String service = CS_AllDownloaderAutoService.class.getName();
        SwitchCompat s = Robolectric.buildActivity(CS_MainAllDownload.class).setup().get().findViewById(R.id.switchButton);
        assertFalse(s.isChecked());
        // Off by default. Turning the switch on must start the service and store "service" as true
        // through AppUtils.
        s.performClick();
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(AppUtils.getBoolean(app, "service"));

        s = Robolectric.buildActivity(CS_MainAllDownload.class).setup().get().findViewById(R.id.switchButton);
        assertTrue(s.isChecked());
        // getNextStartedService consumes the earlier start, so null here means a screen opened
        // with the stored flag set does not start the service again.
        assertNull(shadowOf(app).getNextStartedService());
        s.performClick();
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(AppUtils.getBoolean(app, "service"));

        AppUtils.putBoolean(app, true, "service");
        // The "close" extra must turn the switch off even when the stored flag is true, clearing
        // the flag and stopping the service. This is the intent the notification's Close action
        // sends.
        Intent close = new Intent(app, CS_MainAllDownload.class).putExtra("close", true);
        s = Robolectric.buildActivity(CS_MainAllDownload.class, close).setup().get().findViewById(R.id.switchButton);
        assertFalse(s.isChecked());
        assertFalse(AppUtils.getBoolean(app, "service"));
        assertEquals(service, shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceNotifiesAndQueuesCopiedLinks() throws Exception {
        // The manifest must request FOREGROUND_SERVICE and declare the service; both are read back
        // through the package manager.
        PackageInfo me = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        assertTrue(Arrays.asList(me.requestedPermissions).contains(Manifest.permission.FOREGROUND_SERVICE));
        List<String> services = new ArrayList<>();
        for (ServiceInfo si : me.services) services.add(si.name);
        assertTrue(services.contains(CS_AllDownloaderAutoService.class.getName()));

        // create() alone must put the service in the foreground with its notification, with no
        // start command needed.
        ServiceController<CS_AllDownloaderAutoService> sc = Robolectric.buildService(CS_AllDownloaderAutoService.class).create();
        Notification n = shadowOf(sc.get()).getLastForegroundNotification();
        assertEquals("XMate Downloader", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Click Copy Link To Download", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Downloads", n.actions[0].title.toString());
        assertEquals("Close", n.actions[1].title.toString());
        // The Close action's PendingIntent must open the downloader screen with close=true, which
        // the switch test shows turns the service off.
        Intent close = shadowOf(n.actions[1].actionIntent).getSavedIntent();
        assertEquals(CS_MainAllDownload.class.getName(), close.getComponent().getClassName());
        assertTrue(close.getBooleanExtra("close", false));

        copy("see " + base + "/facebook/1 now");
        assertQueued(FB);
        // Copying each site's link must queue the same request that the screen produces for it.
        for (String[] site : SITES) {
            copy(base + site[0]);
            assertQueued(site[1]);
        }
        sc.destroy();
        // ShadowClipboardManager keeps its listeners in a static field, read here by reflection.
        // Destroying the service must unregister its listener so it does not outlive the service.
        assertTrue(ReflectionHelpers.<Collection<?>>getStaticField(ShadowClipboardManager.class, "listeners").isEmpty());
    }

    @Test
    public void serviceShowsProblemWhenPageYieldsNoLink() throws Exception {
        Robolectric.buildService(CS_AllDownloaderAutoService.class).create();
        copy(base + "/facebook/1");
        // Binding and then closing a socket yields a port that was just free, so a connection to
        // it is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        // the earlier clip's link is not downloaded again
        for (String link : new String[]{base + "/facebook/2", base + "/facebook/404", "http://127.0.0.1:" + closed.getLocalPort() + "/facebook/1"}) {
            // Resetting the toasts makes the latest toast come from this copy. copy() reads the
            // toast count after the reset, so its wait still sees the new toast.
            ShadowToast.reset();
            copy(link);
            assertEquals(app.getString(R.string.problem), ShadowToast.getTextOfLatestToast());
        }
        // Only the first clip queued a request; none of the three failures added one.
        assertEquals(1, dm.getRequestCount());
    }

    private void download(CS_MainAllDownload a, String text) throws InterruptedException {
        if (text != null) ((TextView) a.findViewById(R.id.edtLink)).setText(text);
        a.findViewById(R.id.txt_download).performClick();
        // The dialog shown by the click is taken before waiting, so the wait ends when that
        // progress dialog hides.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    private void copy(String text) throws InterruptedException {
        // The counts are taken before the clip changes, so either a new request or a new toast
        // ends the wait, whichever the link leads to.
        int requests = dm.getRequestCount(), toasts = ShadowToast.shownToastCount();
        clipboard.setPrimaryClip(ClipData.newPlainText("link", text));
        waitFor(() -> dm.getRequestCount() > requests || ShadowToast.shownToastCount() > toasts);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about ten seconds. Each round first runs the main-looper
        // tasks posted by background threads, then tests the condition.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private void assertQueued(String regex) {
        ShadowDownloadManager.ShadowRequest r = shadowOf(dm.getRequest(dm.getRequestCount() - 1));
        String d = r.getDestination().getPath();
        // Joins URI, title and the last two path segments. For ".../XMate Downloader/bob.mp4", the
        // inner lastIndexOf finds the slash before "bob.mp4", and the outer one finds the slash
        // before the folder, leaving "XMate Downloader/bob.mp4".
        String s = r.getUri() + " " + r.getTitle() + " " + d.substring(d.lastIndexOf('/', d.lastIndexOf('/') - 1) + 1);
        // The joined string is the failure message, so a mismatch shows what was actually queued.
        assertTrue(s, s.matches(regex));
    }
}
