/*
 * Offers two actions: opening ChangePinActivity, and checking for a newer app version. The upgrade
 * path starts in checkPermission, which may ask for storage permission and then resume through
 * onRequestPermissionsResult. Either way, connectivity is required before checkForUpgrade runs
 * UpdateChecker on a worker thread and posts back to the main thread either a confirmation dialog
 * or a no-update snackbar. Confirming the dialog hands the download URL to that same UpdateChecker
 * instance. Back and up both leave for MainMenuActivity.
 */
package com.bellara.paywell.collectionofficer.activity.more;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.bellara.paywell.collectionofficer.utils.UpdateChecker;
import com.google.android.material.snackbar.Snackbar;

import java.util.regex.Pattern;

public class MoreMenuActivity extends AppCompatActivity implements View.OnClickListener  {
    ImageView iv_change_pin,iv_upgrade;
    AppHandler mAppHandler;
    ConstraintLayout mConstrainLayout;
    /**
     * Request code linking the permission prompt in checkPermission to the matching case in
     * onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 100;
    /**
     * Replaced on each upgrade check and read later by the dialog's upgrade button, so the button
     * acts on the checker from the latest check.
     */
    private UpdateChecker mUpdateChecker;
    private ConnectionDetector mCd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_menu);
        if (getSupportActionBar() != null){
            getSupportActionBar().setTitle("More");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        initializeData();
    }

    public void initializeData(){
        mConstrainLayout = findViewById(R.id.constrainLayout);
        iv_change_pin = findViewById(R.id.change_pin);
        iv_upgrade = findViewById(R.id.upgrade);
        iv_change_pin.setOnClickListener(this);
        iv_upgrade.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.change_pin:
                startChangeActivity();
                break;
            case R.id.upgrade:
                checkPermission();
                break;
            default:
                break;
        }
    }

    /**
     * Finishes this screen after launching ChangePinActivity; that screen's back handling reopens
     * this one with a new intent.
     */
    private void startChangeActivity(){
        Intent intent = new Intent(MoreMenuActivity.this,ChangePinActivity.class);
        startActivity(intent);
        finish();
    }

    private void checkPermission() {
        // Asks only on Android 6.0 or later, and only when both read and write access are denied.
        // If either one is granted, it goes straight to the network check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(MoreMenuActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(MoreMenuActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            // Both permissions are requested together. The answer arrives later in
            // onRequestPermissionsResult, not here.
            ActivityCompat.requestPermissions(MoreMenuActivity.this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

        } else {
            if (mCd.isConnectingToInternet()) {
                checkForUpgrade();
            } else {
                Snackbar snackbar = Snackbar.make(mConstrainLayout,R.string.connection_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE given the order
                // of the requested array.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (mCd.isConnectingToInternet()) {
                        checkForUpgrade();
                    } else {
                        Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                        snackbar.show();
                    }
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(MoreMenuActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // If the user denied but the system still allows a rationale for write access,
                    // the request is repeated. Otherwise nothing further is shown, so after a
                    // permanent denial the upgrade button does nothing.
                    checkPermission();
                }
                break;
        }
    }

    private void checkForUpgrade(){
        mUpdateChecker = new UpdateChecker(MoreMenuActivity.this);
        // The update check runs off the main thread. Snackbars and dialogs are posted back with
        // runOnUiThread because views may only be touched from the main thread.
        Thread thread = new Thread(){
            @Override
            public void run() {
                mUpdateChecker.checkForUpdateByVersionName(getResources().getString(R.string.check_version_url));
                if (mUpdateChecker.isUpdateAvailable()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upgradeConfirmationBuilder();
                        }
                    });
                }

                // A second call to isUpdateAvailable. As long as it returns the same value both
                // times, exactly one of the two branches runs.
                if (!mUpdateChecker.isUpdateAvailable()){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Snackbar snackbar = Snackbar.make(mConstrainLayout,R.string.no_update_msg, Snackbar.LENGTH_LONG);
                            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                            snackbar.show();
                        }
                    });
                }
            }
        };
        thread.start();
    }

    private void upgradeConfirmationBuilder() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MoreMenuActivity.this);
        builder.setTitle(R.string.version_upgrade_title_msg);
        builder.setMessage(R.string.new_upgrade_msg);
        builder.setPositiveButton(R.string.upgrade_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Downloads from a different string resource than the one the version check used.
                mUpdateChecker.downloadAndInstall(getResources().getString(R.string.update_check_url));
            }
        });
        builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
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
        // Starts MainMenuActivity afresh and finishes this one instead of relying on the back
        // stack.
        Intent intent = new Intent(MoreMenuActivity.this,MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Scans the device's accounts and returns true when at least one account name matches
     * Android's email-address pattern. A later match overwrites an earlier one, but only emptiness
     * is tested. possibleEmail starts as an empty string and is never null, so only the length
     * check decides the result.
     */
    private boolean getMailAddress(){
        final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(this).getAccounts();
        String possibleEmail = "";
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
            }
        }
        return possibleEmail != null && possibleEmail.length() > 0;
    }
}
