/*
 * Shows the status videos found by WhatsAppStatusLoader in a two-column grid and shows a dialog
 * when none are found. onCreate runs initViews and then setupGrid, each in its own try block that
 * drops any exception, so a failure leaves a partly set up screen open instead of ending it.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.adapter.WhtspVideoAdapter;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.WhatsAppStatusLoader;

import java.util.ArrayList;

public class CS_WatsapVideoList extends AppCompatActivity {

    WhatsAppStatusLoader statusFinder;
    WhtspVideoAdapter adapter;

    GridView gridView;

    private ArrayList<String> statusPaths = new ArrayList<String>();


    /**
     * Sets statusFinder and gridView, which setupGrid uses, so it has to run first.
     */
    private void initViews(){
        setSupportActionBar((Toolbar) findViewById(R.id.app_bar));
        getSupportActionBar().setTitle("Status Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        statusFinder = new WhatsAppStatusLoader(this);
        statusPaths = statusFinder.listStatusVideos();

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new WhtspVideoAdapter(this, statusPaths, false);
        gridView.setAdapter(adapter);

        if(statusPaths.size()==0){
            AppUtils.showNoVideoDialog(this);
        }
    }

    private void setupGrid(){

        // Each column is half the display width less 6 pixels, so 720 gives (720-6)/2 = 357.
        int width = statusFinder.getDisplayWidth();
        int viewWidth = (width-6)/2;
        gridView.setNumColumns(2);
        gridView.setColumnWidth(viewWidth);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);
    }

    /**
     * Exit plays right_in_anim and right_out_anim; errors from the transition call are ignored.
     */
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_out_anim);
        } catch (Exception e) {
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_imagelist);
        try {
            initViews();
        } catch (Exception e) {
        }
        try {
            setupGrid();
        } catch (Exception e) {
        }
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
}
