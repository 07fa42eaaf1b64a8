/*
 * Scans a QR code with the camera and matches the decoded text against the retailer list held
 * statically by BalanceAllocationActivity. It then asks for an amount and a confirmation, and
 * posts a balance allocation request over HTTP. Control passes through a chain of dialogs:
 * handleResult, dialogForAllocateAmount, dialogForConfirmation, checkRequest, and finally
 * CheckRequestTask, whose onPostExecute shows the outcome. The amount dialog sets mMerchantId and
 * mAmount, and the background task reads them later, so that dialog must finish before a request
 * starts. mCheckRequestTask also blocks a second request while one is running.
 */
package com.bellara.paywell.collectionofficer.activity.allocate;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.zxing.Result;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONObject;

/**
 * QRCodeActivity
 * <p>
 * initialize camera & handle scanned data
 */
public class QRCodeActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Supplies the stored user ID, dealer ID, password and getImeiNo value that go into the
     * request body.
     */
    AppHandler mAppHandler;

    /**
     * JSON keys read from the server reply in onPostExecute; the Status value is compared with
     * "200" in showTransferMessage.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";

    /**
     * Set from the trimmed text in the amount dialog's OK handler, shown in the confirmation
     * message and sent as the amount field; it stays null until that handler runs.
     */
    private String mAmount;
    /**
     * Holds the retailer ID of the matched list entry, not the scanned code, and is sent as the
     * marchentId field.
     */
    private String mMerchantId;

    /**
     * Consulted only in checkRequest, before any network task is started.
     */
    private ConnectionDetector mCd;

    /**
     * Non-null only while a request runs; checkRequest returns early when it is set, and
     * onPostExecute and onCancelled reset it to null.
     */
    private CheckRequestTask mCheckRequestTask = null;

    /**
     * Created in openCamera and used as the whole content view; onStop and onRestart stop and
     * start its camera.
     */
    private ZXingScannerView mScannerView;


    /**
     * Initialize view and view content
     *
     * @param state
     */
    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        // No layout resource is inflated here; the scanner view built in openCamera becomes the
        // entire screen.
        openCamera();
    }


    /**
     * Resume application
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Open camera for scanning QR code
     */
    public void openCamera() {
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
        // Registers this activity so that each decoded code is delivered to handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }


    /**
     * Pause activity
     */
    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Release the camera while the screen is not shown, and open it again when it comes back
     */
    @Override
    protected void onStop() {
        super.onStop();
        mScannerView.stopCamera();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs only after onStop, so the camera is restarted only after onStop has
        // released it.
        mScannerView.startCamera();
    }


    @Override
    public void handleResult(final Result result) {

        // A result whose text is the literal string "null" is ignored. Any other result stops the
        // camera while the dialogs are on screen.
        if (!result.getText().equals("null")) {

            mScannerView.stopCamera();

            AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
            builder.setTitle("Scanned RID " + result.getText());
            builder.setMessage(R.string.sacnned_amount_title_msg);

            builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Matching is on retailer code, exact and case-sensitive; -1 means no list
                    // entry has that code.
                    int temp = getPosition(result.getText());
                    if (temp != -1) {
                        dialogForAllocateAmount(temp);
                    } else {
                        showErrorMessage(getString(R.string.no_retailer_found_error_msg));
                    }
                }
            });

            builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel leaves through onBackPressed, which opens BalanceAllocationActivity
                    // and finishes this screen.
                    onBackPressed();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }


    /**
     * Check retailer list & get scanned retailer ID position
     *
     * @return scanned retailer ID position
     */
    private int getPosition(String retailerID) {
        // Linear scan of the shared list that returns the first index whose code equals the
        // argument. With duplicate codes the lowest index wins, and an empty list gives -1.
        for (int i = 0; i < BalanceAllocationActivity.mRetailerList.size(); i++) {
            if (BalanceAllocationActivity.mRetailerList.get(i).getRetailerCode().equals(retailerID))
                return i;
        }
        return -1;
    }


    /**
     * Show error message when something wrong
     *
     * @param errorMessage error message
     */
    private void showErrorMessage(String errorMessage) {

        AlertDialog.Builder builder2 = new AlertDialog.Builder(QRCodeActivity.this);
        // The title text is wrapped in a font tag and parsed with Html.fromHtml to colour it.
        builder2.setTitle(Html.fromHtml("<font color='#ffcc0000 '>"
                + getString(R.string.title_error_msg) + "</font>"));
        builder2.setMessage(errorMessage);

        builder2.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK leaves for BalanceAllocationActivity on every error shown here, including an
                // empty amount, no connection or a failed reply, so any entered amount is dropped.
                onBackPressed();
            }
        });

        AlertDialog dialog = builder2.create();
        dialog.show();
    }


    /**
     * Start BalanceAllocationActivity when click on back press button from
     * QRCodeActivity
     */
    @Override
    public void onBackPressed() {
        // Starts BalanceAllocationActivity anew rather than returning to an earlier instance;
        // finish() then removes the scanner from the back stack.
        Intent intent = new Intent(QRCodeActivity.this, BalanceAllocationActivity.class);
        startActivity(intent);
        finish();
    }


    /**
     * Balance allocation input amount dialog box
     *
     * @param mPosition retailer index from retailer list
     */
    public void dialogForAllocateAmount(final int mPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
        builder.setTitle(R.string.amount_title_msg);

        final EditText inputAmount = new EditText(QRCodeActivity.this);
        inputAmount.setGravity(Gravity.CENTER_HORIZONTAL);
        // TYPE_CLASS_NUMBER limits typing to digits, so the amount arrives as a whole number in
        // text form.
        inputAmount.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputAmount.setRawInputType(Configuration.KEYBOARD_12KEY);     // only numeric input

        builder.setView(inputAmount);

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only emptiness is checked, so "0" passes on to confirmation. An empty field
                // opens the error dialog, whose OK leaves this screen.
                if (inputAmount.getText().toString().isEmpty()) {
                    showErrorMessage(getString(R.string.enter_error_msg));
                } else {
                    // mPosition indexes the shared list as it stood when getPosition ran, so that
                    // list must not change between the scan and this click.
                    mMerchantId = BalanceAllocationActivity.mRetailerList.get(mPosition).getRetailerId();
                    mAmount = inputAmount.getText().toString().trim();
                    dialogForConfirmation();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        // Called after show(); it blocks only taps outside the dialog, and Back can still cancel
        // it.
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Confirm balance allocation request
     */
    public void dialogForConfirmation() {

        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
        builder.setTitle(R.string.alert_confirmation_title_msg);
        // Joins the prompt, a space, the amount and the currency text with no space between them;
        // for example, "500" gives prompt + " 500" + currency text.
        builder.setMessage(getString(R.string.transfer_confirmation_msg) + " " + mAmount + getString(R.string.tk_msg));

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                checkRequest();
            }
        });

        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Start the allocation request if none is running and the device is online
     */
    private void checkRequest() {
        // Ignores the click while an earlier request is still running.
        if (mCheckRequestTask != null) {
            return;
        }

        // When offline, the error dialog appears and its OK returns to BalanceAllocationActivity.
        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.merchant_balance_allocation_url));
            // The URL comes from a string resource, and execute runs doInBackground off the main
            // thread.
            mCheckRequestTask.execute((Void) null);
        } else {
            showErrorMessage(getString(R.string.connection_error_msg));
        }
    }


    /**
     * Show balance transfer success or failed message
     */
    private void showTransferMessage(String status, String statusMessage) {

        AlertDialog.Builder builder = new AlertDialog.Builder(QRCodeActivity.this);
        // Only a Status of "200" counts as success; any other value shows the server's StatusName
        // text under a failure title.
        if (status.equalsIgnoreCase("200")) {
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            builder.setMessage(getString(R.string.amount_transfer_msg));
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg)
                    + "</font>"));
            builder.setMessage(statusMessage);
        }

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Success and failure both end by opening MainMenuActivity and finishing this
                // screen.
                startActivity(new Intent(QRCodeActivity.this, MainMenuActivity.class));
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }


    /**
     * Sending request to balance transfer URL
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        /**
         * Shown in onPreExecute and dismissed in both onPostExecute and onCancelled.
         */
        ProgressDialog progressDialog;

        // Constructor
        CheckRequestTask(String url) {
            mURL = url;
        }


        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the dialog; the further show call runs only
            // while the activity is not finishing.
            progressDialog = ProgressDialog.show(QRCodeActivity.this, "",
                    getString(R.string.loading_msg), true);
            if (!QRCodeActivity.this.isFinishing())
                progressDialog.show();
        }


        @Override
        protected String doInBackground(Void... params) {

            URL reqUrl;

            // request url
            String reqString;

            try {
                // Any exception from URL parsing, encoding, connecting or reading is caught below
                // and makes the task return null.
                reqUrl = new URL(mURL);
                // Form-encoded body; each value is URL-encoded, so a value holding '&' or '=' stays
                // one field.
                reqString = "collectorId=" + URLEncoder.encode(mAppHandler.getUserID(), "UTF-8")
                        + "&dealerId=" + URLEncoder.encode(mAppHandler.getUserDealerID(), "UTF-8")
                        + "&marchentId=" + URLEncoder.encode(mMerchantId, "UTF-8")
                        + "&password=" + URLEncoder.encode(mAppHandler.getUserPassword(), "UTF-8")
                        + "&imeiNo=" + URLEncoder.encode(mAppHandler.getImeiNo(), "UTF-8")
                        + "&amount=" + URLEncoder.encode(mAmount, "UTF-8")
                        + "&format=json";

                // connection open
                HttpURLConnection connection = (HttpURLConnection) reqUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setReadTimeout(AppHandler.READ_TIMEOUT);
                connection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                // setDoOutput(true) is required before a request body can be written; the body
                // bytes use UTF-8, the same encoding as URLEncoder above.
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(reqString.getBytes("UTF-8"));
                // Asking for the input stream sends the request and waits for the reply. For an
                // HTTP error status HttpURLConnection throws here, which ends in the null return.
                connection.getInputStream();
                connection.connect();

                // reading response from URL
                InputStreamReader is = new InputStreamReader(connection.getInputStream());
                BufferedReader br = new BufferedReader(is);
                StringBuilder result = new StringBuilder();
                String line;

                // Lines are joined without separators, which keeps a JSON body parseable.
                while ((line = br.readLine()) != null) {
                    result.append(line);
                }

                br.close();
                is.close();

                return result.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // A null result makes parsing in onPostExecute fail, so network errors show the
            // generic error dialog.
            return null;
        }


        @Override
        protected void onPostExecute(String jsonString) {

            // clear task
            mCheckRequestTask = null;

            // cancel dialog
            progressDialog.dismiss();

            try {

                // A missing Status or StatusName key throws JSONException and is handled like a
                // failed request.
                JSONObject jsonObject = new JSONObject(jsonString);
                String status = jsonObject.getString(TAG_RESPONSE_STATUS);
                String statusMessage = jsonObject.getString(TAG_RESPONSE_MESSAGE);
                showTransferMessage(status, statusMessage);

            } catch (Exception e) {
                e.printStackTrace();
                showErrorMessage(getString(R.string.exception_error_msg));
            }

        }


        // Cancel task
        @Override
        protected void onCancelled() {
            // Frees the guard so a later confirmation can start a new request.
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }

    }

}
