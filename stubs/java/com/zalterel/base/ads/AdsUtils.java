package com.zalterel.base.ads;

/**
 * Stand-in for the ad network's helper. It never permits an ad.
 */
public class AdsUtils {

    public boolean permitshowAds() {
        return false;
    }

    public boolean permitshowAdsSuddenly() {
        return false;
    }
}
