/*
 * Shows a searchable list of successful payment records parsed from the JSON array string in the
 * static SUCCESS_DATA, ordered by their add_datetime text in descending order. onCreate calls
 * initialize, which clears the shared static mGatewayBalance, fills it with one GatewayBalance per
 * JSON object and gives it to the inner CustomAdapter. If parsing fails, a snackbar is shown and
 * no adapter is set. The adapter holds a snapshot of all rows and refills the displayed list,
 * mGatewayBalance itself, from it whenever the SearchView text changes. Back and Up both open
 * SmeBkashPaymentActivity and finish this screen.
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class SmeSuccessPaymentActivity extends AppCompatActivity {
    /**
     * Only these four keys are read from each SUCCESS_DATA object. A missing one makes getString
     * throw, and initialize then falls into its catch block.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    /**
     * Static, so it survives across instances of this activity. The adapter filters this exact
     * list in place.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    /**
     * Must contain a JSON array string before the activity is created. Only initialize reads it.
     */
    public static String SUCCESS_DATA;
    ListView mListViewPendingPayments;
    CustomAdapter mCustomAdapter;
    AppHandler mAppHandler;
    ConstraintLayout mConstrainLayout;
    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_payment);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Successful Payments");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initialize();
    }

    public void initialize() {
        // Emptied first so rows from an earlier instance are not shown again.
        mGatewayBalance.clear();
        mConstrainLayout = (ConstraintLayout) findViewById(R.id.constrainLayout);
        mListViewPendingPayments = (ListView) findViewById(R.id.listView_pending_list);
        try {
            DecimalFormat decimalFormat = new DecimalFormat("0.00");
            JSONArray gatewayArray = new JSONArray(SUCCESS_DATA);
            for (int i = 0; i < gatewayArray.length(); i++) {
                GatewayBalance mGatewayBalanceObject = new GatewayBalance();
                JSONObject c = gatewayArray.getJSONObject(i);
                mGatewayBalanceObject.setGatewayRetailerCode(c.getString(TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE).trim());
                mGatewayBalanceObject.setGatewayAmount(c.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                mGatewayBalanceObject.setGatewayRetailerOutletName(c.getString(TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME).trim());
                mGatewayBalanceObject.setGatewayAddDatetime(c.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                mGatewayBalance.add(mGatewayBalanceObject);
            }

            // Case-insensitive comparison with s2 before s1 sorts add_datetime text in descending
            // order. For example, "AC" is listed before "ab", because case is ignored and "ac"
            // sorts after "ab".
            Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                @Override
                public int compare(GatewayBalance s1, GatewayBalance s2) {
                    return s2.getGatewayAddDatetime().compareToIgnoreCase(s1.getGatewayAddDatetime());
                }
            });
            // Built after sorting, so the adapter's snapshot and every filter result keep this
            // order.
            mCustomAdapter = new CustomAdapter(mGatewayBalance, SmeSuccessPaymentActivity.this);
            mListViewPendingPayments.setAdapter(mCustomAdapter);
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
                // Returning false leaves submit handling to the SearchView's default. Filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The null check covers a failed initialize, where no adapter was created.
                if (mCustomAdapter != null) {
                    mCustomAdapter.filter(newText.trim());
                }
                mListViewPendingPayments.invalidate();

                return true;
            }
        });

        // Both callbacks return true so the search item can expand and collapse.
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search item's click is consumed here, and the SearchView itself takes the input.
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
        // Opens SmeBkashPaymentActivity explicitly and finishes this screen. The Up arrow goes
        // through here too.
        startActivity(new Intent(SmeSuccessPaymentActivity.this, SmeBkashPaymentActivity.class));
        finish();
    }

    private class CustomAdapter extends BaseAdapter {
        /**
         * The snapshot of every row, copied at construction, that each filter pass reads from.
         * mData is the list passed in, and it is what the ListView displays.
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
            // Gives back the position as an Integer, not the row object. getView reads rows from
            // mData by position.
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

            // Inflates a new row only when there is no recycled view. Its TextViews are kept in a
            // ViewHolder tag so later reuse avoids findViewById.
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

            // Builds the amount label as the tk_msg string, a space, then the stored amount text.
            String mGAmount = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            mHolder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            mHolder.mAmount.setText(mGAmount);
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
         * Clears mData and refills it from arrayList in snapshot order. The query is lowercased
         * first, then matched against outlet name, retailer code, amount and add_datetime. Because
         * each field is checked with else-if, a row is added once even if several fields match.
         * For example, the query "150" keeps a row whose amount is "150.00" or whose retailer code
         * contains "150".
         */
        private void filter(String query) {
            query = query.toLowerCase(Locale.ENGLISH);
            mData.clear();
            // An empty query (after trimming by the caller) restores every row.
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
            // Triggers the ListView to redraw from the refilled mData.
            notifyDataSetChanged();
        }
    }
}
