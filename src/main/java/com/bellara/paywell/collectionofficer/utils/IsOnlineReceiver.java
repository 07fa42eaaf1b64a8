/*
 * A broadcast receiver that, when the device is online and automatic network time is off, tries to
 * restore it. On API 17 and newer, where the flag lives in Settings.Global, it opens the system
 * date settings screen for the user. On older versions it writes AUTO_TIME = 1 into
 * Settings.System directly.
 */
package com.bellara.paywell.collectionofficer.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

public class IsOnlineReceiver extends BroadcastReceiver {
    /**
     * Assigned at the start of onReceive; both helpers read it, so they must run after that
     * assignment.
     */
    Context mContext;

    @Override
    public void onReceive(Context context_, Intent arg1) {
        mContext = context_;
        if(isOnline()) {
            if(!(isAutoTimeEnabled())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Intent settingsIntent = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
                    // Started from a non-activity context, so a new task is required
                    settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.getApplicationContext().startActivity(settingsIntent);

                } else {
                    Settings.System.putInt(mContext.getContentResolver(),
                            Settings.System.AUTO_TIME, 1);
                }
            }
        }

    }


    private boolean isAutoTimeEnabled() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // A missing setting reads as 0 and so counts as disabled.
            return (Settings.Global.getInt(mContext.getContentResolver(),
                    Settings.Global.AUTO_TIME, 0) > 0);
        } else {
            return (Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.AUTO_TIME, 0) > 0);
        }
    }

    /**
     * Any exception from ConnectionDetector is reported as offline.
     */
    public boolean isOnline() {
        try {
            ConnectionDetector cd = new ConnectionDetector(mContext);
            cd.isConnectingToInternet();
            return cd.isConnectingToInternet();
        }catch (Exception e) {
            return false;
        }
    }
}
