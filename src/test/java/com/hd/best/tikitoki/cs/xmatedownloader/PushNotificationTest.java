/*
 * Exercises the app's push handling under Robolectric. push starts a notification extender service
 * with a JSON payload. The tests read back what it stored through AppUtils preferences. Opening a
 * notification goes through OneSignal.notificationOpened, and the tests check the activity the
 * application starts next.
 */
package com.hd.best.tikitoki.cs.xmatedownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.hd.best.tikitoki.cs.xmatedownloader.cs_Activity.CS_MainXMate;
import com.hd.best.tikitoki.cs.xmatedownloader.cs_Other.AppUtils;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Keeps what the app's extender answers for the pushed notification. */
    public static class Probe extends CS_ExtenderNotification {
        /**
         * Boxed so it stays null until a push reaches the extender, and static so a test can read
         * it after the service runs; each push overwrites it.
         */
        static Boolean result;

        @Override
        protected boolean onNotificationProcessing(OSNotificationReceivedResult notification) {
            return result = super.onNotificationProcessing(notification);
        }
    }

    private static <T extends NotificationExtenderService> void push(Class<T> extender, String data) {
        // create() then startCommand(0, 1) starts the service as the system would, with no flags
        // and start id 1; the payload is the raw JSON string.
        Robolectric.buildService(extender, new Intent().putExtra(NotificationExtenderService.EXTRA_ADDITIONAL_DATA, data))
                .create().startCommand(0, 1);
    }

    @Test
    public void pushIsStoredAndOpeningItAsksForTheStorePage() throws Exception {
        push(CS_ExtenderNotification.class,
                "{\"update\":\"update\",\"link\":\"com.x.app\",\"version\":\"4.0\",\"msg\":\"New\"}");
        assertEquals("update", AppUtils.getString(app, "update_type"));
        assertEquals("com.x.app", AppUtils.getString(app, "package_name"));
        assertEquals("4.0", AppUtils.getString(app, "version"));
        assertEquals("New", AppUtils.getString(app, "msg"));

        OneSignal.notificationOpened(new JSONObject().put("link", "com.x.app"));
        assertEquals("market://details?id=com.x.app",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void pushWithoutVersionStoresUpdateAndLinkOnlyAndReturnsFalse() {
        // This push has a version, so the extender answers true and stores all four fields,
        // seeding version "4.0" and msg "Old".
        push(Probe.class, "{\"update\":\"update\",\"link\":\"a\",\"version\":\"4.0\",\"msg\":\"Old\"}");
        assertTrue(Probe.result);

        // Without "version" the answer is false, yet update and link still overwrite their values
        // while version and msg keep the first push's.
        push(Probe.class, "{\"update\":\"mustupdate\",\"link\":\"b\",\"msg\":\"New\"}");
        assertFalse(Probe.result);
        assertEquals("mustupdate", AppUtils.getString(app, "update_type"));
        assertEquals("b", AppUtils.getString(app, "package_name"));
        assertEquals("4.0", AppUtils.getString(app, "version"));
        assertEquals("Old", AppUtils.getString(app, "msg"));
    }

    @Test
    public void openingANotificationWithoutLinkOpensTheMainScreen() {
        // With no link in the payload, the expected fallback is an explicit intent to the main
        // screen.
        OneSignal.notificationOpened(new JSONObject());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CS_MainXMate.class.getName(), next.getComponent().getClassName());
    }
}
