package com.zalterel.base.utils;

/**
 * Short forms of large counts.
 */
public class NumberHelper {

    /** 950 -> "950", 12500 -> "12.5K", 12000 -> "12K", 3400000 -> "3.4M"; extra digits are cut. */
    public static String convertNumber(long views) {
        if (views < 1000) return String.valueOf(views);
        if (views < 1000000) return tenths(views / 100) + "K";
        return tenths(views / 100000) + "M";
    }

    private static String tenths(long n) {
        return n / 10 + (n % 10 == 0 ? "" : "." + n % 10);
    }
}
