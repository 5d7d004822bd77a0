// Stand-in for the OneSignal push SDK 3.x notification-opened result (not served here):
// toJSONObject() gives the opened notification as {"Appss":{"payload":{"additionalData":{...}}}}.
package com.onesignal;

import org.json.JSONException;
import org.json.JSONObject;

public class OSNotificationOpenResult {
    private final JSONObject notification;

    OSNotificationOpenResult(JSONObject additionalData) {
        try {
            JSONObject payload = new JSONObject().put("additionalData", additionalData);
            notification = new JSONObject().put("Appss", new JSONObject().put("payload", payload));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public JSONObject toJSONObject() {
        return notification;
    }
}
