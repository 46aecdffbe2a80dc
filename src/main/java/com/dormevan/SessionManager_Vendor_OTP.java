/*
 * Stores a vendor's details in the "OTP" shared-preferences file and marks that session as logged
 * in. Each instance opens its own editor on that file.
 */
package com.dormevan;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager_Vendor_OTP {

    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_NAME = "name";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_AMOUNT = "amount";
    // Shared Preferences
    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "OTP";

    // Constructor
    public SessionManager_Vendor_OTP(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    /**
     * Writes the four values and a true login flag in one synchronous commit, replacing any
     * earlier values under the same keys.
     */
    public void createLoginSession(String name, String mobile, String address, String amount) {
        editor.putBoolean(IS_LOGIN, true);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_ADDRESS, address);
        editor.putString(KEY_AMOUNT, amount);
        editor.commit();
    }
}
