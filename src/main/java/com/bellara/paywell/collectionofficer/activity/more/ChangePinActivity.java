/*
 * Lets the signed-in collector change their PIN. The submit button checks the old PIN against the
 * one AppHandler stores and checks that a new PIN was typed; checkRequest then starts
 * CheckRequestTask, which posts both PINs to the change-PIN URL on a background thread. The JSON
 * reply's Status and StatusName go to showChangeMessage. On status "200" it saves the new PIN
 * through AppHandler and, once the user taps OK, returns to MoreMenuActivity. mCheckRequestTask
 * keeps requests from overlapping: it is set when a task starts and cleared when the task finishes
 * or is cancelled.
 */
package com.bellara.paywell.collectionofficer.activity.more;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

public class ChangePinActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Non-null while a request is in flight. checkRequest refuses to start another until
     * onPostExecute or onCancelled resets it to null.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private EditText etOldPin,etNewPin;
    private TextView btnSubmit;
    /**
     * Trimmed copies of the two fields, captured on submit and read later by the background task
     * and by showChangeMessage. They must therefore be set before checkRequest runs.
     */
    private String mOldPin,mNewPin;
    ConstraintLayout mConstrainLayout;
    AppHandler mAppHandler;
    private ConnectionDetector mCd;
    /**
     * JSON keys read from the server reply in onPostExecute.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    /**
     * Set only after a successful change and never cleared. It decides whether the dialog's OK
     * button leaves the screen.
     */
    boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("Change PIN");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }

    public void initializeData(){
        mConstrainLayout = findViewById(R.id.constrainLayout);
        etOldPin = findViewById(R.id.old_pin);
        etNewPin = findViewById(R.id.new_pin);
        btnSubmit = findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the action-bar up arrow end up here. It opens
        // MoreMenuActivity as a fresh activity and finishes this one instead of popping the back
        // stack.
        Intent intent = new Intent(ChangePinActivity.this,MoreMenuActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_submit:
                // Validation runs on the untrimmed text, but the stored values are trimmed. A new
                // PIN typed as " 12 " passes with length 4 and is sent as "12".
                if (validateOldPin(etOldPin.getText().toString()) && validateNewPin(etNewPin.getText().toString())) {
                    mOldPin = etOldPin.getText().toString().trim();
                    mNewPin = etNewPin.getText().toString().trim();
                    checkRequest();
                } else if (etOldPin.getText().toString().isEmpty() || etNewPin.getText().toString().isEmpty()){
                    if (etOldPin.getText().toString().isEmpty()){
                        etOldPin.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_old_pin_error_msg) + "</font>"));
                    } else {
                        etNewPin.setError(Html.fromHtml("<font color='red'>" + getString(R.string.enter_new_pin_error_msg) + "</font>"));
                    }
                } else {
                    // Reached when both fields have text but validation still failed, for example
                    // when the old PIN does not match the stored one.
                    if (!validateOldPin(etOldPin.getText().toString())){
                        Snackbar snackbar = Snackbar.make(mConstrainLayout,R.string.old_pin_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                        snackbar.show();
                    } else {
                        Snackbar snackbar = Snackbar.make(mConstrainLayout,R.string.new_pin_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                        snackbar.show();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Compares against the stored password ignoring case, so "ab12" matches a stored "AB12". A
     * null stored password makes equalsIgnoreCase return false.
     */
    private boolean validateOldPin(String old_pin) {
        return old_pin.equalsIgnoreCase(mAppHandler.getUserPassword());
    }

    /**
     * Any non-empty text counts, whitespace included.
     */
    private boolean validateNewPin(String new_pin) {
        return new_pin.length() > 0;
    }

    public void checkRequest(){
        // Ignores the call while a request is already running, so repeated taps on submit don't
        // send duplicate changes.
        if (mCheckRequestTask != null){
            return;
        }

        if (mCd.isConnectingToInternet()){
            mCheckRequestTask = new CheckRequestTask(getString(R.string.change_pin_url));
            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout,R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        ProgressDialog progressDialog;
        private final String mURL;

        CheckRequestTask(String url) {
            mURL = url;
        }
        @Override
        protected void onPreExecute() {
            progressDialog = ProgressDialog.show(ChangePinActivity.this, "", getString(R.string.loading_msg), true);
            if(!ChangePinActivity.this.isFinishing()){
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            // Stays null unless the whole reply is read. Any network or I/O failure leaves it
            // null; parsing that in onPostExecute throws, and the generic error snackbar is shown.
            String url_return_data = null;
            try {
                URL url = new URL(mURL);
                // Form-encoded body. Both PINs are URL-encoded so characters such as & or = cannot
                // split the fields; the collector id is appended as-is.
                String urldata = "collectorId=" + mAppHandler.getUserID()
                        + "&oldPassword=" + URLEncoder.encode(mOldPin, "UTF-8")
                        + "&newPassword=" + URLEncoder.encode(mNewPin, "UTF-8");

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setReadTimeout(AppHandler.READ_TIMEOUT);
                conn.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(urldata.getBytes("UTF-8"));
                conn.getInputStream();
                conn.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(conn.getInputStream());

                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder response = new StringBuilder();

                String line = null;
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before it is parsed.
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();

                url_return_data = response.toString();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return url_return_data;
        }

        @Override
        protected void onPostExecute(final String response_string) {
            // Cleared first, so a new submit is accepted even if the parsing below throws.
            mCheckRequestTask = null;
            progressDialog.dismiss();
            try {
                // Both Status and StatusName must be present. A missing key or a body that is not
                // JSON throws and falls through to the catch.
                JSONObject jsonObj = new JSONObject(response_string);
                String status = jsonObj.getString(TAG_RESPONSE_STATUS);
                String statusMsg = jsonObj.getString(TAG_RESPONSE_MESSAGE);
                showChangeMessage(status,statusMsg);
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(mConstrainLayout,R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        }

        @Override
        protected void onCancelled() {
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }

    private void showChangeMessage(String status,String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePinActivity.this);
        // Success means only the status text "200". Any other value shows the server's StatusName
        // as the failure message.
        if (status.equalsIgnoreCase("200")) {
            flag = true;
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            builder.setMessage(getString(R.string.change_pin_success_msg));
            // Keeps the locally stored PIN in step with the server, so the next old-PIN check
            // compares against the new value.
            mAppHandler.setUserPassword(mNewPin);
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>"+getString(R.string.request_failed_msg)+"</font>"));
            builder.setMessage(message);
        }

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // OK leaves for MoreMenuActivity only after a success; after a failure the user
                // stays on this screen to try again.
                if (flag){
                    onBackPressed();
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
