// Stand-in for the OneSignal push SDK 3.x entry class (not served here): the init builder and the
// notification-opened handler. Init keeps the handler; the "device" reports an opened
// notification through notificationOpened(additionalData), which hands it to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class az {

    // how a notification is shown while the app is in front
    public enum m {
        Notification
    }

    // notification-opened handler
    public interface k {
        void a(am result);
    }

    private static volatile k handler;

    public static Builder b(Context context) {
        return new Builder();
    }

    // The user opened a notification carrying this additional data (null means none).
    public static void notificationOpened(JSONObject additionalData) {
        k current = handler;
        if (current != null) {
            current.a(new am(additionalData != null ? additionalData : new JSONObject()));
        }
    }

    public static class Builder {
        private k opened;

        Builder() {
        }

        // how notifications show while the app is in front: the stand-in shows none
        public Builder a(m option) {
            return this;
        }

        public Builder a(k handler) {
            opened = handler;
            return this;
        }

        // unsubscribe when notifications are disabled: the stand-in has no subscription
        public Builder a(boolean unsubscribeWhenDisabled) {
            return this;
        }

        // init: a later init without a handler keeps the one registered before
        public void a() {
            if (opened != null) {
                handler = opened;
            }
        }
    }
}
