package com.zalterel.base.biz;

import com.google.gson.Gson;
import com.zalterel.base.entity.PackageItem;

/**
 * Turns JSON text into entities.
 */
public class JSONBiz {

    /** Null when the text is null, empty or does not parse. */
    public static PackageItem toPackageItem(String json) {
        try {
            return new Gson().fromJson(json, PackageItem.class);
        } catch (Exception e) {
            return null;
        }
    }
}
