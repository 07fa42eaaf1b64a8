/*
 * Shows the bKash payments that are still pending and lets the collector resend one for
 * processing. initialize parses the static PENDING_DATA JSON into the shared mGatewayBalance list,
 * sorts it and binds it to a ListView through CustomAdapter, whose search filter narrows that same
 * list in place. Tapping a row opens a confirmation dialog, which copies that row's ids into
 * fields and starts CheckRequestTask. The task POSTs them with the collector's id and name, and
 * its JSON reply drives a result dialog. A success reply leads back to the bKash payment screen.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.model.GatewayBalance;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PendingPaymentActivity extends AppCompatActivity {

    // JSON Response node names...
    private static final String TAG_RESPONSE_STATUS = "Status";
    /**
     * Keys read from the processing reply in onPostExecute; getString throws if any of the three
     * is absent, which sends the reply to the error snackbar instead of the result dialog.
     */
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_PROCESS_MESSAGE = "InprocessMessage";

    /**
     * Response Key Constants
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE = "retailer_code";
    /**
     * Every key used in initialize must exist in each array element, because getString throws on a
     * missing key and aborts the whole parse.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME = "name_of_outlet";
    /**
     * The value under this key is parsed as a double and shown in the row followed by the hour
     * label, so it must be numeric text.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_TOTAL_ALLOCATION = "pending_time_from_initiate";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_ID = "gateway_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID = "request_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID = "marchent_id";

    /**
     * Raw JSON array text that the launching code must set before this activity starts; it is read
     * once, in initialize.
     */
    public static String PENDING_DATA;
    /**
     * Static, so it outlives any one activity instance; the adapter keeps this same list as its
     * live data, so search filtering rewrites it in place.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    /**
     * Copied from the chosen row when the user confirms, then read by CheckRequestTask on its
     * background thread to build the POST body.
     */
    private String mRequestId, mMerchantId, mGatewayId;

    //==============================================================================================
    private ConnectionDetector mCd;

    ListView mListViewPendingPayments;

    ConstraintLayout mConstrainLayout;

    /**
     * Non-null while a request is in flight, which is what stops checkRequest from starting a
     * second one; it is reset when the task finishes or is cancelled.
     */
    private PendingPaymentActivity.CheckRequestTask mCheckRequestTask = null;

    //Create handler for the application...
    AppHandler mAppHandler;
    CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payment);

        //Getting action bar and set the title...
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pending Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //Create handler for the application...
        mAppHandler = new AppHandler(PendingPaymentActivity.this);

        //class for checking internet connection...
        mCd = new ConnectionDetector(getApplicationContext());

        //Initialize the all fields
        initialize();
    }


    /**
     * Initialize the all fields...
     */
    public void initialize() {

        // Because the list is static, rows from an earlier visit would still be in it and would be
        // shown twice without this clear.
        mGatewayBalance.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewPendingPayments = findViewById(R.id.listView_pending_list);

        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // Any parse failure here or in the loop jumps to the catch, so no adapter is set and
            // the list stays empty on screen.
            JSONArray jsonArray = new JSONArray(PENDING_DATA);

            for (int i = 0; i < jsonArray.length(); i++) {
                GatewayBalance gatewayBalance = new GatewayBalance();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                //Put the data in the model class...
                gatewayBalance.setGatewayRetailerCode(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE).trim());
                gatewayBalance.setGatewayAmount(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                gatewayBalance.setGatewayRetailerOutletName(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME).trim());
                gatewayBalance.setGatewayAddDatetime(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                gatewayBalance.setGatewayId(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_ID).trim());
                gatewayBalance.setGatewayRequestId(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID).trim());
                gatewayBalance.setGatewayMerchantId(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID).trim());
                // Formats the value to two decimals, so "2.5" becomes "2.50" and "3" becomes
                // "3.00" in the hour column.
                gatewayBalance.setGatewayTotalAllocation(decimalFormat.format(Double.parseDouble(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_TOTAL_ALLOCATION).trim())));

                //Put the model class in the main ArrayList...
                mGatewayBalance.add(gatewayBalance);
            }

            //Now sort the list according to add_datetime
            Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                @Override
                public int compare(GatewayBalance one, GatewayBalance other) {
                    // Arguments are swapped, so the sort runs in descending, case-insensitive
                    // string order: with times "10:05" and "09:30", the "10:05" row comes first.
                    return other.getGatewayAddDatetime().compareToIgnoreCase(one.getGatewayAddDatetime());
                }
            });

            // The adapter gets mGatewayBalance itself as its live list and takes a private copy of
            // it as the unfiltered source.
            mCustomAdapter = new CustomAdapter(mGatewayBalance, PendingPaymentActivity.this);
            mListViewPendingPayments.setAdapter(mCustomAdapter);
            mListViewPendingPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                    // The clicked position indexes mGatewayBalance directly, which matches the
                    // screen because filtering edits that same list.
                    dialogForConfirmation(position);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

            // Shown when PENDING_DATA could not be turned into rows; the screen then stays empty.
            Snackbar mExceptionMessage = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            mExceptionMessage.setActionTextColor(Color.parseColor("#ffffff"));
            mExceptionMessage.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            mExceptionMessage.show();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);

        // Each change to the query re-filters the adapter, so results update while the user types.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submission to the SearchView's default handling;
                // filtering already happened in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The query is trimmed first, so a query of only spaces counts as empty and brings
                // back every row.
                if (mCustomAdapter != null) {
                    mCustomAdapter.filter(newText.trim());
                }
                mListViewPendingPayments.invalidate();
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                // Both callbacks return true so that the search field is allowed to expand and
                // collapse.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // The search item opens its action view on its own, so selecting it is simply consumed
            // here.
            return true;
        } else if (id == android.R.id.home) {
            // The Up arrow goes through the same path as the back key, which opens the bKash
            // payment screen.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    // Go back to the bKash payment screen...
    @Override
    public void onBackPressed() {
        // Starts a new bKash payment screen and finishes this one, so back never returns to an
        // older copy of the pending list.
        Intent intent = new Intent(PendingPaymentActivity.this, BkashPaymentActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * This method use for show confirmation message...
     */
    public void dialogForConfirmation(final int mPosition) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PendingPaymentActivity.this);
        alert.setTitle(R.string.alert_confirmation_title_msg);
        alert.setMessage(R.string.alert_confirmation_msg);
        alert.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The ids are read only when Yes is pressed, at the position that was tapped; they
                // are held in fields because the background task needs them.
                mRequestId = mGatewayBalance.get(mPosition).getGatewayRequestId();
                mMerchantId = mGatewayBalance.get(mPosition).getGatewayMerchantId();
                mGatewayId = mGatewayBalance.get(mPosition).getGatewayId();
                checkRequest();
            }
        });

        alert.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        // Touching outside does not dismiss the dialog, so the user must answer Yes or No.
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Check the request
     */
    private void checkRequest() {
        // Ignores the tap while an earlier request is still running, so one confirmation sends at
        // most one request.
        if (mCheckRequestTask != null) {
            return;
        }

        if (mCd.isConnectingToInternet()) {
            // The endpoint comes from a string resource; the task is started only when
            // ConnectionDetector reports a connection.
            mCheckRequestTask = new PendingPaymentActivity.CheckRequestTask(getString(R.string.bkash_payment_in_processing_url));
            mCheckRequestTask.execute((Void) null);
        } else {
            // Without a connection no task is created and the guard field stays null, so the user
            // can simply retry.
            Snackbar mConnectionMessage = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            mConnectionMessage.setActionTextColor(Color.parseColor("#ffffff"));
            mConnectionMessage.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            mConnectionMessage.show();
        }
    }


    /**
     * This method use for show message...
     */
    public void showRequestMessage(final String mStatus, String mStatusName, String mProcessMessage) {
        AlertDialog.Builder alert = new AlertDialog.Builder(PendingPaymentActivity.this);
        alert.setMessage(mProcessMessage);
        // The status is compared as text, ignoring case; only "200" gets the success title, and
        // every other value gets the failure title.
        if (mStatus.equalsIgnoreCase("200")) {
            alert.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
        } else {
            alert.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        }

        alert.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Only a successful reply leaves the screen on OK; after a failure the list stays
                // open so the user can retry.
                if (mStatus.equalsIgnoreCase("200")) {
                    onBackPressed();
                }
            }
        });
        final AlertDialog alertDialog = alert.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Represents an asynchronous task that sends the selected pending
     * payment for processing.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        /**
         * Created in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        ProgressDialog progressDialog;

        CheckRequestTask(String url) {
            mURL = url;
        }

        @Override
        protected void onPreExecute() {
            // Show progress dialog box...
            progressDialog = ProgressDialog.show(PendingPaymentActivity.this, "", getString(R.string.loading_msg), true);

            // Now display the progress dialog.
            if (!PendingPaymentActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String json = null;
            try {
                URL url = new URL(mURL);
                // Form-style body of collector, request, merchant and gateway ids; the ids are
                // joined into the string exactly as they are held, the collector's name URL-encoded.
                String mParameters = "collectorId=" + mAppHandler.getUserID() + "&collectorName=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&requestId=" + mRequestId + "&marchentId=" + mMerchantId + "&gatewayId=" + mGatewayId + "&version=new";

                // Open the connection...
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                con.setRequestMethod("POST");
                // Both limits are 30 seconds; a timeout raises an exception that is caught below,
                // and the method then returns null.
                con.setReadTimeout(AppHandler.READ_TIMEOUT);
                con.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);

                // Write the request parameters...
                con.setDoOutput(true);
                OutputStream os = con.getOutputStream();
                // Writing to the output stream makes this a request with a body, sent with the
                // POST method set above.
                os.write(mParameters.getBytes("UTF-8"));
                con.getInputStream();

                // Starts the query...
                con.connect();
                InputStreamReader streamReader = new InputStreamReader(con.getInputStream());

                //Create a new buffered reader and String Builder
                BufferedReader reader = new BufferedReader(streamReader);
                StringBuilder stringBuilder = new StringBuilder();

                //Check if the line we are reading is not null
                String inputLine;
                // Lines are joined with no separator, so the reply is handled as one continuous
                // JSON string.
                while ((inputLine = reader.readLine()) != null) {
                    stringBuilder.append(inputLine);
                }

                // Close the readers...
                reader.close();
                streamReader.close();
                json = stringBuilder.toString();

            } catch (Exception e) {
                // Any network or read error is swallowed here, and null is returned to
                // onPostExecute.
                e.printStackTrace();
            }
            // Return the data from specified url...
            return json;
        }

        /**
         * Runs on the UI thread. It clears the in-flight guard and closes the progress dialog
         * before parsing, so a bad reply still lets the user try again.
         */
        @Override
        protected void onPostExecute(String jsonString) {
            //Set the mRequestTask to null....
            mCheckRequestTask = null;

            // Close the progress dialog...
            progressDialog.dismiss();

            String mMessage = null, mProcessMessage = null, mStatus = null;
            try {

                // A null result or a reply that is not a JSON object with all three keys throws
                // here and ends in the error snackbar.
                JSONObject XMLResponse = new JSONObject(jsonString);

                // Getting error description tag from JSON...
                mStatus = XMLResponse.getString(TAG_RESPONSE_STATUS);
                mMessage = XMLResponse.getString(TAG_RESPONSE_MESSAGE);
                mProcessMessage = XMLResponse.getString(TAG_RESPONSE_PROCESS_MESSAGE);

                //Show the request message...
                showRequestMessage(mStatus, mMessage, mProcessMessage);

            } catch (Exception e) {
                e.printStackTrace();

                Snackbar mExceptionMessage = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                mExceptionMessage.setActionTextColor(Color.parseColor("#ffffff"));
                mExceptionMessage.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                mExceptionMessage.show();
            }
        }

        @Override
        protected void onCancelled() {
            // Cancellation must also clear the guard and dismiss the progress dialog, or
            // checkRequest would refuse every later tap.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }


    /**
     * Binds pending rows to the list. It keeps a live list, which is what the ListView shows, and
     * a full copy that filter draws from.
     */
    private class CustomAdapter extends BaseAdapter {
        public Context context;
        private List<GatewayBalance> mData;
        ArrayList<GatewayBalance> arrayList;

        //Constructor to initialize values
        private CustomAdapter(List<GatewayBalance> mData, Context context) {
            // mData is the caller's list itself, so clearing or refilling it in filter changes
            // mGatewayBalance too.
            this.mData = mData;
            this.context = context;
            arrayList = new ArrayList<GatewayBalance>();
            // The copy is taken once, when the adapter is built, and holds every parsed row
            // however the search narrows mData.
            arrayList.addAll(mData);

        }

        @Override
        public int getCount() {

            // Return the arraylist total number found...
            return mData.size();
        }

        @Override
        public Object getItem(int position) {

            // Return the current position...
            return position;
        }

        @Override
        public long getItemId(int position) {

            // Return the current arraylist location...
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // This is the code block for holding all your custom controls...
            ViewHolder myHolder;
            // Recycled row views reuse their cached holder, so findViewById runs only when a row
            // is first inflated.
            if (convertView == null) {

                // Inflate the custom layout file...
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.dialog_bkash_pending_list, null);

                // Holding the objects of your custom layout file...
                myHolder = new ViewHolder();
                myHolder.mRID = (TextView) convertView.findViewById(R.id.pending_rid);
                myHolder.mOutletName = (TextView) convertView.findViewById(R.id.pending_outlet_name);
                myHolder.mHours = (TextView) convertView.findViewById(R.id.pending_hours);
                myHolder.mAmount = (TextView) convertView.
                        findViewById(R.id.pending_amount);
                myHolder.mDateTime = (TextView) convertView.findViewById(R.id.pending_time);

                // Set a tag on the holder object...
                convertView.setTag(myHolder);

            } else {
                // Set the holder from existing one...
                myHolder = (ViewHolder) convertView.getTag();
            }

            // Get the current object position...
            String mAmount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            // For a stored value of "2.50", the hours column shows "2.50" followed by a space and
            // the hour label.
            String mHours = mData.get(position).getGatewayTotalAllocation() + " " + getString(R.string.hour_msg);

            // Setting everything to display...
            myHolder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            myHolder.mAmount.setText(mAmount);
            myHolder.mHours.setText(mHours);
            myHolder.mOutletName.setText(mData.get(position).getGatewayRetailerOutletName());
            myHolder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());

            return convertView;
        }

        // Holds the views of one list row...
        private class ViewHolder {

            TextView mRID, mAmount, mOutletName, mHours, mDateTime;
        }

        private void filter(String charText) {
            // Lower-cases the query with a fixed English locale, so matching does not change with
            // the device language.
            charText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            // An empty query restores every row from the full copy, in the sorted order it was
            // taken in.
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // The else-if chain adds each row at most once, even when several of its fields
                // match the query.
                for (GatewayBalance wp : arrayList) {
                    if (wp.getGatewayRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (wp.getGatewayRetailerCode().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (wp.getGatewayAmount().contains(charText)) {
                        mData.add(wp);
                    } else if (wp.getGatewayAddDatetime().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    }
                }
            }
            // Tells the ListView that mData changed so visible rows are rebuilt from the filtered
            // list.
            notifyDataSetChanged();
        }
    }
}
