/*
 * Robolectric tests that hand a push message to the app's messaging service and follow the
 * notification it posts. The push helper builds the service, delivers a data message and reads
 * notification id 0 back, so a second push is read from the same id. The saved tap intent then
 * starts the main menu three times: online, with the network off, and with an expired session.
 * Each time, the test checks which screen opens.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.bellara.paywell.collectionofficer.activity.LoginActivity;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.notification.NotificationActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.push.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A push message, handed to the app's messaging service as the push service would. */
public class PushTest extends AppTestCase {

    @Test
    public void messageBecomesANotificationWhoseTapOpensTheListOrTheLogin() {
        MainMenuActivity menu = logIn("rahim", "1234");
        // The image address is the test server's image/ path, which answers with a generated 64 by
        // 64 PNG, so a big picture is expected.
        Notification notification = push("http://localhost:8089/image/push.png");
        assertEquals("Balance update", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your balance changed", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("big picture", notification.extras.get(Notification.EXTRA_PICTURE));
        // an image address that fails: the notification comes without the picture
        assertNull(push("http://localhost:1/missing.png").extras.get(Notification.EXTRA_PICTURE));

        // getSavedIntent gives the intent held inside the PendingIntent, and its Notification
        // extra is the same one the message data carried.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("True", tap.getStringExtra("Notification"));
        // Starting the main menu with the tap intent is expected to open the notification list.
        MainMenuActivity opened = Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get();
        assertEquals(NotificationActivity.class.getName(), startedScreen(opened));

        // tapped while offline: the main menu stays and says so
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        MainMenuActivity offline = Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get();
        assertEquals(offline.getString(R.string.connection_error_msg), awaitSnackbar(offline));
        assertNull(startedScreen(offline));

        // setSession takes seconds, so this puts the session 13 hours back. The network is still
        // off, yet the login screen is expected rather than the offline snackbar.
        new AppHandler(menu).setSession(System.currentTimeMillis() / 1000 - 13 * 3600);
        MainMenuActivity expired = Robolectric.buildActivity(MainMenuActivity.class, tap).setup().get();
        assertEquals(LoginActivity.class.getName(), startedScreen(expired));
    }

    /**
     * Builds a new service instance on each call and returns whatever the app posted under id 0.
     */
    private static Notification push(String image) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("officer@push")
                .addData("title", "Balance update").addData("message", "Your balance changed")
                .addData("image", image).addData("Notification", "True").build());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(0);
    }
}
