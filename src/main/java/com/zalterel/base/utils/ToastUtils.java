package com.zalterel.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts, including messages for the network error codes.
 */
public class ToastUtils {

    /** 1 no connection, 2 and 3 connection failures, anything else a generic message. */
    public static void show(Context context, int code) {
        String msg;
        if (code == 1) msg = "No internet connection";
        else if (code == 2 || code == 3) msg = "Could not connect to the server, please try again";
        else msg = "Something went wrong (code " + code + ")";
        show(context, msg);
    }

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
