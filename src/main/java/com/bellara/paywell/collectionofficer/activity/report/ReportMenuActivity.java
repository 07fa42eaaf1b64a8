/*
 * Offers a menu of four report tiles. Each tap writes a report code into the static
 * ReportViewActivity.TAG_REPORT_TYPE, then starts ReportViewActivity and finishes this menu.
 * ReportViewActivity reads that static field in its onCreate to choose its title and URL, so the
 * field has to be written before startActivity. Back and the up arrow return to MainMenuActivity.
 */
package com.bellara.paywell.collectionofficer.activity.report;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;

public class ReportMenuActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Report codes that ReportViewActivity compares TAG_REPORT_TYPE against. They must stay
     * distinct and must not be 0, since 0 is the default of that field when nothing has been
     * chosen. They are mutable public statics, so changing one here also changes what the view
     * side matches.
     */
    public static int TAG_REQUEST_ACTIVITY_DORMANT = 1;
    public static int TAG_REQUEST_ACTIVITY_LOW_BALANCE = 2;
    public static int TAG_REQUEST_ACTIVITY_LAST_DAY_SALES = 3;
    public static int TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION = 4;

    RelativeLayout mRelativeLayout;
    ImageView iv_activity_dormant, iv_activity_low_balance, iv_activity_last_day_sales, iv_activity_retail_activation;

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_menu);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Report & Statements");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        initialize();
    }

    public void initialize(){
        mRelativeLayout = (RelativeLayout) findViewById(R.id.relativeLayout);

        iv_activity_dormant = (ImageView) findViewById(R.id.activity_dormant);
        iv_activity_low_balance = (ImageView) findViewById(R.id.activity_low_balance);
        iv_activity_last_day_sales = (ImageView) findViewById(R.id.activity_last_day_sales);
        iv_activity_retail_activation = (ImageView) findViewById(R.id.activity_retail_activation);

        // All four tiles share this activity as their listener, and onClick tells them apart by
        // view id.
        iv_activity_dormant.setOnClickListener(this);
        iv_activity_low_balance.setOnClickListener(this);
        iv_activity_last_day_sales.setOnClickListener(this);
        iv_activity_retail_activation.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.activity_dormant:

                // The code is set before startReportView, because the new activity reads it during
                // its own onCreate.
                ReportViewActivity.TAG_REPORT_TYPE = TAG_REQUEST_ACTIVITY_DORMANT;
                startReportView();

                break;

            case R.id.activity_low_balance:

                ReportViewActivity.TAG_REPORT_TYPE = TAG_REQUEST_ACTIVITY_LOW_BALANCE;
                startReportView();

                break;

            case R.id.activity_last_day_sales:

                ReportViewActivity.TAG_REPORT_TYPE = TAG_REQUEST_ACTIVITY_LAST_DAY_SALES;

                startReportView();

                break;

            case R.id.activity_retail_activation:

                ReportViewActivity.TAG_REPORT_TYPE = TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION;

                startReportView();

                break;

            // Any other id is ignored and leaves TAG_REPORT_TYPE as it was.
            default:
                break;
        }
    }

    /**
     * finish removes the menu from the stack. Coming back works because ReportViewActivity's back
     * handler starts a new ReportMenuActivity.
     */
    private void startReportView(){
        Intent reportViewIntent = new Intent(ReportMenuActivity.this, ReportViewActivity.class);
        startActivity(reportViewIntent);
        finish();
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
     * Opens a new MainMenuActivity and closes the menu, mirroring the other screens' back
     * handling.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(ReportMenuActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
