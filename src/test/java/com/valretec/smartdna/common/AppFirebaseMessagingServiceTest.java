/*
 * Checks how AppFirebaseMessagingService handles a push under Robolectric. receive() starts the
 * service with an intent whose extras carry a title, message and link, and the stub base class
 * hands those extras to onMessageReceived. When the "notification" preference is 1, a wake lock is
 * taken and notification 4096 is posted, and tapping it opens IntroduceActivity with the link.
 * Otherwise nothing is posted and no wake lock is taken.
 */
package com.valretec.smartdna.common;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.valretec.smartdna.IntroduceActivity;
import com.valretec.smartdna.util.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class AppFirebaseMessagingServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void receive() {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", "Report ready")
                .putExtra("message", "Your DNA report is ready.")
                .putExtra("link", "https://valretec.com/mypage/report");
        // create() followed by startCommand(0, 1) runs onStartCommand once, so each call delivers
        // exactly one message.
        Robolectric.buildService(AppFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void allowedPushWakesTheScreenAndPostsNotificationThatStartsTheGateWithTheLink() {
        AppPreferences.saveInteger(app, "notification", 1);
        receive();
        assertNotNull(ShadowPowerManager.getLatestWakeLock());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4096);
        assertEquals("Report ready", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your DNA report is ready.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroduceActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("https://valretec.com/mypage/report", tap.getStringExtra("link"));
    }

    @Test
    public void pushPostsNothingUnlessAllowed() {
        // The first push arrives before any value is stored and the second after 0 is stored;
        // neither may post a notification or wake the screen.
        receive();
        AppPreferences.saveInteger(app, "notification", 0);
        receive();
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }
}
