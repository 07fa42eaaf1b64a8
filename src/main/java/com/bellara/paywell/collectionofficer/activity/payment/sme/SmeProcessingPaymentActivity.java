/*
 * Shows a searchable list of payment records parsed from the JSON array string in the static
 * PROCESSING_DATA, ordered by their add_datetime text in descending order. onCreate calls
 * initialize. initialize clears the shared static mGatewayBalance, fills it with one
 * GatewayBalance per JSON object and hands it to the inner CustomAdapter. If parsing fails, a
 * snackbar is shown and no adapter is set. The adapter keeps a snapshot of every row. As the text
 * in the menu's SearchView changes, it rebuilds the displayed list, which is mGatewayBalance
 * itself, from that snapshot. Back and the Up arrow both open SmeBkashPaymentActivity and finish
 * this screen.
 */
package com.bellara.paywell.collectionofficer.activity.payment.sme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.MenuItemCompat;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.model.GatewayBalance;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmeProcessingPaymentActivity extends AppCompatActivity {
    /**
     * Keys read from each object in PROCESSING_DATA. getString throws if any of them is missing,
     * which sends initialize to its catch block, so no list is shown at all.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID = "marchent_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID = "request_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_ID = "gateway_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    /**
     * Static, so it outlives any one instance of this activity. The adapter also uses this same
     * list as its displayed data and filters it in place.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    /**
     * Must hold a JSON array string before this activity is created. Only initialize reads it.
     */
    public static String PROCESSING_DATA;
    private ConnectionDetector mCd;
    private AppHandler mAppHandler;
    private ConstraintLayout mConstrainLayout;
    private ListView mListViewProcessingPayments;
    private CustomAdapter mCustomAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processing_payment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Processing Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initialize();
    }

    public void initialize() {
        // Cleared first so that a new instance does not append to rows left by an earlier one.
        mGatewayBalance.clear();
        mConstrainLayout = (ConstraintLayout) findViewById(R.id.constrainLayout);
        mListViewProcessingPayments = (ListView) findViewById(R.id.listView_perocessing_list);
        try {
            // Each element must be an object carrying every key above. Each value is trimmed
            // before it is stored.
            JSONArray gatewayArray = new JSONArray(PROCESSING_DATA);
            for (int i = 0; i < gatewayArray.length(); i++) {
                GatewayBalance mGatewayBalanceObject = new GatewayBalance();
                JSONObject c = gatewayArray.getJSONObject(i);

                mGatewayBalanceObject.setGatewayRetailerCode(c.getString(TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE).trim());
                mGatewayBalanceObject.setGatewayAmount(c.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                mGatewayBalanceObject.setGatewayRetailerOutletName(c.getString(TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME).trim());
                mGatewayBalanceObject.setGatewayAddDatetime(c.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                mGatewayBalanceObject.setGatewayId(c.getString(TAG_RESPONSE_BKASH_GATEWAY_ID).trim());
                mGatewayBalanceObject.setGatewayRequestId(c.getString(TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID).trim());
                mGatewayBalanceObject.setGatewayMerchantId(c.getString(TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID).trim());
                mGatewayBalance.add(mGatewayBalanceObject);
            }
            // Case-insensitive string comparison of add_datetime with s2 before s1, giving
            // descending order. For example, with values "09:30" and "10:05" the "10:05" row comes
            // first. This is newest-first only when the stored text sorts lexically like the time
            // it holds.
            Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                @Override
                public int compare(GatewayBalance s1, GatewayBalance s2) {
                    return s2.getGatewayAddDatetime().compareToIgnoreCase(s1.getGatewayAddDatetime());
                }
            });

            // The adapter is built after sorting, so its snapshot keeps this order, and filtered
            // results keep it too.
            mCustomAdapter = new CustomAdapter(mGatewayBalance, SmeProcessingPaymentActivity.this);
            mListViewProcessingPayments.setAdapter(mCustomAdapter);
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);
        final MenuItem mSearchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView apply its default submit handling. The list
                // has already been filtered on each change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke. The null check covers the case where initialize failed
                // and no adapter exists.
                if (mCustomAdapter != null) {
                    mCustomAdapter.filter(newText.trim());
                }
                mListViewProcessingPayments.invalidate();

                return true;
            }
        });

        // Returning true from both callbacks lets the search item expand and collapse normally.
        MenuItemCompat.setOnActionExpandListener(mSearchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {

                return true;
            }
        });

        return true;
    }

    private class CustomAdapter extends BaseAdapter {
        /**
         * A snapshot of all rows taken at construction, and the source for every filter pass.
         * mData is the caller's list itself, and getCount and getView read only mData.
         */
        ArrayList<GatewayBalance> arrayList;
        public Context context;
        private List<GatewayBalance> mData;

        private CustomAdapter(List<GatewayBalance> data, Context context) {
            this.mData = data;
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
            // Returns the position boxed as an Integer, not the GatewayBalance. Row data is read
            // from mData directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            final ViewHolder mHolder;

            // A row is inflated only when no recycled view is supplied. Its TextViews are cached
            // in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                mHolder = new ViewHolder();
                LayoutInflater mInflater = getLayoutInflater();
                view = mInflater.inflate(R.layout.dialog_bkash_processing_list, null);

                mHolder.mRID = (TextView) view.findViewById(R.id.pending_rid);
                mHolder.mOutletName = (TextView) view.findViewById(R.id.pending_outlet_name);
                mHolder.mAmount = (TextView) view.findViewById(R.id.pending_amount);
                mHolder.mDateTime = (TextView) view.findViewById(R.id.pending_time);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }

            mHolder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            // The amount is shown as the tk_msg string, a space, then the stored amount text.
            mHolder.mAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount());
            mHolder.mOutletName.setText(mData.get(position).getGatewayRetailerOutletName());
            mHolder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());

            return view;
        }

        private class ViewHolder {
            TextView mRID;
            TextView mOutletName;
            TextView mAmount;
            TextView mDateTime;
        }

        /**
         * Rebuilds mData from arrayList. An empty query restores every row. Otherwise a row is
         * kept when the lowercased query occurs in its outlet name, retailer code, amount or
         * add_datetime. The else-if chain adds a row at most once even when several fields match.
         * For example, the query "Ab" becomes "ab" and keeps an outlet named "Cab Stores". The
         * amount is matched as stored, without lowercasing.
         */
        private void filter(String query) {
            query = query.toLowerCase(Locale.ENGLISH);
            mData.clear();
            if (query.length() == 0) {
                mData.addAll(arrayList);
            } else {
                for (GatewayBalance mGatewayBalance : arrayList) {
                    if (mGatewayBalance.getGatewayRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(mGatewayBalance);
                    } else if (mGatewayBalance.getGatewayRetailerCode().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(mGatewayBalance);
                    } else if (mGatewayBalance.getGatewayAmount().contains(query)) {
                        mData.add(mGatewayBalance);
                    } else if (mGatewayBalance.getGatewayAddDatetime().toLowerCase(Locale.ENGLISH).contains(query)) {
                        mData.add(mGatewayBalance);
                    }
                }
            }
            // Tells the ListView to redraw from the rebuilt mData.
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A click on the search item is consumed here, and the SearchView itself handles typing.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Opens SmeBkashPaymentActivity explicitly and finishes this screen instead of returning
        // to whatever came before. The Up arrow takes the same path.
        startActivity(new Intent(SmeProcessingPaymentActivity.this, SmeBkashPaymentActivity.class));
        finish();
    }
}
