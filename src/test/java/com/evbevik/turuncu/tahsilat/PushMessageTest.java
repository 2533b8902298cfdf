/*
 * Robolectric tests of how MesajServisi turns incoming push messages into a notification. receive
 * builds the service, hands it a RemoteMessage made from a bundle, and returns notification 0, or
 * null when none was posted. data wraps a string as the "message" entry, which normally holds JSON
 * with Tip and Mesaj, and Mesaj becomes the notification text.
 */
package com.evbevik.turuncu.tahsilat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.evbevik.turuncu.tahsilat.FCM.MesajServisi;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PushMessageTest extends AppRun {

    private Notification receive(Bundle message) {
        MesajServisi service = Robolectric.buildService(MesajServisi.class).create().get();
        service.onMessageReceived(new RemoteMessage(message));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message is read from id 0, so a second receive in the same test replaces the first
        // notification.
        return Shadows.shadowOf(manager).getNotification(0);
    }

    private static Bundle data(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("message", message);
        return bundle;
    }

    @Test
    public void dataMessageBecomesANotificationOpeningTheApp() {
        Notification n = receive(data("{\"Tip\":\"1\",\"Mesaj\":\"Yeni tahsilat alındı.\"}"));
        assertEquals("Yeni tahsilat alındı.", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void notificationBodyAndPayloadThatIsNotJson() {
        Bundle notification = new Bundle();
        // "gcm.n.e" set to 1 marks the bundle as a notification message, so its "gcm.n.body"
        // becomes the text.
        notification.putString("gcm.n.e", "1");
        notification.putString("gcm.n.body", "Hesabınıza giriş yapıldı.");
        assertEquals("Hesabınıza giriş yapıldı.", receive(notification).extras.getString(Notification.EXTRA_TEXT));
        // A message that is not JSON still raises a notification, but with empty text.
        assertEquals("", receive(data("düz metin")).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushWithNeitherMessageNorBodyRaisesNothing() {
        Bundle other = new Bundle();
        other.putString("kampanya", "1");
        // A bundle with neither a message entry nor a body posts nothing.
        assertNull(receive(other));
    }
}
