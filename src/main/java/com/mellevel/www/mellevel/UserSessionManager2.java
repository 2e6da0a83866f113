package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserSessionManager2 {
    // Shared Preferences reference
    SharedPreferences pref2;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor2;

    // Context
    Context _context2;

    // Shared pref mode
    int PRIVATE_MODE2 = 0;

    // Sharedpref file name
    private static final String PREFER_NAME = "AndroidExamplePref";

    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    // Ville (make variable public to access from outside)
    public static final String VILLE1 = "ville1";

    public static final String VILLE2 = "ville2";

    public static final String VILLE3 = "ville3";

    public static final String VILLE4 = "ville4";

    public static final String VILLE5 = "ville5";

    public static final String VILLE6 = "ville6";

    public static final String VILLE7 = "ville7";

    public static final String VILLE8 = "ville8";

    public static final String VILLE9 = "ville9";

    public static final String VILLE10 = "ville10";



    public static final String VILLE1F = "ville1f";

    public static final String VILLE2F = "ville2f";

    public static final String VILLE3F = "ville3f";

    public static final String VILLE4F = "ville4f";

    public static final String VILLE5F = "ville5f";

    public static final String VILLE6F = "ville6f";

    public static final String VILLE7F = "ville7f";

    public static final String VILLE8F = "ville8f";

    public static final String VILLE9F = "ville9f";

    public static final String VILLE10F = "ville10f";




    // Constructor
    public UserSessionManager2(Context context) {
        this._context2 = context;
        pref2 = _context2.getSharedPreferences(PREFER_NAME, PRIVATE_MODE2);
        editor2 = pref2.edit();
        editor2.apply();
    }

    /**
     * Create login session
     * */
    public void createUserLoginSession(String ville1, String ville2,String ville3,String ville4,String ville5,String ville6,String ville7,String ville8,String ville9,String ville10,String ville1f, String ville2f,String ville3f,String ville4f,String ville5f,String ville6f,String ville7f,String ville8f,String ville9f,String ville10f) {
        // Storing login value as TRUE
        editor2.putBoolean(IS_USER_LOGIN, true);

        // Storing cities in pref
        editor2.putString(VILLE1, ville1);

        editor2.putString(VILLE2, ville2);

        editor2.putString(VILLE3, ville3);

        editor2.putString(VILLE4, ville4);

        editor2.putString(VILLE5, ville5);

        editor2.putString(VILLE6, ville6);

        editor2.putString(VILLE7, ville7);

        editor2.putString(VILLE8, ville8);

        editor2.putString(VILLE9, ville9);

        editor2.putString(VILLE10, ville10);

        editor2.putString(VILLE1F, ville1f);

        editor2.putString(VILLE2F, ville2f);

        editor2.putString(VILLE3F, ville3f);

        editor2.putString(VILLE4F, ville4f);

        editor2.putString(VILLE5F, ville5f);

        editor2.putString(VILLE6F, ville6f);

        editor2.putString(VILLE7F, ville7f);

        editor2.putString(VILLE8F, ville8f);

        editor2.putString(VILLE9F, ville9f);

        editor2.putString(VILLE10F, ville10f);


        // commit changes
        editor2.commit();
    }

    /**
     * Check login method will check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public boolean checkLogin(){
        // Check login status
        if(!this.isUserLoggedIn()){

            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context2, IndexActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context2.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Check login method will check user login status
     * If true it will redirect user to main page
     * Else won't do anything
     * */
    public boolean checkLogin2(){
        // Check login status
        if(this.isUserLoggedIn()){

            // user is logged in redirect him to Main Activity
            Intent i = new Intent(_context2, MainActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Main Activity
            _context2.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // stored cities
        user.put(VILLE1, pref2.getString(VILLE1, null));

        user.put(VILLE2, pref2.getString(VILLE2, null));

        user.put(VILLE3, pref2.getString(VILLE3, null));

        user.put(VILLE4, pref2.getString(VILLE4, null));

        user.put(VILLE5, pref2.getString(VILLE5, null));

        user.put(VILLE6, pref2.getString(VILLE6, null));

        user.put(VILLE7, pref2.getString(VILLE7, null));

        user.put(VILLE8, pref2.getString(VILLE8, null));

        user.put(VILLE9, pref2.getString(VILLE9, null));

        user.put(VILLE10, pref2.getString(VILLE10, null));

        user.put(VILLE1F, pref2.getString(VILLE1F, null));

        user.put(VILLE2F, pref2.getString(VILLE2F, null));

        user.put(VILLE3F, pref2.getString(VILLE3F, null));

        user.put(VILLE4F, pref2.getString(VILLE4F, null));

        user.put(VILLE5F, pref2.getString(VILLE5F, null));

        user.put(VILLE6F, pref2.getString(VILLE6F, null));

        user.put(VILLE7F, pref2.getString(VILLE7F, null));

        user.put(VILLE8F, pref2.getString(VILLE8F, null));

        user.put(VILLE9F, pref2.getString(VILLE9F, null));

        user.put(VILLE10F, pref2.getString(VILLE10F, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor2.clear();
        editor2.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context2, IndexActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context2.startActivity(i);
    }

    // Check for login
    public boolean isUserLoggedIn(){
        return pref2.getBoolean(IS_USER_LOGIN, false);
    }


}
