/*
 * Shows a static help screen with a titled toolbar and an up arrow. The up arrow calls
 * onBackPressed, which this class leaves as the default, so closing uses the platform's normal
 * transition.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.hd.best.tikitoki.cs.xmatedownloader.R;

public class CS_HowToUse_AllDownloader extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_how_to_all_dwonloader);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The title is set after setSupportActionBar, because getSupportActionBar returns the bar
        // only once the toolbar has been installed.
        getSupportActionBar().setTitle("Status Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
