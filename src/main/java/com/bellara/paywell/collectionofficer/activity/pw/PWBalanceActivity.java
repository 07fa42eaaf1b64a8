/*
 * Shows a balance summary read from a JSON string that other code must store in the static
 * PW_BALANCE_DATA before this screen starts. onCreate sets up the action bar and helpers, then
 * calls initialize. initialize looks up five TextViews, reads five keys from the JSON and formats
 * each as a two-decimal amount after the R.string.tk_msg prefix. If any step fails, it fills no
 * field and shows an error snackbar instead. Back and the action bar's up arrow both open
 * MainMenuActivity and finish this screen.
 */
package com.bellara.paywell.collectionofficer.activity.pw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class PWBalanceActivity extends AppCompatActivity{

    AppHandler mAppHandler;
    ConstraintLayout mConstrainLayout;
    private ConnectionDetector mCd;

    TextView mCurrentBalance, mOpeningBalance, mFromSDA, mToMerchant, mReturnToSDA;

    String current_balance, opening_available, from_sda, to_merchant, return_to_sda;

    /**
     * Must hold a JSON object string when initialize runs; if it does not parse, the catch block
     * in initialize shows the error snackbar.
     */
    public static String PW_BALANCE_DATA;

    /**
     * JSON keys for the five amounts. If any key is absent, getString throws and none of the five
     * fields is filled.
     */
    private static final String TAG_RESPONSE_CURRENT_BALANCE = "CurrentBalance";
    private static final String TAG_RESPONSE_OPENING_BALANCE = "OpeningBalance";
    private static final String TAG_RESPONSE_FROM_SDA = "Lifting";
    private static final String TAG_RESPONSE_TO_MERCHANT = "MarchentLifting";
    private static final String TAG_RESPONSE_RETURN_TO_SDA = "MarchentLiftingReturn";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pw_balance);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("PW Balance");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    public void initialize(){
        mConstrainLayout = (ConstraintLayout) findViewById(R.id.constrainLayout);

        mCurrentBalance = (TextView) findViewById(R.id.current_balance);
        mOpeningBalance = (TextView) findViewById(R.id.opening_balance);

        mFromSDA = (TextView) findViewById(R.id.allocation_from_sda);
        mToMerchant = (TextView) findViewById(R.id.allocation_to_merchant);
        mReturnToSDA = (TextView) findViewById(R.id.return_to_sda);

        try {

            JSONObject obj = new JSONObject(PW_BALANCE_DATA);

            String currentBalance = obj.getString(TAG_RESPONSE_CURRENT_BALANCE);
            String openingBalance = obj.getString(TAG_RESPONSE_OPENING_BALANCE);
            String fromSDA = obj.getString(TAG_RESPONSE_FROM_SDA);
            String toMerchant = obj.getString(TAG_RESPONSE_TO_MERCHANT);
            String returnToSDA = obj.getString(TAG_RESPONSE_RETURN_TO_SDA);

            // The pattern always gives two decimals, at least one integer digit and no grouping;
            // for example "1234.5" becomes "1234.50", and 0.125 becomes "0.12" because
            // DecimalFormat rounds half-even by default.
            DecimalFormat df_currency = new DecimalFormat("0.00");

            // The text "null" (which is what getString returns for a JSON null) and "0" skip
            // parsing and show "0.00". Any other value goes through Double.parseDouble, so
            // non-numeric text such as "" throws, and the catch block below handles it.
            if (currentBalance.equalsIgnoreCase("null") || currentBalance.equalsIgnoreCase("0")) {
                current_balance = getString(R.string.tk_msg) + "0.00";
            } else {
                current_balance = getString(R.string.tk_msg) + String.valueOf(df_currency.format(Double.parseDouble(currentBalance)));
            }

            if (openingBalance.equalsIgnoreCase("null") || openingBalance.equalsIgnoreCase("0")) {
                opening_available = getString(R.string.tk_msg) + "0.00";
            } else {
                opening_available = getString(R.string.tk_msg) + String.valueOf(df_currency.format(Double.parseDouble(openingBalance)));
            }

            if (fromSDA.equalsIgnoreCase("null") || fromSDA.equalsIgnoreCase("0")) {
                from_sda = getString(R.string.tk_msg) + "0.00";
            } else {
                from_sda = getString(R.string.tk_msg) + String.valueOf(df_currency.format(Double.parseDouble(fromSDA)));
            }

            if (toMerchant.equalsIgnoreCase("null") || toMerchant.equalsIgnoreCase("0")) {
                to_merchant = getString(R.string.tk_msg) + String.valueOf("0.00");
            } else {
                to_merchant = getString(R.string.tk_msg) + String.valueOf(df_currency.format(Double.parseDouble(toMerchant)));
            }

            if (returnToSDA.equalsIgnoreCase("null") || returnToSDA.equalsIgnoreCase("0")) {
                return_to_sda = getString(R.string.tk_msg) + "0.00";
            } else {
                return_to_sda = getString(R.string.tk_msg) + String.valueOf(df_currency.format(Double.parseDouble(returnToSDA)));
            }

            // Texts are set only after all five values have parsed, so one bad value leaves every
            // field at its layout default.
            mCurrentBalance.setText(current_balance);

            mOpeningBalance.setText(opening_available);

            mFromSDA.setText(from_sda);

            mToMerchant.setText(to_merchant);

            mReturnToSDA.setText(return_to_sda);

        } catch (Exception e) {
            e.printStackTrace();

            // The snackbar is anchored on the layout found at the start of initialize, so that
            // lookup has to succeed before any exception can be shown.
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow goes through onBackPressed, so it leads to the same main-menu screen as the
        // back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Starts a fresh MainMenuActivity and finishes this one rather than relying on whatever is
     * below it on the back stack.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(PWBalanceActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
