/*
 * Tests the two screens reached from the More item, change PIN and upgrade. Each test logs in as
 * rahim and opens More through more(). Change PIN is checked for field errors, a wrong old PIN, a
 * new PIN that is too short and then success. Upgrade grants storage, accepts the dialog, waits
 * for the installer intent and compares the downloaded file with the server's package, then checks
 * the case with no update. Permission requests appear as started activity intents, so the helpers
 * take them off the shadow's queue before later checks read it.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.more.ChangePinActivity;
import com.bellara.paywell.collectionofficer.activity.more.MoreMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

/** Change PIN; upgrade. Both start from the bottom bar's More item. */
public class MoreMenuTest extends AppTestCase {

    /**
     * Logs in, clicks the bottom bar's More item and returns the More screen that the click
     * started.
     */
    private MoreMenuActivity more() {
        MainMenuActivity menu = logIn("rahim", "1234");
        menu.findViewById(R.id.menu_more).performClick();
        return next(menu, MoreMenuActivity.class);
    }

    @Test
    public void changePinChecksTheFieldsAndTheOldPinThenChangesIt() {
        MoreMenuActivity more = more();
        click(more, R.id.change_pin);
        ChangePinActivity change = next(more, ChangePinActivity.class);
        EditText oldPin = change.findViewById(R.id.old_pin);
        EditText newPin = change.findViewById(R.id.new_pin);

        // The fields are checked in order: with both empty only the old PIN gets an error, and
        // once it is filled the new PIN gets one.
        click(change, R.id.btn_submit);
        assertNotNull(oldPin.getError());
        oldPin.setText("1234");
        click(change, R.id.btn_submit);
        assertNotNull(newPin.getError());

        oldPin.setText("1111");
        newPin.setText("2468");
        click(change, R.id.btn_submit);
        assertEquals(change.getString(R.string.old_pin_error_msg), awaitSnackbar(change));
        // A wrong old PIN (1111) shows the error snackbar and leaves the server's PIN at 1234.
        assertEquals("1234", server.collectors.get(0).get("pin"));

        oldPin.setText("1234");
        newPin.setText("12");
        tap(change, R.id.btn_submit);
        // "12" has 2 digits, under the 4 the message asks for.
        assertEquals("The new PIN must be at least 4 digits", message(awaitDialog()));
        press(awaitDialog(), DialogInterface.BUTTON_POSITIVE);

        newPin.setText("2468");
        tap(change, R.id.btn_submit);
        AlertDialog done = awaitDialog();
        assertEquals(change.getString(R.string.change_pin_success_msg), message(done));
        press(done, DialogInterface.BUTTON_POSITIVE);
        // OK on the success dialog returns to More and stores 2468, and logging in with 2468 then
        // succeeds.
        assertEquals(MoreMenuActivity.class.getName(), startedScreen(change));
        assertEquals("2468", new AppHandler(change).getUserPassword());
        logIn("rahim", "2468");
    }

    @Test
    public void upgradeDownloadsTheNewerPackageAndAsksTheInstallerElseSaysNoUpdate() throws Exception {
        MoreMenuActivity more = more();
        click(more, R.id.upgrade);
        // The upgrade click starts a storage permission request, and grantStorage answers it with
        // Allow before the upgrade dialog is awaited.
        grantStorage(more);

        AlertDialog upgrade = awaitDialog();
        assertEquals(more.getString(R.string.new_upgrade_msg), message(upgrade));
        press(upgrade, DialogInterface.BUTTON_POSITIVE);
        // The wait drops any further permission request intents and ends once some other activity
        // has been started, and that one is then read as the installer.
        await("the installer", () -> {
            while (shadowOf(more).peekNextStartedActivity() != null
                    && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(shadowOf(more).peekNextStartedActivity().getAction())) {
                shadowOf(more).getNextStartedActivity();
            }
            return shadowOf(more).peekNextStartedActivity() != null;
        });
        Intent install = shadowOf(more).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at a file with the same bytes as the file under stubs that
        // server.app names as the package.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs", server.app.get("package"))),
                Files.readAllBytes(new File(install.getData().getPath()).toPath()));

        // the installed versionName is 1.0: "1.00" is the same version, compared part by part as numbers
        server.app.put("version", "1.00");
        // With the same version the no update snackbar shows and no screen is started.
        click(more, R.id.upgrade);
        assertEquals(more.getString(R.string.no_update_msg), awaitSnackbar(more));
        assertNull(startedScreen(more));
    }

    @Test
    public void aDeniedStoragePermissionIsNotAskedForAgainAtOnce() {
        MoreMenuActivity more = more();
        click(more, R.id.upgrade);
        // The upgrade click queued one storage request. storageRequests empties the queue, so 0
        // after the denial (code 100) means no new request was made.
        assertEquals(1, storageRequests(more));
        more.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(0, storageRequests(more));
    }

    /** How many storage permission requests the activity has made since the last look. */
    private static int storageRequests(MoreMenuActivity more) {
        // Every intent taken off the queue is removed, even the ones not counted. A permission
        // request without the names extra would make Arrays.asList throw.
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(more).getNextStartedActivity()) != null) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()) && Arrays.asList(intent
                    .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                count++;
            }
        }
        return count;
    }

    /** The user answers the storage permission request with Allow. */
    private static void grantStorage(MoreMenuActivity more) {
        // The next started intent has to be the permission request itself. Granting on the
        // application's shadow makes later permission checks pass, and the result uses the same
        // code 100 as the denial test.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(more).getNextStartedActivity().getAction());
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        more.onRequestPermissionsResult(100, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }
}
