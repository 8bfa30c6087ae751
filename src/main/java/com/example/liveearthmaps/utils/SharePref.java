/*
 * Reads and writes a few flags and strings in the app's default SharedPreferences. Callers use
 * either the shared instance from getInstance, which has no preferences handle until setContext
 * runs, or a separately constructed instance; both read the default preference file for the
 * context they were given. Boolean getters return false for a key never written, and string
 * getters return "abc".
 */
package com.example.liveearthmaps.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SharePref {
    /**
     * Built eagerly with the private constructor, so sp stays null and every getter or setter
     * throws NullPointerException until setContext is called.
     */
    private static final SharePref ourInstance = new SharePref();
    private static final String ADMOB_INTER = "admobbanner";
    private static final String ADMOB_NATIVE = "admobnative";
    private static final String ADS_PREFS = "adprefs";
    private static final String FIRST_TIME = "firstTime";
    private static final String privacy = "privacy";
    private static final String FB_INTER = "fbinter";
    private static final String FB_NATIVE = "fbnative";
    private SharedPreferences sp;
    /**
     * Overwritten with a fresh editor by each write method; the field is shared by all calls on
     * this instance.
     */
    private SharedPreferences.Editor spEditor;
    private Context context;

    public static synchronized SharePref getInstance() {
        return ourInstance;
    }

    /**
     * May be called again to repoint the shared instance; the default preferences are the same
     * file for any context of the app's package.
     */
    public void setContext(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public SharePref(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    private SharePref() {
    }


    public Boolean getADS_PREFS() {

        return sp.getBoolean(ADS_PREFS, false);
    }

    public void setADS_PREFS(Boolean profilepicUrl) {
        spEditor = sp.edit();
        spEditor.putBoolean(ADS_PREFS, profilepicUrl);
        spEditor.apply();
        spEditor.commit();
    }

    public Boolean getPrivacy() {

        return sp.getBoolean(privacy, false);
    }

    public void setPrivacy(Boolean prv) {
        spEditor = sp.edit();
        spEditor.putBoolean(privacy, prv);
        spEditor.apply();
        spEditor.commit();
    }
    public Boolean getFirstTime() {

        return sp.getBoolean(FIRST_TIME, false);
    }

    public void setFirstTime(Boolean profilepicUrl) {
        spEditor = sp.edit();
        spEditor.putBoolean(FIRST_TIME, profilepicUrl);
        spEditor.apply();
        spEditor.commit();
    }



    /**
     * Returns true unconditionally; the editor it opens carries no changes, so every stored value
     * is left as it was.
     */
    public boolean destroyUserSession() {
        spEditor = sp.edit();
        spEditor.apply();
        return true;
    }

    /**
     * SharedPreferences treats a null value as removing the key, after which getAdmobInter falls
     * back to "abc".
     */
    public void setAdmobInter(String date) {
        spEditor = sp.edit();
        spEditor.putString(ADMOB_INTER, date);
        spEditor.apply();
        spEditor.commit();
    }

    public String getAdmobInter() {
        return sp.getString(ADMOB_INTER, "abc");
    }

    public void setAdmobNative(String date) {
        spEditor = sp.edit();
        spEditor.putString(ADMOB_NATIVE, date);
        spEditor.apply();
        spEditor.commit();
    }

    public String getAdmobNative() {
        return sp.getString(ADMOB_NATIVE, "abc");
    }

    public void setFbNative(String date) {
        spEditor = sp.edit();
        spEditor.putString(FB_NATIVE, date);
        spEditor.apply();
        spEditor.commit();
    }

    public String getFbNative() {
        return sp.getString(FB_NATIVE, "abc");
    }

    public void setFbInter(String date) {
        spEditor = sp.edit();
        spEditor.putString(FB_INTER, date);
        spEditor.apply();
        spEditor.commit();
    }

    public String getFbInter() {
        return sp.getString(FB_INTER, "abc");
    }

}
