/*
 * Wraps one private SharedPreferences file named "CollectionOfficer" with typed getters and
 * setters for the officer's session value, login details, phone and IMEI values, user and dealer
 * IDs, notification and chat fields, and Firebase ID. Each instance opens the file and creates a
 * single Editor in the constructor. Every setter writes through that editor and calls commit, so
 * the value is saved before the setter returns. String getters return "unknown" for a key that was
 * never written, and getSession returns 0. It also exposes HTTP constants: two 30000 timeouts and
 * the POST method.
 */
package com.bellara.paywell.collectionofficer.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppHandler {

    public static final int CONNECTION_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 30000;

    public static final String REQUEST_METHOD = "POST";

    /**
     * 0 is the value of Context.MODE_PRIVATE, so only this app can read the file.
     */
    private int PRIVATE_MODE = 0;
    /**
     * Created once per instance and reused by every setter, each of which commits right after its
     * single put.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences mPref;

    private static final String PREF_NAME = "CollectionOfficer";

    //Key Name
    private static final String SESSION = "session";
    private static final String USERNAME = "username";
    private static final String USER_STATUS = "user";
    private static final String USER_PASSWORD = "user_password";
    private static final String USERNAME_PHN_NO = "phn_no";
    private static final String IMEI_NO = "imeiNo";

    private static final String USER_ID = "user_id";
    private static final String USER_DEALER_ID = "user_dealer_id";

    private static final String UNREAD_NOTIFICATION = "unread_notification";
    private static final String CHAT_USERNAME = "chat_username";
    private static final String CO_NAME = "co_name";
    private static final String FIREBASE_ID = "firebase_id";

    /**
     * getSharedPreferences returns the same object for the same name within a process, so values
     * set through one AppHandler are seen by every other instance.
     */
    public AppHandler(Context context){
        mPref = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = mPref.edit();
    }

    /**
     * Returns 0 when no session was stored or after deleteSessionData removed it.
     */
    public long getSession(){
        return mPref.getLong(SESSION, 0);
    }

    public void setSession(long value){
        editor.putLong(SESSION, value);
        // commit writes to disk synchronously on the calling thread, so every setter blocks until
        // the file is saved.
        editor.commit();
    }

    /**
     * Every String getter defaults to "unknown", so a caller cannot tell a missing key from a
     * stored "unknown".
     */
    public String getUsername(){
        return mPref.getString(USERNAME, "unknown");
    }

    public void setUsername(String value){
        editor.putString(USERNAME, value);
        editor.commit();
    }

    public String getUserPassword(){
        return mPref.getString(USER_PASSWORD, "unknown");
    }

    public void setUserPassword(String value){
        editor.putString(USER_PASSWORD, value);
        editor.commit();
    }

    public String getUserPhnNo(){
        return mPref.getString(USERNAME_PHN_NO, "unknown");
    }

    public void setUserPhnNo(String value){
        editor.putString(USERNAME_PHN_NO, value);
        editor.commit();
    }

    /**
     * The IMEI status lives under the key "user" (USER_STATUS), separate from the "imeiNo" key
     * used by getImeiNo.
     */
    public String getIMEIStatus(){
        return mPref.getString(USER_STATUS, "unknown");
    }

    public void setIMEIStatus(String value){
        editor.putString(USER_STATUS, value);
        editor.commit();
    }

    public String getImeiNo(){
        return mPref.getString(IMEI_NO, "unknown");
    }

    public void setImeiNo(String value){
        editor.putString(IMEI_NO, value);
        editor.commit();
    }

    public String getUserID(){
        return mPref.getString(USER_ID, "unknown");
    }

    public void setUserID(String value){
        editor.putString(USER_ID, value);
        editor.commit();
    }

    public String getUserDealerID(){
        return mPref.getString(USER_DEALER_ID, "unknown");
    }

    public void setUserDealerID(String value){
        editor.putString(USER_DEALER_ID, value);
        editor.commit();
    }

    public String getUnreadNotification(){
        return mPref.getString(UNREAD_NOTIFICATION, "unknown");
    }

    public void setUnreadNotification(String value){
        editor.putString(UNREAD_NOTIFICATION, value);
        editor.commit();
    }

    public String getChatUsername(){
        return mPref.getString(CHAT_USERNAME, "unknown");
    }

    public void setChatUsername(String value){
        editor.putString(CHAT_USERNAME, value);
        editor.commit();
    }

    public String getCoName(){
        return mPref.getString(CO_NAME, "unknown");
    }

    public void setCoName(String value){
        editor.putString(CO_NAME, value);
        editor.commit();
    }

    public String getFirebaseId(){
        return mPref.getString(FIREBASE_ID, "unknown");
    }

    public void setFirebaseId(String value){
        editor.putString(FIREBASE_ID, value);
        editor.commit();
    }

    /**
     * Only the session long is removed; username, password, IDs and all other keys stay stored,
     * and getSession then returns 0.
     */
    public void deleteSessionData(){
        editor.remove(SESSION);
        editor.commit();
        editor.apply();
    }
}
