/*
 * Holds app-wide static settings: fixed relative API paths and playback values, plus mutable
 * public fields. AdsManager reads the ad fields each time one of its methods runs. The fields are
 * static and non-final, so any assignment is seen immediately by every reader.
 */
package com.welnorex.Util;

import org.json.JSONArray;

public class Config {


    public static final int loadingTime = 2000;
    public static final String playerActivity = ".View.PlayerActivity";
    public static String externalPlayerId;
    public static boolean useExternalPlayer ;
    public static String channelTitle;
    public static String channelUrl;

    //****** Remote Data ********//
    public static final String getMatchesUrl = "/api/api.php?get_matchs";
    public static JSONArray matchLinks;
    /**
     * The category id must be appended, because the path ends with "id=".
     */
    public static final String getChannelsUrl = "/api/api.php?get_channels_by_cat&id=";

    //****** Category Data ********//
    public static final String getCategoriesUrl = "/api/api.php?get_categories";

    //****** Settings Data ********//
    public static final String getSettings = "/api/api.php?get_settings";
    public static int cid;
    public static boolean multiUrl;
    public static float versionName;
    public static String privacyPolicy;

    //****** OneSignal ********//
    public static  String onesignalId;

    //****** App Id ********//
    public static String applicationId;

    //****** AdNetwork ********//
    public static boolean adStatus;
    /**
     * AdsManager compares this against "admob", "fan" and "applovin". Any other value disables all
     * ad calls.
     */
    public static String adNetwork;
    public static String admobBanner;
    public static String admobInterstitial;
    public static String admobNative;
    public static String fanBanner;
    public static String fanInterstitial;
    public static String fanNative;
    public static String applovinBanner;
    public static String applovinInterstitial;
    public static String applovinNative;

    public static int interstitialInterval;

}
