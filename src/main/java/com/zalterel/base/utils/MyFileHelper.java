package com.zalterel.base.utils;

import android.os.Environment;

import java.io.File;

/**
 * Shared storage folders and the result of a file save.
 */
public class MyFileHelper {

    /** Path of the public folder of the given type (e.g. Environment.DIRECTORY_PICTURES), made if missing. */
    public static String getFolderPath(String dirType) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A saved file; data is its absolute path. */
    public static class SaveResult {
        public String data;
    }
}
