/*
 * Shows the user's notifications from a JSON array in the static NOTIFICATION_DATA, sorted newest
 * first by their date text. Tapping one opens a dialog and, in the background, posts a status
 * update for that notification to a server URL. For the two balance-return types, the dialog also
 * asks for the password. When the password matches, a second background POST sends the
 * notification's stored return data, and the server's JSON reply is shown in a result dialog. Both
 * background requests are AsyncTasks whose instance fields stop a second request of the same kind
 * from starting. Going back always opens the main menu with IS_NOTIFICATION_SHOWN set to true.
 */
package com.bellara.paywell.collectionofficer.activity.notification;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.activity.MainMenuActivity;
import com.bellara.paywell.collectionofficer.activity.model.Notification;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uses the shared static list as its data model, so the list, the adapter and the dialogs all
 * address a notification by the same position.
 */
public class NotificationActivity extends AppCompatActivity {

    /**
     * Static and shared. initializeData clears and refills it, and the adapter reads this same
     * list object, so a change made here appears in the list after notifyDataSetChanged.
     */
    public static ArrayList<Notification> mNotification = new ArrayList<>();
    /**
     * Must hold a JSON array text before the activity is created. Text that does not parse goes to
     * the catch block in initializeData, which leaves the list empty and shows a snackbar.
     */
    public static String NOTIFICATION_DATA;
    /**
     * Extra key put on the Intent to the main menu; onBackPressed always sets it to true.
     */
    public static final String IS_NOTIFICATION_SHOWN = "isNotificationShown";
    /**
     * Starts at 0 and becomes 1 once the OK button is pressed on any notification dialog.
     * onBackPressed then clears the back stack as well.
     */
    int flag = 0;
    // Store instance variables
    private CustomAdapter mCustomAdapter;
    private AppHandler mAppHandler;
    private ConnectionDetector mCd;

    /**
     * Keys read from each notification object. getString throws when a key is absent, which stops
     * parsing at that entry; entries already added stay in the list.
     */
    private static final String TAG_RESPONSE_NOTIFICATION_ID = "message_id";
    private static final String TAG_RESPONSE_NOTIFICATION_STATUS = "status";
    private static final String TAG_RESPONSE_NOTIFICATION_SUBJECT = "message_sub";
    private static final String TAG_RESPONSE_NOTIFICATION_MESSAGE = "message";
    private static final String TAG_RESPONSE_NOTIFICATION_DATE = "added_datetime";
    private static final String TAG_RESPONSE_NOTIFICATION_MESSAGE_TYPE = "type";
    private static final String TAG_RESPONSE_NOTIFICATION_BALANCE_RETURN_DATA = "balance_return_data";
    /**
     * Keys read from the balance-return response; both must be present, or onPostExecute falls to
     * its error snackbar.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_NOTIFICATION_IMAGE = "image_url";

    private static final String TAG_RESPONSE_MESSAGE = "StatusName";

    /**
     * Request codes given to checkReturnRequest to choose which return URL resource to post to.
     */
    private static final int TAG_REQUEST_PWL_BALANCE = 1;
    private static final int TAG_REQUEST_GATEWAY_BALANCE = 2;

    private ListView mListViewNotificationList;

    private ConstraintLayout mConstrainLayout;

    /**
     * Non-null only while a request is running. Each task sets its field back to null in
     * onPostExecute and onCancelled, so the next request can start.
     */
    private CheckRequestTask mCheckRequestTask = null;
    private CheckReturnRequestTask mCheckReturnRequestTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Notification");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mAppHandler = new AppHandler(NotificationActivity.this);
        mCd = new ConnectionDetector(getApplicationContext());

        initializeData();
    }

    /**
     * Parses, sorts and binds. It must run after setContentView because it looks up the list and
     * the snackbar anchor by id.
     */
    public void initializeData() {
        mNotification.clear();

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewNotificationList = findViewById(R.id.listView_notification);

        try {
            JSONArray jsonArray = new JSONArray(NOTIFICATION_DATA);

            for (int i = 0; i < jsonArray.length(); i++) {
                Notification notification = new Notification();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Every text field is trimmed before it is stored, so the status and type checks
                // later compare values without surrounding spaces.
                notification.setNotificationId(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_ID).trim());
                notification.setNotificationStatus(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_STATUS).trim());
                notification.setNotificationTitle(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_SUBJECT).trim());
                notification.setNotificationMsg(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_MESSAGE).trim());
                notification.setNotificationDate(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_DATE).trim());
                notification.setNotificationType(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_MESSAGE_TYPE).trim());
                notification.setNotificationBalanceReturn(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_BALANCE_RETURN_DATA).trim());

                // An empty image URL is replaced by the marker "empty", which showNotification
                // tests before loading an image. Non-empty URLs are stored without trimming.
                if (!jsonObject.getString(TAG_RESPONSE_NOTIFICATION_IMAGE).isEmpty())
                    notification.setNotificationImage(jsonObject.getString(TAG_RESPONSE_NOTIFICATION_IMAGE));
                else
                    notification.setNotificationImage("empty");

                mNotification.add(notification);
            }
        } catch (Exception e) {
            e.printStackTrace();

            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }

        // Sorts in descending order by comparing the date strings as text, ignoring case. This
        // matches time order only when every date uses the same fixed-width format with the
        // largest unit first.
        Collections.sort(mNotification, new Comparator<Notification>() {
            @Override
            public int compare(Notification o1, Notification o2) {
                return o2.getNotificationDate().compareToIgnoreCase(o1.getNotificationDate());
            }
        });

        mCustomAdapter = new CustomAdapter(mNotification, NotificationActivity.this);
        mListViewNotificationList.setAdapter(mCustomAdapter);
        // The clicked position indexes mNotification directly, because the adapter shows that same
        // list in the same order.
        mListViewNotificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showNotification(position);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (flag == 1) {
            Intent intent = new Intent(NotificationActivity.this, MainMenuActivity.class);
            intent.putExtra(IS_NOTIFICATION_SHOWN, true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                    Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(NotificationActivity.this, MainMenuActivity.class);
            intent.putExtra(IS_NOTIFICATION_SHOWN, true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Builds the detail dialog for one list position. The message goes in as link spans, an image
     * view or password field may be added, and the read-status request starts when the dialog is
     * shown.
     */
    private void showNotification(final int mPosition) {
        // Created outside the type check so the OK listener can read it; it is added to the dialog
        // only for balance-return types.
        final EditText etPinCode = new EditText(NotificationActivity.this);

        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationActivity.this);
        builder.setTitle(mNotification.get(mPosition).getNotificationTitle());

        SpannableString str = new SpannableString(mNotification.get(mPosition).getNotificationMsg());
        // Turns web URLs in the message into link spans. They become clickable only through the
        // LinkMovementMethod set after the dialog is shown.
        Linkify.addLinks(str, Linkify.WEB_URLS);

        builder.setMessage(str);

        // AlertDialog.Builder keeps a single custom view, so for a balance-return notification the
        // later setView with the password field replaces this image.
        if (!mNotification.get(mPosition).getNotificationImage().equals("empty")) {
            ImageView image = new ImageView(NotificationActivity.this);
            Picasso.with(NotificationActivity.this).load(mNotification.get(mPosition).getNotificationImage()).into(image);

            builder.setView(image);
        }

        if (mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnPwl") || mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnGateway")) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            etPinCode.setGravity(Gravity.CENTER_HORIZONTAL);
            etPinCode.setLayoutParams(lp);
            // The password input type together with the transformation method masks the typed
            // characters.
            etPinCode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPinCode.setHint(R.string.password_hint_msg);
            etPinCode.setTransformationMethod(PasswordTransformationMethod.getInstance());

            builder.setView(etPinCode);
        }

        // The OK button marks the entry Read only in the local list, refreshes the row color and
        // sets flag. For balance-return types it then checks the password before any return
        // request is sent.
        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                mNotification.get(mPosition).setNotificationStatus("Read");
                mCustomAdapter.notifyDataSetChanged();
                flag = 1;

                if (mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnPwl") || mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnGateway")) {
                    String pin = etPinCode.getText().toString();

                    // The typed text must equal the stored password exactly; on a mismatch only a
                    // snackbar appears and nothing is posted.
                    if (pin.equals(mAppHandler.getUserPassword())) {
                        // The PWL type posts to the PWL return URL; the only other type that
                        // reaches here, the gateway type, posts to the gateway URL.
                        if (mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnPwl")) {
                            checkReturnRequest(mPosition, TAG_REQUEST_PWL_BALANCE);
                        } else {
                            checkReturnRequest(mPosition, TAG_REQUEST_GATEWAY_BALANCE);
                        }

                    } else {
                        Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.error_incorrect_password, Snackbar.LENGTH_LONG);
                        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                        snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                        snackbar.show();
                    }
                }
            }
        });

        // Only balance-return dialogs get a Cancel button; all other notifications close only
        // through OK.
        if (mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnPwl") || mNotification.get(mPosition).getNotificationType().equalsIgnoreCase("BalanceReturnGateway")) {
            builder.setNegativeButton(R.string.cancel_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        AlertDialog alert = builder.create();
        // The status request is sent when the dialog is shown, whether or not OK is pressed later.
        // If the activity is finishing, neither the request nor the dialog happens.
        if (!NotificationActivity.this.isFinishing()) {
            checkRequest(mNotification.get(mPosition).getNotificationId());
            alert.show();
        }

        // The message view exists only after show(), so when the dialog was not shown this lookup
        // can return null, hence the check.
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        if (textView != null) {
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * A call made while an earlier status update is still running returns at once, so that
     * notification's update is not sent.
     */
    private void checkRequest(String notificationId) {
        if (mCheckRequestTask != null) {

            return;
        }

        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.notification_status_update_url), notificationId);
            mCheckRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    /**
     * Posts the read-status update as a form body. The reply is read but not used; completion only
     * clears the guard field.
     */
    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL, mId;

        CheckRequestTask(String URL, String id) {
            mURL = URL;
            mId = id;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(Void... units) {
            String response = null;

            try {
                URL url = new URL(mURL);
                // Only the username is URL-encoded. The message id and user id are appended as
                // they are, and user_type and format are fixed values.
                String data = "username=" + URLEncoder.encode(mAppHandler.getUsername(), "UTF-8") + "&message_id=" + mId + "&id=" + mAppHandler.getUserID() + "&user_type=Collector" + "&format=json";
                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                httpURLConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(data.getBytes("UTF-8"));

                httpURLConnection.getInputStream();
                // The request is sent once the body is written and the input stream is requested;
                // the reply is then read through a fresh stream from the same connection.
                httpURLConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                // readLine removes line breaks, so a reply on several lines is joined into one
                // string.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }

                bufferedReader.close();
                inputStreamReader.close();
                response = stringBuilder.toString();
            } catch (Exception e) {
                // Any failure leaves response null, and onPostExecute ignores the value anyway.
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onCancelled() {
            mCheckRequestTask = null;
        }

        @Override
        protected void onPostExecute(String s) {
            mCheckRequestTask = null;

        }
    }

    /**
     * Like checkRequest, it returns at once while a return request is running. Without a
     * connection it shows a snackbar and sends nothing.
     */
    private void checkReturnRequest(int mPosition, int mRequestType) {
        if (mCheckReturnRequestTask != null) {

            return;
        }

        if (mCd.isConnectingToInternet()) {
            // TAG_REQUEST_PWL_BALANCE picks the PWL URL; every other code uses the gateway URL.
            if (mRequestType == TAG_REQUEST_PWL_BALANCE)
                mCheckReturnRequestTask = new CheckReturnRequestTask(getString(R.string.co_pw_balance_return_url), mPosition);
            else
                mCheckReturnRequestTask = new CheckReturnRequestTask(getString(R.string.co_gateway_balance_return_url), mPosition);

            mCheckReturnRequestTask.execute((Void) null);
        } else {
            Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.connection_error_msg, Snackbar.LENGTH_LONG);
            snackbar.setActionTextColor(Color.parseColor("#ffffff"));
            snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
            snackbar.show();
        }
    }

    /**
     * Posts the notification's stored balance-return data to the chosen URL while a progress
     * dialog is showing, then passes the parsed reply to showTransferMessage.
     */
    private class CheckReturnRequestTask extends AsyncTask<Void, Intent, String> {

        private final String mURL;
        private final int mPosition;
        /**
         * Created in onPreExecute and dismissed in onCancelled or onPostExecute, which both expect
         * it to be set.
         */
        ProgressDialog progressDialog;

        CheckReturnRequestTask(String URL, final int mPosition) {
            mURL = URL;
            this.mPosition = mPosition;
        }

        @Override
        protected void onPreExecute() {
            // ProgressDialog.show already displays the indeterminate spinner; the following show()
            // is a second call on the same dialog.
            progressDialog = ProgressDialog.show(NotificationActivity.this, "", getString(R.string.loading_msg), true);
            if (!NotificationActivity.this.isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... units) {
            String response = null;

            try {
                URL url = new URL(mURL);

                // The balance return data uses '@' as its parameter separator
                String tempReturnString = mNotification.get(mPosition).getNotificationBalanceReturn();
                String replacement = tempReturnString.replace("@", "&");
                // Example: return data "a=1@b=2" with message id "7" gives the body
                // "messageId=7&a=1&b=2". No part is URL-encoded here.
                String data = "messageId=" + mNotification.get(mPosition).getNotificationId() + "&" + replacement;

                HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                httpURLConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                httpURLConnection.setDoOutput(true);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(data.getBytes("UTF-8"));
                httpURLConnection.getInputStream();
                httpURLConnection.connect();

                InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String line;

                while ((line = bufferedReader.readLine()) != null) {
                    stringBuilder.append(line);
                }
                bufferedReader.close();
                inputStreamReader.close();
                response = stringBuilder.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onCancelled() {
            mCheckReturnRequestTask = null;
            // Dismisses the spinner whenever the task is cancelled.
            progressDialog.dismiss();
        }

        @Override
        protected void onPostExecute(String s) {
            mCheckReturnRequestTask = null;

            progressDialog.dismiss();

            try {
                // A null response from a failed connection, or a reply that is not JSON, ends in
                // the catch block and its snackbar.
                JSONObject firstJsonObject = new JSONObject(s);
                String myStatus = firstJsonObject.getString(TAG_RESPONSE_STATUS);
                String myMessage = firstJsonObject.getString(TAG_RESPONSE_MESSAGE);
                showTransferMessage(myStatus, myMessage);
            } catch (Exception e) {
                Log.e("NotificationActivity", String.valueOf(e.getMessage()));
                e.printStackTrace();

                Snackbar snackbar = Snackbar.make(mConstrainLayout, R.string.exception_error_msg, Snackbar.LENGTH_LONG);
                snackbar.setActionTextColor(Color.parseColor("#ffffff"));
                snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
                snackbar.show();
            }
        }
    }

    /**
     * Status "200", compared ignoring case, shows a fixed success title and message and ignores
     * statusName. Any other status shows the failure title with the server's statusName as the
     * message.
     */
    private void showTransferMessage(String status, String statusName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NotificationActivity.this);

        if (status.equalsIgnoreCase("200")) {
            // Html.fromHtml reads the font tag so that only the title text is colored.
            builder.setTitle(Html.fromHtml("<font color='#66cc00'>" + getString(R.string.success_msg) + "</font>"));
            builder.setMessage(getString(R.string.amount_transfer_msg));
        } else {
            builder.setTitle(Html.fromHtml("<font color='#e62e00'>" + getString(R.string.request_failed_msg) + "</font>"));
            builder.setMessage(statusName);
        }

        builder.setPositiveButton(R.string.okay_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        // Set after show; it still stops touches outside the dialog from closing it.
        alert.setCanceledOnTouchOutside(false);
    }

    /**
     * A list adapter over the shared notification list that draws one row per entry with its title
     * and date text.
     */
    private class CustomAdapter extends BaseAdapter {
        private final Context mContext;
        ArrayList<Notification> arrayList;
        private List<Notification> mData;

        private CustomAdapter(List<Notification> data, Context context) {
            mData = data;
            mContext = context;
            arrayList = new ArrayList<Notification>();
            arrayList.addAll(mData);
        }

        @Override
        public int getCount() {
            // The count comes from the live list, so entries added or removed elsewhere show up
            // after notifyDataSetChanged.
            return mData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;

            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.dialog_notification, viewGroup, false);
                holder = new ViewHolder();

                holder.mTitle = (TextView) view.findViewById(R.id.notification_title);
                holder.mDate = (TextView) view.findViewById(R.id.notification_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The color is set on every bind, because a recycled row still has the color of its
            // last entry. Only status "Unread", ignoring case, gets the first color.
            if (mData.get(i).getNotificationStatus().equalsIgnoreCase("Unread")) {
                holder.mTitle.setTextColor(Color.parseColor("#ff0000"));
            } else {
                holder.mTitle.setTextColor(Color.parseColor("#0d0d0d"));
            }

            holder.mTitle.setText(mData.get(i).getNotificationTitle());
            holder.mDate.setText(mData.get(i).getNotificationDate());

            return view;
        }

        /**
         * Holds the row's two TextViews so that each bind after the first skips findViewById.
         */
        private class ViewHolder {
            TextView mTitle, mDate;
        }
    }

}
