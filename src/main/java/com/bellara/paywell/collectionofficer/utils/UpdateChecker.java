/*
 * Checks a URL for the newest version name and, on request, downloads a package and opens it with
 * the installer. checkForUpdateByVersionName blocks on the network and stores its answer in
 * mUpdateAvailable, which isUpdateAvailable reports. The check must therefore finish before the
 * flag is read. downloadAndInstall does its work on its own thread and returns at once.
 */
package com.bellara.paywell.collectionofficer.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.bellara.paywell.collectionofficer.app.AppHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * UpdateChecker
 * <p>
 * compares the newest version name on the server with the installed one and installs a newer package
 */
public class UpdateChecker {

    private static final String PACKAGE_TYPE = "application/vnd.android.package-archive";

    private final Activity mActivity;
    private boolean mUpdateAvailable = false;

    public UpdateChecker(Activity activity) {
        mActivity = activity;
    }

    /**
     * Reads the newest version name from the URL; blocks, so call it off the UI thread
     */
    public void checkForUpdateByVersionName(String url) {
        // Reset first so a failed check reports no update rather than an earlier result.
        mUpdateAvailable = false;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setReadTimeout(AppHandler.READ_TIMEOUT);
            connection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line of the reply is read; it must be the bare version name.
            String latestVersion = in.readLine();
            in.close();
            String installedVersion = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), 0).versionName;
            // A non-numeric part in either name, such as "1.2-beta", makes compareVersions throw.
            // The catch absorbs it and the flag stays false.
            mUpdateAvailable = latestVersion != null && compareVersions(latestVersion.trim(), installedVersion) > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isUpdateAvailable() {
        return mUpdateAvailable;
    }

    /**
     * Downloads the package into external storage off the UI thread, then asks the installer to open it
     */
    public void downloadAndInstall(final String url) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The package is saved in the public Downloads folder as the package name plus
                    // ".apk", replacing any earlier file of that name.
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                    dir.mkdirs();
                    final File file = new File(dir, mActivity.getPackageName() + ".apk");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setReadTimeout(AppHandler.READ_TIMEOUT);
                    connection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                    InputStream in = connection.getInputStream();
                    OutputStream out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    int count;
                    // Copied in 8 KB chunks until the stream ends.
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                    out.close();
                    in.close();
                    // The start is posted to the UI thread because this code runs on the worker
                    // thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(Uri.fromFile(file), PACKAGE_TYPE);
                            // The new-task flag lets the installer start as its own task.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mActivity.startActivity(intent);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // compares dotted version names part by part as numbers; a missing part counts as 0
    private static int compareVersions(String first, String second) {
        // "1.10" against "1.9" gives 1, because the parts are compared as numbers and 10 > 9.
        // "1.2" against "1.2.0" gives 0, because the missing part counts as 0.
        String[] a = first.split("\\.");
        String[] b = second.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }
}
