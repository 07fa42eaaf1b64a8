/*
 * Walks the notification list opened from the main menu's bell. It checks the titles in order,
 * with row 1's title in #ff0000 and row 3's in #0d0d0d. A plain message with an image is opened,
 * loads its image and is marked Read on the server. A balance return needs the officer's PIN: a
 * wrong PIN is refused, the right one goes through, and a second try is refused. The server's
 * notifications, retailers and collectors lists are what the assertions read after each step.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.notification.NotificationActivity;

import org.junit.Test;

/** Notifications. */
public class NotificationTest extends AppTestCase {

    @Test
    public void listOpensMarksReadShowsTheImageAndAnswersABalanceReturn() {
        MainMenuActivity menu = logIn("rahim", "1234");
        menu.findViewById(R.id.menu_notifications).performClick();
        // Settle runs pending work before the started list screen is taken.
        settle();
        NotificationActivity notifications = next(menu, NotificationActivity.class);
        ListView list = notifications.findViewById(R.id.listView_notification);

        assertEquals("PW balance return", text(row(list, 0), R.id.notification_title));
        assertEquals("New offer this week", text(row(list, 1), R.id.notification_title));
        assertEquals("Holiday notice", text(row(list, 3), R.id.notification_title));
        assertEquals(Color.parseColor("#ff0000"), ((TextView) row(list, 1).findViewById(R.id.notification_title)).getCurrentTextColor());
        assertEquals(Color.parseColor("#0d0d0d"), ((TextView) row(list, 3).findViewById(R.id.notification_title)).getCurrentTextColor());

        // a plain message with an image: opened, marked read on the server, the image loaded
        list.performItemClick(row(list, 1), 1, 1);
        AlertDialog offer = awaitDialog();
        await("the image", () -> findImage(offer).getDrawable() != null);
        // Opening row 1 sets the status of server notification 0 to "Read", and the wait polls
        // until that happens.
        await("the status update", () -> server.notifications.get(0).get("status").equals("Read"));
        press(offer, DialogInterface.BUTTON_POSITIVE);

        // a balance return: a wrong PIN sends nothing
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog ask = awaitDialog();
        pin(ask).setText("0000");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(notifications.getString(R.string.error_incorrect_password), awaitSnackbar(notifications));
        // With the wrong PIN 0000 the incorrect password snackbar shows, and server notification 1
        // gets no "returned" value.
        assertNull(server.notifications.get(1).get("returned"));

        // the right PIN: the return is sent and the amount is back with the collector
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog again = awaitDialog();
        pin(again).setText("1234");
        press(again, DialogInterface.BUTTON_POSITIVE);
        settle();
        AlertDialog result = awaitDialog();
        assertEquals(notifications.getString(R.string.amount_transfer_msg), message(result));
        // After the return, retailer 0's pw reads 1000.00 and collector 0's returned reads
        // 1200.00.
        assertEquals("1000.00", server.retailers.get(0).get("pw"));
        assertEquals("1200.00", server.collectors.get(0).get("returned"));
        press(result, DialogInterface.BUTTON_POSITIVE);

        // a second try is refused with the server's StatusName
        list.performItemClick(row(list, 0), 0, 0);
        AlertDialog third = awaitDialog();
        pin(third).setText("1234");
        press(third, DialogInterface.BUTTON_POSITIVE);
        settle();
        // The server refuses the same return a second time, and its StatusName is shown as the
        // dialog message.
        assertEquals("This balance has already been returned", message(awaitDialog()));
    }

    private static EditText pin(AlertDialog dialog) {
        // Takes the first EditText found in the dialog's window, which is the PIN field of the
        // balance return dialog.
        return AllocationTest.find(dialog.getWindow().getDecorView(), EditText.class);
    }

    private static ImageView findImage(AlertDialog dialog) {
        // Searches only the dialog's custom panel, where the notification's image is placed.
        return AllocationTest.find(dialog.findViewById(androidx.appcompat.R.id.custom), ImageView.class);
    }
}
