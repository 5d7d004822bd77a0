// Stand-in for the OneSignal push SDK 3.x entry class (not served here): the init builder and the
// notification-opened handler. Init keeps the handler; the "device" reports an opened
// notification through notificationOpened(additionalData), which hands it to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class OneSignal {

    // how a notification is shown while the app is in front
    public enum OSInFocusDisplayOption {
        Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    private static volatile NotificationOpenedHandler handler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    // The user opened a notification carrying this additional data (null means none).
    public static void notificationOpened(JSONObject additionalData) {
        NotificationOpenedHandler current = handler;
        if (current != null) {
            current.notificationOpened(new OSNotificationOpenResult(additionalData != null ? additionalData : new JSONObject()));
        }
    }

    public static class Builder {
        private NotificationOpenedHandler opened;

        Builder() {
        }

        // the stand-in shows no notification while the app is in front
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            opened = handler;
            return this;
        }

        // the stand-in has no subscription
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        // a later init without a handler keeps the one registered before
        public void init() {
            if (opened != null) {
                handler = opened;
            }
        }
    }
}
