/*
 * Lists retailer balances parsed from the JSON array string in static MERCHANT_DATA, sorted by
 * outlet name, and filters them live from a search action. initializeData parses each element into
 * the static mRetailerList, sorts it, and wraps it in a CustomAdapter for the ListView. The
 * adapter's constructor points the activity field mData at that same list and keeps a copy in
 * arrayList. Each search keystroke calls filter, which refills mData from that copy, so the static
 * list ends up holding only the rows currently shown. Back returns to BkashPaymentActivity.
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
import com.bellara.paywell.collectionofficer.activity.model.RetailerList;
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

public class BkashMerchantBalanceActivity extends AppCompatActivity {

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    private ConstraintLayout mConstrainLayout;
    private ListView mListViewMerchantBalance;
    /**
     * Same list object as mRetailerList once CustomAdapter is built; it holds the rows currently
     * shown and is rewritten by each filter call.
     */
    private List<RetailerList> mData;
    private CustomAdapter mCustomAdapter;
    /**
     * Static, so it outlives this activity; initializeData clears it first, so rows from an
     * earlier visit are not shown twice.
     */
    public static ArrayList<RetailerList> mRetailerList = new ArrayList<>();
    /**
     * Must hold a JSON array of retailer objects before this activity is created; a null or
     * malformed value sends parsing to the Snackbar path and leaves an empty list.
     */
    public static String MERCHANT_DATA;
    /**
     * Field names expected in each array element; getString throws if any of the four is missing,
     * which ends the parse at that element but keeps the rows added before it.
     */
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";
    private static final String TAG_RESPONSE_RETAILER_PHN_NO = "mob_no";
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_merchant_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("bKash Merchant Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        initializeData();
    }

    private void initializeData() {
        mRetailerList.clear();

        //initialize
        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewMerchantBalance = findViewById(R.id.listView_merchant_balance);

        // The layout lookups above come first because the catch block anchors its Snackbar on
        // mConstrainLayout.
        try {
            JSONArray mJsonArray = new JSONArray(MERCHANT_DATA);

            for (int i = 0; i < mJsonArray.length(); i++) {
                RetailerList mRetailerLists = new RetailerList();
                JSONObject mJsonObject2 = mJsonArray.getJSONObject(i);
                // getString turns a JSON null into the text "null", which getView checks for
                // before showing the phone number.
                mRetailerLists.setRetailerCode(mJsonObject2.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                mRetailerLists.setRetailerAmount(mJsonObject2.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                mRetailerLists.setRetailerOutletName(mJsonObject2.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                mRetailerLists.setRetailerPhnNo(mJsonObject2.getString(TAG_RESPONSE_RETAILER_PHN_NO).trim());
                mRetailerList.add(mRetailerLists);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Snackbar mSnackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            mSnackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View mView = mSnackbar.getView();
            mView.setBackgroundColor(Color.parseColor("#8cc63f"));
            mSnackbar.show();
        }

        //sorting
        Collections.sort(mRetailerList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList lhs, RetailerList rhs) {
                // Orders rows case-insensitively by outlet name, so "abc Store" sorts before
                // "Bazar"; sorting also runs after a parse error, over whatever rows were added.
                return lhs.getRetailerOutletName().compareToIgnoreCase(rhs.getRetailerOutletName());
            }
        });

        //set adapter
        mCustomAdapter = new CustomAdapter(mRetailerList, this);
        mListViewMerchantBalance.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.search_menu, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });

        // Filtering happens on every keystroke; submit returns false, so the SearchView's default
        // submit handling runs.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The query is trimmed, so whitespace alone counts as empty and restores the full
                // list.
                mCustomAdapter.filter(newText.trim());
                mListViewMerchantBalance.invalidate();
                return true;
            }
        });

// Define the listener
        MenuItemCompat.OnActionExpandListener expandListener = new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true; // Return true to expand action view
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                return true; // Return true to collapse action view
            }
        };

// Assign the listener to that action item
        MenuItemCompat.setOnActionExpandListener(searchItem, expandListener);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // A tap on the search item is consumed here with no other work; its action view does the
        // searching.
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
        // Back starts BkashPaymentActivity afresh and finishes this screen.
        Intent mIntent = new Intent(this, BkashPaymentActivity.class);
        startActivity(mIntent);
        finish();
    }

    /**
     * Shows mData and filters it against arrayList, a copy of the full list taken when the adapter
     * is built; the count and every row read come from mData.
     */
    private class CustomAdapter extends BaseAdapter {

        public Context context;
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> apps, Context context1) {
            mData = apps;
            context = context1;
            arrayList = new ArrayList<>();
            // The copy lets filter clear mData and still restore every row when the query is
            // empty.
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the RetailerList; getView reads row content
            // straight from mData.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder mViewHolder;

            // New rows are inflated and their four TextViews looked up once; recycled rows reuse
            // the ViewHolder stored in their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.dialog_merchant_list, null);

                mViewHolder = new ViewHolder();
                mViewHolder.mOutletName = convertView.findViewById(R.id.outlet_name);
                mViewHolder.mRID = convertView.findViewById(R.id.merchant_id);
                mViewHolder.mAmount = convertView.findViewById(R.id.transfer_amount);
                mViewHolder.mPhnNo = convertView.findViewById(R.id.merchant_phn);

                convertView.setTag(mViewHolder);

            } else {

                mViewHolder = (ViewHolder) convertView.getTag();
            }

            mViewHolder.mOutletName.setText(mData.get(position).getRetailerOutletName());
            mViewHolder.mRID.setText(mData.get(position).getRetailerCode());
            mViewHolder.mAmount.setText(getString(R.string.tk_msg) + " " + mData.get(position).getRetailerAmount());

            // The phone is shown only when it is neither empty nor the text "null"; for example,
            // "+8801712345678" and "8801712345678" both display as 01712345678.
            if (!mData.get(position).getRetailerPhnNo().equalsIgnoreCase("null") && !mData.get(position).getRetailerPhnNo().isEmpty()) {
                if (mData.get(position).getRetailerPhnNo().startsWith("+88")) {
                    mViewHolder.mPhnNo.setText(getString(R.string.phn_no) + " " + mData.get(position).getRetailerPhnNo().replace("+88", ""));
                } else if (mData.get(position).getRetailerPhnNo().startsWith("88")) {
                    // strip only the leading country code
                    mViewHolder.mPhnNo.setText(getString(R.string.phn_no) + " " + mData.get(position).getRetailerPhnNo().substring(2));
                } else {
                    mViewHolder.mPhnNo.setText(getString(R.string.phn_no) + " " + mData.get(position).getRetailerPhnNo());
                }
            } else {
                // clear text left over from a recycled row
                mViewHolder.mPhnNo.setText("");
            }
            return convertView;
        }

        private void filter(String charText) {

            // Lowercasing with Locale.ENGLISH keeps the match independent of the device language.
            charText = charText.toLowerCase(Locale.ENGLISH);
            // mData is the list the adapter displays, so it is emptied and refilled from arrayList
            // rather than replaced.
            mData.clear();

            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // The else-if chain adds each retailer at most once, on the first field that
                // matches: outlet name and code case-insensitively, amount and phone number as raw
                // text. For example, "dh" matches outlet "Dhaka Store", and "500" matches a
                // balance of "1500".
                for (RetailerList wp : arrayList) {
                    if (wp.getRetailerOutletName().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (wp.getRetailerCode().toLowerCase(Locale.ENGLISH).contains(charText)) {
                        mData.add(wp);
                    } else if (wp.getRetailerAmount().contains(charText)) {
                        mData.add(wp);
                    } else if (wp.getRetailerPhnNo().contains(charText)) {
                        mData.add(wp);
                    }
                }
            }
            // Makes the ListView redraw from the refilled mData.
            notifyDataSetChanged();
        }


        /**
         * Caches a row's four TextViews in the row's tag, so getView skips findViewById when the
         * row is reused.
         */
        private class ViewHolder {

            TextView mOutletName;
            TextView mRID;
            TextView mAmount;
            TextView mPhnNo;
        }
    }
}
