/*
 * Tests the login screen. A good PIN reaches the main menu with the officer's details stored,
 * while a wrong PIN or empty fields keep the form. Denied permissions are not requested again at
 * once. A stored session skips the form only when it is under twelve hours old. The stored values
 * are read back through an AppHandler built over an activity or the application, so the assertions
 * read what the login wrote.
 */
package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.bellara.paywell.collectionofficer.activity.LoginActivity;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in. */
public class LoginTest extends AppTestCase {

    @Test
    public void goodPinOpensTheMainMenuWithTheOfficersName() {
        MainMenuActivity menu = logIn("rahim", "1234");

        AppHandler handler = new AppHandler(menu);
        // For rahim the stored user id is 101, the dealer id is 11 and the name is Rahim Uddin,
        // and the menu's welcome line shows the same name.
        assertEquals("101", handler.getUserID());
        assertEquals("11", handler.getUserDealerID());
        assertEquals("Rahim Uddin", handler.getCoName());
        assertEquals("Rahim Uddin", ((TextView) menu.findViewById(R.id.welcome_second)).getText().toString());
    }

    @Test
    public void wrongPinShowsTheLoginErrorAndStays() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, "rahim");
        type(login, R.id.password, "9999");
        // the keyboard's action on the PIN field logs in as the button does
        ((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_NULL);

        assertEquals(login.getString(R.string.login_error_msg), awaitSnackbar(login));
        assertNull(startedScreen(login));
        // After the refused login the stored username still reads "unknown", so nothing from the
        // attempt was kept.
        assertEquals("unknown", new AppHandler(login).getUsername());
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_in_button);

        assertNotNull(((EditText) login.findViewById(R.id.username)).getError());
        assertNotNull(((EditText) login.findViewById(R.id.password)).getError());
        // The progress view stays GONE, which shows that no request was started.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertNull(startedScreen(login));
    }

    @Test
    public void aDeniedPermissionIsNotAskedForAgainAtOnce() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Setting up the activity starts a permission request, and this call removes it from the
        // queue, so the check after the denial sees only requests made after it.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(login).getNextStartedActivity().getAction());
        login.onRequestPermissionsResult(1, new String[]{"android.permission.READ_CONTACTS", "android.permission.READ_PHONE_STATE"},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSessionUnderTwelveHoursOldSkipsTheForm() {
        AppHandler handler = new AppHandler(org.robolectric.RuntimeEnvironment.getApplication());
        handler.setUsername("rahim");
        // The session is stored in seconds: now minus 11 hours (39600 s) is inside the twelve-hour
        // window, so the activity finishes and starts the main menu.
        handler.setSession(System.currentTimeMillis() / 1000 - 11 * 3600);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), startedScreen(login));

        // At 13 hours (46800 s) the session is too old, so no screen is started and the form
        // stays.
        handler.setSession(System.currentTimeMillis() / 1000 - 13 * 3600);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(startedScreen(again));
    }
}
