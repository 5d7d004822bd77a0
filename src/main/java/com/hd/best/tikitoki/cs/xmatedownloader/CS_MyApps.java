/*
 * Application class that installs MultiDex as the base context attaches. In onCreate it starts
 * OneSignal, showing pushes that arrive in the foreground as notifications and routing opens to
 * NotificationActionHandler. The handler reads the link from the opened message's additionalData.
 * An empty link opens CS_MainXMate; any other value opens the Play Store listing whose id is that
 * link.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.multidex.MultiDexApplication;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;

public class CS_MyApps extends MultiDexApplication {
    private void registerNotificationHandler() {

        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .setNotificationOpenedHandler(new NotificationActionHandler())
                .init();
    }

    public class NotificationActionHandler implements OneSignal.NotificationOpenedHandler {

        /**
         * Each intent carries FLAG_ACTIVITY_NEW_TASK because it is started from the application
         * context, not from an activity. The market scheme is tried first; if no app handles it,
         * ActivityNotFoundException switches to the Play Store web page for the same id.
         */
        private void openLink(String link) {

            if(link.equals("") || link==null) {
                Intent intent = new Intent(getApplicationContext(), CS_MainXMate.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT|Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            else {
                Intent rateIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + link));

                rateIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + link))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }

        @Override
        public void notificationOpened(OSNotificationOpenResult message) {

            String link = "";
            try {
                // A missing key anywhere along this path leaves link as "", which opens the main
                // activity.
                link = message.toJSONObject().getJSONObject("Appss").getJSONObject("payload").getJSONObject("additionalData").getString("link");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            openLink(link);
        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        android.support.multidex.MultiDex.install(this);
    }
    @Override
    public void onCreate() {
        super.onCreate();
        registerNotificationHandler();
    }
}
