/*
 * Shows an ad screen that fetches a featured app and a list of other apps from the ad service,
 * then lets the user continue to the main screen. onCreate binds the views and calls loadAd.
 * loadAd's callback fills the top banner and hands the list to AdListAdapter, or it moves straight
 * to the main screen when no ads come back. A slide on the start control, or a plain tap on it,
 * opens the main screen and closes this one. Back presses are counted to decide when to show a
 * rating dialog, whose confirm button ends the process.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.adapter.AdListAdapter;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api.AdService;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api.ApiClient;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.data.AdPayload;
import com.hsalf.smilerating.SmileRating;
import com.ncorti.slidetoact.SlideToActView;
import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Ad_Screen extends AppCompatActivity {

    /**
     * These views are found in onCreate, and loadAd's callback writes into them, so they must be
     * bound before loadAd runs.
     */
    RecyclerView adRecycler;
    ImageView appImage;
    TextView appNameText, downloadsText;
    LinearLayout topAdLayout;

    SlideToActView startSlider;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Runs when the slider is dragged to its end. It opens the main screen with a left-slide
     * transition and finishes this activity, so back from the main screen does not return here.
     */
    private class SlideCompleteListener implements SlideToActView.OnSlideCompleteListener {

        @Override
        public void onSlideComplete(SlideToActView slideToActView) {

            Intent intent = new Intent(Ad_Screen.this, CS_MainXMate.class);
            startActivity(intent);
            overridePendingTransition(R.anim.left_in_anim, R.anim.left_out_anim);
            finish();

        }
    }

    /**
     * Asks the ad service for this package's ads. An error answer, a payload with no data, or a
     * failed request goes straight to the main screen and finishes this one.
     */
    private void loadAd() {
        ApiClient.getClient().create(AdService.class).getAllAds(getPackageName()).enqueue(new Callback<AdPayload>() {
            @Override
            public void onResponse(Call<AdPayload> call, final Response<AdPayload> response) {

                if (response.body() == null || response.body().getData() == null) {

                    startActivity(new Intent(Ad_Screen.this, CS_MainXMate.class));
                    finish();

                } else {
                    // The response parameter is final because the click listener below reads the
                    // featured app's package name later, when the banner is tapped.
                    Picasso.get().load(response.body().getData().getTopApp().getAppIcon()).into(appImage);
                    appNameText.setText(response.body().getData().getTopApp().getAppName());
                    downloadsText.setText("Downloads : " + response.body().getData().getTopApp().getAppDownload());

                    topAdLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Opens the featured app's Play Store listing by its package name
                            // through the market scheme; a missing store app gets a toast.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + response.body().getData().getTopApp().getPackageName())));
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(Ad_Screen.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                            }

                        }
                    });

                    // The bottom apps go to an adapter that inflates single_bottom_ad for each
                    // row. The recycler already has its layout manager from onCreate.
                    AdListAdapter adListAdapter = new AdListAdapter(response.body().getData().getBottomApp(), R.layout.single_bottom_ad, Ad_Screen.this);
                    adRecycler.setAdapter(adListAdapter);

                }
            }

            @Override
            public void onFailure(Call<AdPayload> call, Throwable t) {

                // Network errors and unreadable bodies land here and skip the ad screen entirely.
                startActivity(new Intent(Ad_Screen.this, CS_MainXMate.class));
                finish();

            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this window, and is set before the content view is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_ad_screen);

        appImage = findViewById(R.id.img);
        appNameText = findViewById(R.id.tv_app_name);
        downloadsText = findViewById(R.id.tv_app_downloads);
        topAdLayout = findViewById(R.id.top_app_ad);
        adRecycler = findViewById(R.id.recyclerview);
        // A RecyclerView shows nothing without a layout manager; this one stacks the rows
        // vertically.
        adRecycler.setLayoutManager(new LinearLayoutManager(this));
        startSlider = (SlideToActView) findViewById(R.id.btnStart);

        startSlider.setOnSlideCompleteListener(new SlideCompleteListener());

        // A plain tap also leaves for the main screen, but without the custom transition used
        // after a slide.
        startSlider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Ad_Screen.this, CS_MainXMate.class);
                startActivity(intent);
                finish();
            }
        });

        // Started last, once every view that the callback touches is bound.
        loadAd();

    }

    /**
     * Counts back presses. onBackPressed resets it to zero on the second press, so it holds only 0
     * or 1 between presses.
     */
    private int backPressCount;

    /**
     * Builds a new rating dialog on each call. Tapping outside it or pressing the no button
     * cancels it, and the user stays on this screen.
     */
    public void showRatingDialog() {

        final Dialog dialog = new Dialog(Ad_Screen.this, R.style.MyDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.mantra_backdlg);
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        Button btn_ok_rate = dialog.findViewById(R.id.btn_yes);
        Button btn_cnl_rate = dialog.findViewById(R.id.btn_no);
        SmileRating smileRating = dialog.findViewById(R.id.smile_rating);
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                // Levels 4 and 5 open this app's own store listing, and any other level only
                // thanks the user. For example, choosing 5 launches the market intent, while
                // choosing 2 shows a short toast.
                if (level == 4 || level ==5) {

                    try {

                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Ad_Screen.this, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                } else {

                    Toast.makeText(Ad_Screen.this, "Thank you for given Review", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_cnl_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }

        });

        btn_ok_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog, finishes the activity and then calls System.exit(0), which
                // ends the whole process rather than just this screen.
                dialog.dismiss();
                finish();
                System.exit(0);
            }
        });
        dialog.show();
    }

    // Every other press opens the exit dialog.
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so back never closes this screen by itself. Press 1
        // sets the count to 1 and shows the dialog, press 2 reaches 2 and silently resets to 0,
        // and press 3 shows the dialog again.
        backPressCount++;
        if (backPressCount == 2) {
            backPressCount = 0;
        } else {
            showRatingDialog();
        }
    }
}
