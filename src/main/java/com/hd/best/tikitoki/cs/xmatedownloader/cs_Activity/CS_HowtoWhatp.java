/*
 * Shows a static help screen titled "How To Use" with an up arrow. Both the up arrow and the back
 * button finish the screen through onBackPressed, which then plays a slide-out animation and
 * ignores any exception that setting it throws.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.hd.best.tikitoki.cs.xmatedownloader.R;

public class CS_HowtoWhatp extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        // The screen has already started finishing before the animation is requested.
        super.onBackPressed();
        try {
            // Any exception from this call is discarded, so back navigation proceeds with the
            // default transition.
            overridePendingTransition(R.anim.right_in_anim, R.anim.right_out_anim);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_howto_whats);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("How To Use");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Routes the up arrow through the same back handler.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
