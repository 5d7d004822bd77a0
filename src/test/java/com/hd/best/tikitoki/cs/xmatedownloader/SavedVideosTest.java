/*
 * Checks the saved-videos screen, which lists files in a folder on external storage named after
 * the app. Tests write files there with VigoVideosTest.video, open the list from the main screen
 * or directly, and check the grid count, which file a click plays, deletion with its confirmation,
 * and the rating prompt on back. setUp mounts storage and builds folder as "/" plus the app name,
 * because video() appends the folder as a plain string.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_PlayVideo;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_VideoSaved;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {
    Application app = RuntimeEnvironment.getApplication();
    String folder;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        folder = "/" + app.getString(R.string.app_name);
    }

    @Test
    public void savedVideoPlaysAndDeletesThenLeavesTheList() throws Exception {
        // Modification times set the order: new.mp4 at 2,000,000 ms is newer than old.mp4 at
        // 1,000,000 ms, so grid position 0 must play new.mp4; no frame is needed for the saved
        // list.
        File old = VigoVideosTest.video(folder, "old.mp4", 1000000, false);
        File recent = VigoVideosTest.video(folder, "new.mp4", 2000000, false);
        CS_MainXMate main = Robolectric.buildActivity(CS_MainXMate.class).setup().get();
        main.findViewById(R.id.txt_saved_status).performClick();
        // Building CS_VideoSaved from the intent the main screen fired keeps whatever extras it
        // carries.
        ActivityController<CS_VideoSaved> saved = Robolectric.buildActivity(CS_VideoSaved.class, shadowOf(main).getNextStartedActivity()).setup();
        GridView grid = VigoVideosTest.grid(saved.get());
        assertEquals(2, grid.getAdapter().getCount());

        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_story).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(recent.getAbsolutePath(), play.getStringExtra("url"));
        // The list is paused and stopped before the player opens, so the later restart, start and
        // resume run it through the callbacks that reload the folder; the count dropping from 2 to
        // 1 proves the reload.
        saved.pause().stop();
        CS_PlayVideo player = Robolectric.buildActivity(CS_PlayVideo.class, play).setup().get();
        // A saved file is already in the app folder, so the player hides download and offers
        // delete.
        assertEquals(View.GONE, player.findViewById(R.id.txt_download).getVisibility());
        player.findViewById(R.id.txt_delete).performClick();
        // Cancelling must leave the file in place; only the positive button deletes it, shows
        // "Deleted" and closes the player.
        VigoVideosTest.click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(recent.exists());
        player.findViewById(R.id.txt_delete).performClick();
        VigoVideosTest.click(DialogInterface.BUTTON_POSITIVE);
        assertFalse(recent.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());

        saved.restart().start().resume();
        grid = VigoVideosTest.grid(saved.get());
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_story).performClick();
        assertEquals(old.getAbsolutePath(), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void emptyFolderShowsNoStatusTextUntilAVideoIsSaved() throws Exception {
        // The controller is kept so the same activity can be paused and resumed after a file
        // appears.
        ActivityController<CS_VideoSaved> controller = Robolectric.buildActivity(CS_VideoSaved.class).setup();
        CS_VideoSaved saved = controller.get();
        assertEquals(View.GONE, saved.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_status).getVisibility());
        VigoVideosTest.video(folder, "new.mp4", 2000000, false);
        // A pause and resume alone must show the new file, so the folder is rescanned on resume
        // and not only on create.
        controller.pause().resume();
        assertEquals(View.VISIBLE, saved.findViewById(R.id.gridview).getVisibility());
        assertEquals(View.GONE, saved.findViewById(R.id.no_status).getVisibility());
    }

    @Test
    public void backAsksForRatingUntilRated() {
        // Each button gets a fresh activity: either one closes the screen without setting the
        // israted flag.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
            CS_VideoSaved saved = Robolectric.buildActivity(CS_VideoSaved.class).setup().get();
            saved.onBackPressed();
            VigoVideosTest.click(button);
            assertTrue(saved.isFinishing());
            assertFalse(AppUtils.getBoolean(app, "israted"));
        }
        CS_VideoSaved saved = Robolectric.buildActivity(CS_VideoSaved.class).setup().get();
        saved.onBackPressed();
        // With israted still false, back shows the prompt instead of finishing at once.
        assertFalse(saved.isFinishing());
        VigoVideosTest.click(DialogInterface.BUTTON_POSITIVE);
        // Positive opens the store page for the app's own package and sets israted.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(saved).getNextStartedActivity().getDataString());
        assertTrue(AppUtils.getBoolean(app, "israted"));
        // Clearing the recorded dialogs lets the null check below prove that no prompt appears
        // once the app is rated.
        ShadowDialog.reset();
        saved.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(saved.isFinishing());
    }
}
