/*
 * Runs the home screen: on creation it asks for storage access, then either shows an update prompt
 * or goes straight to setup, which records which of two launchable packages is installed, binds
 * the views and attaches one click listener per entry. Update state comes from the
 * AppUtils.getString keys "update_type", "version", "msg" and "package_name". The
 * installed-package flags are kept as static fields on AppUtils and read later by
 * OpenBoomListener. Back navigation either returns to the home screen or hands off to Ad_Screen,
 * depending on a stored preference.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.Ad_Screen;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

public class CS_MainXMate extends AppCompatActivity {

    CardView cardAllDownloader;
    LinearLayout videoLayout;
    /**
     * Opened from the "splashScreen" preferences file in onCreate and read only in onBackPressed
     * for the "isAdEnable" value.
     */
    SharedPreferences prefs;
    TextView shareText, rateText, savedStatusText, openWhatsappText, howToUseText;
    RelativeLayout openInstaLayout;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so both places
     * must use this same value.
     */
    public static int permissionRequestCode = 18;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_main_vigss);
        prefs = getSharedPreferences("splashScreen", MODE_PRIVATE);

        // Both calls must report not granted before the request is made.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Both permissions go in one request, so the result array holds READ at index 0 and
            // WRITE at index 1, the order onRequestPermissionsResult relies on.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        }

        String version = AppUtils.getString(this, "version");
        // The dialog path applies only when update_type contains "update" and version is not
        // exactly "3.0". For example, update_type "mustupdate" with version "2.9" passes and picks
        // the non-cancelable dialog, while version "3.0" goes straight to initApp. A value that
        // contains "update" but matches neither exact string opens no dialog and does not call
        // initApp either.
        if (AppUtils.getString(this, "update_type").contains("update") && !version.equals("3.0")) {
            if (AppUtils.getString(this, "update_type").equals("update")) {
                // Cancelable: leaving the dialog with Back or a cancel continues into initApp.
                showUpdateDialog(this, true);
            } else if (AppUtils.getString(this, "update_type").equals("mustupdate")) {
                showUpdateDialog(this, false);
            }
        } else {
            initApp();
        }
    }


    /**
     * Order matters here: the package flags are set first, and the views must be bound before
     * setListeners dereferences them. This runs from onCreate, or later from the update dialog's
     * Back or cancel paths. Until then no view fields are assigned.
     */
    private void initApp() {
        detectBoomApps();
        bindViews();
        setListeners();
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        openInstaLayout = (RelativeLayout) findViewById(R.id.lin_open_insta);
        savedStatusText = (TextView) findViewById(R.id.txt_saved_status);
        videoLayout = (LinearLayout) findViewById(R.id.txt_video);
        openWhatsappText = (TextView) findViewById(R.id.txt_open_whatsapp);
        howToUseText = (TextView) findViewById(R.id.txt_howtouse);
        cardAllDownloader = (CardView) findViewById(R.id.card_view_all_downloader);
        rateText = (TextView) findViewById(R.id.img_rate);
        shareText = (TextView) findViewById(R.id.img_share);
    }

    private void setListeners() {
        openInstaLayout.setOnClickListener(new OpenWhatsappListener());
        cardAllDownloader.setOnClickListener(new AllDownloadListener());
        savedStatusText.setOnClickListener(new SavedStatusListener());
        videoLayout.setOnClickListener(new VideoListListener());
        openWhatsappText.setOnClickListener(new OpenBoomListener());
        shareText.setOnClickListener(new ShareListener());
        rateText.setOnClickListener(new RateListener());
        howToUseText.setOnClickListener(new HowToUseListener());
    }


    /**
     * Tries the market: URI first. If no activity handles it, ActivityNotFoundException falls back
     * to the web store page for the same package id. That fallback call is not itself inside a
     * try.
     */
    private void openMarket(String packageName) {

        Intent openItem = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as a separate task.
        openItem.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(openItem);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + packageName)));
        }
    }

    /**
     * cancelable sets both whether the dialog can be cancelled and what follows: true continues
     * into initApp, false closes the activity.
     */
    public void showUpdateDialog(final Context context, final boolean cancelable) {
        final AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new AlertDialog.Builder(context, getTaskId()) : new AlertDialog.Builder(context);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(getString(R.string.app_name));
        // Ok opens the store page for the "package_name" value and then finishes this activity in
        // either mode, so the screen never continues after choosing to update.
        AlertDialog.Builder dialogBuilder = builder.setMessage(AppUtils.getString(this, "msg")).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                openMarket(AppUtils.getString(context, "package_name"));
                dialogInterface.dismiss();
                finish();
            }
        });
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(cancelable);
        // Handles cancels that do not pass through the key listener below, which handles Back
        // itself.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialogInterface) {
                if (cancelable) {
                    initApp();
                } else {
                    finish();
                }
            }
        });
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // dismiss() does not fire the cancel listener, so initApp or
                // finish runs once here, not again in onCancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    alertDialog.dismiss();
                    if (cancelable) {
                        initApp();
                    } else {
                        finish();
                    }
                }
                // Returning true for every key, not only Back, marks each key event as handled by
                // the dialog.
                return true;
            }
        });
        alertDialog.show();
    }


    /**
     * Reuses a two-button dialog layout as a one-button notice: the yes button and rate section
     * are hidden, and the no button is relabelled OK and cancels the dialog.
     */
    public void showNotInstalledDialog() {

        final Dialog dialog = new Dialog(this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.mantra_backdlg);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        ((ImageView) dialog.findViewById(R.id.icons)).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.vigoapp));
        Button yesButton = (Button) dialog.findViewById(R.id.btn_yes);
        yesButton.setVisibility(View.GONE);
        ((LinearLayout) dialog.findViewById(R.id.rateLayout)).setVisibility(View.GONE);
        ((TextView) dialog.findViewById(R.id.alertTitle)).setText("Vigo App is not Intall In your Mobile");
        Button noButton = (Button) dialog.findViewById(R.id.btn_no);
        noButton.setText("OK");
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Stores in AppUtils which of the two packages is present, preferring the first. If both are
     * installed, useBoom is true and useBoomLite false; if neither is installed, both are false.
     * The second package is checked only when the first is missing.
     */
    public void detectBoomApps() {
        boolean isBoomInstalled = isPackageInstalled("com.ss.android.ugc.boom");
        if (isBoomInstalled) {
            AppUtils.useBoom = isBoomInstalled;
            AppUtils.useBoomLite = false;
        } else {
            AppUtils.useBoom = false;
            AppUtils.useBoomLite = isPackageInstalled("com.ss.android.ugc.boomlite");
        }
    }

    @Override
    public void onBackPressed() {

        // A missing "isAdEnable" key reads as 0, so by default the app leaves to the launcher; any
        // other stored value routes through Ad_Screen instead.
        if(prefs.getInt("isAdEnable", 0) == 0 ){

            super.onBackPressed();
            // After the default back handling, the home screen is launched with NEW_TASK and this
            // activity is finished, so the user lands on the launcher.
            Intent homeIntent=new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(homeIntent);
            finish();

        }else{

            Intent adIntent = new Intent(this, Ad_Screen.class);
            startActivity(adIntent);
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
            finish();
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not installed, and that is
     * turned into false. The returned info itself is not used.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_privacy:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://privacy.example/view/policy")));
                return true;

            case R.id.action_likes:
                // Opens this app's own store listing through the same market-then-web path.
                openMarket(getPackageName());
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any exception here is swallowed. For instance, if grantResults comes back empty, reading
        // index 0 throws and the activity simply stays open.
        try {
            if (requestCode == permissionRequestCode) {
                // Denying either of the two permissions shows the toast and closes the activity,
                // so both must be granted to stay.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    AppUtils.showToast(this, "Please allow permission to enjoy this app", 1);
                    finish();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Starts CS_MainWhatsp. It is attached to openInstaLayout, not to openWhatsappText.
     */
    private class OpenWhatsappListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainXMate.this , CS_MainWhatsp.class));
            // overridePendingTransition is called right after startActivity so the slide animation
            // applies to that transition. Each navigation listener below uses the same pair.
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }

    }

    private class AllDownloadListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainXMate.this, CS_MainAllDownload.class));
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }
    }

    private class SavedStatusListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainXMate.this, CS_VideoSaved.class));
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }
    }

    private class VideoListListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainXMate.this, CS_ListVideo.class));
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }

    }

    /**
     * Attached to openWhatsappText and launches another installed app rather than a screen of this
     * one.
     */
    private class OpenBoomListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                Intent intent = null;
                // Relies on the flags detectBoomApps set during initApp. When neither flag is set,
                // it still asks for the first package's launch intent.
                if (AppUtils.useBoom) {
                    intent = getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.boom");
                }else if (AppUtils.useBoomLite){
                    intent=getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.boomlite");
                }else{
                    intent=getPackageManager().getLaunchIntentForPackage("com.ss.android.ugc.boom");
                }

                if (intent == null) {
                    showNotInstalledDialog();
                    // Throwing here jumps to the empty catch, so the launch is skipped once the
                    // notice is shown.
                    throw new PackageManager.NameNotFoundException();
                }

                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                startActivity(intent);
            } catch (PackageManager.NameNotFoundException e) {

            }
        }
    }

    private class ShareListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                String shareMessage = "\nDownload Vigo,TikTok Video Without Watermark, Also Download Facebook,Whatsapp,Instagram Videos By Using One App.\n";
                // The link ends with this app's own package id, so it points at whichever build is
                // running.
                shareMessage = shareMessage + "https://play.google.com/store/apps/details?id=" + getPackageName();
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
                // Wrapped in a chooser so the user picks the receiving app. Any failure is
                // silently ignored.
                startActivity(Intent.createChooser(shareIntent, "Choose one"));
            } catch (Exception e) {
            }
        }
    }

    private class RateListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same store-listing path as the menu's likes action.
            openMarket(getPackageName());
        }
    }

    private class HowToUseListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainXMate.this, CS_HowToSave.class));
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
        }
    }
}
