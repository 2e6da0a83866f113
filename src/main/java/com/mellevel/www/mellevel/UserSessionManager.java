package com.mellevel.www.mellevel;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashMap;

public class UserSessionManager {
    // Shared Preferences reference
    SharedPreferences pref;

    // Editor reference for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREFER_NAME = "AndroidExamplePref";

    // All Shared Preferences Keys
    private static final String IS_USER_LOGIN = "IsUserLoggedIn";

    // User name (make variable public to access from outside)
    public static final String PSEUDO = "name";

    public static final String MOTDEPASSE = "motdepasse";

    public static final String ZONECHOISIE = "zonechoisie";

    public static final String VILLE = "ville";

    public static final String PHOTOPERSO = "photoperso";

    public static final String PRENOM = "prenom";

    public static final String SEXE = "sexe";

    public static final String DATEDENAISSANCE = "datedenaissance";

    public static final String EMAIL = "email";

    public static final String DATEINSCRIPTION = "dateinscription";

    public static final String COULEURHOMME = "couleurhomme";

    public static final String COULEURFEMME = "couleurfemme";

    public static final String COULEURAMIS = "couleuramis";

    public static final String COULEURFOND = "couleurfond";

    public static final String COULEURENNEMI = "couleurennemi";


    // Constructor
    public UserSessionManager(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREFER_NAME, PRIVATE_MODE);
        editor = pref.edit();
        editor.apply();
    }

    /**
     * Create login session
     * */
    public void createUserLoginSession(String name, String motdepasse, String ville,String zonechoisie,String photoperso,String prenom,String sexe,String datedenaissance,String email,String dateinscription,String couleurhomme,String couleurfemme,String couleuramis,String couleurfond,String couleurennemi) {
        // Storing login value as TRUE
        editor.putBoolean(IS_USER_LOGIN, true);

        // Storing name in pref
        editor.putString(PSEUDO, name);

        // Storing password in pref
        editor.putString(MOTDEPASSE, motdepasse);

        editor.putString(VILLE, ville);

        editor.putString(ZONECHOISIE, zonechoisie);

        editor.putString(PHOTOPERSO, photoperso);

        editor.putString(PRENOM, prenom);

        editor.putString(SEXE, sexe);

        editor.putString(DATEDENAISSANCE, datedenaissance);

        editor.putString(EMAIL, email);

        editor.putString(DATEINSCRIPTION, dateinscription);

        editor.putString(COULEURHOMME, couleurhomme);

        editor.putString(COULEURFEMME, couleurfemme);

        editor.putString(COULEURAMIS, couleuramis);

        editor.putString(COULEURFOND, couleurfond);

        editor.putString(COULEURENNEMI, couleurennemi);

        // commit changes
        editor.commit();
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
            Intent i = new Intent(_context, IndexActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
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
            Intent i = new Intent(_context, MainActivity.class);

            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Main Activity
            _context.startActivity(i);
            return true;
        }
        return false;
    }

    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(PSEUDO, pref.getString(PSEUDO, null));

        user.put(MOTDEPASSE, pref.getString(MOTDEPASSE, null));

        user.put(VILLE, pref.getString(VILLE, null));

        user.put(ZONECHOISIE, pref.getString(ZONECHOISIE, null));

        user.put(PHOTOPERSO, pref.getString(PHOTOPERSO, null));

        user.put(PRENOM, pref.getString(PRENOM, null));

        user.put(SEXE, pref.getString(SEXE, null));

        user.put(DATEDENAISSANCE, pref.getString(DATEDENAISSANCE, null));

        user.put(EMAIL, pref.getString(EMAIL, null));

        user.put(DATEINSCRIPTION, pref.getString(DATEINSCRIPTION, null));

        user.put(COULEURHOMME, pref.getString(COULEURHOMME, null));

        user.put(COULEURFEMME, pref.getString(COULEURFEMME, null));

        user.put(COULEURAMIS, pref.getString(COULEURAMIS, null));

        user.put(COULEURFOND, pref.getString(COULEURFOND, null));

        user.put(COULEURENNEMI, pref.getString(COULEURENNEMI, null));
        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        editor.commit();

        // After logout redirect user to Login Activity
        Intent i = new Intent(_context, IndexActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }

    // Check for login
    public boolean isUserLoggedIn(){
        return pref.getBoolean(IS_USER_LOGIN, false);
    }
}
