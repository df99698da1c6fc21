package com.zalterel.base.entity;

/**
 * Package settings sent by the server: where to send requests, update and replacement-app
 * information, and ad timing.
 */
public class PackageItem {
    public String domain;
    public String api_request;
    public String alt_package;
    public String expire_date;
    public int lastest_version;
    public int delay_second;
    public int show_ads_sudden;
    public int click_count;

    public String getDomain() {
        return domain;
    }

    public int getLastest_version() {
        return lastest_version;
    }

    public int getDelaySecond() {
        return delay_second;
    }

    public int getShowAdsSudden() {
        return show_ads_sudden;
    }

    public int getClick_count() {
        return click_count;
    }
}
