/*
 * Menu screen for a messaging app's status media: four text buttons open the image list, the video
 * list, the how-to screen, or the app itself. Each screen change slides in from the left, and
 * leaving this screen by back or the up arrow slides out to the right. Opening the app goes
 * through its launch intent for the package "com.whatsapp", with the store listing and a toast as
 * the fallback.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;

public class CS_MainWhatsp extends AppCompatActivity {

    TextView imageText, videoText,openWhatsappText, howToUseText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_main_whats);
        initViews();
        // initViews must run first, because the listeners are attached to the views it looks up.
        setListeners();
    }

    private void setListeners() {
        imageText.setOnClickListener(new ImageListClickListener());
        videoText.setOnClickListener(new VideoListClickListener());
        openWhatsappText.setOnClickListener(new OpenWhatsappClickListener());
        howToUseText.setOnClickListener(new WhatsappHowToClickListener());
    }

    private void initViews() {
        Toolbar toolbar =  findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // The toolbar is installed as the action bar first, so getSupportActionBar is not null
        // here.
        getSupportActionBar().setTitle("Status Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        imageText =findViewById(R.id.txt_image);
        videoText = findViewById(R.id.txt_video);
        openWhatsappText =findViewById(R.id.txt_open_whatsapp);
        howToUseText =findViewById(R.id.txt_howtouse);

    }


    private class WhatsappHowToClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainWhatsp.this, CS_HowtoWhatp.class));
            overridePendingTransition(R.anim.left_in_anim,R.anim.left_out_anim);
        }
    }

    private class OpenWhatsappClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                // Without a launch intent for the package, the store listing is opened. The
                // exception thrown afterwards is caught just below and shows the toast there, as
                // does a missing store app.
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (launchIntent != null) {
                    // The launcher category is added to the package's launch intent before it is
                    // started.
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    startActivity(launchIntent);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
                    AppUtils.showToast(CS_MainWhatsp.this, "Whatsapp not installed", Toast.LENGTH_LONG);
                    throw new PackageManager.NameNotFoundException();
                }
            } catch (PackageManager.NameNotFoundException | ActivityNotFoundException e) {

                AppUtils.showToast(CS_MainWhatsp.this, "Whatsapp not installed", Toast.LENGTH_LONG);

            }
        }
    }

    /**
     * Opens the video list screen with the same left slide used by the other buttons.
     */
    private class VideoListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainWhatsp.this, CS_WatsapVideoList.class));
            overridePendingTransition(R.anim.left_in_anim,R.anim.left_out_anim);
        }
    }


    private class ImageListClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(CS_MainWhatsp.this, CS_ImageListWhatsp.class));
            overridePendingTransition(R.anim.left_in_anim,R.anim.left_out_anim);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim,R.anim.right_out_anim);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId()){
            // The up arrow is routed through onBackPressed, so it closes this screen with the same
            // right-slide animation.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
