/*
 * Tests the main menu after login. It checks the unread count dialog and the bell's dot icon, and
 * that logging out resets the stored session. It checks that the push token is posted once and
 * kept. It also checks the snackbars for an empty list and for a refused request. The token test
 * saves a token in firebase-iid's own store by reflection and sets that store into
 * FirebaseInstanceId's static field, so the menu reads the token from there.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.collectionofficer.activity.LoginActivity;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.notification.NotificationActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The main menu, its unread count and log out; the push token; the menu's request branches. */
public class MainMenuTest extends AppTestCase {

    @Test
    public void unreadCountShowsTheDialogAndTheDotAndOkOpensTheList() {
        logIn("rahim", "1234");
        // A second menu is built after logIn, and its unread count request leads to the dialog
        // that reports 2 unread.
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        AlertDialog dialog = awaitDialog();
        assertEquals("You have 2 unread notifications.", message(dialog));
        MenuItem bell = ((BottomNavigationView) menu.findViewById(R.id.navigation)).getMenu().findItem(R.id.menu_notifications);
        // The bell's icon is a BitmapDrawable once the dot is shown, and the test takes that as
        // the sign of the dot.
        assertTrue("the bell shows the dot icon", bell.getIcon() instanceof BitmapDrawable);

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        NotificationActivity list = next(menu, NotificationActivity.class);
        // The list started from the dialog holds all 4 notifications, both the unread and the read
        // ones.
        assertEquals(4, NotificationActivity.mNotification.size());
        assertNotNull(list);
    }

    @Test
    public void logOutClearsTheSessionAndOpensTheLogin() {
        MainMenuActivity menu = logIn("rahim", "1234");
        assertTrue(shadowOf(menu).clickMenuItem(R.id.action_log_out));

        assertEquals(LoginActivity.class.getName(), startedScreen(menu));
        AppHandler handler = new AppHandler(menu);
        assertEquals("unknown", handler.getUsername());
        // Logging out resets the stored username to "unknown" and the session to 0.
        assertEquals(0, handler.getSession());
    }

    @Test
    public void pushTokenIsPostedOnceAndKeptWhenTheServerTakesIt() throws Exception {
        // Google Play services' part on a device: firebase-iid's own store holds this app's token
        Context app = RuntimeEnvironment.getApplication();
        // Store is not a public class, so its constructor and saveToken are opened with
        // setAccessible before they are used.
        Class<?> storeClass = Class.forName("com.google.firebase.iid.Store");
        Constructor<?> newStore = storeClass.getDeclaredConstructor(Context.class);
        newStore.setAccessible(true);
        Object store = newStore.newInstance(app);
        Method saveToken = storeClass.getDeclaredMethod("saveToken",
                String.class, String.class, String.class, String.class, String.class);
        saveToken.setAccessible(true);
        // Saves device-token-7 under the app's gcm_defaultSenderId, the sender id read from
        // resources.
        saveToken.invoke(store, "", app.getString(R.string.gcm_defaultSenderId), "*", "device-token-7", "1");
        Field staticStore = FirebaseInstanceId.class.getDeclaredField("store");
        staticStore.setAccessible(true);
        staticStore.set(null, store);

        MainMenuActivity menu = logIn("rahim", "1234");
        // Logging in posts the token to the server under the username and also stores it locally
        // as the Firebase id.
        assertEquals("device-token-7", server.tokens.get("rahim"));
        assertEquals("device-token-7", new AppHandler(menu).getFirebaseId());

        // the same token is not posted again
        server.tokens.put("rahim", "set elsewhere");
        Robolectric.buildActivity(MainMenuActivity.class).setup();
        settle();
        assertEquals("set elsewhere", server.tokens.get("rahim"));
    }

    @Test
    public void emptyListsAndRefusalsShowTheirSnackbars() {
        // Salam has no allocation data, so the allocate balance tile ends in the no data snackbar.
        MainMenuActivity menu = logIn("salam", "4321");
        tap(menu, R.id.allocate_balance);
        assertEquals(menu.getString(R.string.no_data_found_error_msg), awaitSnackbar(menu));

        // the PIN changed elsewhere: the unread count request on resume is refused with its StatusName
        new AppHandler(menu).setUserPassword("0000");
        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // Settle lets the refused request finish before the snackbar is awaited.
        settle();
        assertEquals("Wrong username or PIN", awaitSnackbar(again));
    }
}
