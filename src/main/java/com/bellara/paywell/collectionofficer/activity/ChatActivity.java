/*
 * Loads the officer's chat thread from the chat URL and posts new messages to it, showing the
 * thread in a two-line list. Both loading and sending go through checkRequest, which starts one
 * CheckRequestTask at a time. The task POSTs the chat username, plus the message if there is one,
 * off the UI thread. Its onPostExecute then turns the JSON reply into list rows or shows a
 * Snackbar with the error. The chat username must be stored in AppHandler before the first
 * request, which onCreate does before calling checkRequest(null). Back and Up both lead to the
 * main menu.
 */
package com.bellara.paywell.collectionofficer.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bellara.paywell.collectionofficer.R;
import com.bellara.paywell.collectionofficer.app.AppHandler;
import com.bellara.paywell.collectionofficer.utils.ConnectionDetector;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ChatActivity
 * <p>
 * the officer's conversation: shows it and sends a typed message
 */
public class ChatActivity extends AppCompatActivity {

    /**
     * Keys of the server's JSON reply: a Status code, a StatusName text shown on failure, and a
     * ChatList array whose items carry sender, message and date.
     */
    private static final String TAG_RESPONSE_STATUS = "Status";
    private static final String TAG_RESPONSE_MESSAGE = "StatusName";
    private static final String TAG_RESPONSE_CHAT_ARRAY = "ChatList";
    private static final String TAG_RESPONSE_CHAT_SENDER = "sender";
    private static final String TAG_RESPONSE_CHAT_MESSAGE = "message";
    private static final String TAG_RESPONSE_CHAT_DATE = "added_datetime";

    private AppHandler mAppHandler;
    private ConnectionDetector mCd;
    private ConstraintLayout mConstrainLayout;
    private ListView mListViewChat;
    private EditText etMessage;
    /**
     * Non-null exactly while a request runs; it is cleared in onPostExecute and onCancelled on the
     * UI thread, so checkRequest can use it as a one-at-a-time guard.
     */
    private CheckRequestTask mCheckRequestTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Chat");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mAppHandler = new AppHandler(this);
        mCd = new ConnectionDetector(getApplicationContext());
        // Must run before checkRequest(null) below, because doInBackground reads the chat
        // username, not the login username.
        mAppHandler.setChatUsername(mAppHandler.getUsername());

        mConstrainLayout = findViewById(R.id.constrainLayout);
        mListViewChat = findViewById(R.id.listView_chat);
        etMessage = findViewById(R.id.chat_message);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a message of only spaces counts as empty and gets the required-field
                // error instead of being sent.
                String message = etMessage.getText().toString().trim();
                etMessage.setError(null);
                if (TextUtils.isEmpty(message)) {
                    etMessage.setError(getString(R.string.error_field_required));
                    etMessage.requestFocus();
                } else {
                    checkRequest(message);
                }
            }
        });
        // A null message means load the thread without posting anything.
        checkRequest(null);
    }

    private void checkRequest(String message) {
        // A tap during a running request is dropped, not queued, and the typed text stays in the
        // field.
        if (mCheckRequestTask != null) {
            return;
        }

        // Offline, no task is created, so the guard stays clear and the next tap can try again.
        if (mCd.isConnectingToInternet()) {
            mCheckRequestTask = new CheckRequestTask(getString(R.string.chat_url), message);
            mCheckRequestTask.execute((Void) null);
        } else {
            showMessage(getString(R.string.connection_error_msg));
        }
    }

    /**
     * Snackbar with white action text on a green background, anchored to the root layout.
     */
    private void showMessage(CharSequence message) {
        Snackbar snackbar = Snackbar.make(mConstrainLayout, message, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.parseColor("#ffffff"));
        snackbar.getView().setBackgroundColor(Color.parseColor("#8cc63f"));
        snackbar.show();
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
     * Always opens a new main menu and finishes this screen, rather than returning to whatever
     * screen was below.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ChatActivity.this, MainMenuActivity.class);
        startActivity(intent);
        finish();
    }

    private class CheckRequestTask extends AsyncTask<Void, Intent, String> {
        private final String mURL;
        private final String mMessage;
        ProgressDialog progressDialog;

        CheckRequestTask(String URL, String message) {
            mURL = URL;
            mMessage = message;
        }

        @Override
        protected void onPreExecute() {
            // The dialog is dismissed in onPostExecute or onCancelled, whichever ends the task.
            progressDialog = ProgressDialog.show(ChatActivity.this, "", getString(R.string.loading_msg), true);
            if (!isFinishing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {
            String response = null;

            try {
                URL url = new URL(mURL);
                // Form-encoded body: for example, username "rahim" and message "hi there" give
                // "username=rahim&message=hi+there". When only loading, the message field is left
                // out.
                String data = "username=" + URLEncoder.encode(mAppHandler.getChatUsername(), "UTF-8");
                if (mMessage != null) {
                    data += "&message=" + URLEncoder.encode(mMessage, "UTF-8");
                }

                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setReadTimeout(AppHandler.READ_TIMEOUT);
                urlConnection.setConnectTimeout(AppHandler.CONNECTION_TIMEOUT);
                urlConnection.setDoOutput(true);
                urlConnection.getOutputStream().write(data.getBytes("UTF-8"));

                InputStreamReader isw = new InputStreamReader(urlConnection.getInputStream());
                BufferedReader in = new BufferedReader(isw);
                StringBuilder sb = new StringBuilder();
                String line;
                // Lines are joined without their line breaks, which does not change the meaning of
                // a JSON reply.
                while ((line = in.readLine()) != null)
                    sb.append(line);
                in.close();
                isw.close();
                response = sb.toString();

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Null after any network or stream failure; onPostExecute then cannot parse it and
            // shows the generic error message.
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            // Cleared first so a new request can start even if the parsing below throws.
            mCheckRequestTask = null;
            progressDialog.dismiss();

            try {
                JSONObject jsonObj = new JSONObject(response);

                // getString turns a numeric status into text too, so the server may send the code
                // 200 either as a string or as a number.
                if (jsonObj.getString(TAG_RESPONSE_STATUS).equalsIgnoreCase("200")) {
                    JSONArray jsonArray = jsonObj.getJSONArray(TAG_RESPONSE_CHAT_ARRAY);
                    List<Map<String, String>> rows = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        Map<String, String> row = new HashMap<>();
                        // Sender and date share the first line, three spaces apart: sender "A" and
                        // date "D" show as "A   D". The message goes on the second line.
                        row.put("sender", jsonObject.getString(TAG_RESPONSE_CHAT_SENDER) + "   "
                                + jsonObject.getString(TAG_RESPONSE_CHAT_DATE));
                        row.put("message", jsonObject.getString(TAG_RESPONSE_CHAT_MESSAGE));
                        rows.add(row);
                    }
                    mListViewChat.setAdapter(new SimpleAdapter(ChatActivity.this, rows, android.R.layout.simple_list_item_2,
                            new String[]{"sender", "message"}, new int[]{android.R.id.text1, android.R.id.text2}));
                    // Scrolls the list to its last row.
                    mListViewChat.setSelection(rows.size() - 1);
                    // The input is cleared only after a successful send, so a failed send keeps
                    // the text for another try.
                    if (mMessage != null) {
                        etMessage.setText("");
                    }
                } else {
                    // On any other status the server's StatusName text is shown, and the list
                    // keeps its previous rows.
                    showMessage(jsonObj.getString(TAG_RESPONSE_MESSAGE));
                }

            } catch (Exception e) {
                e.printStackTrace();
                showMessage(getString(R.string.exception_error_msg));
            }
        }

        /**
         * Clears the guard and the dialog just as onPostExecute does, so a cancelled task does not
         * block later requests.
         */
        @Override
        protected void onCancelled() {
            mCheckRequestTask = null;
            progressDialog.dismiss();
        }
    }
}
