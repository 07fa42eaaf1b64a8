/*
 * Drives a home screen whose tiles and bottom-navigation items either open another screen directly
 * or first fetch data over HTTP. checkRequest maps a request tag to a URL resource, and the inner
 * CheckRequestTask posts a form body for that tag on a background thread, then parses the JSON
 * reply on the UI thread and hands the data to the next screen through a static field on that
 * screen's class before starting it and finishing this one. The shared mCheckRequestTask field
 * lets only one such request run at a time. onCreate checks the stored session when launched with
 * extras, and subscribeToPushService sends the messaging token to the server through
 * PushFirebaseIdTask only when it differs from the stored one.
 */
package com.bellara.paywell.collectionofficer.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.allocate.BalanceAllocationActivity;
import com.bellara.paywell.collectionofficer.activity.merchant.MerchantDetailsActivity;
import com.bellara.paywell.collectionofficer.activity.more.MoreMenuActivity;
import com.bellara.paywell.collectionofficer.activity.notification.NotificationActivity;
import com.bellara.paywell.collectionofficer.activity.payment.PaymentMainActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.BkashPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.pw.PWBalanceActivity;
import com.bellara.paywell.collectionofficer.activity.report.ReportMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainMenuActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * JSON keys read from server replies; the top-level status key is capitalised while the nested
     * notification status key below is lowercase, so the two are not interchangeable.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_NOTIFICATION_OBJECT = "NotificationDetails";
    private static final String TAG_RESPONSE_NOTIFICATION_ARRAY = "detail_message";
    private static final String TAG_RESPONSE_MERCHANT_BALANCE_ARRAY = "RIDWiseBalance";
    private static final String TAG_RESPONSE_MERCHANT_LIST_ARRAY = "MarchentList";
    private static final String TAG_RESPONSE_UNREAD_NOTIFICATION = "UnreadNotificationCount";
    private static final String TAG_RESPONSE_NOTIFICATION_STATUS = "status";
    /**
     * Request tags passed to checkRequest; each one selects the URL there, the POST body in
     * doInBackground and the branch in onPostExecute, so a new request type needs a case in all
     * three places.
     */
    private static int TAG_REQUEST_PW_BALANCE = 1;
    private static int TAG_REQUEST_ALLOCATE_BALANCE = 2;
    private static int TAG_REQUEST_BKASH_PAYMENTS = 3;
    private static int TAG_REQUEST_MERCHANT_LIST = 4;
    private static int TAG_REQUEST_NOTIFICATION_LIST = 5;
    private static int TAG_REQUEST_NOTIFICATION_COUNT = 6;
    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    private CoordinatorLayout mCoordinateLayout;
    /**
     * Non-null exactly while a data request is in flight; checkRequest returns early while it is
     * set, so a second tap during loading is silently dropped rather than queued.
     */
    private MainMenuActivity.CheckRequestTask mCheckRequestTask = null;
    /**
     * Separate guard for the token upload, so a token upload and a data request can run at the
     * same time.
     */
    private MainMenuActivity.PushFirebaseIdTask mPushFirebaseIdTask = null;
    private TextView tv_welcome;
    private ImageView iv_pw_balance, iv_allocate_balance, iv_merchant_list, iv_reports;
    private Menu menu;
    /**
     * Holds the bottom-navigation notifications item so the unread-count handler can swap its icon
     * for the one with a dot.
     */
    private MenuItem element;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Collection Officer App");
        setSupportActionBar(toolbar);

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initialize();

        // The session check only runs when the activity was started with extras; a plain launch
        // with no extras skips it.
        if (getIntent().getExtras() != null) {
            // Seconds, not milliseconds, so it is on the same scale as the stored session time
            // plus the interval. For example, a session saved at 1000 with an interval of 500
            // expires at 1500: opening at 1499 stays here, opening at 1500 goes to login.
            long now = (System.currentTimeMillis() / 1000);
            // A session stays valid for 12 hours
            long sessionExpiry = mAppHandler.getSession() + LoginActivity.UPDATE_SESSION_INTERVAL;

            // "unknown" is the same username that logout stores, so a logged-out user is also sent
            // to login even inside the time window.
            if (now < sessionExpiry && !mAppHandler.getUsername().equalsIgnoreCase("unknown")) {
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    // Only an extra named Notification with the string value True triggers the
                    // notification list; any other extras are ignored.
                    if (key.equals("Notification") && value.equals("True")) {
                        checkRequest(TAG_REQUEST_NOTIFICATION_LIST);
                    }
                }
            } else {
                // CLEAR_TOP with NEW_TASK opens login and finish() closes this screen, so back
                // does not return here.
                Intent intent = new Intent(this, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        }
        // Runs on every create, including the branch that redirected to login, because finish()
        // only schedules teardown.
        subscribeToPushService();
    }

    /**
     * Binds the views, fills the welcome line with the stored collection officer name and routes
     * every tile to onClick; it must run after setContentView and after mAppHandler is created.
     */
    public void initialize() {

        mCoordinateLayout = (CoordinatorLayout) findViewById(R.id.coordinateLayout);
        tv_welcome = (TextView) findViewById(R.id.welcome_second);
        iv_pw_balance = (ImageView) findViewById(R.id.pw_balance);
        iv_allocate_balance = (ImageView) findViewById(R.id.allocate_balance);
        iv_merchant_list = (ImageView) findViewById(R.id.merchant_list);
        iv_reports = (ImageView) findViewById(R.id.reports);

        tv_welcome.setText(mAppHandler.getCoName());

        iv_pw_balance.setOnClickListener(this);
        iv_allocate_balance.setOnClickListener(this);
        iv_merchant_list.setOnClickListener(this);
        iv_reports.setOnClickListener(this);
        findViewById(R.id.payments).setOnClickListener(this);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        // A null tint list keeps the icons' own colours, which is what lets the dotted
        // notification icon show as drawn.
        navigation.setItemIconTintList(null);

        element = navigation.getMenu().findItem(R.id.menu_notifications);

        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_chat:
                        startChatActivity();
                        break;

                    case R.id.menu_notifications:
                        checkRequest(TAG_REQUEST_NOTIFICATION_LIST);
                        break;

                    case R.id.menu_more:
                        startMoreActivity();
                        break;
                }
                // Returning false leaves the tapped item unselected, so the bar never highlights
                // an item that merely launched another screen or a request.
                return false;
            }
        });
    }

    /**
     * Like the other start methods, this finishes the main menu, so the opened screen replaces it
     * rather than stacking on top.
     */
    private void startChatActivity() {
        Intent intent = new Intent(MainMenuActivity.this, ChatActivity.class);
        startActivity(intent);
        finish();
    }

    private void startMoreActivity() {
        Intent intent = new Intent(MainMenuActivity.this, MoreMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // Balance, allocation and merchant tiles need server data first and go through
        // checkRequest; reports and payments open at once.
        switch (view.getId()) {
            case R.id.pw_balance:
                checkRequest(TAG_REQUEST_PW_BALANCE);
                break;

            case R.id.allocate_balance:
                checkRequest(TAG_REQUEST_ALLOCATE_BALANCE);
                break;

            case R.id.merchant_list:
                checkRequest(TAG_REQUEST_MERCHANT_LIST);
                break;

            case R.id.reports:
                startReportMenu();
                break;

            case R.id.payments:
                startPaymentMenu();
                break;
        }
    }

    private void startPaymentMenu() {
        Intent intent = new Intent(MainMenuActivity.this, PaymentMainActivity.class);
        startActivity(intent);
        finish();
    }

    private void startReportMenu() {
        Intent intent = new Intent(MainMenuActivity.this, ReportMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a data request for tag unless one is already running. Each of the six tags maps to
     * its own URL string resource; without a connection no task is created and a snackbar is shown
     * instead.
     */
    public void checkRequest(int tag) {

        if (mCheckRequestTask != null) return;

        if (mCd.isConnectingToInternet()) {

            if (tag == TAG_REQUEST_PW_BALANCE) {
                mCheckRequestTask = new MainMenuActivity.CheckRequestTask(getString(R.string.pw_balance_info_url), TAG_REQUEST_PW_BALANCE);
            } else if (tag == TAG_REQUEST_ALLOCATE_BALANCE) {
                mCheckRequestTask = new MainMenuActivity.CheckRequestTask(getString(R.string.merchant_balance_list_url), TAG_REQUEST_ALLOCATE_BALANCE);
            } else if (tag == TAG_REQUEST_BKASH_PAYMENTS) {
                mCheckRequestTask = new MainMenuActivity.CheckRequestTask(getString(R.string.bkash_balance_url), TAG_REQUEST_BKASH_PAYMENTS);
            } else if (tag == TAG_REQUEST_MERCHANT_LIST) {
                mCheckRequestTask = new MainMenuActivity.CheckRequestTask(getString(R.string.merchant_list_url), TAG_REQUEST_MERCHANT_LIST);
            } else if (tag == TAG_REQUEST_NOTIFICATION_LIST) {
                mCheckRequestTask = new MainMenuActivity.CheckRequestTask(getString(R.string.notification_url), TAG_REQUEST_NOTIFICATION_LIST);
            } else if (tag == TAG_REQUEST_NOTIFICATION_COUNT) {
                // The unread count is read from the login endpoint, which is posted the stored
                // username and password and replies with UnreadNotificationCount.
                mCheckRequestTask = new MainMenuActivity.CheckRequestTask(getString(R.string.login_url), TAG_REQUEST_NOTIFICATION_COUNT);
            }
            // AsyncTask.execute must be called on the UI thread, which is where every caller of
            // checkRequest runs.
            mCheckRequestTask.execute((Void) null);

        } else {
            Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.connection_error_msg,
                    Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetches the unread count each time the screen comes to the foreground. onCreate runs
        // first, so if a notification extra already started the list request, the guard drops this
        // count request.
        checkRequest(TAG_REQUEST_NOTIFICATION_COUNT);
    }

    /**
     * Builds the message as first text, count, second text; a count of 3 gives the first string, "
     * 3 ", then the second string. Pressing OK then requests the notification list.
     */
    private void showNewNotificationDialog(final int int_count) {
        String notificationMessage = getString(R.string.notification_count_first_msg) + " " + int_count
                + " " + getString(R.string.notification_count_second_msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuActivity.this);
        builder.setTitle(R.string.notification_title_msg);
        builder.setMessage(notificationMessage)
                .setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        checkRequest(TAG_REQUEST_NOTIFICATION_LIST);
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Skips showing once the activity is finishing, since it can no longer host the dialog
        // window.
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Logging out writes the "unknown" sentinel that onCreate tests and clears the session
        // data, so a later launch with extras is sent back to login.
        if (id == R.id.action_log_out) {
            mAppHandler.setUsername("unknown");
            mAppHandler.deleteSessionData();
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * One-shot background POST for a single request tag; an AsyncTask instance can execute only
     * once, so checkRequest builds a new one per request.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        ProgressDialog progressDialog;
        private final String mURL;
        private final int mType;

        CheckRequestTask(String URL, int type) {
            mURL = URL;
            mType = type;
        }

        @Override
        protected void onPreExecute() {
            // This overload makes an indeterminate, non-cancelable spinner, so the screen stays
            // blocked until onPostExecute or onCancelled dismisses it.
            progressDialog = ProgressDialog.show(MainMenuActivity.this, "",
                    getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // Stays null if anything in the try throws, which onPostExecute then reports as a
            // generic error.
            String response = null;

            try {
                URL url = new URL(mURL);

                String urlParameters = null;

                // Bodies are form-encoded key=value pairs. The username and password are
                // URL-encoded; the collector ID is appended as returned. For the bKash request, ID
                // 42 gives collectorId=42&limit=50&gatwayId=1.
                if (mType == TAG_REQUEST_PW_BALANCE) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID();
                } else if (mType == TAG_REQUEST_ALLOCATE_BALANCE) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID();
                } else if (mType == TAG_REQUEST_BKASH_PAYMENTS) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID() + "&limit=50&gatwayId=1";
                } else if (mType == TAG_REQUEST_MERCHANT_LIST) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID();
                } else if (mType == TAG_REQUEST_NOTIFICATION_LIST) {
                    urlParameters = "username=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&userType=Collector";
                } else if (mType == TAG_REQUEST_NOTIFICATION_COUNT) {
                    urlParameters = "username=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&password=" + URLEncoder.encode(mAppHandler.getUserPassword(), "UTF-8");
                }

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                urlConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(urlParameters.getBytes("UTF-8"));

                // getInputStream sends the request and waits for the reply; an HTTP error status
                // makes it throw IOException, which is caught below and leaves response null.
                urlConnection.getInputStream();
                urlConnection.connect();

                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line;
                // readLine drops line breaks, so the reply is joined into one line; JSON parsing
                // does not need them.
                while ((line = in.readLine()) != null)
                    sb.append(line);
                in.close();
                isw.close();
                response = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // The guard is cleared before parsing so a later tap can start a new request even if
            // parsing throws below.
            mCheckRequestTask = null;
            progressDialog.dismiss();

            try {
                // A null response from a failed request makes this constructor throw, so network
                // failures end in the catch with the generic error message.
                JSONObject jsonObj = new JSONObject(response);
                // getString also turns a numeric 200 into "200", so the status check works whether
                // the server sends a number or a string.
                String str_status = jsonObj.getString(TAG_RESPONSE_STATUS);

                if (str_status.equalsIgnoreCase("200")) {

                    if (mType == TAG_REQUEST_PW_BALANCE) {

                        // The balance and bKash screens receive the whole raw reply through a
                        // static field, while the list screens receive only the extracted array;
                        // the static field must be set before the screen starts so it can read it.
                        PWBalanceActivity.PW_BALANCE_DATA = response;
                        Intent intent = new Intent(MainMenuActivity.this, PWBalanceActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (mType == TAG_REQUEST_ALLOCATE_BALANCE) {

                        // getJSONArray throws when the key is missing, which lands in the catch;
                        // an empty array instead shows the no-data snackbar and keeps the user
                        // here.
                        JSONArray jsonArray = jsonObj.getJSONArray(TAG_RESPONSE_MERCHANT_BALANCE_ARRAY);

                        if (jsonArray != null && jsonArray.length() > 0) {
                            BalanceAllocationActivity.MERCHANT_DATA = jsonArray.toString();

                            Intent intent = new Intent(MainMenuActivity.this, BalanceAllocationActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg,
                                    Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    } else if (mType == TAG_REQUEST_BKASH_PAYMENTS) {

                        BkashPaymentActivity.BKASH_BALANCE_DATA = response;

                        Intent intent = new Intent(MainMenuActivity.this, BkashPaymentActivity.class);
                        startActivity(intent);
                        finish();

                    } else if (mType == TAG_REQUEST_MERCHANT_LIST) {

                        JSONArray jsonArray = jsonObj.getJSONArray(TAG_RESPONSE_MERCHANT_LIST_ARRAY);

                        if (jsonArray != null && jsonArray.length() > 0) {
                            MerchantDetailsActivity.MERCHANT_DATA = jsonArray.toString();

                            Intent intent = new Intent(MainMenuActivity.this, MerchantDetailsActivity.class);
                            startActivity(intent);
                            finish();

                        } else {
                            Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg,
                                    Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    } else if (mType == TAG_REQUEST_NOTIFICATION_LIST) {

                        // Notification replies nest a second status: the outer Status must be 200
                        // and then the inner lowercase status must also be 200 before the
                        // detail_message array is read.
                        jsonObj = jsonObj.getJSONObject(TAG_RESPONSE_NOTIFICATION_OBJECT);

                        if (jsonObj.getString(TAG_RESPONSE_NOTIFICATION_STATUS).equalsIgnoreCase("200")) {
                            JSONArray jsonArray = jsonObj.getJSONArray(TAG_RESPONSE_NOTIFICATION_ARRAY);

                            if (jsonArray != null && jsonArray.length() > 0) {
                                NotificationActivity.NOTIFICATION_DATA = jsonArray.toString();

                                Intent intent = new Intent(MainMenuActivity.this, NotificationActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg,
                                        Snackbar.LENGTH_LONG);
                                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                                View snackbarView = snackbar.getView();
                                snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                                snackbar.show();
                            }

                        } else {
                            Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.no_data_found_error_msg,
                                    Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackbarView = snackbar.getView();
                            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    } else if (mType == TAG_REQUEST_NOTIFICATION_COUNT) {
                        // The count arrives as a string and is parsed to int. A reply of "3" sets
                        // the dotted icon and shows the dialog; 0 leaves the icon as it already
                        // is, and a non-numeric value throws into the catch.
                        int int_count = Integer.parseInt(jsonObj.getString(TAG_RESPONSE_UNREAD_NOTIFICATION));
                        if (int_count > 0) {
                            element.setIcon(R.drawable.ic_notification_with_dot);
                            showNewNotificationDialog(int_count);
                        }
                    }

                } else {
                    // For any non-200 status the server's own StatusName text is shown.
                    String str_message = jsonObj.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar snackbar = Snackbar.make(mCoordinateLayout, str_message,
                            Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View snackbarView = snackbar.getView();
                    snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                    snackbar.show();
                }

            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.exception_error_msg,
                        Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute's cleanup so a cancelled task also frees the guard and removes
            // the spinner.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Sends the current messaging token to the server once, as a JSON body instead of the form
     * body used by CheckRequestTask.
     */
    private class PushFirebaseIdTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        private final String mId;
        private ProgressDialog progressDialog;

        PushFirebaseIdTask(String URL, String id) {
            mURL = URL;
            mId = id;
        }

        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(MainMenuActivity.this, "",
                    getString(R.string.updating_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;

            try {
                URL url = new URL(mURL);
                JSONObject data = new JSONObject();

                // The server gets the username, a fixed Collector user type, the token and a json
                // format flag.
                data.put("username", mAppHandler.getUsername());
                data.put("usertype", "Collector");
                data.put("token", mId);
                data.put("format", "json");

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                urlConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(data.toString().getBytes("UTF-8"));

                urlConnection.getInputStream();
                urlConnection.connect();

                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = in.readLine()) != null)
                    sb.append(line);
                in.close();
                isw.close();
                response = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Clearing the guard first lets a later subscribeToPushService call try again whatever
            // the outcome.
            mPushFirebaseIdTask = null;
            progressDialog.dismiss();

            try {
                Log.e("ipshi3", response);
                JSONObject jsonObj = new JSONObject(response);
                // This reply uses the lowercase status key, unlike the capitalised key checked by
                // CheckRequestTask.
                String str_status = jsonObj.getString(TAG_RESPONSE_NOTIFICATION_STATUS);

                if (str_status.equalsIgnoreCase("200")) {
                    // The token is stored only on success; after any failure the stored ID still
                    // differs, so the next onCreate uploads again.
                    mAppHandler.setFirebaseId(mId);
                }

            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.exception_error_msg,
                        Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackbarView = snackbar.getView();
                // Uses a different background colour from the snackbars shown by checkRequest.
                snackbarView.setBackgroundColor(Color.parseColor("#5d99c4"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            mPushFirebaseIdTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Subscribes to the news topic, then uploads the current token only when it differs from the
     * one saved after the last successful upload; a match returns with no network call.
     */
    private void subscribeToPushService() {

        FirebaseMessaging.getInstance().subscribeToTopic("news");
        Log.d("AndroidBash", "Subscribed");
        String token = FirebaseInstanceId.getInstance().getToken();

        Log.d("AndroidBash", "Token fetched");

        // A case-insensitive match with the stored ID means the server already has this token.
        if (mAppHandler.getFirebaseId().equalsIgnoreCase(token)) {
            return;
        }

        // Skips the upload if one is already in flight, so each launch starts at most one.
        if (mPushFirebaseIdTask != null) return;

        if (mCd.isConnectingToInternet()) {
            mPushFirebaseIdTask = new MainMenuActivity.PushFirebaseIdTask(getString(R.string.notification_token_url), token);
            mPushFirebaseIdTask.execute((Void) null);

        } else {
            Snackbar snackbar = Snackbar.make(mCoordinateLayout, R.string.connection_error_msg,
                    Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#5d99c4"));
            snackbar.show();
        }
    }
}
