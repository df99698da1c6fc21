package com.zalterel.base.listener;

/**
 * Receives what the user picked in a dialog.
 */
public interface DialogListener {
    void onListen(String value, String key, int id);

    void onListen(String[] values, int[] ids);

    void onListen(Object obj, int id);
}
