// Stand-in for the OneSignal push SDK 3.x notification extender service (not served here).
// Each pushed notification arrives as an Intent (startService) whose string extra
// "additionalData" holds the notification's additional data as a JSON object; a missing extra
// means no data ({}), a malformed one is logged and the notification dropped. The notification
// is handed to onNotificationProcessing.
package com.onesignal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends Service {

    public static final String EXTRA_ADDITIONAL_DATA = "additionalData";

    // handles one received notification; true if it was processed
    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String data = intent != null ? intent.getStringExtra(EXTRA_ADDITIONAL_DATA) : null;
        try {
            onNotificationProcessing(new OSNotificationReceivedResult(data != null ? new JSONObject(data) : new JSONObject()));
        } catch (JSONException e) {
            Log.w("OneSignal", "Dropped a notification with malformed additional data", e);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
