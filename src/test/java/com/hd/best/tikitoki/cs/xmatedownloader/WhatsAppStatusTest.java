/*
 * Follows the status viewer from the main screen through the picture and video lists to the pager
 * and the player, using files written into the .Statuses folder on external storage. status writes
 * 3000 random bytes seeded by the file name and backdates the file by the given minutes. follow
 * checks which activity the last click started and builds it from that intent. sent unwraps the
 * intent inside a chooser. The tests check which files are listed and in what order, saving into
 * the app-named folder, sharing through the AUTH provider, repost to a fixed package, opening that
 * package or its store page, and two-finger zoom.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.*;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.CS_TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppStatusTest {
    /**
     * Shared URIs must carry this authority; readAll opens them through the content resolver to
     * prove they resolve.
     */
    static final String AUTH = "com.hd.best.tikitoki.cs.xmatedownloader.com.hd.best.tikitoki.cs.xmatedownloader.provider";
    final Application app = RuntimeEnvironment.getApplication();
    File dir;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // status creates this folder on first use, so a test that writes nothing finds it missing.
        dir = new File(Environment.getExternalStorageDirectory(), "Whatsapp/Media/.Statuses");
        // FileProvider keeps the roots of an authority in a static cache; each test has new dirs.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Without an authority argument the manifest's provider info (grantUriPermissions) is used.
        Robolectric.setupContentProvider(GenericFileProviderv.class);
    }

    File status(String name, long minutesAgo) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] b = new byte[3000];
        // Seeding with the name's hash gives the same bytes on every run for a name, while
        // different names almost surely differ, so byte checks tie a copy to its source.
        new Random(name.hashCode()).nextBytes(b);
        Files.write(f.toPath(), b);
        // minutesAgo is in minutes, times 60000 ms; 60*24*21 minutes is 21 days back, which the
        // list test expects to be too old to show.
        f.setLastModified(System.currentTimeMillis() - minutesAgo * 60000);
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling makes work the click posted, such as starting an activity or a toast, happen
        // before the caller checks.
        idle();
    }

    Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    <T extends Activity> T follow(Class<T> c) {
        Intent i = next();
        // Fails at once if the click started another screen; passing the intent on keeps its
        // extras.
        assertEquals(c.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(c, i).setup().get();
    }

    void assertSavedCopy(File src) throws Exception {
        // A save lands under external storage in the app-named folder with the source's file name.
        File copy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + src.getName());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(copy.toPath()));
    }

    Intent sent(String chooserTitle) {
        Intent chooser = next();
        // Share and repost both wrap their intent in a chooser, and the title tells them apart.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(chooserTitle, chooser.getStringExtra(Intent.EXTRA_TITLE));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void savesStatusPictureFromMainScreen() throws Exception {
        status("a.jpg", 1);
        File b = status("b.jpg", 2);
        status("c.jpg", 3);
        // The picture list shows a, b, c by age (1, 2, 3 min) newest first, so child 1 is b and
        // the pager opens at "2/3".
        click(Robolectric.buildActivity(CS_MainXMate.class).setup().get(), R.id.lin_open_insta);
        click(follow(CS_MainWhatsp.class), R.id.txt_image);
        GridView grid = follow(CS_ImageListWhatsp.class).findViewById(R.id.gridview);
        grid.getChildAt(1).findViewById(R.id.img_story).performClick();
        CS_ImageWhatsSliding slider = follow(CS_ImageWhatsSliding.class);
        assertEquals("2/3", ((TextView) slider.findViewById(R.id.txt_page_number)).getText().toString());
        click(slider, R.id.txt_download);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertSavedCopy(b);
        click(slider, R.id.txt_download);
        // Saving the same file again shows the already-saved message instead.
        assertEquals("Story Already Saved !", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsShowOnlyRecentFilesOfTheirTypeNewestFirst() throws Exception {
        // With no status folder yet, each list shows a dialog; the message prefixes tell the
        // picture list from the video list.
        Robolectric.buildActivity(CS_ImageListWhatsp.class).setup();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Open Whatsapp"));
        Robolectric.buildActivity(CS_WatsapVideoList.class).setup();
        assertTrue(message(ShadowDialog.getLatestDialog()).startsWith("Open Vigo"));

        // Extensions match in any case: .PNG, .jpeg and .jpg count as pictures, .MP4 and .3gp as
        // videos, and .txt as neither.
        File png = status("p.PNG", 5), jpeg = status("j.jpeg", 1), jpg = status("g.jpg", 3);
        File mp4 = status("v.MP4", 4), gp = status("w.3gp", 2);
        status("old.jpg", 60 * 24 * 21);
        status("old.mp4", 60 * 24 * 21);
        status("note.txt", 1);
        GridView grid = Robolectric.buildActivity(CS_ImageListWhatsp.class).setup().get().findViewById(R.id.gridview);
        grid.getChildAt(0).findViewById(R.id.img_story).performClick();
        // A click passes the whole picture list, newest first: j (1 min), g (3 min), p (5 min);
        // old.jpg is dropped for its age.
        assertEquals(paths(jpeg, jpg, png), next().getStringArrayListExtra("images"));
        grid = Robolectric.buildActivity(CS_WatsapVideoList.class).setup().get().findViewById(R.id.gridview);
        // Only w.3gp (2 min) and v.MP4 (4 min) remain, so the 3gp is child 0.
        assertEquals(2, grid.getAdapter().getCount());
        grid.getChildAt(0).findViewById(R.id.img_story).performClick();
        assertEquals(gp.getPath(), next().getStringExtra("url"));
        grid.getChildAt(1).findViewById(R.id.img_story).performClick();
        assertEquals(mp4.getPath(), next().getStringExtra("url"));
    }

    static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static ArrayList<String> paths(File... files) {
        ArrayList<String> l = new ArrayList<>();
        for (File f : files) l.add(f.getPath());
        return l;
    }

    CS_ImageWhatsSliding slider(File... files) {
        Intent i = new Intent(app, CS_ImageWhatsSliding.class).putStringArrayListExtra("images", paths(files));
        return Robolectric.buildActivity(CS_ImageWhatsSliding.class, i).setup().get();
    }

    @Test
    public void pagerSharesRepostsAndReportsFailuresOnce() throws Exception {
        File a = status("a.jpg", 1), b = status("b.jpg", 2);
        CS_ImageWhatsSliding s = slider(a, b);
        ((ViewPager) s.findViewById(R.id.viewpager)).setCurrentItem(1);
        idle();
        assertEquals("2/2", ((TextView) s.findViewById(R.id.txt_page_number)).getText().toString());
        click(s, R.id.txt_share);
        Uri uri = sent("Share").getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTH, uri.getAuthority());
        // The URI must resolve through the provider to b's exact bytes.
        assertArrayEquals(Files.readAllBytes(b.toPath()), readAll(uri));
        click(s, R.id.txt_repost);
        Intent repost = sent("Share this story to Whatsapp..");
        assertEquals("com.whatsapp", repost.getPackage());
        // Repost reuses the same content URI but targets a fixed package.
        assertEquals(uri, repost.getParcelableExtra(Intent.EXTRA_STREAM));

        // With the current file deleted, share starts nothing and shows an error toast.
        b.delete();
        click(s, R.id.txt_share);
        assertNull(next());
        assertEquals("Error while sharing", ShadowToast.getTextOfLatestToast());
        // a failed save leaves no file that would count as saved
        click(s, R.id.txt_download);
        assertEquals("Error while saving", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/b.jpg").exists());

        // A save into a folder that cannot hold it: one message, not a second one after it.
        AppUtils.isShowing = false;
        int shown = ShadowToast.shownToastCount();
        // The target's parent is the file a, so the copy cannot be created; exactly one toast must
        // follow.
        s.copyFile(a, new File(a, "x.jpg"));
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Error while saving", ShadowToast.getTextOfLatestToast());
    }

    byte[] readAll(Uri uri) throws Exception {
        // Reading through the content resolver, as a receiving app would, checks the provider's
        // mapping and not just the file.
        try (java.io.InputStream in = app.getContentResolver().openInputStream(uri)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void videoPlaysSavesAndReposts() throws Exception {
        File v = status("v.mp4", 1);
        // The video list opened from the status screen holds only v, so v is child 0.
        click(Robolectric.buildActivity(CS_MainWhatsp.class).setup().get(), R.id.txt_video);
        GridView grid = follow(CS_WatsapVideoList.class).findViewById(R.id.gridview);
        grid.getChildAt(0).findViewById(R.id.img_story).performClick();
        CS_WhtspVideoPlay p = follow(CS_WhtspVideoPlay.class);
        ShadowVideoView video = shadowOf((VideoView) p.findViewById(R.id.videoView));
        assertEquals(v.getPath(), video.getVideoPath());
        // The player is handed the status file's own path and starts playing on open.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        click(p, R.id.txt_download);
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        assertSavedCopy(v);
        click(p, R.id.txt_repost);
        Intent repost = sent("Share this story to Whatsapp..");
        assertEquals("com.whatsapp", repost.getPackage());
        assertArrayEquals(Files.readAllBytes(v.toPath()), readAll(repost.getParcelableExtra(Intent.EXTRA_STREAM)));

        File gone = status("gone.mp4", 1);
        // The file is deleted after the player opens, so download must show exactly one error
        // toast and leave no file behind.
        p = Robolectric.buildActivity(CS_WhtspVideoPlay.class, new Intent().putExtra("url", gone.getPath())).setup().get();
        gone.delete();
        int shown = ShadowToast.shownToastCount();
        click(p, R.id.txt_download);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals("Error while saving", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/gone.mp4").exists());
    }

    @Test
    public void openWhatsappLaunchesItOrItsStorePage() {
        CS_MainWhatsp w = Robolectric.buildActivity(CS_MainWhatsp.class).setup().get();
        // no store app either
        shadowOf(app).checkActivities(true);
        click(w, R.id.txt_open_whatsapp);
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());
        // With checking off, the store intent goes through and the toast still shows.
        shadowOf(app).checkActivities(false);
        click(w, R.id.txt_open_whatsapp);
        assertEquals(Uri.parse("market://details?id=com.whatsapp"), next().getData());
        assertEquals("Whatsapp not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo pi = new PackageInfo();
        pi.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(pi);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.whatsapp";
        ri.activityInfo.name = "com.whatsapp.Main";
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        // Registers a launcher activity for the installed package, so the next click must start
        // that activity instead of the store.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
        click(w, R.id.txt_open_whatsapp);
        assertEquals("com.whatsapp.Main", next().getComponent().getClassName());

        click(w, R.id.txt_howtouse);
        assertEquals(CS_HowtoWhatp.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void pictureShowsAndZoomsWithTwoFingers() throws Exception {
        File png = status("a.png", 1);
        // A real 40x30 PNG overwrites the random bytes, because the viewer has to decode it.
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CS_TouchImageView v = slider(png).findViewById(R.id.full_image);
        // Glide decodes on its own threads and hands the picture over on the main looper.
        for (int i = 0; i < 100 && v.getDrawable() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertNotNull(v.getDrawable());
        // scale reads MSCALE_X from the image matrix, and the pinch must raise it.
        float before = scale(v);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 1, 0));
        // The second finger goes down 100 apart, then each move widens the gap by 40, up to 300: a
        // pinch outward that should zoom in.
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(touch(t + i * 20, MotionEvent.ACTION_MOVE, 2, 100 + i * 40));
        }
        assertTrue(scale(v) > before);
    }

    static float scale(CS_TouchImageView v) {
        float[] m = new float[9];
        v.getImageMatrix().getValues(m);
        return m[Matrix.MSCALE_X];
    }

    static MotionEvent touch(long t, int action, int count, float span) {
        PointerProperties[] props = new PointerProperties[count];
        PointerCoords[] coords = new PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new PointerCoords();
            // The pointers sit symmetric about x=200, so their distance equals span: span 100 puts
            // them at 150 and 250, and a single pointer with span 0 sits at 200.
            coords[i].x = 200 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
