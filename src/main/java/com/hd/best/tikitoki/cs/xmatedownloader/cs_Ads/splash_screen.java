/*
 * Runs the launch screen: it starts push notifications, animates the logo and asks the ad service
 * whether to show the ad screen before the main screen. The answer also fills the static AdConfig
 * fields with the app details from the service and records the choice in the splashScreen
 * preferences. On every launch after the first, a background task calls the service's download
 * update for this package and only logs the reply. Without a network, the main screen opens at
 * once, and the later failed request closes the splash without opening the main screen a second
 * time.
 */
package com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.hd.best.tikitoki.cs.xmatedownloader.R;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api.AdService;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.api.ApiClient;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Ads.model.AdDataResponse;
import com.onesignal.OneSignal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class splash_screen extends AppCompatActivity {
    private Context context;
    /**
     * Key of the flag, in the package-named preferences, that marks the app as launched before.
     */
    private static String installPrefKey = "install_pref_infius";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // OneSignal shows notifications that arrive while the app is in front as system
        // notifications, and drops the subscription when the user turns notifications off.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .init();

        setContentView(R.layout.activity_splash_screen);

        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bounce);

        ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
        imgLogo.startAnimation(animation);

        // When offline, the main screen opens here but the splash is not finished. loadSplashAd
        // still runs, and its failure path closes the splash.
        if(!isNetworkAvailable()){

            startActivity(new Intent(splash_screen.this, CS_MainXMate.class));

        }

        // context must be set before isFirstLaunch runs, because that method reads preferences
        // through it.
        context = this;

        loadSplashAd();

        // isFirstLaunch returns true when the app ran before, so the download report goes out from
        // the second launch onward and never on the first.
        if (!isFirstLaunch()) {
            new AdFetchTask().execute();
        }
    }

    private class AdFetchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            logAdInfo();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private void loadSplashAd() {

        ApiClient.getClient().create(AdService.class).checkAdScreen(getPackageName()).enqueue(new Callback<AdDataResponse>() {
            @Override
            public void onResponse(Call<AdDataResponse> call, final Response<AdDataResponse> response) {
                // An error answer carries no body and counts as a failed request.
                if (response.body() == null) {
                    onFailure(call, new Throwable(response.toString()));
                    return;
                }

                // String.valueOf turns a null field into the text "null", so these fields are
                // never null once filled, though one may hold that word.
                AdConfig.downloads = String.valueOf(response.body().getData().getAppInfo().getAppDownload());
                AdConfig.imageUrl = String.valueOf(response.body().getData().getAppInfo().getAppIcon());
                AdConfig.appName = String.valueOf(response.body().getData().getAppInfo().getAppName());
                AdConfig.packageName = String.valueOf(response.body().getData().getAppInfo().getPackageName());
                AdConfig.rating = String.valueOf(response.body().getData().getAppInfo().getRating());
                AdConfig.category = String.valueOf(response.body().getData().getAppInfo().getCategory());
                AdConfig.version = String.valueOf(response.body().getData().getAppInfo().getVersion());
                AdConfig.size = String.valueOf(response.body().getData().getAppInfo().getSize());

                // Only YES and NO lead anywhere; any other value leaves the splash open and
                // applies an empty edit. For example, YES opens Ad_Screen and stores isAdEnable as
                // 1, while NO opens the main screen and stores 0.
                SharedPreferences.Editor editor = getSharedPreferences("splashScreen", MODE_PRIVATE).edit();

                if (response.body().getData().getIsAdScreen().equals("YES")) {

                    startActivity(new Intent(splash_screen.this, Ad_Screen.class));

                    editor.putInt("isAdEnable", 1);
                    splash_screen.this.finish();

                } else if (response.body().getData().getIsAdScreen().equals("NO")){

                    startActivity(new Intent(splash_screen.this, CS_MainXMate.class));

                    editor.putInt("isAdEnable", 0);
                    splash_screen.this.finish();
                }
                // finish() does not stop this method, so the edit is still written after the
                // activity has been told to close.
                editor.apply();
            }

            @Override
            public void onFailure(Call<AdDataResponse> call, Throwable t) {
                Log.e("Error => ", t.toString());
                // On failure the main screen opens, unless onCreate already opened it for want of
                // a network, and the splash closes.
                if (isNetworkAvailable()) {
                    startActivity(new Intent(splash_screen.this, CS_MainXMate.class));
                }
                splash_screen.this.finish();
            }
        });
    }

    // Returns true if the app was started before; the first call records the launch.
    private boolean isFirstLaunch() {
        // The flag lives in a preferences file named after the package, separate from the
        // splashScreen file.
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        boolean isAppInstalled = sharedPreferences.getBoolean(installPrefKey, false);
        if (!isAppInstalled) {
            sharedPreferences
                    .edit()
                    .putBoolean(installPrefKey, true)
                    .apply();
        }
        return isAppInstalled;
    }


    private void logAdInfo() {
        ApiClient.getClient().create(AdService.class).updateAppDownload(getPackageName()).enqueue(new Callback<AdDataResponse>() {
            @Override
            public void onResponse(Call<AdDataResponse> call, final Response<AdDataResponse> response) {

                // Logs the response description when there is no body, as with an error status,
                // and otherwise logs the data part of the reply.
                Log.d("AdLog", response.body() == null ? response.toString() : String.valueOf(response.body().getData()));

            }

            @Override
            public void onFailure(Call<AdDataResponse> call, Throwable t) {
                Log.e("Error => ", t.toString());

            }
        });
    }

    /**
     * Shared static holders for the app details from the ad service. They hold empty strings until
     * loadSplashAd's response arrives, and they keep their values for the life of the process.
     */
    public static class AdConfig {
        public static String downloads = "";
        public static String imageUrl = "";
        public static String appName = "";
        public static String packageName = "";
        public static String rating = "";
        public static String category = "";
        public static String version = "";
        public static String size = "";
    }
    /**
     * Returns true while the active network is connected or connecting; when there is no active
     * network, it returns false.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }
    
}
