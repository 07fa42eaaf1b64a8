/*
 * Shows the collector's gateway balance and recent cash-disbursement history, parsed from a JSON
 * string that the calling screen stores in the static BKASH_BALANCE_DATA before this activity
 * starts. It also lets the user open the pending, in-process, successful or merchant lists, or
 * transfer the whole balance. Every button goes through checkRequest, which allows only one
 * CheckRequestTask at a time. The task POSTs form parameters built from AppHandler values on a
 * background thread, then in onPostExecute either hands a JSON array string to the next activity's
 * static field and finishes, or shows a Snackbar or dialog. The static bkash_balance set by
 * initialize is read by both the confirmation dialog and the transfer request, so initialize must
 * run before any transfer.
 */
package com.bellara.paywell.collectionofficer.activity.payment.bkash;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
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

public class BkashPaymentActivity extends AppCompatActivity implements View.OnClickListener {

    // Response JSON TAG
    public static String bkash_balance;
    /**
     * Raw response JSON read by initialize, which expects the object CollectorGatewayBalance and
     * the array CollectorGatewayCashDisbursmentHistory in it. A null or malformed value throws
     * inside initialize and only produces the generic error Snackbar.
     */
    public static String BKASH_BALANCE_DATA;

    /**
     * Static, so it outlives this activity and is shared by every instance; initialize clears it
     * first so that re-creating the screen does not append a second copy of the history.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();

    /**
     * Keys read from each history entry; each is fetched with getString, so an entry lacking any
     * of them throws and stops filling the list at that point.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_ID = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE = "status";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE = "status_name";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";

    /**
     * Keys at the top level of every CheckRequestTask response; Status is compared as the string
     * "200" and StatusName carries the server's message.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_BKASH_BALANCE = "balance";

    /**
     * Names of the arrays looked up in the stored balance data and in each list response, one per
     * request type.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY = "CollectorGatewayBalance";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_CASH_DISBURSEMENT_ARRAY = "CollectorGatewayCashDisbursmentHistory";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_PENDING_PAYMENT_ARRAY = "PendingCashList";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_IN_PROCESSING_PAYMENT_ARRAY = "InProcessCashList";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_SUCCESSFUL_PAYMENT_ARRAY = "CompleteCashList";
    private static final String TAG_RESPONSE_GATEWAY_MERCHANT_LIST_ARRAY = "MarchentList";

    // Param KEY TAG
    private static int TAG_REQUEST_PENDING_PAYMENTS = 1;
    /**
     * Request-type codes 1 to 5, compared with == in checkRequest, doInBackground and
     * onPostExecute; each picks a service URL, a parameter set and a response array, so they must
     * stay distinct.
     */
    private static int TAG_REQUEST_PROCESSING_PAYMENTS = 2;
    private static int TAG_REQUEST_SUCCESSFUL_PAYMENTS = 3;
    private static int TAG_REQUEST_TRANSFER_TO_SDA = 4;
    private static int TAG_REQUEST_MERCHANT_BALANCE = 5;

    // UI Reference
    private TextView mBKashBalance;
    private Button mPendingPayments, mProcessingPayments, mSuccessPayments, mToSDA, mMerchantBalance;

    private ConstraintLayout mConstrainLayout;

    // while BKash Payment Request Send, 2nd or more times click prevent for okay
    private CheckRequestTask mCheckRequestTask = null;

    // Details version of cash disbursement list
    private JSONObject jsonObjectForWholeData;
    /**
     * Built over mGatewayBalance only when the history array has entries, so it stays null when
     * the history is empty.
     */
    private CustomAdapter mAdapter;

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_payment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("bKash Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(BkashPaymentActivity.this);
        mCd = new ConnectionDetector(getApplicationContext());

        // Runs after setContentView because initialize looks up views with findViewById, which
        // would return null before the layout is set.
        initialize();
    }

    public void initialize() {
        // Clearing the shared static list before parsing keeps the history from doubling each time
        // the activity is created.
        mGatewayBalance.clear();
        // No balance to transfer until this screen's data is read
        bkash_balance = "0.00";

        mConstrainLayout = findViewById(R.id.constrainLayout);

        mBKashBalance = findViewById(R.id.bkash_balance);
        mPendingPayments = findViewById(R.id.pending_payments);
        mProcessingPayments = findViewById(R.id.processing_payments);
        mSuccessPayments = findViewById(R.id.successful_payments);
        mToSDA = findViewById(R.id.transfer_to_sda);
        mMerchantBalance = findViewById(R.id.merchant_balance);

        mPendingPayments.setOnClickListener(this);
        mProcessingPayments.setOnClickListener(this);
        mSuccessPayments.setOnClickListener(this);
        mToSDA.setOnClickListener(this);
        mMerchantBalance.setOnClickListener(this);

        try {
            // Pattern "0.00" always gives two decimals, for example a balance of "1234.5" becomes
            // "1234.50" and "7" becomes "7.00".
            DecimalFormat formatter = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            jsonObjectForWholeData = new JSONObject(BKASH_BALANCE_DATA);

            // Read and Set Balance Data
            JSONObject jsonObjectForBalanceData = jsonObjectForWholeData.getJSONObject(TAG_RESPONSE_BKASH_GATEWAY_BALANCE_ARRAY);

            // An empty balance object, or a balance string equal to "null" or "0" ignoring case,
            // gives "0.00". Any other value is parsed as a double, and a non-numeric one throws
            // NumberFormatException, which lands in the catch below.
            if (jsonObjectForBalanceData.length() != 0) {
                if (!jsonObjectForBalanceData.getString(TAG_RESPONSE_BKASH_BALANCE).equalsIgnoreCase("null") && !jsonObjectForBalanceData.getString(TAG_RESPONSE_BKASH_BALANCE).equalsIgnoreCase("0")) {
                    bkash_balance = formatter.format(Double.parseDouble(jsonObjectForBalanceData.getString(TAG_RESPONSE_BKASH_BALANCE)));
                } else {
                    bkash_balance = "0.00";
                }
            } else {
                bkash_balance = "0.00";
            }

            // Leading space, then the currency string, then the formatted balance, for example " "
            // + tk_msg + "1234.50".
            String tempBalance = " " + getString(R.string.tk_msg) + bkash_balance;
            mBKashBalance.setText(tempBalance);

            // Read and Set Latest Transaction List Data
            JSONArray jsonArrayForBalance = jsonObjectForWholeData.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_CASH_DISBURSEMENT_ARRAY);

            // Entries are copied into the list only when the array has items, and the adapter is
            // created only in that case.
            if (null != jsonArrayForBalance && jsonArrayForBalance.length() > 0) {
                for (int i = 0; i < jsonArrayForBalance.length(); i++) {
                    GatewayBalance mDataList = new GatewayBalance();
                    JSONObject json_data = jsonArrayForBalance.getJSONObject(i);

                    // Every field is trimmed of surrounding whitespace before it is stored, and
                    // the status code is later matched against exact strings in getView.
                    mDataList.setGatewayRetailerCode(json_data.getString(TAG_RESPONSE_BKASH_GATEWAY_ID).trim());
                    mDataList.setGatewayAmount(json_data.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                    mDataList.setGatewayStatusMessage(json_data.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_MESSAGE).trim());
                    mDataList.setGatewayAddDatetime(json_data.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                    mDataList.setGatewayStatusCode(json_data.getString(TAG_RESPONSE_BKASH_GATEWAY_STATUS_CODE).trim());
                    mGatewayBalance.add(mDataList);
                }

                // Newest entries first
                Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                    @Override
                    public int compare(GatewayBalance u1, GatewayBalance u2) {
                        // Arguments are swapped so the order is descending. Timestamps are
                        // compared as text, ignoring case, so for fixed-width values written
                        // most-significant-first the later time compares greater and sorts to the
                        // top.
                        return u2.getGatewayAddDatetime().compareToIgnoreCase(u1.getGatewayAddDatetime());
                    }
                });

                mAdapter = new CustomAdapter(mGatewayBalance, BkashPaymentActivity.this);
                ((ListView) findViewById(R.id.listView_disbursement_history)).setAdapter(mAdapter);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Same Snackbar styling is repeated for every message on this screen: action text
            // colour and background colour set from hex strings, long duration, anchored to the
            // root ConstraintLayout.
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up arrow behaves exactly like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always starts PaymentMainActivity explicitly and finishes this one, instead of
        // popping whatever is below on the back stack.
        Intent mIntent = new Intent(this, PaymentMainActivity.class);
        startActivity(mIntent);
        finish();
    }

    public void onClick(View v) {
        // Transfer goes through a confirmation dialog first; the other four buttons send their
        // request straight away.
        switch (v.getId()) {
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
            case R.id.merchant_balance:
                checkRequest(TAG_REQUEST_MERCHANT_BALANCE);
                break;
        }
    }

    public void dialogForConfirmation() {
        // Cast truncates toward zero, for example "150.75" gives 150. Any balance below 1
        // therefore gives 0 and shows the not-enough-balance Snackbar instead of the dialog.
        int mAmount = (int) Double.parseDouble(bkash_balance);
        String mAmountInString = String.valueOf(mAmount);

        if (mAmount > 0) {
            // Dialog Message
            String mAlertMessage = getString(R.string.transfer_confirmation_msg) + " " + getString(R.string.tk_msg) + mAmountInString + "?";

            // Go for the transfer if user is agreed
            final AlertDialog.Builder builder = new AlertDialog.Builder(BkashPaymentActivity.this);
            builder.setTitle(R.string.alert_confirmation_title_msg);
            builder.setMessage(mAlertMessage);
            builder.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming starts the transfer request, which recomputes the same truncated
                    // amount from bkash_balance in doInBackground.
                    checkRequest(TAG_REQUEST_TRANSFER_TO_SDA);
                }
            });

            builder.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            // Touching outside the dialog no longer dismisses it, so only Yes or No closes it.
            alert.setCanceledOnTouchOutside(false);
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.not_enough_balance_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    // Check Request
    private void checkRequest(int mTag) {
        // While a task is running, further taps are ignored without feedback. The field is reset
        // in onPostExecute and onCancelled, which lets the next request through.
        if (mCheckRequestTask != null)
            return;

        // Without a connection no task is created, and the user sees connection_error_msg instead.
        if (mCd.isConnectingToInternet()) {
            if (mTag == TAG_REQUEST_PENDING_PAYMENTS) {
                String mServiceUrl = getString(R.string.bkash_payment_pending_list_url);
                mCheckRequestTask = new CheckRequestTask(mServiceUrl, TAG_REQUEST_PENDING_PAYMENTS);
            } else if (mTag == TAG_REQUEST_PROCESSING_PAYMENTS) {
                String mServiceUrl = getString(R.string.bkash_payment_in_process_list_url);
                mCheckRequestTask = new CheckRequestTask(mServiceUrl, TAG_REQUEST_PROCESSING_PAYMENTS);
            } else if (mTag == TAG_REQUEST_SUCCESSFUL_PAYMENTS) {
                String mServiceUrl = getString(R.string.bkash_payment_successful_list_url);
                mCheckRequestTask = new CheckRequestTask(mServiceUrl, TAG_REQUEST_SUCCESSFUL_PAYMENTS);
            } else if (mTag == TAG_REQUEST_TRANSFER_TO_SDA) {
                String mServiceUrl = getString(R.string.bkash_payment_transfer_to_sda_url);
                mCheckRequestTask = new CheckRequestTask(mServiceUrl, TAG_REQUEST_TRANSFER_TO_SDA);
            } else if (mTag == TAG_REQUEST_MERCHANT_BALANCE) {
                String mServiceUrl = getString(R.string.gateway_merchant_list_url);
                mCheckRequestTask = new CheckRequestTask(mServiceUrl, TAG_REQUEST_MERCHANT_BALANCE);
            }

            // execute runs doInBackground on a worker thread and delivers its result to
            // onPostExecute on the UI thread.
            mCheckRequestTask.execute();
        } else {
            // Display message if not connected to Internet
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackView = snackbar.getView();
            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    // Check Request Background Task
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        /**
         * Modal spinner shown for the whole request and dismissed in onPostExecute or onCancelled.
         */
        ProgressDialog progressDialog;

        private final String mURL;
        /**
         * Request-type code copied from checkRequest; it chooses both the parameters sent and how
         * the response is read.
         */
        private final int mtype;

        CheckRequestTask(String mServiceURL, int mType) {
            mURL = mServiceURL;
            mtype = mType;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog, indeterminate, with an empty title
            // and the loading message.
            progressDialog = ProgressDialog.show(BkashPaymentActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null if anything in the request fails; onPostExecute then fails to parse it
            // and shows the generic error Snackbar.
            String mResponse = null;
            try {
                URL url = new URL(mURL);
                String urlParameters = null;

                if (mtype == TAG_REQUEST_PENDING_PAYMENTS) {
                    // All requests send the collector id and name with gatewayId=1. Only the
                    // pending list adds version=new, and only the transfer adds dealer id,
                    // password and amount.
                    urlParameters = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&gatewayId=1&version=new";
                } else if (mtype == TAG_REQUEST_PROCESSING_PAYMENTS) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&gatewayId=1";
                } else if (mtype == TAG_REQUEST_SUCCESSFUL_PAYMENTS) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&gatewayId=1";
                } else if (mtype == TAG_REQUEST_TRANSFER_TO_SDA) {
                    // Same truncation as the confirmation dialog, so the amount sent matches the
                    // one the user confirmed, for example "150.75" is sent as amount=150.
                    int mAmount = (int) Double.parseDouble(bkash_balance);
                    String mAmountInString = String.valueOf(mAmount);

                    urlParameters = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&dealerId=" + mAppHandler.getUserDealerID()
                            + "&password=" + URLEncoder.encode(mAppHandler.getUserPassword(), "UTF-8") + "&amount=" + mAmountInString + "&gatewayId=1";
                } else if (mtype == TAG_REQUEST_MERCHANT_BALANCE) {
                    urlParameters = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&gatewayId=1";
                }

                HttpURLConnection connection = (HttpURLConnection) url.openConnection();

                // POST with 30000 ms (30 second) read and connect timeouts; a timeout throws and
                // leaves the response null.
                connection.setRequestMethod("POST");
                connection.setReadTimeout(AppHandler.READ_TIMEOUT);
                connection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);

                // Writing to the output stream sends the parameters as the request body in UTF-8.
                connection.setDoOutput(true);
                OutputStream model = connection.getOutputStream();
                model.write(urlParameters.getBytes("UTF-8"));
                InputStream json = connection.getInputStream();

                connection.connect();
                InputStream inputStream = connection.getInputStream();
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();

                String line;
                // Lines are appended without separators, which leaves the JSON meaning unchanged
                // because newlines between tokens are only whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                bufferedReader.close();
                inputStreamReader.close();
                mResponse = stringBuilder.toString();
            } catch (Exception the) {
                the.printStackTrace();
            }
            return mResponse;
        }

        /**
         * Runs on the UI thread. The guard is cleared before anything else so that a later tap can
         * start a new request even if parsing below throws.
         */
        protected void onPostExecute(String result) {
            mCheckRequestTask = null;
            progressDialog.dismiss();

            try {
                // A null or non-JSON response, or a missing Status key, throws here and falls
                // through to the generic error Snackbar.
                JSONObject jsonObject = new JSONObject(result);
                String mStatus = jsonObject.getString(TAG_RESPONSE_STATUS);

                // Only the string "200", ignoring case, counts as success; any other status shows
                // the server's StatusName text as a Snackbar.
                if (mStatus.equalsIgnoreCase("200")) {
                    if (mtype == TAG_REQUEST_PENDING_PAYMENTS) {
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_PENDING_PAYMENT_ARRAY);

                        if (null != jsonArray && jsonArray.length() > 0) {
                            // The array is passed as a string through the next activity's static
                            // field, which must be set before startActivity so the new screen can
                            // read it; this screen then finishes.
                            PendingPaymentActivity.PENDING_DATA = jsonArray.toString();

                            Intent mIntent = new Intent(BkashPaymentActivity.this, PendingPaymentActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            // A successful status with an empty array stays on this screen and
                            // reports that no data was found.
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackView = snackbar.getView();
                            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    } else if (mtype == TAG_REQUEST_PROCESSING_PAYMENTS) {
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_IN_PROCESSING_PAYMENT_ARRAY);

                        if (null != jsonArray && jsonArray.length() > 0) {
                            ProcessingPaymentActivity.PROCESSING_DATA = jsonArray.toString();

                            Intent mIntent = new Intent(BkashPaymentActivity.this, ProcessingPaymentActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackView = snackbar.getView();
                            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    } else if (mtype == TAG_REQUEST_SUCCESSFUL_PAYMENTS) {
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_BKASH_GATEWAY_SUCCESSFUL_PAYMENT_ARRAY);

                        if (null != jsonArray && jsonArray.length() > 0) {
                            SuccessPaymentActivity.SUCCESS_DATA = jsonArray.toString();

                            Intent mIntent = new Intent(BkashPaymentActivity.this, SuccessPaymentActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackView = snackbar.getView();
                            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    } else if (mtype == TAG_REQUEST_TRANSFER_TO_SDA) {
                        // Transfer results are shown in a dialog with the server's message; on OK
                        // the user returns to PaymentMainActivity.
                        String mTempMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                        showRequestMessage(mStatus, mTempMessage);
                    } else if (mtype == TAG_REQUEST_MERCHANT_BALANCE) {
                        JSONArray jsonArray = jsonObject.getJSONArray(TAG_RESPONSE_GATEWAY_MERCHANT_LIST_ARRAY);

                        if (null != jsonArray && jsonArray.length() > 0) {
                            BkashMerchantBalanceActivity.MERCHANT_DATA = jsonArray.toString();

                            Intent mIntent = new Intent(BkashPaymentActivity.this, BkashMerchantBalanceActivity.class);
                            startActivity(mIntent);
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.no_data_found_error_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            View snackView = snackbar.getView();
                            snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    }
                } else {
                    // Server-provided failure text is shown as-is; if StatusName is missing,
                    // getString throws and the generic error appears instead.
                    String mMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);

                    Snackbar snackbar = Snackbar.make(mConstrainLayout, mMessage, Snackbar.LENGTH_LONG);
                    snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                    View snackView = snackbar.getView();
                    snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
                    snackbar.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackView = snackbar.getView();
                snackView.setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancelling also clears the single-request guard and removes the spinner, matching
            // onPostExecute.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    /**
     * Builds a dialog whose title is coloured with an HTML font tag: success_msg when mStatus is
     * "200", request_failed_msg otherwise. The message body is the server text.
     */
    public void showRequestMessage(final String mStatus, String mMessage) {
        // Dialog Message
        final AlertDialog.Builder builder = new AlertDialog.Builder(BkashPaymentActivity.this);
        builder.setMessage(mMessage);

        if (mStatus.equalsIgnoreCase("200")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        }

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // After a success, OK leaves through onBackPressed, which reopens
                // PaymentMainActivity; after a failure the user stays here.
                if (mStatus.equalsIgnoreCase("200")) {
                    onBackPressed();
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }

    // Custom Adapter Class
    private class CustomAdapter extends BaseAdapter {

        /**
         * mData refers to the list passed in, so later changes to that list show in getCount and
         * getView. arrayList is a separate copy taken at construction.
         */
        private List<GatewayBalance> mData;
        public Context context;
        ArrayList<GatewayBalance> arrayList;

        private CustomAdapter(List<GatewayBalance> data, Context mContext) {
            super();
            this.mData = data;
            context = mContext;
            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        /**
         * Row count comes from the live list rather than from the copy.
         */
        public int getCount() {
            return mData.size();
        }

        /**
         * Returns the position itself, not the GatewayBalance at that position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows. A new row is inflated and its four TextViews are cached in a ViewHolder
         * stored as the view tag; a reused row takes the holder from the tag instead of calling
         * findViewById again.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder;

            if (view == null) {
                LayoutInflater inflater = getLayoutInflater();
                view = inflater.inflate(R.layout.dialog_bkash_cash_disbursement, null);

                holder = new ViewHolder();
                holder.mRID = view.findViewById(R.id.disburse_rid);
                holder.mAmount = view.findViewById(R.id.disburse_amount);
                holder.mStatus = view.findViewById(R.id.disburse_status);
                holder.mDateTime = view.findViewById(R.id.disburse_time);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Amount shown as the currency string, a space, then the trimmed amount text, for
            // example tk_msg + " 500".
            String mAmount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            holder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            holder.mAmount.setText(mAmount);
            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());

            // Status code "602" shows success_msg; "600" shows request_initiated_msg and "601"
            // shows request_processing_msg, both in one shared colour. Any other code shows the
            // server's status_name in a third colour.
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

            return view;
        }

        /**
         * Cached references to one row's views, kept in the row's tag so a recycled row skips
         * findViewById.
         */
        private class ViewHolder {
            TextView mRID;
            TextView mAmount;
            TextView mStatus;
            TextView mDateTime;
        }
    }
}
