/*
 * Lists the videos already downloaded in a two-column grid, or shows a no-status message when
 * there are none. The list, the adapter and the grid sizing are rebuilt in onResume, so a video
 * deleted on the player screen is gone when the user comes back. Leaving goes through a rate
 * prompt until the "israted" flag is stored. Rate opens the store listing and sets the flag, while
 * Later and No, thanks only close the screen, so the prompt returns on the next exit.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.adapter.VideoThumbAdapter;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.VideoCacheManager;

import java.util.ArrayList;

public class CS_VideoSaved extends AppCompatActivity {

    GridView gridView;
    TextView noStatusText;
    VideoThumbAdapter adapter;
    Toolbar toolbar;

    /**
     * Paths shown in the grid, replaced from VideoCacheManager on every resume.
     */
    private ArrayList<String> savedPaths = new ArrayList<String>();

    VideoCacheManager videoFinder;

    /**
     * Called from onResume, so it runs on every return to the screen and builds a new finder and
     * adapter each time.
     */
    private void initViews(){

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        videoFinder = new VideoCacheManager(this);
        savedPaths = videoFinder.listDownloadedVideos(this);
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new VideoThumbAdapter(this, savedPaths, true);
        gridView.setAdapter(adapter);
        noStatusText = (TextView)findViewById(R.id.no_status);
        setupGrid();

        // An empty list hides the grid and shows the no-status text, and a later list shows the
        // grid again.
        if(savedPaths.size()==0){
            gridView.setVisibility(View.GONE);
            noStatusText.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            noStatusText.setVisibility(View.GONE);
        }

    }

    /**
     * Each column gets half the screen width less 6 pixels, so 1080 gives (1080-6)/2 = 537;
     * stretch mode then spreads any leftover width across the two columns.
     */
    private void setupGrid(){
        int width = videoFinder.getScreenWidth();
        int viewWidth = (width-6)/2;
        gridView.setNumColumns(2);
        gridView.setColumnWidth(viewWidth);
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
    }

    /**
     * Tries the store app's market URI first and falls back to the web listing when no activity
     * can handle it.
     */
    private void openPlayStoreListing() {
        final Intent download = new Intent(android.content.Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + getPackageName()));

        // The store opens as its own task and leaves no entry in the history stack.
        download.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            this.startActivity(download);
        } catch (ActivityNotFoundException e) {
            this.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    public void showRateDialog(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(context, getTaskId());
        } else {
            builder = new AlertDialog.Builder(context);
        }
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage("If you enjoy using " + appName + ", please take a moment to rate with 5 stars and avoid repetitive rate dailogs. Thanks for your support!")
                .setPositiveButton("Rate", new RateClickListener())
                .setNegativeButton("No, thanks", new ExitClickListener())
                .setNeutralButton("Later", new LaterClickListener());
        AlertDialog dialog = builder.create();
        // Not cancelable, so the user has to pick one of the three buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Once the flag is stored, back leaves normally; until then every back press shows the
        // rate dialog instead.
        if (AppUtils.getBoolean(this, "israted")) {
            super.onBackPressed();
            try {
                overridePendingTransition(R.anim.right_in_anim, R.anim.right_in_anim);
            } catch (Exception e) {
            }
        } else {
            showRateDialog(this);
        }
    }

    /**
     * Only the layout is set here; the views and the data are loaded in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_savedvideo);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        initViews();
        super.onResume();
    }

    private class ExitClickListener implements DialogInterface.OnClickListener {
        private ExitClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    /**
     * Same as No, thanks: it closes the screen without storing the flag.
     */
    private class LaterClickListener implements DialogInterface.OnClickListener {
        private LaterClickListener() {
        }

        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    }

    private class RateClickListener implements DialogInterface.OnClickListener {
        private RateClickListener() {
        }

        /**
         * Stores the flag after starting the store, so later back presses skip the dialog; this
         * screen itself stays open.
         */
        public void onClick(DialogInterface dialog, int which) {
            openPlayStoreListing();
            AppUtils.putBoolean(CS_VideoSaved.this, true, "israted");
            dialog.dismiss();
        }
    }
}
