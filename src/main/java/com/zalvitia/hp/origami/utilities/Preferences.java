/*
 * Keeps the signed-in user's profile, role, client id and two flags in public fields of one shared
 * instance, and copies them to and from a private SharedPreferences file. loadPreferences fills
 * the fields from storage, savePreferences writes every field back, and clearPreferences wipes
 * storage. The fields hold only what the last load or the caller's own assignments put there. Each
 * call needs a Context, and with a null one the call does nothing.
 */
package com.zalvitia.hp.origami.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    private static Preferences instance = null;

    private final String preferenceName = "com.origami";
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * Creates the single instance on first use; synchronized so that two threads cannot each
     * create one.
     */
    public static synchronized Preferences getInstance() {
        if (instance == null)
            instance = new Preferences();
        return instance;
    }

    private Preferences() {
    }

    private final String KEY_USER_ID = "userId";
    private final String KEY_USER_NAME = "userName";
    private final String KEY_MOBILE_NUMBER = "mobileNumber";
    private final String KEY_FIRST_NAME = "firstName";
    private final String KEY_LAST_NAME = "lastName";
    private final String KEY_ROLE_ID = "roleId";
    private final String KEY_ROLE_NAME = "roleName";
    private final String KEY_CLIENT_ID = "clientId";
    private String KEY_IS_LOGED_IN = "isLoggedIn";
    private String KEY_LOAD_TUTORIAL = "loadTutorial";

    /**
     * After loadPreferences, each int field is -1 when its key is absent.
     */
    public int userId;
    /**
     * Boxed so that absence can be null. It is stored as -1, so a real value of -1 also loads back
     * as null.
     */
    public Long mobileNumber = null;
    public String firstName = null;
    public String lastName = null;
    public int roleId;
    public String roleName = null;
    public int clientID;
    public String userName = null;

    public boolean isLoggedIn;
    public boolean loadTutorial;


    public void loadPreferences(Context cn) {
        if (cn == null)
            return;
        preferences = cn.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);

        userId = preferences.getInt(KEY_USER_ID, -1);
        userName = preferences.getString(KEY_USER_NAME, null);
        long mobileNumValue = preferences.getLong(KEY_MOBILE_NUMBER, -1);
        mobileNumber = (mobileNumValue == -1) ? null : mobileNumValue;
        firstName = preferences.getString(KEY_FIRST_NAME, null);
        lastName = preferences.getString(KEY_LAST_NAME, null);
        roleId = preferences.getInt(KEY_ROLE_ID, -1);
        roleName = preferences.getString(KEY_ROLE_NAME, null);
        clientID = preferences.getInt(KEY_CLIENT_ID, -1);

        // A missing key (after logout) means signed out.
        isLoggedIn = preferences.getBoolean(KEY_IS_LOGED_IN, false);
        // The fallback is the current field value, so a missing key keeps whatever the caller set
        // before loading, which is false on a fresh instance.
        loadTutorial = preferences.getBoolean(KEY_LOAD_TUTORIAL, loadTutorial);

    }

    public void savePreferences(Context cn) {
        if (cn == null)
            return;
        preferences = cn.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putInt(KEY_USER_ID, userId);
        editor.putString(KEY_USER_NAME, userName);
        // A null number is written as the -1 that loadPreferences turns back into null.
        editor.putLong(KEY_MOBILE_NUMBER, (mobileNumber == null) ? -1 : mobileNumber);
        editor.putString(KEY_FIRST_NAME, firstName);
        editor.putString(KEY_LAST_NAME, lastName);
        editor.putInt(KEY_ROLE_ID, roleId);
        editor.putString(KEY_ROLE_NAME, roleName);
        editor.putInt(KEY_CLIENT_ID, clientID);

        editor.putBoolean(KEY_IS_LOGED_IN, isLoggedIn);
        editor.putBoolean(KEY_LOAD_TUTORIAL, loadTutorial);

        // apply updates the in-memory store at once and writes to disk in the background, so a
        // later load in the same process sees the new values.
        editor.apply();
    }

    public void clearPreferences(Context cn) {
        if (cn == null)
            return;
        preferences = cn.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        editor = preferences.edit();
        // Removes every key in the file but leaves this object's fields unchanged until
        // loadPreferences runs again.
        editor.clear();
        editor.apply();
    }
}
