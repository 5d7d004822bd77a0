// Stand-in for the OneSignal push SDK 3.x received notification (not served here):
// payload.additionalData is the notification's additional data.
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationReceivedResult {

    public static class Payload {
        public JSONObject additionalData;
    }

    public Payload payload = new Payload();

    OSNotificationReceivedResult(JSONObject additionalData) {
        payload.additionalData = additionalData;
    }
}
