/*
 * Shows a login screen that goes straight to the main menu while a stored session is under twelve
 * hours old. Otherwise it checks that the username and password fields are filled in and that the
 * device is online, then runs UserLoginTask, which POSTs the credentials off the UI thread to a
 * URL read from string resources. A response whose Status is 200 saves the session time, the
 * credentials and the returned ids in AppHandler and opens MainMenuActivity; any other outcome
 * shows a snackbar. The shared field mAuthTask blocks a second login while one is running, and
 * showProgress swaps the form and the spinner in step with it.
 */
package com.bellara.paywell.collectionofficer.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    private static final int REQUEST_PHONE_STATE = 1;
    /**
     * Keys read from the login response JSON in onPostExecute.
     */
    private static final String TAG_RESPONSE_COLLECTOR_ID = "CollectorId";
    private static final String TAG_RESPONSE_CO_NAME = "COname";
    private static final String TAG_RESPONSE_DEALER_ID = "DealerId";
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_UNREAD_NOTIFICATION = "UnreadNotificationCount";
    /**
     * Session lifetime in seconds: 43200 is twelve hours. It is compared with the login time that
     * AppHandler stores in seconds.
     */
    public static final long UPDATE_SESSION_INTERVAL = 43200;
    public static final String USER_TYPE = "Dealer";
    AppHandler mAppHandler;
    private ConnectionDetector mCd;
    /**
     * Non-null while a login request is running. attemptLogin returns early in that case, and
     * onPostExecute and onCancelled set it back to null.
     */
    private UserLoginTask mAuthTask = null;
    private String mImeiNo;
    private LinearLayout mLinearLayout;
    private View mLoginFormView;
    private EditText mPasswordView;
    private View mProgressView;
    private EditText mUsernameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.mAppHandler = new AppHandler(this);
        this.mCd = new ConnectionDetector(getApplicationContext());
        // Skip the login form while the stored session is still valid
        long timeInSeconds = System.currentTimeMillis() / 1000;
        // Example: a session saved at 1000 s stays valid while the clock is below 44200 s. The
        // stored username must also differ from "unknown", so a recent time alone does not skip
        // the form.
        if (timeInSeconds < this.mAppHandler.getSession() + UPDATE_SESSION_INTERVAL && !this.mAppHandler.getUsername().equalsIgnoreCase("unknown")) {
            startActivity(new Intent(this, MainMenuActivity.class));
            // finish takes the login screen off the back stack, and return skips initialize, so no
            // form views are bound.
            finish();
            return;
        }
        initialize();
    }

    private void requestPhonePermission() {
        // Both permissions go in one request, and the answer comes back in
        // onRequestPermissionsResult under REQUEST_PHONE_STATE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_PHONE_STATE) {
            // Only the first result, READ_CONTACTS, is checked. After a denial the request is
            // repeated only when the system says a rationale should be shown. A grant needs no
            // further action.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    requestPhonePermission();
                }
                return;
            }
            return;
        }
        // Request codes other than REQUEST_PHONE_STATE are passed to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds the form views and their handlers. It must run after setContentView and before
     * startAnimations, which uses mLinearLayout.
     */
    public void initialize() {
        this.mLinearLayout = (LinearLayout) findViewById(R.id.login_linear_layout);
        this.mUsernameView = (EditText) findViewById(R.id.username);
        this.mPasswordView = (EditText) findViewById(R.id.password);
        this.mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's login action and IME_NULL (a hardware Enter key) both submit, and
                // returning true consumes the event. Any other action id is left to the default
                // handling.
                if (id != LoginActivity.this.getResources().getInteger(R.integer.loginImeActionId) && id != EditorInfo.IME_NULL) {
                    return false;
                }
                LoginActivity.this.attemptLogin();
                return true;
            }
        });
        findViewById(R.id.login_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.this.attemptLogin();
            }
        });
        this.mLoginFormView = findViewById(R.id.login_form);
        this.mProgressView = findViewById(R.id.login_progress);
        startAnimations();
        // The permission request is made every time the form is set up, whatever was granted
        // before.
        requestPhonePermission();
    }

    private void startAnimations() {
        Animation translate = AnimationUtils.loadAnimation(this, R.anim.translate);
        translate.reset();
        translate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // Clearing first makes a repeated call restart the slide-in from its beginning.
        this.mLinearLayout.clearAnimation();
        this.mLinearLayout.startAnimation(translate);
    }

    private void attemptLogin() {
        if (this.mAuthTask != null) {
            // A login is already running, so this tap or key press is ignored.
            return;
        }
        // Errors left from a previous attempt are cleared, so only the current problems show.
        this.mUsernameView.setError(null);
        this.mPasswordView.setError(null);
        String username = this.mUsernameView.getText().toString();
        String password = this.mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            this.mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = this.mPasswordView;
            cancel = true;
        }
        // The username is checked after the password. When both are empty, focus goes to the
        // username field because it is assigned last.
        if (TextUtils.isEmpty(username)) {
            this.mUsernameView.setError(getString(R.string.error_field_required));
            focusView = this.mUsernameView;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else if (this.mCd.isConnectingToInternet()) {
            showProgress(true);
            // The task is stored before execute, so a second tap during the request hits the guard
            // at the top of this method.
            this.mAuthTask = new UserLoginTask(username, password);
            this.mAuthTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(this.mLinearLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    /**
     * When show is true the form is hidden and the spinner shown; when false, the reverse.
     */
    private void showProgress(final boolean show) {
        // From API 13 on, both views fade over the platform's short animation time. Visibility is
        // set before the fade and set again in onAnimationEnd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            this.mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0.0f : 1.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LoginActivity.this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            this.mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1.0f : 0.0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    LoginActivity.this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
            return;
        }
        // Older versions only switch visibility, with no animation.
        this.mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Runs one login request. attemptLogin builds and executes it on the UI thread, the network
     * work happens in doInBackground, and onPostExecute handles the result back on the UI thread.
     */
    public class UserLoginTask extends AsyncTask<Void, Intent, String> {
        private final String mPassword;
        /**
         * Read once, when the task is built, from the string resource login_url.
         */
        private final String mURL = LoginActivity.this.getString(R.string.login_url);
        private final String mUsername;

        UserLoginTask(String username, String password) {
            this.mUsername = username;
            this.mPassword = password;
            // The stored IMEI status is marked registered before any request is sent, so it is set
            // even if the login fails. A failure here only shows a snackbar, and the task still
            // runs.
            try {
                if (!"registered".equals(LoginActivity.this.mAppHandler.getIMEIStatus())) {
                    LoginActivity.this.mAppHandler.setIMEIStatus("registered");
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(LoginActivity.this.mLinearLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                URL url = new URL(this.mURL);
                // Form-encoded body. URL-encoding each value keeps a & or = inside a value from
                // splitting the fields. Example: the username a&b is sent as username=a%26b.
                String data = "username=" + URLEncoder.encode(this.mUsername, "UTF-8") + "&password=" + URLEncoder.encode(this.mPassword, "UTF-8");
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                urlConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                // setDoOutput lets the request carry a body, and writing to the output stream
                // sends the POST data.
                urlConnection.setDoOutput(true);
                OutputStream outputStream = urlConnection.getOutputStream();
                outputStream.write(data.getBytes("UTF-8"));
                urlConnection.getInputStream();
                urlConnection.connect();
                InputStream httpResponse = urlConnection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(httpResponse);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                // Lines are joined with no separator, which keeps a JSON body valid because its
                // line breaks are only whitespace.
                while (true) {
                    String bufferedStrChunk = bufferedReader.readLine();
                    if (bufferedStrChunk == null) {
                        break;
                    }
                    stringBuilder.append(bufferedStrChunk);
                }
                bufferedReader.close();
                inputStreamReader.close();
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any failure, such as a timeout or an HTTP error status that makes getInputStream
            // throw, returns null. onPostExecute cannot parse null and reports it as an exception.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared first, so the user can try again whatever the outcome.
            LoginActivity.this.mAuthTask = null;
            try {
                JSONObject jsonObject = new JSONObject(response);
                String loginStatus = jsonObject.getString(LoginActivity.TAG_RESPONSE_STATUS);
                // Status is compared as text. getString turns a numeric 200 into "200", so that
                // also matches.
                if (loginStatus.equalsIgnoreCase("200")) {
                    // The session time is stored in seconds to match the check in onCreate.
                    long timeInSeconds = System.currentTimeMillis() / 1000;
                    LoginActivity.this.mAppHandler.setSession(timeInSeconds);
                    LoginActivity.this.mAppHandler.setUsername(this.mUsername);
                    LoginActivity.this.mAppHandler.setUserPassword(this.mPassword);
                    // A missing key throws JSONException into the catch below. By then the session
                    // and the credentials have already been saved.
                    String userID = jsonObject.getString(LoginActivity.TAG_RESPONSE_COLLECTOR_ID);
                    String userDealerID = jsonObject.getString(LoginActivity.TAG_RESPONSE_DEALER_ID);
                    String userCoName = jsonObject.getString(LoginActivity.TAG_RESPONSE_CO_NAME);
                    String unreadNotificationCount = jsonObject.getString(LoginActivity.TAG_RESPONSE_UNREAD_NOTIFICATION);
                    LoginActivity.this.mAppHandler.setUserID(userID);
                    LoginActivity.this.mAppHandler.setUserDealerID(userDealerID);
                    LoginActivity.this.mAppHandler.setCoName(userCoName);
                    LoginActivity.this.mAppHandler.setUnreadNotification(unreadNotificationCount);
                    LoginActivity.this.showProgress(false);
                    LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainMenuActivity.class));
                    LoginActivity.this.finish();
                    return;
                }
                // Any other status is treated as rejected credentials: the form comes back and the
                // login error is shown.
                LoginActivity.this.showProgress(false);
                Snackbar snackbar = Snackbar.make(LoginActivity.this.mLinearLayout, R.string.login_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            } catch (Exception e) {
                // A null or unparsable response, or a missing key, ends up here. The form is
                // restored so the user can try again.
                e.printStackTrace();
                Snackbar snackbar2 = Snackbar.make(LoginActivity.this.mLinearLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar2.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar2.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar2.show();
                LoginActivity.this.showProgress(false);
            }
        }

        @Override
        protected void onCancelled() {
            // Resets the guard and the form as a finished request does, so a cancelled login can
            // be tried again.
            LoginActivity.this.mAuthTask = null;
            LoginActivity.this.showProgress(false);
        }
    }
}
