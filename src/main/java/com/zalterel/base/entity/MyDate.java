package com.zalterel.base.entity;

import java.util.TimeZone;

/**
 * Date helper working on the device's time zone.
 */
public class MyDate {

    public static MyDate getInstance() {
        return new MyDate();
    }

    /** Today as a day number: whole days since the epoch in the device's time zone. */
    public long toDateIdenty() {
        long now = System.currentTimeMillis();
        return (now + TimeZone.getDefault().getOffset(now)) / 86400000L;
    }
}
