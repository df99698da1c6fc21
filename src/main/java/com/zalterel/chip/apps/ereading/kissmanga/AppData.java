package com.zalterel.chip.apps.ereading.kissmanga;

import android.content.Context;

import com.zalterel.base.ads.LipConst;
import com.zalterel.dhc.manga.ent.freekissmanga.R;

import java.util.HashMap;

/**
 * Process-wide settings. The server address comes from the server_url setting until the server's
 * package settings replace it.
 */
public class AppData {
    public static String APP_NAME = "Manga Reader";
    public static String BASE_DOMAIN;
    /** Host of the cover images; a comic's image is a path below it. */
    public static String APP_URL;
    public static String APP_REQUEST = "api";
    public static int versionCode;
    public static final String INPUT_TRACKINGITEM = "input_trackingitem";
    public static final String FRAGMENT_RECENT = "fragment_recent";
    public static boolean allowHiddenPlace;
    /** Reported chapters: chapter id to the chosen reason id. */
    public static HashMap<String, String> reportMap = new HashMap<>();

    /**
     * Called again by later screens, so a domain already set, for example by the server, is kept.
     */
    public static void init(Context context) {
        APP_NAME = context.getString(R.string.app_name);
        if (BASE_DOMAIN == null) BASE_DOMAIN = context.getString(R.string.server_url);
        if (APP_URL == null) APP_URL = context.getString(R.string.server_url);
        versionCode = LipConst.getVersionCode(context);
    }
}
