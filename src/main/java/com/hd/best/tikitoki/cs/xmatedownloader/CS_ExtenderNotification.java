/*
 * Handles a OneSignal push before it is shown. It copies the payload's update, link, version and
 * msg values through AppUtils.putString, passing the keys update_type, package_name, version and
 * msg. When all four are present it returns true, telling OneSignal not to display the
 * notification itself. A missing key throws JSONException, leaves the values stored before it in
 * place, and returns false, so the notification is shown as usual.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import android.util.Log;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

import org.json.JSONException;

public class CS_ExtenderNotification extends NotificationExtenderService {


    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {
        boolean service_show;
        try {
            String update_type = receivedResult.payload.additionalData.getString("update");
            AppUtils.putString(getApplicationContext(), update_type, "update_type");
            Log.e("insta", "update_type"+update_type);


            String package_name = receivedResult.payload.additionalData.getString("link");
            AppUtils.putString(getApplicationContext(), package_name, "package_name");
            Log.e("insta", "package_name"+package_name);

            String version_code = receivedResult.payload.additionalData.getString("version");
            AppUtils.putString(getApplicationContext(), version_code, "version");
            Log.e("insta", "version"+version_code);

            String msg = receivedResult.payload.additionalData.getString("msg");
            AppUtils.putString(getApplicationContext(), msg, "msg");
            service_show = true;
        } catch (JSONException e) {
            e.printStackTrace();
            service_show = false;
        }

        return service_show;
    }
}
