/*
 * Shows a server-rendered report inside a WebView. The report kind comes from the static
 * TAG_REPORT_TYPE, which ReportMenuActivity sets. onCreate uses it to pick the action bar title
 * and one of four URL resources, then appends the collector id from AppHandler.getUserID. The page
 * loads through startWebView only when ConnectionDetector reports a connection; otherwise, or on
 * any exception, a connection-error snackbar appears. startWebView installs a client that keeps
 * navigation inside the WebView and shows a progress dialog while loading. Back returns to a new
 * ReportMenuActivity.
 */
package com.bellara.paywell.collectionofficer.activity.report;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

public class ReportViewActivity extends AppCompatActivity {

    /**
     * Defaults to 0 if never set. 0 matches none of the four codes, so no title is set and no URL
     * is loaded.
     */
    public static int TAG_REPORT_TYPE;

    AppHandler mAppHandler;
    ConstraintLayout mConstraintLayout;
    WebView webView = null;

    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_DORMANT) {
                getSupportActionBar().setTitle("Dormant List");
            } else if ((TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LOW_BALANCE)) {
                getSupportActionBar().setTitle("Low Balance");
            } else if ((TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LAST_DAY_SALES)) {
                getSupportActionBar().setTitle("Last Day Sales");
            } else if ((TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION)) {
                getSupportActionBar().setTitle("Retail Activation");
            }
        }

        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());

        mConstraintLayout = (ConstraintLayout) findViewById(R.id.constrainLayout);

        webView = (WebView) findViewById(R.id.webView);

        webView.getSettings().setLoadsImagesAutomatically(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        try {

            if (mCd.isConnectingToInternet()) {

                if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_DORMANT) {
                    // The URL is the resource string plus a single query parameter; for example, a
                    // user id of 42 gives "<resource>?collectorId=42". The resource must therefore
                    // not already carry its own query string.
                    startWebView(getString(R.string.report_dormant_url) + "?collectorId=" + mAppHandler.getUserID());
                } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LOW_BALANCE) {
                    startWebView(getString(R.string.report_low_balance_url) + "?collectorId=" + mAppHandler.getUserID());
                } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_LAST_DAY_SALES) {
                    startWebView(getString(R.string.report_last_day_sales_url) + "?collectorId=" + mAppHandler.getUserID());
                } else if (TAG_REPORT_TYPE == ReportMenuActivity.TAG_REQUEST_ACTIVITY_RETAIL_ACTIVATION) {
                    startWebView(getString(R.string.report_retail_activation_url) + "?collectorId=" + mAppHandler.getUserID());
                }

            } else {
                Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                View snackbarView = snackbar.getView();
                snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        } catch (Exception e) {
            Snackbar snackbar = Snackbar.make(mConstraintLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            View snackbarView = snackbar.getView();
            snackbarView.setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    private void startWebView(String url) {

        webView.setWebViewClient(new WebViewClient() {
            // Created lazily on the first resource load and shared by every later callback of this
            // client instance.
            ProgressDialog progressDialog;
            Dialog dialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires for each resource, but this null check means only the first
                // call creates and shows the dialog. After it is dismissed the field stays
                // non-null, so later navigations show no dialog.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(ReportViewActivity.this);
                    progressDialog.setMessage(getString(R.string.loading_msg));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // If the page finishes before any resource callback, progressDialog is still null
                // and isShowing throws. The catch only prints that exception.
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        });

        // JavaScript is enabled before loadUrl so the report page's scripts run on its first load.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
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
     * Starts a new ReportMenuActivity because the menu finished itself when it opened this screen.
     */
    @Override
    public void onBackPressed() {

        Intent intent = new Intent(ReportViewActivity.this, ReportMenuActivity.class);
        startActivity(intent);
        finish();
    }
}
