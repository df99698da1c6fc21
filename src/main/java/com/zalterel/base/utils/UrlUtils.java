package com.zalterel.base.utils;

import com.zalterel.chip.apps.ereading.kissmanga.AppData;

/**
 * Urls outside the api path.
 */
public class UrlUtils {

    /** The package settings request for this app and version. */
    public static String getPackageRequest(String pkg, String version) {
        return AppData.BASE_DOMAIN + "/package?id=" + pkg + "&version=" + version;
    }
}
