package com.zalterel.base.ads;

import android.content.Context;

import com.zalterel.base.biz.JSONBiz;
import com.zalterel.base.entity.PackageItem;
import com.zalterel.base.pref.AppPref;

/**
 * Holds the package settings last received from the server and the ad helper.
 */
public class LipConst {

    private static PackageItem currentPackage;
    private static AdsUtils adsUtils;

    public static PackageItem getCurrentPackage() {
        return currentPackage;
    }

    public static void updatePackage(PackageItem item) {
        currentPackage = item;
    }

    /** This app's versionCode, or 0 when the package manager does not know it. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads the stored package settings when none are current, then creates the ad helper.
     */
    public static void initHelper(Context context) {
        if (currentPackage == null) {
            currentPackage = JSONBiz.toPackageItem(AppPref.getInstance(context).getPackageItem());
        }
        adsUtils = new AdsUtils();
    }

    /** Null until initHelper has run. */
    public static AdsUtils getCurrentAdsUils() {
        return adsUtils;
    }
}
