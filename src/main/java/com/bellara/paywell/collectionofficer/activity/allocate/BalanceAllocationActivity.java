/*
 * Builds the retailer list for balance allocation from the JSON text in MERCHANT_DATA and shows
 * each retailer's outlet name over its code and balance. initializeData parses the array into
 * RetailerList objects in the static mRetailerList and sorts them by outlet name. It then turns
 * them into rows for a SimpleAdapter, so list positions match mRetailerList indices. The scan
 * button starts QRCodeActivity, which reads the same static list, and finishes this screen.
 */
package com.bellara.paywell.collectionofficer.activity.allocate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.model.RetailerList;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BalanceAllocationActivity
 * <p>
 * showing the collector's retailers with their balance and starting the QR scan for an allocation
 */
public class BalanceAllocationActivity extends AppCompatActivity {

    /**
     * Keys of each retailer object in MERCHANT_DATA; every one must be present, since getString
     * throws on a missing key and stops the parse.
     */
    private static final String TAG_RESPONSE_RETAILER_ID = "marchent_id";
    private static final String TAG_RESPONSE_RETAILER_CODE = "retailer_code";
    private static final String TAG_RESPONSE_RETAILER_OUTLET_NAME = "name_of_outlet";
    private static final String TAG_RESPONSE_RETAILER_AMOUNT = "balance";

    // initialize retailer data, read by QRCodeActivity
    public static ArrayList<RetailerList> mRetailerList = new ArrayList<>();

    // initialize data store data
    public static String MERCHANT_DATA;

    private ConstraintLayout mConstrainLayout;
    private ListView mListViewRetailerList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_allocation);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Allocate Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        initializeData();
    }

    public void initializeData() {
        // Cleared first because the list is static and outlives the activity; without this,
        // opening the screen again would append duplicates.
        mRetailerList.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewRetailerList = findViewById(R.id.listView_retailer_list);
        findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mRetailerList keeps its contents after this screen finishes, since it is static.
                startActivity(new Intent(BalanceAllocationActivity.this, QRCodeActivity.class));
                finish();
            }
        });

        List<Map<String, String>> rows = new ArrayList<>();
        try {
            // MERCHANT_DATA must hold a JSON array when this runs; null or malformed text throws
            // here, so no rows are built and the error Snackbar is shown.
            JSONArray jsonArray = new JSONArray(MERCHANT_DATA);
            for (int i = 0; i < jsonArray.length(); i++) {
                RetailerList retailerList = new RetailerList();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Values are trimmed before being stored, so stray spaces affect neither the sort
                // nor the shown text.
                retailerList.setRetailerId(jsonObject.getString(TAG_RESPONSE_RETAILER_ID).trim());
                retailerList.setRetailerCode(jsonObject.getString(TAG_RESPONSE_RETAILER_CODE).trim());
                retailerList.setRetailerOutletName(jsonObject.getString(TAG_RESPONSE_RETAILER_OUTLET_NAME).trim());
                retailerList.setRetailerAmount(jsonObject.getString(TAG_RESPONSE_RETAILER_AMOUNT).trim());
                mRetailerList.add(retailerList);
            }

            // sort by outlet name, ignoring case
            Collections.sort(mRetailerList, new Comparator<RetailerList>() {
                @Override
                public int compare(RetailerList f, RetailerList s) {
                    return f.getRetailerOutletName().compareToIgnoreCase(s.getRetailerOutletName());
                }
            });

            // For example, balance "80" with code "R1002" becomes "R1002   " followed by the
            // tk_msg string and "80.00". A non-numeric balance throws, and the rows stop at that
            // retailer.
            DecimalFormat two_dec_point = new DecimalFormat("0.00");
            for (RetailerList retailer : mRetailerList) {
                Map<String, String> row = new HashMap<>();
                row.put("outlet", retailer.getRetailerOutletName());
                row.put("balance", retailer.getRetailerCode() + "   " + getString(R.string.tk_msg)
                        + two_dec_point.format(Double.parseDouble(retailer.getRetailerAmount())));
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Snackbar snackBar = Snackbar.make(mConstrainLayout,
                    R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackBar.setActionTextColor(Color.parseColor("#ffffff"));
            snackBar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackBar.show();
        }

        // Runs even after an error, so the list shows whatever rows were built, possibly none.
        mListViewRetailerList.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"outlet", "balance"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Start MainMenuActivity when click on back press button from BalanceAllocationActivity
     */
    @Override
    public void onBackPressed() {
        // Used both by the system back key and by the Up arrow through onOptionsItemSelected.
        Intent intent = new Intent(BalanceAllocationActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
