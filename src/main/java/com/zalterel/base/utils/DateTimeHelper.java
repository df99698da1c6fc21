package com.zalterel.base.utils;

/**
 * Human-readable times.
 */
public class DateTimeHelper {

    /**
     * How long ago an epoch time in seconds was: "just now" under a minute, then minutes, hours
     * or days, e.g. "5 minutes ago", "1 day ago".
     */
    public static String calculateTimeLeft(long seconds) {
        long diff = System.currentTimeMillis() / 1000 - seconds;
        if (diff < 60) return "just now";
        if (diff < 3600) return ago(diff / 60, "minute");
        if (diff < 86400) return ago(diff / 3600, "hour");
        return ago(diff / 86400, "day");
    }

    private static String ago(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
