/*
 * Lists payments from the JSON array in the static SUCCESS_DATA string, showing retailer code,
 * outlet name, amount and timestamp, newest first. The user can filter the list from the search
 * menu. onCreate calls initialize, which rebuilds the static mGatewayBalance list, sorts it and
 * hands that same list to a CustomAdapter. The adapter keeps a snapshot of the rows, and on every
 * search keystroke it clears the shared list and refills it from that snapshot. Leaving by Back or
 * Up starts BkashPaymentActivity.
 */
package com.bellara.paywell.collectionofficer.activity.payment.bkash;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class SuccessPaymentActivity extends AppCompatActivity {

    private ConnectionDetector mCd;
    AppHandler mAppHandler;
    /**
     * Source JSON text; as a static field, it must hold a JSON array before onCreate runs, and it
     * keeps its value between instances.
     */
    public static String SUCCESS_DATA;

    /**
     * Only these four keys are read; each must be present in every element, or getString throws
     * and parsing stops.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";


    /**
     * Static list that the adapter both shows and rewrites when filtering, so after a search its
     * contents are only the matching rows.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    CustomAdapter mCustomAdapter;
    ConstraintLayout mConstrainLayout;
    ListView mListViewPendingPayments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the pending-payment layout, and initialize looks up its list view by the pending
        // id.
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
        // Emptied first because the static list may still hold rows from an earlier instance.
        mGatewayBalance.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewPendingPayments = findViewById(R.id.listView_pending_list);
        try {
            DecimalFormat formatter = new DecimalFormat("0.00");
            JSONArray jsonArray = new JSONArray(SUCCESS_DATA);
            for (int i = 0; i < jsonArray.length(); i++) {
                GatewayBalance gatewayBalance = new GatewayBalance();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                gatewayBalance.setGatewayRetailerCode(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE).trim());
                // The amount is kept as the trimmed string from the JSON, with no numeric parsing
                // or formatting.
                gatewayBalance.setGatewayAmount(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                gatewayBalance.setGatewayRetailerOutletName(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME).trim());
                gatewayBalance.setGatewayAddDatetime(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                mGatewayBalance.add(gatewayBalance);
            }

            //Latest to old date sorting
            Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                @Override
                public int compare(GatewayBalance lhs, GatewayBalance rhs) {
                    // Descending, case-insensitive string order on add_datetime. This gives newest
                    // first only for timestamps whose text order follows time order, such as
                    // fixed-width year-first formats.
                    return rhs.getGatewayAddDatetime().compareToIgnoreCase(lhs.getGatewayAddDatetime());
                }
            });

            // Passes mGatewayBalance itself, so later filtering edits this static list in place.
            mCustomAdapter = new CustomAdapter(mGatewayBalance, SuccessPaymentActivity.this);
            mListViewPendingPayments.setAdapter(mCustomAdapter);
        } catch (Exception e) {
            // Any failure in parsing or sorting ends here. No adapter is bound, so the list is
            // blank and mCustomAdapter stays null for the search listener.
            e.printStackTrace();
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menuItem) {
        getMenuInflater().inflate(R.menu.search_menu, menuItem);

        MenuItem myactionMenuItem = menuItem.findItem(R.id.action_search);

        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(myactionMenuItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {

            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets the SearchView apply its default submit handling, since the
                // list is already filtered as the text changes.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // Because of trimming, a query of only spaces restores every row.
                String text = s.trim();
                // Guards the case where initialize failed and no adapter exists.
                if (mCustomAdapter != null) {
                    mCustomAdapter.filter(text);
                }
                mListViewPendingPayments.invalidate();

                return true;

            }
        });

        MenuItemCompat.setOnActionExpandListener(myactionMenuItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem arg0) {
                return true; // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem arg0) {
                return true; // Return true to expand action view
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search) {
            // Selecting the search item is reported as handled and is not passed on.
            return true;
        }
        if (id == android.R.id.home) {

            // Up shares the back path, so both open BkashPaymentActivity.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back handling: it starts BkashPaymentActivity and closes this
        // screen.
        startActivity(new Intent(this, BkashPaymentActivity.class));
        finish();
    }

    /**
     * mData is the displayed list and is the activity's static list; arrayList is a copy taken in
     * the constructor and is the only source filter reads from.
     */
    private class CustomAdapter extends BaseAdapter {
        public Context context;
        private List<GatewayBalance> mData;
        ArrayList<GatewayBalance> arrayList;

        private CustomAdapter(List<GatewayBalance> data, Context c) {
            mData = data;
            context = c;
            arrayList = new ArrayList<GatewayBalance>();
            arrayList.addAll(mData) ;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the index, not the GatewayBalance; getView reads rows from mData.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Only a missing convertView triggers inflation and a fresh ViewHolder; reused rows
            // get their cached TextViews from the tag.
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.dialog_bkash_processing_list, null);
                // Now we can fill the layout with the right values
                holder = new ViewHolder();
                holder.mRID = v.findViewById(R.id.pending_rid);
                holder.mOutletName = v.findViewById(R.id.pending_outlet_name);
                holder.mAmount = v.findViewById(R.id.pending_amount);
                holder.mDateTime = v.findViewById(R.id.pending_time);
                v.setTag(holder);
            } else
                holder = (ViewHolder) v.getTag();

            // Prefixes the amount with the tk_msg string and a space.
            String finalAmountStr = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            holder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            holder.mAmount.setText(finalAmountStr);
            holder.mOutletName.setText(mData.get(position).getGatewayRetailerOutletName());
            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            return v;

        }

        private void filter(String charText) {
            // Locale.ENGLISH keeps lowercasing independent of the device locale.
            String filterText = charText.toLowerCase(Locale.ENGLISH);
            mData.clear();
            // An empty query copies every row back from the snapshot.
            if (filterText.length() == 0) {
                mData.addAll(arrayList);
            }
            else {
                // Checks outlet name, retailer code, amount and datetime in that order,
                // case-insensitively except for amount. The else-if chain adds a row once, at its
                // first match, so a query "5" matching both code "R5" and amount "500" adds that
                // row once.
                for (GatewayBalance employee : arrayList) {
                    if (employee.getGatewayRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(filterText)) {
                        mData.add(employee);
                    }
                    else if(employee.getGatewayRetailerCode().toLowerCase(Locale.ENGLISH).contains(filterText)){
                        mData.add(employee);
                    }
                    else if(employee.getGatewayAmount().contains(filterText)){
                        mData.add(employee);
                    }
                    else if (employee.getGatewayAddDatetime().toLowerCase(Locale.ENGLISH).contains(filterText)) {
                        mData.add(employee);
                    }
                }
            }
            // Redraws the ListView from the refilled mData.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mRID, mAmount, mOutletName, mDateTime;
        }
    }

}
