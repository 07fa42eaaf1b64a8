/*
 * Shows two image buttons that each start a balance request for the signed-in collector, and opens
 * the matching payment screen when the server accepts it. A tap goes through onClick to
 * checkRequest, which starts a CheckRequestTask; the task posts the collector's id and name as a
 * form body on a background thread, then parses the JSON reply on the UI thread. On Status "200",
 * the raw reply is stored in a static field of BkashPaymentActivity or SmeBkashPaymentActivity,
 * that activity is started, and this one finishes. Otherwise a Snackbar shows the server's
 * StatusName or a generic error. The mCheckRequestTask field is non-null only while a request is
 * pending, and that blocks further taps.
 */
package com.bellara.paywell.collectionofficer.activity.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.payment.bkash.BkashPaymentActivity;
import com.bellara.paywell.collectionofficer.activity.payment.sme.SmeBkashPaymentActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaymentMainActivity extends AppCompatActivity implements View.OnClickListener {

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    private RelativeLayout mRelativeLayout;
    /**
     * Non-null only while a request is pending; checkRequest refuses to start another, and both
     * onPostExecute and onCancelled reset it to null so later taps work again.
     */
    private CheckRequestTask mCheckRequestTask = null;
    /**
     * Request type codes passed from onClick through checkRequest into CheckRequestTask, which
     * uses them to pick the form body and the screen to open.
     */
    private static int TAG_REQUEST_BKASH_PAYMENTS = 1;
    private static int TAG_REQUEST_SME_PAYMENTS = 2;
    /**
     * Keys read from the JSON reply: Status decides success, and StatusName supplies the error
     * text shown on failure.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_main);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Built here so the background task can read the collector's id and name from it.
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    /**
     * Must run after setContentView, since it looks up views from that layout; mRelativeLayout
     * becomes the anchor for every Snackbar on this screen.
     */
    public void initialize() {

        mRelativeLayout = findViewById(R.id.relativeLayout);

        ImageView mBtnBkash = findViewById(R.id.activity_bkash);
        ImageView mBtnSmeBkash = findViewById(R.id.activity_sme);

        mBtnBkash.setOnClickListener(this);
        mBtnSmeBkash.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        // Each button maps to one request type; taps on other view ids do nothing.
        switch (view.getId()) {
            case R.id.activity_bkash:
                checkRequest(TAG_REQUEST_BKASH_PAYMENTS);
                break;

            case R.id.activity_sme:
                checkRequest(TAG_REQUEST_SME_PAYMENTS);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back, and the toolbar's up arrow via onOptionsItemSelected, opens the main menu
        // explicitly and finishes this screen instead of returning to whatever was below it.
        Intent mIntent = new Intent(this, MainMenuActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * A tap while a request is pending returns at once. Without a connection, it shows the
     * connection error Snackbar and sends nothing.
     */
    public void checkRequest(int TYPE) {

        if (mCheckRequestTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            if (TYPE == TAG_REQUEST_BKASH_PAYMENTS) {
                // Both request types use the bkash_balance_url string resource; they differ only
                // in the gatewayId that the task puts in the form body.
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_url), TAG_REQUEST_BKASH_PAYMENTS);
            } else if (TYPE == TAG_REQUEST_SME_PAYMENTS) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_balance_url), TAG_REQUEST_SME_PAYMENTS);
            }

            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar mSnackbar = Snackbar.make(mRelativeLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            mSnackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View mView = mSnackbar.getView();
            mView.setBackgroundColor(Color.parseColor("#8cc63f"));
            mSnackbar.show();
        }
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground returns the raw reply text or null on
     * any exception, and onPostExecute parses that text on the UI thread.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        ProgressDialog progressDialog;
        private final String mURL;
        private final int mType;

        CheckRequestTask(String url, int type) {
            mURL = url;
            mType = type;
        }

        @Override
        protected void onPreExecute() {

            progressDialog = ProgressDialog.show(PaymentMainActivity.this, "", getString(R.string.loading_msg), true);

            if (!PaymentMainActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            String response = null;

            try {
                URL url = new URL(mURL);

                String postData = null;
                if (mType == TAG_REQUEST_BKASH_PAYMENTS) {
                    // The collector's name is URL-encoded, so a name containing '&' or '=' stays
                    // one form field.
                    postData = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&limit=50&gatewayId=1";
                } else if (mType == TAG_REQUEST_SME_PAYMENTS) {
                    // Same body as the bKash case except for the gatewayId value.
                    postData = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&limit=50&gatewayId=4";
                }

                // A POST with output enabled sends the form body as UTF-8 bytes; the read and
                // connect timeouts come from AppHandler constants.
                HttpURLConnection mConnection = (HttpURLConnection) url.openConnection();
                mConnection.setRequestMethod("POST");
                mConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                mConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                mConnection.setDoOutput(true);
                mConnection.getOutputStream().write(postData.getBytes("UTF-8"));
                mConnection.getInputStream();
                mConnection.connect();

                InputStreamReader streamReader = new InputStreamReader(mConnection.getInputStream());
                BufferedReader mBufferedReader = new BufferedReader(streamReader);
                StringBuilder mStringBuilder = new StringBuilder();
                String mStreamString;

                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before parsing.
                while ((mStreamString = mBufferedReader.readLine()) != null) {
                    mStringBuilder.append(mStreamString);
                }

                mBufferedReader.close();
                streamReader.close();
                response = mStringBuilder.toString();

            } catch (Exception e) {
                // Any failure here, including an HTTP error status that makes getInputStream
                // throw, leaves response null.
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(final String checkRequest) {

            // Cleared first, so a new tap is accepted even if the parsing below throws.
            mCheckRequestTask = null;
            progressDialog.dismiss();

            try {
                // A null or non-JSON reply makes this throw; the catch then shows the generic
                // error message.
                JSONObject mJsonObject = new JSONObject(checkRequest);

                // getString returns the value as text, so this matches whether the server sends
                // 200 as a number or as a string.
                if (mJsonObject.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    if (mType == TAG_REQUEST_BKASH_PAYMENTS) {
                        // The full reply is handed over through a static field, which must be set
                        // before startActivity so the next screen finds it when it is created.
                        BkashPaymentActivity.BKASH_BALANCE_DATA = checkRequest;
                        startActivity(new Intent(PaymentMainActivity.this, BkashPaymentActivity.class));
                        finish();

                    } else if (mType == TAG_REQUEST_SME_PAYMENTS) {
                        SmeBkashPaymentActivity.SME_BALANCE_DATA = checkRequest;
                        startActivity(new Intent(PaymentMainActivity.this, SmeBkashPaymentActivity.class));
                        finish();
                    }
                } else {
                    // On any non-200 status, the server's StatusName text is shown; a missing
                    // StatusName throws and falls through to the generic message instead.
                    String mSR = mJsonObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar mSnackbar2 = Snackbar.make(mRelativeLayout, mSR, Snackbar.LENGTH_LONG);
                    mSnackbar2.setActionTextColor(Color.parseColor("#ffffff"));
                    View mSnackView2 = mSnackbar2.getView();
                    mSnackView2.setBackgroundColor(Color.parseColor("#8cc63f"));
                    mSnackbar2.show();
                }
            } catch (Exception e) {

                e.printStackTrace();
                Snackbar mSnackbar2 = Snackbar.make(mRelativeLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                mSnackbar2.setActionTextColor(Color.parseColor("#ffffff"));
                View mSnackView2 = mSnackbar2.getView();
                mSnackView2.setBackgroundColor(Color.parseColor("#8cc63f"));
                mSnackbar2.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Mirrors the cleanup in onPostExecute, so a cancelled request does not block later
            // taps.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }
}
