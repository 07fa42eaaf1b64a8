/*
 * Shows a collector's SME gateway balance and cash disbursement history, parsed from the JSON
 * string held in the static SME_BALANCE_DATA, which must be set before the activity is created.
 * Each button sends one form-encoded POST through CheckRequestTask. Its response either hands a
 * JSON array to a follow-up screen through that screen's static field and finishes this one, or
 * shows a message. mCheckRequestTask is shared as a single-request guard: checkRequest sets it,
 * and onPostExecute or onCancelled clears it. The formatted balance that initialize writes to
 * bkash_balance is read again by both the transfer confirmation dialog and the transfer request
 * body.
 */
package com.bellara.paywell.collectionofficer.activity.payment.sme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.model.GatewayBalance;
import com.bellara.paywell.collectionofficer.activity.payment.PaymentMainActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so that a single onClick handles all five buttons, choosing by
 * view id.
 */
public class SmeBkashPaymentActivity extends AppCompatActivity implements View.OnClickListener{

    /* ****************** Server Response TAG starts **************************/
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_BKASH_BALANCE = "balance";
    /**
     * Key of the object that holds the balance; getJSONObject throws if it is absent, and that
     * ends up in initialize's catch block.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY = "CollectorGatewayBalance";
    /**
     * Key of the disbursement history array; each entry is read through the five keys below, and
     * every one of them must be present.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_CASH_DISBURSEMENT_ARRAY = "CollectorGatewayCashDisbursmentHistory";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_ID = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE = "status_name";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE = "status";
    /* ****************** Server Response TAG ends ***************************/

    private static final String TAG_RESPONSE_MESSAGE = "StatusName";

    /* ****************** Server Response TAG for gateway starts **************************/
    private static final String TAG_RESPONSE_GATEWAY_MERCHANT_LIST_ARRAY = "MarchentList";
    /**
     * Keys of the arrays returned by each list request; they are looked up only after the response
     * Status equals "200".
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_PENDING_PAYMENT_ARRAY = "PendingCashList";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_IN_PROCESSING_PAYMENT_ARRAY = "InProcessCashList";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_SUCCESSFUL_PAYMENT_ARRAY = "CompleteCashList";

    /* ****************** Server Response for gateway TAG ends ***************************/


    /* *************** Activity UI Variable starts ********************************/

    TextView mBalance, mBKashBalance;
    /**
     * mToSDA does not send a request directly; it first opens the confirmation dialog built in
     * dialogForConfirmation.
     */
    Button mMerchantBalance, mPendingPayments, mProcessingPayments, mSuccessPayments, mToSDA;
    ConstraintLayout mConstrainLayout;

    /* *************** Activity UI Variable ends **********************************/


    public static String SME_BALANCE_DATA;
    /**
     * Unprefixed two-decimal balance such as "2500.00", kept as text because later steps parse it
     * back with Double.parseDouble.
     */
    public static String bkash_balance;
    /**
     * Root object parsed from SME_BALANCE_DATA in initialize.
     */
    JSONObject jsonObjectForWholeData;
    /**
     * Request type codes passed to checkRequest and stored in CheckRequestTask.mtype; each one
     * selects a URL, a request body and a way of handling the response.
     */
    private static int TAG_REQUEST_PENDING_PAYMENTS = 1;
    private static int TAG_REQUEST_PROCESSING_PAYMENTS = 2;
    private static int TAG_REQUEST_SUCCESSFUL_PAYMENTS = 3;
    private static int TAG_REQUEST_TRANSFER_TO_SDA = 4;

    private static int TAG_REQUEST_MERCHANT_BALANCE = 5;

    private ConnectionDetector mCd;
    AppHandler mAppHandler;
    /**
     * Non-null while a request is running; checkRequest returns early while it is set, so taps
     * made during a request are dropped.
     */
    private CheckRequestTask mCheckRequestTask = null;  // used for async task to request server


    /**
     * Static and shared with the adapter; initialize clears it first so that recreating the
     * activity does not append duplicate history rows.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    CustomAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bkash_payment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("SME Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // AppHandler supplies the user id, name, dealer id and password that every request body is
        // built from.
        mAppHandler = new AppHandler(this);
        // Checked before each request so that no task starts without a connection.
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    public void initialize() {
        // Emptied before parsing because the list is static and outlives any single activity
        // instance.
        mGatewayBalance.clear();
        // Default value, so if parsing fails before bkash_balance is assigned, the transfer dialog
        // sees zero and shows the not-enough-balance message.
        bkash_balance = "0.00";
        mConstrainLayout = (ConstraintLayout) findViewById(R.id.constrainLayout);

        mBalance = (TextView) findViewById(R.id.balance);
        mBKashBalance = (TextView) findViewById(R.id.bkash_balance);
        mPendingPayments = (Button) findViewById(R.id.pending_payments);
        mProcessingPayments = (Button) findViewById(R.id.processing_payments);
        mSuccessPayments = (Button) findViewById(R.id.successful_payments);
        mToSDA = (Button) findViewById(R.id.transfer_to_sda);
        mMerchantBalance =  findViewById(R.id.merchant_balance);

        mPendingPayments.setOnClickListener(this);
        mProcessingPayments.setOnClickListener(this);
        mSuccessPayments.setOnClickListener(this);
        mToSDA.setOnClickListener(this);
        mMerchantBalance.setOnClickListener(this);

        try {

            // Locale.US keeps '.' as the decimal separator, so the formatted text stays parseable
            // by Double.parseDouble; for example 1234.5 becomes "1234.50".
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            String balance = "";

            // Throws if SME_BALANCE_DATA is null or malformed; the catch below then shows the
            // error snackbar and the balance stays "0.00".
            jsonObjectForWholeData = new JSONObject(SME_BALANCE_DATA);

            // Details array
            JSONObject objBalance = jsonObjectForWholeData.getJSONObject(TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY);

            // An empty balance object is treated as zero rather than failing on the missing key.
            if (objBalance.length() != 0) {
                // The literal text "null" or "0" maps to "0.00"; any other value is parsed and
                // formatted, e.g. "2500" becomes "2500.00", and non-numeric text throws into the
                // catch.
                if (objBalance.getString(TAG_RESPONSE_BKASH_BALANCE).equalsIgnoreCase("null") || objBalance.getString(TAG_RESPONSE_BKASH_BALANCE).equalsIgnoreCase("0")) {
                    balance = "0.00";
                } else {
                    balance = df.format(Double.parseDouble(objBalance.getString(TAG_RESPONSE_BKASH_BALANCE)));
                }
            } else {
                balance = "0.00";
            }
            // Stored before the currency label is prepended, because the stored value must remain
            // a plain number.
            bkash_balance = balance;
            balance = " " + getString(R.string.tk_msg) + balance;

            mBalance.setText(getString(R.string.sme_balance));
            mBKashBalance.setText(balance);

            // getJSONArray throws when the key is missing, so arrDetails is non-null here; an
            // empty array leaves the list empty and no adapter is attached.
            JSONArray arrDetails = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_CASH_DISBURSEMENT_ARRAY);
            if ((arrDetails != null) && (arrDetails.length() > 0)) {
                for (int i = 0; i < arrDetails.length(); i++) {
                    GatewayBalance gb = new GatewayBalance();

                    JSONObject objDataDetail = arrDetails.getJSONObject(i);
                    // Each getString throws on a missing key, which stops the loop; entries
                    // already added stay in the static list.
                    gb.setGatewayRetailerCode(objDataDetail.getString(TAG_RESPONSE_BKASH_GATEWAY_ID).trim());
                    gb.setGatewayAmount(objDataDetail.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                    gb.setGatewayStatusMessage(objDataDetail.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE).trim());
                    gb.setGatewayAddDatetime(objDataDetail.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                    gb.setGatewayStatusCode(objDataDetail.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE).trim());

                    mGatewayBalance.add(gb);

                }
                // Sorts newest first by comparing the add_datetime strings in reverse, ignoring
                // case; this ordering is chronological only while every string has the same
                // fixed-width layout with the most significant field first.
                Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                    public int compare(GatewayBalance v1, GatewayBalance v2) {
                        return v2.getGatewayAddDatetime().compareToIgnoreCase(v1.getGatewayAddDatetime());
                    }
                });
                // The adapter keeps a reference to the same static list, so the rows follow the
                // sorted order.
                mAdapter = new CustomAdapter(mGatewayBalance, this);
                ((ListView) findViewById(R.id.listView_disbursement_history)).setAdapter(mAdapter);
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            // Generic error snackbar for any parse failure; it is anchored to the constraint
            // layout found earlier in this method.
            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            mSnackebar.show();
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the action bar up arrow through onBackPressed so that both exits behave the same
        // way.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always starts PaymentMainActivity and finishes this screen, so the return target
        // stays fixed no matter how this screen was reached.
        startActivity(new Intent(SmeBkashPaymentActivity.this, PaymentMainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merchant_balance:
                checkRequest(TAG_REQUEST_MERCHANT_BALANCE);
                break;

            case R.id.pending_payments:
                checkRequest(TAG_REQUEST_PENDING_PAYMENTS);
                break;

            case R.id.processing_payments:
                checkRequest(TAG_REQUEST_PROCESSING_PAYMENTS);
                break;

            case R.id.successful_payments:
                checkRequest(TAG_REQUEST_SUCCESSFUL_PAYMENTS);
                break;

            case R.id.transfer_to_sda:
                dialogForConfirmation();
                break;
        }
    }

    public void dialogForConfirmation() {
        // Truncates to whole units: "1234.75" gives 1234, and "0.50" gives 0, which takes the
        // not-enough-balance branch below.
        int wholeBalance = (int) Double.parseDouble(bkash_balance);
        String balance = String.valueOf(wholeBalance);
        if (wholeBalance > 0) {
            String confirmationMsg = getString(R.string.transfer_confirmation_msg) + " " + getString(R.string.tk_msg) + balance
                    + "?";
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmeBkashPaymentActivity.this);
            alertDialogBuilder.setTitle(R.string.alert_confirmation_title_msg);
            alertDialogBuilder.setMessage(confirmationMsg);
            alertDialogBuilder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Only the Yes button sends the transfer; doInBackground recomputes the amount
                    // from bkash_balance with the same truncation, so it matches the amount shown
                    // in the dialog.
                    checkRequest(TAG_REQUEST_TRANSFER_TO_SDA);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog mAlertDialog = alertDialogBuilder.create();
            mAlertDialog.show();
            // Set after show; taps outside the dialog then no longer dismiss it, so the user must
            // choose Yes or No.
            mAlertDialog.setCanceledOnTouchOutside(false);
        } else {
            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.not_enough_balance_msg, Snackbar.LENGTH_LONG);
            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            mSnackebar.show();
        }
    }

    /**
     * Builds a CheckRequestTask for the given type code, choosing the URL from string resources,
     * and starts it; only one task can run at a time.
     */
    private void checkRequest(int type) {
        // Single-flight guard; the field is cleared again in onPostExecute or onCancelled.
        if (mCheckRequestTask != null) {
            return;
        }

        // The URL for each type code comes from a string resource, and the task keeps the type so
        // that it can build the matching body and parse the matching array.
        if (mCd.isConnectingToInternet()) {
            if (type == TAG_REQUEST_PENDING_PAYMENTS) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_payment_pending_list_url), TAG_REQUEST_PENDING_PAYMENTS);
            } else if (type == TAG_REQUEST_PROCESSING_PAYMENTS) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_payment_in_process_list_url), TAG_REQUEST_PROCESSING_PAYMENTS);
            } else if (type == TAG_REQUEST_SUCCESSFUL_PAYMENTS) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_payment_successful_list_url), TAG_REQUEST_SUCCESSFUL_PAYMENTS);
            } else if (type == TAG_REQUEST_TRANSFER_TO_SDA) {
                mCheckRequestTask = new CheckRequestTask(getString(R.string.bkash_payment_transfer_to_sda_url), TAG_REQUEST_TRANSFER_TO_SDA);
            }else if(type == TAG_REQUEST_MERCHANT_BALANCE){
                mCheckRequestTask = new CheckRequestTask(getString(R.string.gateway_merchant_list_url), TAG_REQUEST_MERCHANT_BALANCE);
            }
            // AsyncTask.execute runs onPreExecute on the UI thread, then doInBackground off it,
            // and then onPostExecute back on the UI thread.
            mCheckRequestTask.execute();
        } else {
            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            mSnackebar.show();
        }
    }


    /**
     * The title is chosen by comparing the status with "200"; on that status, pressing OK also
     * leaves through onBackPressed, and otherwise it only dismisses the dialog.
     */
    public void showRequestMessage(final String mStatus, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SmeBkashPaymentActivity.this);
        alertDialogBuilder.setMessage(message);

        if (mStatus.equalsIgnoreCase("200")) {
            alertDialogBuilder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
        } else {
            alertDialogBuilder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        }

        alertDialogBuilder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (mStatus.equalsIgnoreCase("200")) {
                    onBackPressed();
                }
            }
        });

        AlertDialog mAlertDialog = alertDialogBuilder.create();
        mAlertDialog.show();
        mAlertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Posts a form body to mURL off the UI thread and returns the raw response text, or null on
     * any exception, to onPostExecute for dispatch by mtype.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        private final int mtype;
        ProgressDialog progressDialog;

        CheckRequestTask(String url, int type) {
            mURL = url;
            mtype = type;
        }

        @Override
        protected void onPreExecute() {
            // The progress dialog appears before the network work starts and is dismissed in both
            // onPostExecute and onCancelled.
            progressDialog = ProgressDialog.show(SmeBkashPaymentActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... arg0) {

            try {
                String data = null;
                URL url = new URL(mURL);
                // Each body is form-encoded with collector id and name; only the name and the
                // password are URL-encoded, and the pending request alone adds version=new.
                if (mtype == TAG_REQUEST_PENDING_PAYMENTS) {
                    data = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8")+"&gatewayId=4&version=new";
                } else if (mtype == TAG_REQUEST_PROCESSING_PAYMENTS) {
                    data = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8")+"&gatewayId=4";
                } else if (mtype == TAG_REQUEST_SUCCESSFUL_PAYMENTS) {
                    data = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8")+"&gatewayId=4";
                } else if (mtype == TAG_REQUEST_TRANSFER_TO_SDA) {
                    // Same truncation as the dialog, e.g. "1500.80" is sent as amount=1500.
                    String amount = String.valueOf((int)Double.parseDouble(bkash_balance));
                    data = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8")
                            + "&dealerId=" + mAppHandler.getUserDealerID() + "&password=" + URLEncoder.encode(mAppHandler.getUserPassword(), "UTF-8")
                            + "&amount=" + amount+"&gatewayId=4";
                }else if(mtype == TAG_REQUEST_MERCHANT_BALANCE){
                    data = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8")+"&gatewayId=4";
                }
                // POST with read and connect timeouts from AppHandler; the body has to be written
                // before any read of the response.
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                urlConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                byte[] postData = data.getBytes("UTF-8");
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(postData);
                // Reading the input stream sends the written body and waits for the response; an
                // HTTP error status makes getInputStream throw, and the method then returns null.
                urlConnection.getInputStream();

                // Connect to server
                urlConnection.connect();
                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(isw);
                StringBuilder stringBuilder = new StringBuilder();
                String line;
                // Lines are joined without separators, which does not matter for a JSON body.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                // Close reader stream
                bufferedReader.close();
                // Close input stream
                isw.close();
                return stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached on any exception; onPostExecute then fails to parse null and shows the
            // generic error snackbar.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Cleared before anything that can throw, so a parse error cannot leave the guard set
            // and block later requests.
            mCheckRequestTask = null;
            progressDialog.dismiss();

            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString(TAG_RESPONSE_STATUS);
                // Status is compared as text, so a numeric 200 in the JSON also matches once
                // getString converts it.
                if (status.equalsIgnoreCase("200")) {
                    if (mtype == TAG_REQUEST_PENDING_PAYMENTS) {
                        JSONArray array = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_PENDING_PAYMENT_ARRAY);
                        if (array != null && array.length() > 0) {
                            // The array is handed over through the next screen's static field
                            // before that screen starts, and this activity finishes; an empty
                            // array instead keeps the user here with a no-data snackbar.
                            SmePendingPaymentActivity.PENDING_DATA = array.toString();
                            startActivity(new Intent(SmeBkashPaymentActivity.this, SmePendingPaymentActivity.class));
                            finish();
                        } else {
                            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
                            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                            mSnackebar.show();
                        }

                    } else if (mtype == TAG_REQUEST_PROCESSING_PAYMENTS) {

                        JSONArray array = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_IN_PROCESSING_PAYMENT_ARRAY);
                        if (array != null && array.length() > 0) {
                            SmeProcessingPaymentActivity.PROCESSING_DATA = array.toString();
                            startActivity(new Intent(SmeBkashPaymentActivity.this, SmeProcessingPaymentActivity.class));
                            finish();
                        } else {
                            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
                            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                            mSnackebar.show();
                        }

                    } else if (mtype == TAG_REQUEST_SUCCESSFUL_PAYMENTS) {
                        JSONArray array = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_SUCCESSFUL_PAYMENT_ARRAY);
                        if (array != null && array.length() > 0) {
                            SmeSuccessPaymentActivity.SUCCESS_DATA = array.toString();
                            startActivity(new Intent(SmeBkashPaymentActivity.this, SmeSuccessPaymentActivity.class));
                            finish();
                        } else {
                            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
                            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                            mSnackebar.show();
                        }
                    } else if (mtype == TAG_REQUEST_TRANSFER_TO_SDA) {
                        // For a transfer the server's StatusName text is shown in a dialog;
                        // confirming it navigates back to the payment menu.
                        String message = jsonObject.getString(TAG_RESPONSE_MESSAGE);

                        showRequestMessage(status, message);
                    }else if (mtype == TAG_REQUEST_MERCHANT_BALANCE) {
                        // Merchant list follows the same handoff pattern as the payment lists,
                        // through SmeMerchantBalanceActivity.MERCHANT_DATA.
                        JSONArray array = jsonObject.getJSONArray(TAG_RESPONSE_GATEWAY_MERCHANT_LIST_ARRAY);
                        if (array != null && array.length() > 0) {
                            SmeMerchantBalanceActivity.MERCHANT_DATA = array.toString();
                            startActivity(new Intent(SmeBkashPaymentActivity.this, SmeMerchantBalanceActivity.class));
                            finish();
                        } else {
                            Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
                            mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                            mSnackebar.show();
                        }
                    }

                } else {
                    // Any status other than "200" shows the server's StatusName text; if that key
                    // is missing, the catch shows the generic error instead.
                    String messageForFailed = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                    Snackbar mSnackebar = Snackbar.make(mConstrainLayout, messageForFailed, Snackbar.LENGTH_LONG);
                    mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
                    mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                    mSnackebar.show();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Snackbar mSnackebar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                mSnackebar.setActionTextColor(Color.parseColor("#ffffff"));
                mSnackebar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                mSnackebar.show();
            }

        }

        @Override
        protected void onCancelled() {
            // Mirrors onPostExecute so that a cancelled task also releases the guard and closes
            // the progress dialog.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }


    /**
     * Binds GatewayBalance rows to the disbursement history ListView; the row count and all row
     * contents come from mData.
     */
    private class CustomAdapter extends BaseAdapter {
        private List<GatewayBalance> mData;
        public Context context;
        ArrayList<GatewayBalance> arrayList;

        private CustomAdapter(List<GatewayBalance> apps, Context context) {
            this.mData = apps;
            this.context = context;
            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // Inflates the row layout only when no recycled view is given, and keeps its TextViews
            // in a ViewHolder stored as the view's tag so that later calls skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_bkash_cash_disbursement, null);
                holder = new ViewHolder();
                holder.mRID = (TextView) convertView.findViewById(R.id.disburse_rid);
                holder.mAmount = (TextView) convertView.findViewById(R.id.disburse_amount);
                holder.mStatus = (TextView) convertView.findViewById(R.id.disburse_status);
                holder.mDateTime = (TextView) convertView.findViewById(R.id.disburse_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Prefixes the raw amount text with the currency label; unlike the header balance, it
            // is not reformatted.
            String amount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            holder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            holder.mAmount.setText(amount);
            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            // Status codes "602", "600" and "601" map to fixed localized texts, with "600" and
            // "601" sharing one color; any other code shows the server's status_name in the
            // failure color.
            if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("602")) {
                holder.mStatus.setText(getString(R.string.success_msg));
                holder.mStatus.setTextColor(Color.parseColor("#66cc00"));
            } else if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600") || mData.get(position).getGatewayStatusCode().equalsIgnoreCase("601")) {
                if (mData.get(position).getGatewayStatusCode().equalsIgnoreCase("600")) {
                    holder.mStatus.setText(getString(R.string.request_initiated_msg));
                } else {
                    holder.mStatus.setText(getString(R.string.request_processing_msg));
                }
                holder.mStatus.setTextColor(Color.parseColor("#00e6e6"));
            } else {
                holder.mStatus.setText(mData.get(position).getGatewayStatusMessage());
                holder.mStatus.setTextColor(Color.parseColor("#e62e00"));
            }
            return convertView;
        }

        /**
         * Caches one row's four TextViews so that recycled views are rebound without looking them
         * up again.
         */
        private class ViewHolder {
            TextView mRID, mAmount, mStatus, mDateTime;
        }
    }

}
