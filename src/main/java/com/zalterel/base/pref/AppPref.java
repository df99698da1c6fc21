package com.zalterel.base.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in SharedPreferences: fetch days, first install time, last broadcast time
 * and the package settings JSON.
 */
public class AppPref {

    /** The shared instance; recreated by getInstance when cleared. */
    public static AppPref myPref;

    private SharedPreferences pref;

    private AppPref(Context context) {
        pref = context.getSharedPreferences("app_pref", Context.MODE_PRIVATE);
    }

    public static AppPref getInstance(Context context) {
        if (myPref == null) myPref = new AppPref(context.getApplicationContext());
        return myPref;
    }

    public long getLastday() {
        return pref.getLong("last_day", 0);
    }

    public void putLastDay(long day) {
        pref.edit().putLong("last_day", day).apply();
    }

    public long getFirstDayInstall() {
        return pref.getLong("first_day_install", 0);
    }

    public void putFirstDayInstall(long time) {
        pref.edit().putLong("first_day_install", time).apply();
    }

    public void putBroadcast(long time) {
        pref.edit().putLong("broadcast", time).apply();
    }

    public String getPackageItem() {
        return pref.getString("package_item", null);
    }

    public void putPackageItem(String json) {
        pref.edit().putString("package_item", json).apply();
    }
}
