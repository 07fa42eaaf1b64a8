/*
 * Shows a searchable list of payments parsed from the JSON array in the static PROCESSING_DATA
 * string, which must hold that text before this activity is created. onCreate calls initialize,
 * which refills the static mGatewayBalance list, sorts it by add_datetime in descending order and
 * binds it to a CustomAdapter. The adapter uses mGatewayBalance itself as its displayed list and
 * keeps a private full copy. On each keystroke, the search box in the options menu rebuilds the
 * displayed list from that copy. Back and Up both lead to BkashPaymentActivity.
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessingPaymentActivity extends AppCompatActivity {

    private ConnectionDetector mCd;
    AppHandler mAppHandler;
    /**
     * Raw JSON array text that initialize reads once; it is static, so it outlives this activity
     * and keeps the last value assigned to it.
     */
    public static String PROCESSING_DATA;

    /**
     * JSON keys read from each array element; getString fails for any missing key, which sends the
     * whole parse to the catch block.
     */
    private static final String TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_AMOUNT = "amount";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_DATETIME = "add_datetime";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_ID = "gateway_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID = "request_id";
    private static final String TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID = "marchent_id";

    /**
     * Static and shared: the adapter displays this same list object, so search filtering clears
     * and refills it in place.
     */
    public static ArrayList<GatewayBalance> mGatewayBalance = new ArrayList<>();
    CustomAdapter mCustomAdapter;
    ConstraintLayout mConstrainLayout;
    ListView mListViewProcessingPayments;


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
        // Cleared first because the list is static and would otherwise still hold rows from an
        // earlier instance of this screen.
        mGatewayBalance.clear();
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewProcessingPayments = findViewById(R.id.listView_perocessing_list);
        try {

            JSONArray jsonArray = new JSONArray(PROCESSING_DATA);
            for (int i = 0; i < jsonArray.length(); i++) {
                GatewayBalance gatewayBalance = new GatewayBalance();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every value is trimmed, so sorting and searching work on text without
                // surrounding whitespace.
                gatewayBalance.setGatewayRetailerCode(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_RETAILER_CODE).trim());
                gatewayBalance.setGatewayAmount(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_AMOUNT).trim());
                gatewayBalance.setGatewayRetailerOutletName(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_OUTLET_NAME).trim());
                gatewayBalance.setGatewayAddDatetime(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_DATETIME).trim());
                gatewayBalance.setGatewayId(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_ID).trim());
                gatewayBalance.setGatewayRequestId(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_REQUEST_ID).trim());
                gatewayBalance.setGatewayMerchantId(jsonObject.getString(TAG_RESPONSE_BKASH_GATEWAY_MERCHANT_ID).trim());
                mGatewayBalance.add(gatewayBalance);
            }

            //Latest to old date sorting
            Collections.sort(mGatewayBalance, new Comparator<GatewayBalance>() {
                @Override
                public int compare(GatewayBalance lhs, GatewayBalance rhs) {
                    // Comparing rhs to lhs gives descending order. The result is newest first only
                    // when the timestamp text sorts in time order, such as a fixed-width
                    // year-first format; a day-first format would sort by day instead.
                    return rhs.getGatewayAddDatetime().compareToIgnoreCase(lhs.getGatewayAddDatetime());
                }
            });

            // The adapter wraps mGatewayBalance directly rather than a copy, and takes its
            // unfiltered snapshot at this point.
            mCustomAdapter = new CustomAdapter(mGatewayBalance, ProcessingPaymentActivity.this);
            mListViewProcessingPayments.setAdapter(mCustomAdapter);
        } catch (Exception e) {
            // Any parse failure, including bad JSON or a missing key, lands here. Rows parsed
            // before the failure stay in mGatewayBalance, but no adapter is set, so the list shows
            // nothing and searching does nothing because mCustomAdapter is still null.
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
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already happens on each keystroke in onQueryTextChange.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {

                // The query is trimmed, so surrounding spaces never change the match, and an
                // all-space query counts as empty and restores the full list.
                String text = s.trim();
                // mCustomAdapter stays null when initialize failed before binding, so this guard
                // keeps typing from throwing.
                if (mCustomAdapter != null) {
                    mCustomAdapter.filter(text);
                }
                mListViewProcessingPayments.invalidate();

                // Returning true marks the text change as handled.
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
            // Selecting the search item is reported as handled, so it is not passed to the
            // superclass.
            return true;
        }
        if (id == android.R.id.home) {

            // Up goes through onBackPressed, so both paths lead to the same screen.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Starts BkashPaymentActivity explicitly and finishes this one instead of calling super,
        // which replaces the default back behaviour.
        startActivity(new Intent(this, BkashPaymentActivity.class));
        finish();
    }

    /**
     * Adapter over two lists: mData is the caller's list shown in the ListView, and arrayList is a
     * copy made at construction that filter always reads from. Rows added to the caller's list
     * later are not in the copy, so they vanish on the next filter.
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
            // Returns the position itself, not the row object; getView reads rows from mData
            // directly.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder holder;
            // Recycles row views: a new row is inflated, and its four TextViews are cached in a
            // ViewHolder tag, only when the ListView offers no view to reuse.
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

            holder.mRID.setText(mData.get(position).getGatewayRetailerCode());
            // The amount text is the tk_msg string, a space, then the raw amount string as
            // received, with no number formatting.
            String finalAmountStr = getString(R.string.tk_msg) + " " + mData.get(position).getGatewayAmount();
            holder.mAmount.setText(finalAmountStr);
            holder.mOutletName.setText(mData.get(position).getGatewayRetailerOutletName());
            holder.mDateTime.setText(mData.get(position).getGatewayAddDatetime());
            return v;

        }

        private void filter(String charText) {
            // Lowercases with a fixed English locale so matching does not vary with the device
            // language.
            String filterText = charText.toLowerCase(Locale.ENGLISH);
            // Clears the displayed list, which is the activity's static mGatewayBalance, before
            // refilling it from the full copy.
            mData.clear();
            if (filterText.length() == 0) {
                mData.addAll(arrayList);
            }
            else {
                // Checks outlet name, retailer code, amount and datetime in that order; amount is
                // compared without lowercasing. The else-if chain adds each entry at most once:
                // for query "12", a row with code "R12" and amount "1200" is added once, through
                // the code branch.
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
            // Tells the ListView to redraw from the refilled mData.
            notifyDataSetChanged();
        }

        private class ViewHolder {
            TextView mRID, mAmount, mOutletName, mDateTime;
        }
    }

}
