/*
 * Saves and reads the logged-in user's details in the "MainData" shared preferences file.
 * createLoginSession writes a login flag and five strings in one commit. getUserDetails reads them
 * back into a new map and returns null for any key never written. SecondFragment reads KEY_EID
 * from that map as the user id it sends to the server.
 */
package com.dormevan;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {



    private static final String IS_LOGIN = "IsLoggedIn";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_EMP_NAME = "emp_name";
    public static final String KEY_MOB = "mob";
    public static final String KEY_EID = "eid";
    public static final String KEY_REF = "ref";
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
    public SessionManager(Context context) {
        this._context = context;
        // Mode 0 is the value of Context.MODE_PRIVATE; SessionManager_Vendor opens the same file
        // name, so both classes share one preferences file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the object's lifetime, so every createLoginSession call on this
        // instance writes through it.
        editor = pref.edit();
    }

    /**
     * Create login session
     */
    public void createLoginSession(String email, String emp_name, String mob,String eid, String ref) {
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing user details in pref
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_EMP_NAME, emp_name);
        editor.putString(KEY_MOB, mob);
        // The eid stored here is what SecondFragment later reads as uid and sends as
        // client_userid.
        editor.putString(KEY_EID, eid);
        editor.putString(KEY_REF, ref);
        // commit changes
        editor.commit();
    }

    /**
     * Get stored session data
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Every key is always put in the map, so callers get null rather than a missing entry when
        // nothing was saved.
        user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));
        user.put(KEY_EMP_NAME, pref.getString(KEY_EMP_NAME, null));
        user.put(KEY_MOB, pref.getString(KEY_MOB, null));
        user.put(KEY_EID, pref.getString(KEY_EID, null));
        user.put(KEY_REF, pref.getString(KEY_REF, null));
        // return user
        return user;
    }

}
