/*
 * Checks the main screen: the intent each control starts, the app-launch button with and without
 * its package installed, refusal of storage permission, the update dialog driven by stored
 * preferences, and back behaviour that depends on the stored ad flag. Storage is granted before
 * each test so start reaches a usable screen. start also keeps the activity in main for tests that
 * get a dialog from updateDialog. click performs a click, idles the main looper and returns the
 * next started intent, or null when nothing was started.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.*;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.Ad_Screen;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainXMateTest {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The store link for the app's own package, expected from both the rate control and the likes
     * menu item.
     */
    private final String market = "market://details?id=" + app.getPackageName();

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(STORAGE);
    }

    private CS_MainXMate main;

    private CS_MainXMate start() {
        return main = Robolectric.buildActivity(CS_MainXMate.class).setup().get();
    }

    /**
     * Idling before reading lets clicks that post their work still count. The intent is consumed,
     * so each call sees only its own click's result.
     */
    private static Intent click(CS_MainXMate a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void eachControlOpensWhatItNames() {
        CS_MainXMate a = start();
        // Pairs of control id and the activity class its click must start.
        Object[][] opens = {{R.id.lin_open_insta, CS_MainWhatsp.class},
                {R.id.card_view_all_downloader, CS_MainAllDownload.class},
                {R.id.txt_saved_status, CS_VideoSaved.class}, {R.id.txt_video, CS_ListVideo.class},
                {R.id.txt_howtouse, CS_HowToSave.class}};
        for (Object[] o : opens) {
            assertEquals(((Class<?>) o[1]).getName(),
                    click(a, (Integer) o[0]).getComponent().getClassName());
        }
        Intent share = click(a, R.id.img_share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share opens a chooser whose wrapped intent carries text ending in the app's store page
        // URL.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
        assertEquals(market, click(a, R.id.img_rate).getDataString());

        shadowOf(a).clickMenuItem(R.id.action_likes);
        assertEquals(market, shadowOf(a).getNextStartedActivity().getDataString());
        shadowOf(a).clickMenuItem(R.id.action_privacy);
        assertEquals("https://privacy.example/view/policy",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void vigoButtonLaunchesTheInstalledAppElseSaysItIsMissing() {
        CS_MainXMate a = start();
        // Without the package installed no activity starts, and an alert names the missing app
        // instead.
        assertNull(click(a, R.id.txt_open_whatsapp));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("Vigo App is not Intall In your Mobile",
                ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());

        String lite = "com.ss.android.ugc.boomlite";
        PackageInfo info = new PackageInfo();
        info.packageName = lite;
        shadowOf(app.getPackageManager()).installPackage(info);
        // A launcher activity is registered for the package so the package manager can resolve a
        // launch intent for it. A fresh screen is started to click on.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new android.content.pm.ActivityInfo();
        launcher.activityInfo.packageName = lite;
        launcher.activityInfo.name = lite + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(lite), launcher);
        assertEquals(lite, click(start(), R.id.txt_open_whatsapp).getComponent().getPackageName());
    }

    @Test
    public void storagePermissionIsAskedAndDenialClosesTheScreen() {
        shadowOf(app).denyPermissions(STORAGE);
        CS_MainXMate a = start();
        // Denied storage makes the screen ask with its own request code.
        assertEquals(CS_MainXMate.permissionRequestCode,
                shadowOf(a).getLastRequestedPermission().requestCode);
        // Denying both permissions must show the toast and finish the screen.
        a.onRequestPermissionsResult(CS_MainXMate.permissionRequestCode, STORAGE,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("Please allow permission to enjoy this app", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    /**
     * The four values are stored before start so the new screen finds them. It returns the latest
     * dialog, or null when none was shown.
     */
    private AlertDialog updateDialog(String type, String version) {
        AppUtils.putString(app, type, "update_type");
        AppUtils.putString(app, version, "version");
        AppUtils.putString(app, "Get 4.0", "msg");
        AppUtils.putString(app, "com.x.app", "package_name");
        start();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void updateDialogCanBeCancelledThenTheScreenWorks() {
        // A stored version of "4.0" brings up the dialog, while "3.0" does not (see
        // currentVersionShowsNoDialog).
        AlertDialog d = updateDialog("update", "4.0");
        assertTrue(d.isShowing());
        assertEquals("Get 4.0", ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // A plain update can be cancelled, and the screen must still respond to clicks afterwards.
        d.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CS_HowToSave.class.getName(),
                click(main, R.id.txt_howtouse).getComponent().getClassName());
    }

    @Test
    public void mustUpdateOffersOnlyOkWhichOpensTheStoreAndCloses() {
        AlertDialog d = updateDialog("mustupdate", "4.0");
        // A forced update cannot be cancelled and hides its negative button.
        assertFalse(shadowOf(d).isCancelable());
        assertFalse(d.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());
        // OK opens the store page of the stored package_name, not the app's own package, and
        // finishes the screen.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.x.app", shadowOf(main).getNextStartedActivity().getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void currentVersionShowsNoDialog() {
        assertNull(updateDialog("update", "3.0"));
    }

    @Test
    public void backLeavesForHomeOrOpensTheAdScreen() {
        CS_MainXMate a = start();
        // With no ad flag stored, back leaves for the home screen and finishes.
        a.onBackPressed();
        assertTrue(shadowOf(a).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());

        // commit writes at once, so the next screen reads isAdEnable as 1 and back opens the ad
        // screen instead.
        app.getSharedPreferences("splashScreen", 0).edit().putInt("isAdEnable", 1).commit();
        a = start();
        a.onBackPressed();
        assertEquals(Ad_Screen.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
