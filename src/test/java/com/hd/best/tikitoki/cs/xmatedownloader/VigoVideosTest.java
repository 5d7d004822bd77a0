/*
 * Covers the video list that reads another app's cache folder. openList installs a package so the
 * main screen knows which folder to read, then waits for loading to end. The tests expect each
 * listed video to be copied first into this app's external cache "data" folder; playing, saving
 * and sharing all work on that copy. video writes small files with chosen modification times and,
 * when asked, registers media metadata so they pass the thumbnail check. grid and click are shared
 * with SavedVideosTest.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_ListVideo;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_PlayVideo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VigoVideosTest {
    /**
     * Path under external storage for the full package; the lite package's folder differs only by
     * its package name.
     */
    static final String BOOM = "/Android/data/com.ss.android.ugc.boom/cache/video";
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Granted up front because the screens read and write shared storage.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // FileProvider caches its roots statically: drop those of an earlier test's storage dir.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Without an authority Robolectric takes the manifest's provider info (grantUriPermissions).
        Robolectric.setupContentProvider(GenericFileProviderv.class);
        // Storage must be mounted before video() writes under getExternalStorageDirectory; the
        // last test unmounts it only after writing its source.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Writes a file; with a frame it counts as video for the thumbnail check. */
    static File video(String dir, String name, long time, boolean frame) throws Exception {
        // dir is appended as a plain string, so it must start with "/" like BOOM.
        File f = new File(Environment.getExternalStorageDirectory() + dir, name);
        f.getParentFile().mkdirs();
        // The content is the name plus "-bytes", so files with different names hold different
        // bytes and a copy can be matched to its source.
        Files.write(f.toPath(), (name + "-bytes").getBytes());
        // Listing order follows this time, newest first.
        f.setLastModified(time);
        if (frame) {
            // video width, height (64) and duration (0): the thumbnail is the frame at time 0
            for (int key : new int[]{18, 19, 9}) ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(), key, key == 9 ? "0" : "64");
            ShadowMediaMetadataRetriever.addFrame(f.getAbsolutePath(), 0, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        }
        return f;
    }

    /** Opens the Vigo list from the main screen with the given app installed; waits for the load. */
    CS_ListVideo openList(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The installed package decides which cache folder is read; the tests install either the
        // full or the lite name.
        shadowOf(app.getPackageManager()).installPackage(info);
        CS_MainXMate main = Robolectric.buildActivity(CS_MainXMate.class).setup().get();
        main.findViewById(R.id.txt_video).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        CS_ListVideo list = Robolectric.buildActivity(CS_ListVideo.class, next).setup().get();
        // Loading ends when progressBar stops being visible; the loop idles the main looper up to
        // 500 times at 10 ms, about 5 s, and returns even if loading is still running.
        for (int i = 0; i < 500 && list.findViewById(R.id.progressBar).getVisibility() == View.VISIBLE; i++) {
            try { Thread.sleep(10); } catch (InterruptedException e) { }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    static GridView grid(Activity a) {
        return a.findViewById(R.id.gridview);
    }

    static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsVigoVideosThenPlaySavesAndShares() throws Exception {
        File old = video(BOOM, "a", 1000000, true);
        video(BOOM, "b", 2000000, true);
        // junk has no frame, so the thumbnail check drops it and only a and b are listed.
        video(BOOM, "junk", 3000000, false);
        CS_ListVideo list = openList("com.ss.android.ugc.boom");
        GridView grid = grid(list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_clear).getVisibility());

        // Position 1 is a, older than b at position 0; the play intent carries its copy,
        // data/a.mp4 in the external cache, with ".mp4" added to the bare name.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_story).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        String copy = play.getStringExtra("url");
        assertEquals(new File(app.getExternalCacheDir(), "data/a.mp4").getAbsolutePath(), copy);
        assertArrayEquals(Files.readAllBytes(old.toPath()), Files.readAllBytes(new File(copy).toPath()));

        CS_PlayVideo player = Robolectric.buildActivity(CS_PlayVideo.class, play).setup().get();
        // The copy is not in the saved folder, so delete is hidden and download is offered.
        assertEquals(View.GONE, player.findViewById(R.id.txt_delete).getVisibility());
        player.findViewById(R.id.txt_download).performClick();
        assertEquals("Saved Successfully", ShadowToast.getTextOfLatestToast());
        File saved = new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name), "a.mp4");
        assertArrayEquals(Files.readAllBytes(old.toPath()), Files.readAllBytes(saved.toPath()));
        // The second download finds a.mp4 already in the app folder and reports it instead of
        // copying again.
        player.findViewById(R.id.txt_download).performClick();
        assertEquals("Video Already Saved !", ShadowToast.getTextOfLatestToast());

        player.findViewById(R.id.txt_share).performClick();
        // Share goes through a chooser whose EXTRA_INTENT holds the send intent; its stream must
        // be a content URI, not a file path.
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("a.mp4", uri.getLastPathSegment());
    }

    @Test
    public void clearAsksThenEmptiesBothFolders() throws Exception {
        video(BOOM, "a", 1000000, true);
        // A stale copy in the app's own cache data folder; clear must remove this folder as well
        // as the source folder.
        video("/Android/data/" + app.getPackageName() + "/cache/data", "a.mp4", 1000, false);
        CS_ListVideo list = openList("com.ss.android.ugc.boom");
        list.findViewById(R.id.txt_clear).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Video Cleared Successfully !", ShadowToast.getTextOfLatestToast());
        assertEquals(0, grid(list).getAdapter().getCount());
        assertFalse(new File(Environment.getExternalStorageDirectory() + BOOM).exists());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + app.getPackageName() + "/cache/data").exists());
    }

    @Test
    public void liteAppFolderIsReadWhenOnlyLiteIsInstalled() throws Exception {
        video(BOOM, "full", 1000000, true);
        video(BOOM, "full2", 1000000, true);
        video("/Android/data/com.ss.android.ugc.boomlite/cache/video", "lite", 1000000, true);
        GridView grid = grid(openList("com.ss.android.ugc.boomlite"));
        // Only the lite folder's one file is listed, though the full folder holds two, so with
        // only lite installed the full folder is not read.
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void failedCopiesAreNeitherListedNorKept() throws Exception {
        video(BOOM, "a", 1000000, true);
        // the cache folder's place is taken by a file, so no copy can be written
        File data = new File(app.getExternalCacheDir(), "data");
        data.getParentFile().mkdirs();
        data.createNewFile();
        // Failed copies are left out of the list; once the blocker is deleted the same source
        // lists again.
        assertEquals(0, grid(openList("com.ss.android.ugc.boom")).getAdapter().getCount());
        data.delete();
        assertEquals(1, grid(openList("com.ss.android.ugc.boom")).getAdapter().getCount());

        // This path was never written, so saving it must show one error toast and leave no file in
        // the app folder.
        File gone = new File(Environment.getExternalStorageDirectory() + BOOM, "gone.mp4");
        CS_PlayVideo player = Robolectric.buildActivity(CS_PlayVideo.class,
                new Intent(app, CS_PlayVideo.class).putExtra("url", gone.getAbsolutePath())).setup().get();
        player.findViewById(R.id.txt_download).performClick();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Error while saving", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(Environment.getExternalStorageDirectory() + "/" + app.getString(R.string.app_name), "gone.mp4").exists());
    }

    @Test
    public void noVideosShowsDialogAndHidesClear() {
        CS_ListVideo list = openList("com.ss.android.ugc.boom");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.INVISIBLE, list.findViewById(R.id.txt_clear).getVisibility());
    }

    @Test
    public void downloadWithStorageUnmountedCopiesIntoPrivateFolder() throws Exception {
        File src = video(BOOM, "c.mp4", 1000, false);
        // Storage is unmounted after the source is written; the download then goes to the internal
        // files dir, under a folder named after the app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CS_PlayVideo player = Robolectric.buildActivity(CS_PlayVideo.class,
                new Intent(app, CS_PlayVideo.class).putExtra("url", src.getAbsolutePath())).setup().get();
        player.findViewById(R.id.txt_download).performClick();
        File saved = new File(app.getFilesDir(), app.getString(R.string.app_name) + "/c.mp4");
        assertTrue(saved.isFile());
        assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(saved.toPath()));
    }
}
