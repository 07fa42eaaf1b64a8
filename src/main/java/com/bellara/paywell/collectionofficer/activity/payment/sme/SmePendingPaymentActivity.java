/*
 * Shows a searchable list of pending gateway payments and lets the collector send a check request
 * for one of them. The list comes from the static PENDING_DATA JSON string, which must be set
 * before the activity is created; initialize parses it into the static mGatewayBalance list, sorts
 * it and binds it to CustomAdapter. Tapping a row opens a confirmation dialog, which copies that
 * row's ids into fields and starts CheckRequestTask. The task posts the ids to a URL, and its JSON
 * reply is turned into a success or failure dialog. The adapter filters mGatewayBalance in place,
 * so list positions always point at the filtered list that the click handler reads.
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
import java.io.UnsupportedEncodingException;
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

/**
 * The activity keeps at most one CheckRequestTask running and clears that reference when the task
 * ends, whether it finishes or is cancelled.
 */
public class SmePendingPaymentActivity extends AppCompatActivity {

    ConstraintLayout mConstrainLayout;
    private static final String TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_ID = "gateway_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID = "request_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID = "marchent_id";
    /**
     * The value under this key is shown with an hour suffix, so it is stored in the total
     * allocation field after formatting to two decimals.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_TOTAL_ALLOCATION = "pending_time_from_initiate";
    /**
     * These three keys are read from the check request reply, and all three must be present or the
     * reply is treated as an error.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_PROCESS_MESSAGE = "InprocessMessage";
    ListView mListViewPendingPayments;
    CustomAdapter mCustomAdapter;
    AppHandler mAppHandler;
    /**
     * This list is static, so it outlives a single activity instance; the adapter also uses this
     * same list object as its live data.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    /**
     * This must hold a JSON array of pending entries before onCreate runs, and it is only read in
     * initialize.
     */
    public static String PENDING_DATA;
    private ConnectionDetector mCd;
    /**
     * These three fields are filled by the confirmation dialog just before checkRequest, and
     * doInBackground reads them on the worker thread.
     */
    private String mRequestId;
    private String mMerchantId;
    private String mGatewayId;
    /**
     * When this is non-null a request is already in flight, and checkRequest returns without doing
     * anything.
     */
    private CheckRequestTask mCheckRequestTask = null; //check request task

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payment);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Pending Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //instances
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    /*initialize all things*/
    public void initialize() {
        // The list is cleared first because it is static, so recreating the activity would
        // otherwise append a second copy of every entry.
        mGatewayBalance.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewPendingPayments = (ListView) findViewById(R.id.listView_pending_list);

        try {

            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            // A null or malformed PENDING_DATA throws here and goes to the catch below, leaving
            // the list without an adapter.
            JSONArray balanceArray = new JSONArray(PENDING_DATA);

            for (int i = 0; i < balanceArray.length(); i++) {
                GatewayBalance gatewayBalance = new GatewayBalance();
                JSONObject balance = balanceArray.getJSONObject(i);
                gatewayBalance.setGatewayRetailerCode(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE).trim());
                gatewayBalance.setGatewayAmount(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                gatewayBalance.setGatewayRetailerOutletName(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME).trim());
                gatewayBalance.setGatewayAddDatetime(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                gatewayBalance.setGatewayId(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_ID).trim());
                gatewayBalance.setGatewayRequestId(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID).trim());
                gatewayBalance.setGatewayMerchantId(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID).trim());
                // Double.parseDouble throws on non-numeric text and aborts the whole load; entries
                // added before that point stay in the list but are never shown, because the
                // adapter is set only after the loop.
                double totalAlloc = Double.parseDouble(balance.getString(TAG_RESPONSE_BKASH_GATEWAY_TOTAL_ALLOCATION).trim());
                // The pattern "0.00" always gives two decimals, for example 1.5 becomes "1.50" and
                // 12 becomes "12.00".
                String formattedAlloc = decimalFormat.format(totalAlloc);
                gatewayBalance.setGatewayTotalAllocation(formattedAlloc);

                mGatewayBalance.add(gatewayBalance);
            }

            // newest entries first
            Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                @Override
                public int compare(GatewayBalance o1, GatewayBalance o2) {
                    // Comparing o2 against o1 reverses the order, so the string that is greater
                    // ignoring case comes first; this is newest first only if the datetime text
                    // sorts in time order.
                    return o2.getGatewayAddDatetime().compareToIgnoreCase(o1.getGatewayAddDatetime());
                }
            });
            // The adapter gets mGatewayBalance itself, not a copy, so any filtering it does
            // changes the list that dialogForConfirmation indexes into.
            mCustomAdapter = new CustomAdapter(mGatewayBalance, SmePendingPaymentActivity.this);
            mListViewPendingPayments.setAdapter(mCustomAdapter);

            mListViewPendingPayments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // The position refers to the list as currently filtered, which matches
                    // mGatewayBalance because the two are the same list.
                    dialogForConfirmation(position);
                }
            });

        } catch (Exception ex) {
            // Any parse failure above ends here and shows a generic error snackbar instead of
            // closing the screen.
            ex.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    /*initialize all things end*/

    /*set menu item*/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The search view comes from the action view of the menu item inflated just above.
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Every keystroke re-filters the list; trim means a query of only spaces acts like
                // an empty query and restores every entry.
                if (mCustomAdapter != null) {
                    mCustomAdapter.filter(newText.trim());
                }
                mListViewPendingPayments.invalidate();
                return true;
            }
        });

// Implement the action expand and collapse listener
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        return true;
    }
    /*set menu item end*/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item consumes its own click, because the search view handles expanding
        // itself.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }

        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; it opens SmeBkashPaymentActivity and finishes this one, so the
        // home button and a successful request both end up there.
        Intent intent = new Intent(SmePendingPaymentActivity.this, SmeBkashPaymentActivity.class);
        startActivity(intent);
        finish();
    }


    /*dialog confirmation before sending request*/
    public void dialogForConfirmation(final int position) {
        AlertDialog.Builder confirmationDialog = new AlertDialog.Builder(this);
        confirmationDialog.setTitle(R.string.alert_confirmation_title_msg);
        confirmationDialog.setMessage(R.string.alert_confirmation_msg);
        confirmationDialog.setPositiveButton(R.string.yes_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The ids are copied only when the user confirms, and they are read from the
                // filtered list at the tapped position.
                mRequestId = mGatewayBalance.get(position).getGatewayRequestId();
                mMerchantId = mGatewayBalance.get(position).getGatewayMerchantId();
                mGatewayId = mGatewayBalance.get(position).getGatewayId();
                checkRequest();
            }
        });

        confirmationDialog.setNegativeButton(R.string.no_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog alert = confirmationDialog.create();
        alert.show();
        // Touching outside the dialog does not close it, so only Yes or No ends it.
        alert.setCanceledOnTouchOutside(false);

    }
    /*dialog confirmation before sending request end*/

    /*check request start*/
    private void checkRequest() {
        // This ignores repeat taps while a request is running, so two posts cannot be sent at
        // once.
        if (mCheckRequestTask != null) {
            return;
        }
        // With no connection nothing is sent and only a snackbar appears, so the user can tap the
        // row again later.
        if (mCd.isConnectingToInternet()) { // condition for checking whether internet connection available or not
            String url = getString(R.string.bkash_payment_in_processing_url);
            mCheckRequestTask = new CheckRequestTask(url);
            mCheckRequestTask.execute((Void) null);

        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    /*show request message*/
    public void showRequestMessage(final String status, String statusName, String refMessage) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(refMessage);

        // Only the status text "200" (compared ignoring case) counts as success; any other value
        // shows the failure title with the server's message.
        if (status.equalsIgnoreCase("200")) {
            alertDialog.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
        } else {
            alertDialog.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
        }

        alertDialog.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // On success, OK leaves through onBackPressed; on failure the dialog just closes
                // and the list stays.
                if (status.equalsIgnoreCase("200")) {
                    onBackPressed();
                }
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();
        alert.setCanceledOnTouchOutside(false);
    }
    /*show request message end*/

    /*check request start*/
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        /**
         * The dialog is created in onPreExecute and dismissed in onPostExecute or onCancelled on
         * the UI thread.
         */
        ProgressDialog progressDialog;
        private final String mURL;

        CheckRequestTask(String url) {
            this.mURL = url;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show creates the dialog and shows it straight away.
            progressDialog = ProgressDialog.show(SmePendingPaymentActivity.this, "", getString(R.string.loading_msg), true);
            if (!SmePendingPaymentActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        // form-encodes a single post value
        private String encode(Object value) throws UnsupportedEncodingException {
            // String.valueOf lets null or numeric ids be encoded too, and form encoding turns a
            // space into "+" and "&" into "%26" so a value cannot split the post body.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        }

        @Override
        protected String doInBackground(Void... params) {

            try {

                //prepare url
                URL url = new URL(mURL);


                //prepare post data
                String postData = "collectorId=" + encode(mAppHandler.getUserID()) + "&collectorName=" + encode(mAppHandler.getUsername()) + "&requestId=" + encode(mRequestId) + "&marchentId=" + encode(mMerchantId) + "&gatewayId=" + encode(mGatewayId) + "&version=new";

                //create http connection
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                //set http property
                conn.setRequestMethod("POST");
                // Both the connect and read waits are 30 seconds; a timeout throws, is caught
                // below and makes the task return null.
                conn.setReadTimeout(AppHandler.READ_TIMEOUT);
                conn.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);

                //send output
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(postData.getBytes("UTF-8"));
                conn.getInputStream();

                //get input
                conn.connect();
                InputStreamReader tmp = new InputStreamReader(conn.getInputStream());
                BufferedReader reader = new BufferedReader(tmp);
                StringBuilder str = new StringBuilder();
                String line = null;
                // Lines are joined without their line breaks, which does not change the meaning of
                // a JSON reply.
                while ((line = reader.readLine()) != null) {
                    str.append(line);
                }
                reader.close();
                tmp.close();
                return str.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Null is returned on any network or IO failure, and onPostExecute handles it through
            // its catch.
            return null;
        }

        @Override
        protected void onPostExecute(final String json) {
            // The reference is cleared before parsing, so a bad reply still allows a new request.
            mCheckRequestTask = null;
            progressDialog.dismiss();

            try {
                // A null or non-JSON body throws here and shows the generic error snackbar instead
                // of a result dialog.
                JSONObject jsonObject = new JSONObject(json);
                String status = jsonObject.getString(TAG_RESPONSE_STATUS);
                String statusName = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                String refMessage = jsonObject.getString(TAG_RESPONSE_PROCESS_MESSAGE);
                // statusName is passed on, but the dialog shows only the status-based title and
                // refMessage.
                showRequestMessage(status, statusName, refMessage);
            } catch (final Exception ex) {
                ex.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }

        }

        @Override
        protected void onCancelled() {
            // Clearing the reference and dismissing here keeps checkRequest usable after a cancel.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    /*custom adapter*/
    private class CustomAdapter extends BaseAdapter {

        /*ArrayList*/
        private List<GatewayBalance> mData;
        /**
         * This snapshot of every entry, taken once at construction, is what filter searches and
         * what an empty query restores.
         */
        ArrayList<GatewayBalance> arrayList;

        public Context context;

        /*CustomAdapter Constructor*/
        private CustomAdapter(List<GatewayBalance> apps, Context context) {
            // mData is the caller's list, not a copy, so filter changes it directly.
            this.mData = apps;
            this.context = context;
            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        /*Returns number of items*/
        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Position is returned instead of the entry, so callers need mData or mGatewayBalance
            // to reach the data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /*Prepares the list item view*/
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;

            // Row views and their TextView lookups are made only when no recycled view is given;
            // otherwise the holder stored in the tag is reused.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_bkash_pending_list, null);
                holder = new ViewHolder();
                holder.mRID = (TextView) view.findViewById(R.id.pending_rid);
                holder.mOutletName = (TextView) view.findViewById(R.id.pending_outlet_name);
                holder.mHours = (TextView) view.findViewById(R.id.pending_hours);
                holder.mAmount = (TextView) view.findViewById(R.id.pending_amount);
                holder.mDateTime = (TextView) view.findViewById(R.id.pending_time);
                view.setTag(holder);

            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The amount is shown after the currency label and the hours value before the hour
            // label, for example "1.50" followed by the hour text.
            String amount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            String hours = mData.get(position).getGatewayTotalAllocation() + " " + getString(R.string.hour_msg);
            holder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            holder.mAmount.setText(amount);
            holder.mHours.setText(hours);
            holder.mOutletName.setText(mData.get(position).getGatewayRetailerOutletName());
            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());

            return view;
        }

        /*ViewHolder class To store and recycle views*/
        private class ViewHolder {
            TextView mRID;
            TextView mOutletName;
            TextView mHours;
            TextView mAmount;
            TextView mDateTime;
        }

        /**
         * Entries are matched against the lowercased query by outlet name, retailer code, amount
         * or add datetime.
         */
        private void filter(String charText) {
            charText = charText.toLowerCase(Locale.ENGLISH);
            // Clearing mData also empties mGatewayBalance, because the two are the same list, and
            // it is then refilled from the snapshot.
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (GatewayBalance wp : arrayList) {
                    // The else-if chain adds an entry only once, even when several of its fields
                    // match.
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
            // This makes the ListView call getCount and getView again for the new contents of
            // mData.
            notifyDataSetChanged();
        }
    }
}
