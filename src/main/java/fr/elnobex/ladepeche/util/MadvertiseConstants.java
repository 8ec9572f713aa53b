/*
 * Ad unit paths built from one network id, plus two static flags shared across screens; for
 * example, BANNER resolves to "/AD_MANAGER_NETWORK_ID/banner".
 */
package fr.elnobex.ladepeche.util;

public class MadvertiseConstants {
    public static final String APP_ID = "AD_MANAGER_NETWORK_ID";

    public static boolean shouldLaunchInterstitial = false;
    public static boolean shouldLoadInterstitialOverlay = false;

    public static final String INTERSTITIAL_OVERLAY = "/"+APP_ID+"/interstitialOverlay";
    public static final String INTERSTITIAL = "/"+APP_ID+"/interstitial";

    public static final String SQUARE = "/"+APP_ID+"/square";
    public static final String BANNER = "/"+APP_ID+"/banner";

}
