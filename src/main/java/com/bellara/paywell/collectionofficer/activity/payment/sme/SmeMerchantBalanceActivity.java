/*
 * Shows a searchable list of SME merchant balances parsed from the JSON array string held in the
 * static MERCHANT_DATA, which must be set before this activity starts. onCreate sets up the action
 * bar and calls initializeData. That method clears the shared static list, fills it with one
 * RetailerList per JSON entry, sorts it by outlet name and hands it to the inner adapter. The
 * adapter shows that same list object and keeps a snapshot copy, which it uses to rebuild the list
 * whenever the search text changes. Both back and up navigation open SmeBkashPaymentActivity and
 * finish this screen.
 */
package com.bellara.paywell.collectionofficer.activity.payment.sme;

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

public class SmeMerchantBalanceActivity extends AppCompatActivity {
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    /**
     * Static, so it outlives any one instance. It is also the exact list object the adapter
     * displays, which means a search filter shrinks this list too.
     */
    public static ArrayList<RetailerList> mRetailerList = new ArrayList<RetailerList>();
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";
    private static final String TAG_RESPONSE_RETAILER_PHN_NO = "mob_no";

    private ConnectionDetector mCd;
    private ConstraintLayout mConstrainLayout;
    /**
     * Read once, in initializeData. If it does not parse as a JSON array, the catch block shows
     * the error Snackbar and the list stays empty.
     */
    public static String MERCHANT_DATA;
    private ListView mListViewMerchantBalance;
    /**
     * Assigned by the CustomAdapter constructor, so after setup it refers to the same object as
     * mRetailerList.
     */
    private List<RetailerList> mData;
    private CustomAdapter mCustomAdapter;
    private AppHandler mAppHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bkash_merchant_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("SME Merchant Details");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);

        initializeData();
    }

    private void initializeData() {

        // Without this clear, entries from an earlier launch would stay in the static list and
        // show up twice.
        mRetailerList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewMerchantBalance = findViewById(R.id.listView_merchant_balance);

        // Any exception thrown inside the loop stops parsing. Entries added before the failing one
        // stay in the list and are still sorted and shown.
        try {
            JSONArray jsonArray = new JSONArray(MERCHANT_DATA);

            for (int i = 0; i < jsonArray.length(); i++) {

                RetailerList obj = new RetailerList();
                JSONObject object = jsonArray.getJSONObject(i);

                // getString throws when a key is missing. Each value is trimmed, so the phone
                // checks and the filter work on text without surrounding spaces.
                obj.setRetailerCode(object.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                obj.setRetailerAmount(object.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                obj.setRetailerOutletName(object.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                obj.setRetailerPhnNo(object.getString(TAG_RESPONSE_RETAILER_PHN_NO).trim());

                mRetailerList.add(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }


        // Sorting ignores case, so outlet names "beta" and "Alpha" end up in the order "Alpha",
        // "beta".
        Collections.sort(mRetailerList, new Comparator<RetailerList>() {
            @Override
            public int compare(RetailerList o1, RetailerList o2) {
                return o1.getRetailerOutletName().compareToIgnoreCase(o2.getRetailerOutletName());
            }
        });

        // The adapter takes its snapshot here, after sorting, so the filtered results keep the
        // sorted order.
        mCustomAdapter = new CustomAdapter(mRetailerList, SmeMerchantBalanceActivity.this);
        mListViewMerchantBalance.setAdapter(mCustomAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        final MenuItem searchItem = menu.findItem(R.id.action_search);

        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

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
                // filter rebuilds the displayed list from the snapshot and calls
                // notifyDataSetChanged, which is what redraws the rows.
                mCustomAdapter.filter(newText.trim());
                mListViewMerchantBalance.invalidate();
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(searchItem,
                new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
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
        // Returning true here lets the search action view expand on its own, without any further
        // handling.
        if (item.getItemId() == R.id.action_search) {
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back always starts the payment screen and finishes this one, instead of returning to
        // whatever screen was previously on the stack.
        final Intent intent = new Intent(SmeMerchantBalanceActivity.this, SmeBkashPaymentActivity.class);
        startActivity(intent);
        finish();
    }

    private class CustomAdapter extends BaseAdapter {

        public Context context;
        ArrayList<RetailerList> arrayList;

        private CustomAdapter(List<RetailerList> data, Context context) {
            // This sets the activity's mData field rather than an adapter field, so filter and
            // getView both work on the list that was passed in.
            mData = data;
            this.context = context;

            arrayList = new ArrayList<RetailerList>();
            // The snapshot holds the same RetailerList objects. Only the list container is
            // separate, so clearing mData does not empty it.
            arrayList.addAll(mData);

        }

        @Override
        public int getCount() {
            // The count follows the filtered list, not the snapshot.
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            // getItem returns the row position, not the RetailerList object at that position.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder in its tag, so the findViewById
            // lookups run only when a row is first inflated.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.dialog_merchant_list, null);
                holder = new ViewHolder();
                holder.mOutletName = (TextView) view.findViewById(R.id.outlet_name);
                holder.mRID = (TextView) view.findViewById(R.id.merchant_id);
                holder.mAmount = (TextView) view.findViewById(R.id.transfer_amount);
                holder.mPhnNo = (TextView) view.findViewById(R.id.merchant_phn);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.mOutletName.setText(mData.get(i).getRetailerOutletName());
            holder.mRID.setText(mData.get(i).getRetailerCode());
            holder.mAmount.setText(getString(R.string.tk_msg) + " " + mData.get(i).getRetailerAmount());

            // The phone line is left blank when the value is empty or is the text "null".
            // getString yields "null" when the JSON field is null.
            if (!mData.get(i).getRetailerPhnNo().equalsIgnoreCase("null") && !mData.get(i).getRetailerPhnNo().isEmpty()) {
                // strip the country code prefix before showing the number
                if (mData.get(i).getRetailerPhnNo().startsWith("+88")) {
                    // replace removes every "+88" in the string, so "+880123" is shown as "0123".
                    holder.mPhnNo.setText(getString(R.string.phn_no) + " " + mData.get(i).getRetailerPhnNo().replace("+88", ""));
                } else if (mData.get(i).getRetailerPhnNo().startsWith("88")) {
                    // Drops the first two characters, so "880123" is shown as "0123".
                    holder.mPhnNo.setText(getString(R.string.phn_no) + " " + mData.get(i).getRetailerPhnNo().substring(2));
                } else {
                    holder.mPhnNo.setText(getString(R.string.phn_no) + " " + mData.get(i).getRetailerPhnNo());
                }
            } else {
                holder.mPhnNo.setText("");
            }

            return view;
        }

        private class ViewHolder {
            TextView mOutletName, mRID, mAmount, mPhnNo;
        }

        private void filter(String charText) {
            // Lowercasing the query and the compared fields makes outlet name and code matches
            // ignore case. Amount and phone number are compared as they are stored.
            charText = charText.toLowerCase(Locale.ENGLISH);

            mData.clear();

            // An empty query restores the whole snapshot, in sorted order.
            if (charText.length() == 0) {
                mData.addAll(arrayList);
            } else {
                // The else-if chain adds an entry at most once. For example, query "12" against
                // code "R12" with amount "120" adds that entry a single time.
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
            // Tells the ListView to call getCount and getView again against the rebuilt mData.
            notifyDataSetChanged();
        }
    }

}
