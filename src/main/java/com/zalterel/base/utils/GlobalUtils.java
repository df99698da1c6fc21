package com.zalterel.base.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalterel.chip.apps.ereading.kissmanga.AppData;

import java.io.File;

/**
 * Builds request urls and opens store pages and images in other apps.
 */
public class GlobalUtils {

    /** BASE_DOMAIN/APP_REQUEST?a=arg0&a=arg1... Arguments are not encoded; null becomes "". */
    public static String buildStringRequest(String... args) {
        return build(AppData.BASE_DOMAIN + "/" + AppData.APP_REQUEST + "?", args);
    }

    /** BASE_DOMAIN/APP_REQUEST/chapter?a=arg0&a=arg1... */
    public static String buildChapterStringRequest(String... args) {
        return build(AppData.BASE_DOMAIN + "/" + AppData.APP_REQUEST + "/chapter?", args);
    }

    private static String build(String base, String[] args) {
        StringBuilder sb = new StringBuilder(base);
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "a=" : "&a=").append(args[i] == null ? "" : args[i]);
        }
        return sb.toString();
    }

    /** Opens the store page of the package, on the web when no app handles market: links. */
    public static void openAppRating(Activity activity, String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public static void openImage(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        context.startActivity(intent);
    }
}
