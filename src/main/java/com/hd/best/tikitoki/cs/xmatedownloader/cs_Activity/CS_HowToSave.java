/*
 * Shows a static help screen with an up arrow in its toolbar. Both the up arrow and the system
 * back button go through onBackPressed, which finishes the screen and then plays the slide-out
 * animation.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.hd.best.tikitoki.cs.xmatedownloader.R;

public class CS_HowToSave extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super so the animation applies to the finishing transition.
        overridePendingTransition(R.anim.right_in_anim, R.anim.right_out_anim);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cs_howtosave);
        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // getSupportActionBar returns the bar only after setSupportActionBar has installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow reuses the back handler.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

}
