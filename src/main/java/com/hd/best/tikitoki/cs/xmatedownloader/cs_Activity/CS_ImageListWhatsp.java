/*
 * Lists status images in a two-column grid. onCreate first builds the toolbar, the scanner, the
 * path list and the adapter, then sizes the grid from the display width. The adapter is created
 * with saved set to false, and an empty scan opens a dialog while leaving the grid attached with
 * no items.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.GridView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.adapter.ImageThumbAdapter;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.WhatsAppStatusScanner;

import java.util.ArrayList;

public class CS_ImageListWhatsp extends AppCompatActivity {
    /**
     * Replaced by the scanner's result in setupList; the initial empty list only prevents a null
     * before then.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    GridView gridView;
    ImageThumbAdapter adapter;
    WhatsAppStatusScanner fileHelper;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_out_anim);
        } catch (Exception e) {
        }
    }

    /**
     * This must run before setupGridLayout, which reads fileHelper and gridView, both assigned
     * here.
     */
    private void setupList() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Status Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fileHelper = new WhatsAppStatusScanner(this);
        imagePaths = fileHelper.listStatusImages();
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageThumbAdapter(CS_ImageListWhatsp.this, imagePaths, false);
        gridView.setAdapter(adapter);
        // The adapter is attached even when nothing is found, so the grid simply stays blank
        // behind the dialog.
        if (imagePaths.size() == 0) {
            AppUtils.showEmptyDialog(CS_ImageListWhatsp.this);
        }

    }

    private void setupGridLayout() {
        // two columns sharing the display width, minus spacing
        int screenWidth = fileHelper.getDisplayWidthFallback();
        // Subtracts a fixed 6 from the width before halving it. For example, a width of 1080 gives
        // (1080 − 6) / 2 = 537 per column, with integer division dropping any remainder.
        int imageWidth = (screenWidth - 6) / 2;
        gridView.setNumColumns(2);
        gridView.setColumnWidth(imageWidth);
        // Stretching lets the columns widen to use any width left over from the computed value.
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setHorizontalSpacing(2);
        gridView.setVerticalSpacing(2);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_imagelist);

        // The order matters here, because the grid layout step depends on objects that setupList
        // creates.
        setupList();
        setupGridLayout();
    }

    @Override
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
