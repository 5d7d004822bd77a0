/*
 * Shows the cached videos as a two-column grid of thumbnails and lets the user clear them.
 * initViews creates the VideoCacheManager, wires the clear button and starts LoadVideosTask, whose
 * background step fills videoPaths from copyVideosToCache and whose UI-thread step builds the
 * adapter and hides the progress bar. The clear dialog's Ok button empties both caches and the
 * list.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.adapter.VideoThumbAdapter;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.VideoCacheManager;

import java.util.ArrayList;

public class CS_ListVideo extends AppCompatActivity {

    VideoCacheManager videoStore;
    private ProgressBar progressBar;
    TextView clearText;
    VideoThumbAdapter adapter;
    GridView gridView;
    private ArrayList<String> videoPaths = new ArrayList<String>();
    Toolbar toolbar;

    private void initViews() {
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        videoStore = new VideoCacheManager(CS_ListVideo.this);
        clearText = (TextView) findViewById(R.id.txt_clear);
        gridView = (GridView) findViewById(R.id.gridview);
        clearText.setOnClickListener(new ClearClickListener());
        // execute receives a String[] as its varargs array, so doInBackground's Object[] is that
        // same String[] and the cast to String[] succeeds; the single empty string is never read.
        new LoadVideosTask().execute(new String[]{""});
    }

    private void setGridLayout() {
        // Splits the screen width into two columns after 6 units of spacing: a width of 1080 gives
        // (1080 - 6) / 2 = 537.
        int width = (videoStore.getScreenWidth() - 6) / 2;
        gridView.setNumColumns(2);
        gridView.setColumnWidth(width);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_in_anim);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_videolisting);
        // Exceptions from view setup and grid layout are swallowed, so a failure leaves a partly
        // built screen instead of closing the activity.
        try {
            initViews();
        } catch (Exception ex) {

        }
        try {
            setGridLayout();
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                returnFlag = true;
                break;
            default:
                returnFlag = super.onOptionsItemSelected(item);
                break;
        }
        return returnFlag;
    }

    private class ClearClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showClearDialog(CS_ListVideo.this);
        }
    }

    public void showClearDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Clear Videos");
        builder.setMessage("Are you sure you want to Clear Videos?");
        builder.setPositiveButton("Ok", new ClearConfirmListener());
        builder.create().show();
    }

    private class ClearConfirmListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // The adapter is null until loading finishes, so clearing before then only empties the
            // list.
            videoStore.clearCachedVideos(CS_ListVideo.this);
            videoStore.clearDataCache(CS_ListVideo.this);
            videoPaths.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            AppUtils.showToast(CS_ListVideo.this, "Video Cleared Successfully !", Toast.LENGTH_LONG);
            dialog.dismiss();
        }
    }

    private class LoadVideosTask extends AsyncTask {
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on the background thread via doInBackground; the returned string only signals
         * completion, and onLoadFinished does not read it.
         */
        protected String loadVideos(String... unused) {
            videoPaths = videoStore.copyVideosToCache();
            return ("Executed");
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoadFinished((String) result);
        }

        /**
         * Runs on the UI thread through onPostExecute, which is why the views are touched here. An
         * empty result shows the no-video dialog and hides the clear button with INVISIBLE, which
         * keeps its space in the layout.
         */
        protected void onLoadFinished(String result) {
            progressBar.setVisibility(View.GONE);
            adapter = new VideoThumbAdapter(CS_ListVideo.this, videoPaths, false);
            gridView.setAdapter(adapter);
            if (videoPaths.size() == 0) {
                AppUtils.showNoVideoDialog(CS_ListVideo.this);
                clearText.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.GONE);
            } else {
                clearText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return loadVideos((String[]) objects);
        }
    }
}
