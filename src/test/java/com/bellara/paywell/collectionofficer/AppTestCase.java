package com.bellara.paywell.collectionofficer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.bellara.paywell.collectionofficer.activity.LoginActivity;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.CollectionServer;

/**
 * What the jobs' tests share: the stand-in back-end started in-process, Android's part of the start
 * (FirebaseInitProvider), and a user's moves: typing, tapping, waiting for the app's requests to end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestCase {

    protected CollectionServer server;

    @Before
    public void startBackEnd() throws Exception {
        server = new CollectionServer(Paths.get("stubs"), 8089);
        server.start();
        Robolectric.setupContentProvider(FirebaseInitProvider.class,
                "com.bellara.paywell.collectionofficer.firebaseinitprovider");
    }

    @After
    public void stopBackEnd() {
        server.stop();
    }

    /** Logs in through the login screen, as a user does, and returns the main menu it opens. */
    protected MainMenuActivity logIn(String username, String pin) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username, username);
        type(login, R.id.password, pin);
        login.findViewById(R.id.login_in_button).performClick();
        MainMenuActivity menu = next(login, MainMenuActivity.class);
        dismissDialogs();
        return menu;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a tile or button that sends a request, and waits for the request to end. */
    protected static void tap(Activity activity, int id) {
        click(activity, id);
        settle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds (the app's AsyncTasks run on real threads); the
     * clock moves on as it waits, so delayed messages (Picasso's batches) are delivered too.
     */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one, checks its class and brings it up with that intent. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = awaitStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        settle();
        return activity;
    }

    /** Waits until no progress dialog shows, that is until the requests the screen made have ended. */
    protected static void settle() {
        await("the requests to end", () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Waits for the activity to start one of the app's screens; the permission requests it makes pass by. */
    protected static Intent awaitStarted(Activity from) {
        await("an activity started by " + from.getClass().getSimpleName(), () -> {
            while (shadowOf(from).peekNextStartedActivity() != null
                    && shadowOf(from).peekNextStartedActivity().getComponent() == null) {
                shadowOf(from).getNextStartedActivity();
            }
            return shadowOf(from).peekNextStartedActivity() != null;
        });
        return shadowOf(from).getNextStartedActivity();
    }

    /** The screen the activity has started so far, if any. */
    protected static String startedScreen(Activity from) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null) {
                return intent.getComponent().getClassName();
            }
        }
        return null;
    }

    /** Waits for a dialog other than the progress dialogs and returns it. */
    protected static androidx.appcompat.app.AlertDialog awaitDialog() {
        await("a dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    protected static void press(androidx.appcompat.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }

    protected static void dismissDialogs() {
        idle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        ShadowDialog.reset();
    }

    /** The text of the Snackbar shown on the activity, waiting for it; null-safe for a view search. */
    protected static String awaitSnackbar(Activity activity) {
        await("a snackbar", () -> snackbar(activity.getWindow().getDecorView()) != null);
        return snackbar(activity.getWindow().getDecorView());
    }

    private static String snackbar(View view) {
        if (view instanceof TextView && view.getId() == com.google.android.material.R.id.snackbar_text) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = snackbar(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** The row views of a list, laid out as the screen shows them. */
    protected static View row(ListView list, int position) {
        assertNotNull(list.getAdapter());
        return list.getAdapter().getView(position, null, list);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the action bar's search and types the query. */
    protected static void search(Activity activity, String query) {
        Toolbar bar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        MenuItem item = bar.getMenu().findItem(R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(query, false);
    }
}
