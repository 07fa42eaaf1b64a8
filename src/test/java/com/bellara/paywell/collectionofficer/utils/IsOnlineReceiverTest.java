/*
 * Checks how the app reacts to a connectivity broadcast sent through the application, as the
 * manifest registration would deliver it, for both values of the automatic-time setting.
 */
package com.bellara.paywell.collectionofficer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The auto-time guard, reached through the manifest's CONNECTIVITY_CHANGE receiver. */
@RunWith(RobolectricTestRunner.class)
public class IsOnlineReceiverTest {

    @Test
    public void onlineWithAutomaticTimeOffOpensTheDateSettingsAndOnOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 0);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcasts are delivered on the main looper, so it is idled before reading what the
        // receiver started.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_DATE_SETTINGS, settings.getAction());

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AUTO_TIME, 1);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the intent it returns, so null here means the second
        // broadcast started nothing new.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
