/*
 * Shows a searchable list of merchants built from the JSON array text in the static MERCHANT_DATA,
 * which must be set before onCreate runs. initializeData parses that array into the static
 * mRetailerList, sorts it by outlet name and hands it to CustomAdapter. The adapter keeps a second
 * copy so that filter can rebuild the shown list from it on each search keystroke. Rows show money
 * fields with two decimal places and colour the status. Back and the up button both start
 * MainMenuActivity and finish this screen.
 */
package com.bellara.paywell.collectionofficer.activity.merchant;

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
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.model.RetailerList;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MerchantDetailsActivity
 * <p>
 * showing all merchant details from each collectors
 */
public class MerchantDetailsActivity extends AppCompatActivity {

    /**
     * Keys read from each JSON object. Every key must be present, because getString throws when
     * one is absent and that stops the rest of the parse.
     */
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_RETAILER_STATUS = "status";
    private static final String TAG_RESPONSE_RETAILER_AVG_SALES = "LastMonthAvgSales";
    private static final String TAG_RESPONSE_RETAILER_LAST_ALLOCATION = "LastAllocationAmount";
    private static final String TAG_RESPONSE_RETAILER_TOTAL_ALLOCATION = "AllocationThisMonth";
    private static final String TAG_RESPONSE_RETAILER_LAST_ALLOCATION_DATE = "LastAllocationTime";

    // initialize retailer data
    public static ArrayList<RetailerList> mRetailerList = new ArrayList<>();

    // initialize data store data
    public static String MERCHANT_DATA;

    /**
     * Anchor view for the Snackbar shown when parsing fails.
     */
    private ConstraintLayout mConstrainLayout;
    private ListView mListViewMerchantList;
    private CustomAdapter mCustomAdapter;

    private AppHandler mAppHandler;


    /**
     * Initialize view
     *
     * @param savedInstanceState : Reference to a Bundle object that is passed
     *                           into the onCreate method of every Android Activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // super - calling super class onCreate() of Activity class
        super.onCreate(savedInstanceState);

        // layout will launch at startup
        setContentView(R.layout.activity_merchant_details);

        // title bar with up navigation
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Merchant Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        // Must run after setContentView, because it looks up views in that layout.
        initializeData();
    }


    /**
     * Initialize view content
     * retrieve data & data related task
     */
    public void initializeData() {

        // first clear previous data
        mRetailerList.clear();

        // get object by value
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewMerchantList = findViewById(R.id.listView_merchant_list);

        // On a parse failure the entries added so far are kept, a Snackbar appears, and the
        // partial list is still sorted and shown; a null MERCHANT_DATA fails at once and leaves
        // the list empty.
        try {

            // get data
            JSONArray jsonArray = new JSONArray(MERCHANT_DATA);
            for (int i = 0; i < jsonArray.length(); i++) {

                RetailerList retailerList = new RetailerList();
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // get data from json array & store it to arraylist
                retailerList.setRetailerCode(jsonObject.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                // Amount and sales fields are stored as text, and getView later parses them with
                // Double.parseDouble, so they must hold numeric text.
                retailerList.setRetailerAmount(jsonObject.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                retailerList.setRetailerOutletName(jsonObject.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                retailerList.setRetailerStatus(jsonObject.getString(TAG_RESPONSE_RETAILER_STATUS).trim());
                retailerList.setRetailerAvgSales(jsonObject.getString(TAG_RESPONSE_RETAILER_AVG_SALES).trim());
                retailerList.setRetailerLastAllocation(jsonObject.getString(TAG_RESPONSE_RETAILER_LAST_ALLOCATION).trim());
                retailerList.setRetailerLastAllocation(jsonObject.getString(TAG_RESPONSE_RETAILER_LAST_ALLOCATION).trim());
                retailerList.setRetailerTotalAllocation(jsonObject.getString(TAG_RESPONSE_RETAILER_TOTAL_ALLOCATION).trim());
                retailerList.setRetailerLastAllocationDate(jsonObject.getString(TAG_RESPONSE_RETAILER_LAST_ALLOCATION_DATE).trim());
                // Each object is added only after all its keys were read, so a failing object is
                // never half-added.
                mRetailerList.add(retailerList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackBar = Snackbar.make(mConstrainLayout,
                    R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackBar.setActionTextColor(Color.parseColor("#ffffff"));
            snackBar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackBar.show();
        }

        // sort by outlet name, ignoring case
        Collections.sort(mRetailerList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList f, RetailerList s) {
                // Case-insensitive comparison places, for example, "apex" before "Bazaar".
                return f.getRetailerOutletName().compareToIgnoreCase(s.getRetailerOutletName());
            }
        });

        // show data
        mCustomAdapter = new CustomAdapter(mRetailerList, this);
        // The adapter gets this same static list object, so filter's clear and add calls change
        // mRetailerList itself.
        mListViewMerchantList.setAdapter(mCustomAdapter);
    }


    /**
     * searchmenu
     *
     * @param menu menu
     * @return boolean type
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // for populating menu items
        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        // The search item's action view is a SearchView, and its listeners drive filtering.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);

        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {

                // get string text
                String text = newText.trim();
                // Refilters on every keystroke with trimmed text, so a query of only spaces shows
                // the full list again.
                mCustomAdapter.filter(text);
                mListViewMerchantList.invalidate();
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // has already happened as the text changed.
                return false;
            }
        });

        // listener for toggle event
        MenuItemCompat.setOnActionExpandListener(menuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // Returning true lets the search item expand and collapse normally.
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                return true;
            }
        });

        return true;
    }


    /**
     * searchmenu which has been selected
     *
     * @param item item
     * @return boolean type
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // according to the menu item which has been selected, take appropriate action
        if (item.getItemId() == R.id.action_search) {
            // The search item's click is consumed here because its action view does the work.
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // The up arrow takes the same path as the Back key.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Start MainMenuActivity when click on back press button from MerchantDetailsActivity
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MerchantDetailsActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Merchant list adapter
     */
    private class CustomAdapter extends BaseAdapter {

        /**
         * arrayList is a copy of the full sorted list taken at construction; mData is the shown
         * list and is the caller's list object itself.
         */
        public Context context;
        private List<RetailerList> mData;
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> d, Context a) {
            mData = d;
            context = a;
            arrayList = new ArrayList<>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            // Counts only the rows that passed the current filter.
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, rather than the row object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final ViewHolder mViewHolder;
            // A new row inflates the layout and caches its views in a ViewHolder in the tag;
            // recycled rows reuse that holder and skip findViewById.
            if (v == null) {
                // get dialog view
                v = getLayoutInflater().inflate(R.layout.dialog_merchant_details, null);
                mViewHolder = new ViewHolder();

                // get object by value
                mViewHolder.mRID = v.findViewById(R.id.merchant_rid);
                mViewHolder.mOutletName = v.findViewById(R.id.merchant_outlet_name);
                mViewHolder.mAmount = v.findViewById(R.id.merchant_balance);
                mViewHolder.mStatus = v.findViewById(R.id.merchant_status);
                mViewHolder.mAvgSales = v.findViewById(R.id.merchant_avg_sales);
                mViewHolder.mLastAllocation = v.findViewById(R.id.merchant_last_allocation);
                mViewHolder.mAllocationThisMonth = v.findViewById(R.id.merchant_allocation_this_month);
                mViewHolder.mLastAllocationDate = v.findViewById(R.id.merchant_last_allocation_date);
                v.setTag(mViewHolder);
            } else {
                mViewHolder = (ViewHolder) v.getTag();
            }

            // For example, balance "1234.5" shows as the currency text, a space and "1234.50".
            // Non-numeric text throws NumberFormatException, and this method does not catch it.
            DecimalFormat two_dec_point = new DecimalFormat("0.00");

            String amountCaption = getString(R.string.tk_msg) + " "
                    + two_dec_point.format(Double.parseDouble(mData.get(position).getRetailerAmount()));
            String avgSalesCaption = getString(R.string.avg_sales) + " "
                    + getString(R.string.tk_msg) + " "
                    + two_dec_point.format(Double.parseDouble(mData.get(position).getRetailerAvgSales()));
            String lastAllocationCaption = getString(R.string.last_allocation) + " "
                    + getString(R.string.tk_msg) + " "
                    + two_dec_point.format(Double.parseDouble(mData.get(position).getRetailerLastAllocation()));
            String totalAllocationCaption = getString(R.string.this_month_allocation) + " "
                    + getString(R.string.tk_msg) + " "
                    + two_dec_point.format(Double.parseDouble(mData.get(position).getRetailerTotalAllocation()));
            // The date is shown exactly as received, without parsing.
            String lastAllocationDateCaption = getString(R.string.last_allocation_date) + " "
                    + mData.get(position).getRetailerLastAllocationDate();

            mViewHolder.mOutletName.setText(mData.get(position).getRetailerOutletName());
            mViewHolder.mRID.setText(mData.get(position).getRetailerCode());
            mViewHolder.mAmount.setText(amountCaption);
            mViewHolder.mStatus.setText(mData.get(position).getRetailerStatus());
            mViewHolder.mAvgSales.setText(avgSalesCaption);
            mViewHolder.mLastAllocation.setText(lastAllocationCaption);
            mViewHolder.mAllocationThisMonth.setText(totalAllocationCaption);
            mViewHolder.mLastAllocationDate.setText(lastAllocationDateCaption);

            // Only "Active", in any letter case, gets the first colour; every other status gets
            // the second.
            if (mData.get(position).getRetailerStatus().equalsIgnoreCase("Active")) {
                mViewHolder.mStatus.setTextColor(Color.parseColor("#66cc00"));
            } else {
                mViewHolder.mStatus.setTextColor(Color.parseColor("#e62e00"));
            }
            return v;
        }


        private void filter(String charText) {

            // Lowercasing with Locale.ENGLISH keeps case folding independent of the device locale.
            charText = charText.toLowerCase(Locale.ENGLISH);
            // Clearing mData also clears the static mRetailerList, since they are the same object;
            // rows are rebuilt from arrayList.
            mData.clear();
            // An empty query restores every entry in the original sorted order.
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // The else-if chain stops at the first field that contains the text, so each row
                // is added at most once. Outlet name, code and status match case-insensitively.
                // Amount, average sales, last allocation and its date match on raw stored text, so
                // "12" matches balance "1200.00". This-month allocation is not searched.
                for (RetailerList wp : arrayList) {
                    if (charText.length() != 0 && wp.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (charText.length() != 0 && wp.getRetailerCode().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (charText.length() != 0 && wp.getRetailerAmount().contains(charText)) {
                        mData.add(wp);
                    } else if (charText.length() != 0 && wp.getRetailerStatus().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (charText.length() != 0 && wp.getRetailerAvgSales().contains(charText)) {
                        mData.add(wp);
                    } else if (charText.length() != 0 && wp.getRetailerLastAllocation().contains(charText)) {
                        mData.add(wp);
                    } else if (charText.length() != 0 && wp.getRetailerLastAllocationDate().contains(charText)) {
                        mData.add(wp);
                    }
                }
            }
            // Makes the ListView redraw from the new mData contents.
            notifyDataSetChanged();
        }


        /**
         * Merchant adapter view holder
         */
        private class ViewHolder {
            /**
             * Holds the eight row TextViews so that getView can fill a recycled row without new
             * lookups.
             */
            TextView mRID, mOutletName, mAmount, mStatus, mAvgSales, mLastAllocation, mAllocationThisMonth, mLastAllocationDate;
        }
    }

}
