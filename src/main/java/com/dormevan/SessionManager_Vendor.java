package com.dormevan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager_Vendor {


    private static final String IS_LOGIN = "IsLoggedIn";

    public static final String KEY_VENDOR = "vendor";
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "MainData";



    // Constructor
    public SessionManager_Vendor(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String emp_name) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing vendor in pref
        editor.putString(KEY_VENDOR, emp_name);

        editor.commit();
    }
    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        user.put(KEY_VENDOR, pref.getString(KEY_VENDOR, null));

        // return user
        return user;
    }




}
