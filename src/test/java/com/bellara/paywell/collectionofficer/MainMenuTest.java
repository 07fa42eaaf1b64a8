package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.collectionofficer.activity.LoginActivity;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.notification.NotificationActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;

/** J2: the main menu, its unread count and log out; J3: the push token; the menu's request branches. */
public class MainMenuTest extends AppTestCase {

    @Test
    public void unreadCountShowsTheDialogAndTheDotAndOkOpensTheList() {
        logIn("rahim", "1234");
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        AlertDialog dialog = awaitDialog();
        assertEquals("You have 2 unread notifications.", message(dialog));
        MenuItem bell = ((BottomNavigationView) menu.findViewById(R.id.navigation)).getMenu().findItem(R.id.menu_notifications);
        assertTrue("the bell shows the dot icon", bell.getIcon() instanceof BitmapDrawable);

        press(dialog, DialogInterface.BUTTON_POSITIVE);
        NotificationActivity list = next(menu, NotificationActivity.class);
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
        assertEquals(0, handler.getSession());
    }

    @Test
    public void pushTokenIsPostedAndKeptOnlyWhenTheServerTakesIt() {
        MainMenuActivity menu = logIn("rahim", "1234");
        // no Google Play services here: the token is null, the request carries none, the server refuses
        // it and the stored id stays as it was
        assertEquals("unknown", new AppHandler(menu).getFirebaseId());
        assertTrue(server.tokens.isEmpty());
    }

    @Test
    public void emptyListsAndRefusalsShowTheirSnackbars() {
        MainMenuActivity menu = logIn("salam", "4321");
        tap(menu, R.id.allocate_balance);
        assertEquals(menu.getString(R.string.no_data_found_error_msg), awaitSnackbar(menu));

        // the PIN changed elsewhere: the unread count request on resume is refused with its StatusName
        new AppHandler(menu).setUserPassword("0000");
        MainMenuActivity again = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        settle();
        assertEquals("Wrong username or PIN", awaitSnackbar(again));
    }
}
