// Stand-in for the OneSignal push SDK 3.x entry class (not served here): the init builder and the
// notification-opened handler. Init keeps the handler; the "device" reports an opened
// notification through notificationOpened(additionalData), which hands it to that handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

public class az {

    // how a notification is shown while the app is in front
    public enum m {
        None,
        InAppAlert,
        Notification
    }

    // notification-opened handler
    public interface k {
        void a(am result);
    }

    private static volatile k handler;
    private static volatile m displayOption = m.InAppAlert;
    private static volatile boolean unsubscribeWhenNotificationsDisabled;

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
        private m display;
        private k opened;
        private Boolean unsubscribe;

        Builder() {
        }

        public Builder a(m option) {
            display = option;
            return this;
        }

        public Builder a(k handler) {
            opened = handler;
            return this;
        }

        public Builder a(boolean unsubscribeWhenDisabled) {
            unsubscribe = unsubscribeWhenDisabled;
            return this;
        }

        // init: settings left unset on this builder keep their earlier value, so a later init
        // without a handler does not drop the one registered before
        public void a() {
            if (display != null) {
                displayOption = display;
            }
            if (opened != null) {
                handler = opened;
            }
            if (unsubscribe != null) {
                unsubscribeWhenNotificationsDisabled = unsubscribe;
            }
        }
    }
}
