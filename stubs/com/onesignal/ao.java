// Stand-in for the OneSignal push SDK 3.x received notification (not served here):
// c.f is the notification's additional data.
package com.onesignal;

import org.json.JSONObject;

public class ao {

    public static class Payload {
        public JSONObject f;
    }

    public Payload c = new Payload();

    ao(JSONObject additionalData) {
        c.f = additionalData;
    }
}
