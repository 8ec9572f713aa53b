/*
 * Builds and sends Google Ad Manager requests for banners and interstitials, and inserts an ad
 * marker into article HTML. The banner and interstitial entry points first check the app-wide
 * cookie-consent flag. Without consent, the banner path only logs and the interstitial path loads
 * through the Smart interstitial manager. With consent, addSOCustomTargets fills targeting keys
 * from an SODfp, getSOAdUnit builds the ad-unit path from the remote configuration, and
 * launchRequest or AdManagerInterstitialAd.load sends the request. A user status of "member" stops
 * the banner paths before loading, makes getSOAdUnit return an empty string and leaves article
 * content unmarked.
 */
package fr.elnobex.ladepeche.manager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import fr.elnobex.ladepeche.model.LDDfp;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.SOUtils;

import java.util.Map;

import timber.log.Timber;

/**
 * Holds only static helpers; the mutable state they touch lives in static fields on
 * LaDepecheApplication.
 */
public class AdManager {
    private final static String AD_TAG = "MNG-Ads";

    /**
     * Adds only the pos key before loading, so any ad-unit id must already be set on adView.
     */
    public static void buildBannerAdRequest(LDDfp dfp, AdManagerAdRequest.Builder adRequestBuilder, AdManagerAdView adView, boolean isPubliInfo) {
        if (!isPubliInfo) {
            adRequestBuilder.addCustomTargeting("pos", "carre");
        } else {
            adRequestBuilder.addCustomTargeting("pos", "publi_info");
        }

        launchRequest(adRequestBuilder, adView);
    }

    /**
     * Without cookie consent no banner is loaded here and only a log line is written; with consent
     * the work goes to displayDFPBanner.
     */
    public static void buildSOBannerAdRequest(SODfp dfp, AdManagerAdRequest.Builder adRequestBuilder, AdManagerAdView adView, boolean isPubliInfo, String contentURL) {
        if (!LaDepecheApplication.cookiesConsent) {
            Log.v("LOG",">>>> PUB BANNER SMART");
        } else {
            AdManager.displayDFPBanner(dfp, adRequestBuilder, adView, isPubliInfo, contentURL);
        }
    }
    /**
     * Affiche une bannière DFP
     */
    public static void displayDFPBanner(SODfp dfp, AdManagerAdRequest.Builder adRequestBuilder, AdManagerAdView adView, boolean isPubliInfo, String contentURL) {
        // Members return before any targeting is added; launchRequest repeats the same check.
        if (SOUtils.getUserStatus().equalsIgnoreCase("member")) {
            Log.v("LOG","DFP  AD REMOVE 1");
            return;
        } else {
            Log.v("LOG","DFP AD REMOVE 1 BYPASS");
        }
        // With a null dfp this adds only an empty ldi_motscles value and the content URL.
        addSOCustomTargets(adRequestBuilder, dfp, contentURL);


        if (!isPubliInfo) {
            adRequestBuilder.addCustomTargeting("pos", "carre");
        } else {
            adRequestBuilder.addCustomTargeting("pos", "publi_info");
        }
        // The computed id is used only when the view has none, so an id already on the view is
        // kept. The id is always built for the carre format, even for a publi_info slot.
        if (adView.getAdUnitId() == null || adView.getAdUnitId().isEmpty()) {
            adView.setAdUnitId(getSOAdUnit(dfp, "carre"));
            Log.v("LOG","DFP "+getSOAdUnit(dfp, "carre"));
        }

        launchRequest(adRequestBuilder, adView);
    }

    /**
     * Last check before a banner load; it also covers buildBannerAdRequest, which has no
     * membership check of its own.
     */
    private static void launchRequest(AdManagerAdRequest.Builder adRequestBuilder, AdManagerAdView adView) {

        if (SOUtils.getUserStatus().equalsIgnoreCase("member")) {
            Log.v("LOG"," DFP AD REMOVE 2");
            return;
        } else {
            Log.v("LOG","DFP  REMOVE 2 BYPASS");
        }

        adView.loadAd(adRequestBuilder.build());
    }

    /**
     * Without consent this resets the shared interstitial counter and loads through the Smart
     * manager, whatever the user status. With consent the loaded ad arrives asynchronously in
     * LaDepecheApplication.mPublisherInterstitialAd rather than being returned.
     */
    public static void requestNewSOInterstitial(Activity activity, SASInterstitialManager mInterstitialManager,
                                                AdManagerInterstitialAd mPublisherInterstitialAd, SODfp dfp, String contentURL) {
        if (!LaDepecheApplication.cookiesConsent) {
            Log.v("LOG",">>> DFP > PUB INTER SMART");
            LaDepecheApplication.interstitialCallCount =0;
            mInterstitialManager.loadAd();
        } else {
            Log.v("LOG",">>>> PUB INTER DFP");
            AdManager.displayDFPInterstitial(activity, mPublisherInterstitialAd, dfp, contentURL);
        }
    }

    public static void displayDFPInterstitial(Activity activity, AdManagerInterstitialAd mPublisherInterstitialAd, SODfp dfp, String contentURL) {
        // The counter is zeroed when the request starts and again on a successful load.
        LaDepecheApplication.interstitialCallCount =0;

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        addSOCustomTargets(builder, dfp, contentURL);

        // Location targeting is attached only when RealmManager has a stored location.
        Location location = RealmManager.getDeviceLocation();
        if (location != null) {
            builder.setLocation(location);
        }
        builder.addCustomTargeting("pos", "interstitiel");
        Log.v("LOG","DFP pos = interstitiel");
        // Example: publisher id "/123/" and bloc1 "x" give the ad unit
        // "/123/x_appli/app/interstitiel". Loading is asynchronous, so this method returns before
        // either callback runs.
        AdManagerInterstitialAd.load(activity, getSOAdUnit(dfp, "interstitiel"), builder.build(),
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
                        // adLoaded is only ever set to true in this class; the failure callback
                        // leaves it unchanged.
                        LaDepecheApplication.adLoaded = true;
                        Log.v("LOG",">>> DFP >>> APPEL DFP INTER");
                        LaDepecheApplication.mPublisherInterstitialAd = interstitialAd;
                        LaDepecheApplication.interstitialCallCount =0;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.v("LOG",">>> DFP >>>"+ loadAdError.getMessage());
                        // Clearing the shared ad means callers see null after a failed load
                        // instead of an older ad.
                        LaDepecheApplication.mPublisherInterstitialAd = null;
                    }
                });
    }


    public static void requestNewInterstitial(AdManagerInterstitialAd mPublisherInterstitialAd, LDDfp dfp) {
        if (SOUtils.getUserStatus().equalsIgnoreCase("member")) {
            Log.v("ADREMOVE","3");
            return;
        } else {
            Log.v("ADREMOVE","3 BYPASS");
        }
    }

    /**
     * Ajoute les custom targets de DFP
     */
    public static void addSOCustomTargets(AdManagerAdRequest.Builder adRequestBuilder, SODfp dfp) {
        // The empty URL makes the three-argument form skip setContentUrl.
        addSOCustomTargets(adRequestBuilder, dfp, "");
    }

    /**
     * Each string field of dfp becomes a targeting key only when it is non-null and non-empty. The
     * exception is ldi_motscles, which is always added from the keyword list, else from the theme,
     * else as "home". A null dfp adds only an empty ldi_motscles value and logs an error through
     * Timber.
     */
    public static void addSOCustomTargets(AdManagerAdRequest.Builder adRequestBuilder, SODfp dfp, String contentURL) {
        Log.v("LOG"," DFP Custom Targets");
        // A null or empty contentURL leaves the request without a content URL.
        if ((contentURL != null) && !contentURL.equals("")) {
            adRequestBuilder.setContentUrl(contentURL);
        }

            if (dfp == null) {
                adRequestBuilder.addCustomTargeting("ldi_motscles", "");
                Timber.e("Correction ADMANAGER");
                Log.v("LOG"," DFP Correction ADMANAGER");
            } else {
                if (dfp.getFamille()!=null && !dfp.getFamille().isEmpty()) {
                adRequestBuilder.addCustomTargeting("famille", dfp.getFamille());
                    Log.v("LOG"," DFP  FAM - "+ dfp.getFamille());
                }
                if (dfp.getTheme()!=null && !dfp.getTheme().isEmpty()) {
                adRequestBuilder.addCustomTargeting("theme", dfp.getTheme());
                    Log.v("LOG"," DFP  THE - "+ dfp.getTheme());
                }
            if (dfp.getVille()!=null && !dfp.getVille().isEmpty()) {
                adRequestBuilder.addCustomTargeting("ldi_ville", dfp.getVille());
                Log.v("LOG"," DFP  VIL - "+ dfp.getVille());
            }
                if (dfp.getInsee()!=null && !dfp.getInsee().isEmpty()) {
                    adRequestBuilder.addCustomTargeting("ldi_insee", dfp.getInsee());
                    Log.v("LOG"," DFP  INs - "+ dfp.getInsee());
                }
                if (dfp.getCanton()!=null && !dfp.getCanton().isEmpty()) {
                    adRequestBuilder.addCustomTargeting("canton", dfp.getCanton());
                    Log.v("LOG"," DFP  CAN - "+ dfp.getCanton());
                }
            if (dfp.getBdv()!=null && !dfp.getBdv().isEmpty()) {
                adRequestBuilder.addCustomTargeting("bdv", dfp.getBdv());
                Log.v("LOG"," DFP  DBV - "+ dfp.getBdv());
            }
            if (dfp.getBdc1()!=null && !dfp.getBdc1().isEmpty()) {
                // Key names do not always match the field names: bdc1 is sent as ldi_bassin, and
                // ville, insee and departement carry an ldi_ prefix.
                adRequestBuilder.addCustomTargeting("ldi_bassin", dfp.getBdc1());
                Log.v("LOG"," DFP  DBC1- "+ dfp.getBdc1());
            }
                if (dfp.getBdc2() != null && !dfp.getBdc2().isEmpty()) {
                adRequestBuilder.addCustomTargeting("bdc2", dfp.getBdc2());
                Log.v("LOG"," DFP  DBC2- "+ dfp.getBdc2());
                }
            if (dfp.getDepartement() !=null && !dfp.getDepartement().isEmpty()) {
                adRequestBuilder.addCustomTargeting("ldi_departement", dfp.getDepartement());
                Log.v("LOG"," DFP  DPT - "+ dfp.getDepartement());
            }

                // The list overload sends each keyword as a separate value under one key;
                // getFormattedKeywords is only logged here.
                if (dfp.getKeywords() != null && dfp.getKeywords().size() > 0) {
                    adRequestBuilder.addCustomTargeting("ldi_motscles", dfp.getKeywords());
                    Log.v("LOG"," DFP  KW1 - "+ dfp.getKeywords());
                    Log.v("LOG"," DFP  KW2 - "+ dfp.getFormattedKeywords());
                } else if (dfp.getTheme() != null && !dfp.getTheme().isEmpty()) {
                    adRequestBuilder.addCustomTargeting("ldi_motscles", dfp.getTheme());

                } else {
                    adRequestBuilder.addCustomTargeting("ldi_motscles", "home");
                }

            }

    }

    /**
     * Builds the path as publisher id, then bloc1 with an "_appli" suffix, then format segments.
     * Members get an empty string, and so does any call made when the configuration, its DFP
     * config or its publisher id is null.
     */
    public static String getSOAdUnit(SODfp dfp, String formatConstant) {

        if (SOUtils.getUserStatus().equalsIgnoreCase("member")) {
            Log.v("ADREMOVE","4");
            return "";
        }
        String publisherId = "";
        SOConfiguration configuration = SODataManager.getInstance().getSoConfiguration();
        if (configuration != null && configuration.getDfpConfig() != null && configuration.getDfpConfig().getPublisherid() != null) {
            publisherId = configuration.getDfpConfig().getPublisherid();
            // A null dfp falls back to the splash bloc1 under an mm_ prefix with a fixed /home
            // leaf and ignores formatConstant. This path needs getSplash() and its getDfp() to be
            // non-null.
            if (dfp == null) {
                publisherId = String.format("%smm_%s_appli/home", publisherId, configuration.getDfpConfig().getSplash().getDfp().getBloc1());
                Log.v("LOG","CONFIG"+publisherId);
                return publisherId;
            }
            publisherId = String.format("%s%s_appli", publisherId, dfp.getBloc1());
            // For this one publisher id, a bloc1 without the mm_ prefix gets the prefix added,
            // e.g. bloc1 "abc" gives "/31755961/mm_abc_appli". substring(0, 3) requires bloc1 to
            // have at least three characters.
            if ((configuration.getDfpConfig().getPublisherid().equals("/31755961/")) && !(dfp.getBloc1().substring(0, 3).equals("mm_")))
                publisherId = String.format("%smm_%s_appli", configuration.getDfpConfig().getPublisherid(), dfp.getBloc1());

            // Formats other than interstitiel and carre get no suffix. For carre, non-empty bloc2
            // and bloc3 are appended in that order, e.g. bloc2 "sport" with an empty bloc3 gives
            // "/123/x_appli/sport/carre".
            if (formatConstant.equals("interstitiel")) {
                publisherId += "/app/" + formatConstant;
            } else if (formatConstant.equals("carre")) {
                if (dfp.getBloc2() != null && !dfp.getBloc2().isEmpty()) {
                    publisherId += "/" + dfp.getBloc2();
                }

                if (dfp.getBloc3() != null && !dfp.getBloc3().isEmpty()) {
                    publisherId += "/" + dfp.getBloc3();
                }
                publisherId += "/carre";
            }
            Log.v("LOG","CONFIG"+publisherId);
        }

        return publisherId;
    }


    // ajoute le marqueur ##TEADS## après le deuxième paragraphe du contenu
    public static String generateContentWithAdForSO(String content, SODfp dfp, Context contexte) {

        // Members get the content back without a marker.
        if (SOUtils.getUserStatus().equalsIgnoreCase("member")) {
            Log.v("ADREMOVE","5");
            return content;
        } else {
            Log.v("ADREMOVE","5 BYPASS");
        }

        String iframeTemplate;
        SOConfiguration configuration = SODataManager.getInstance().getSoConfiguration();
         // If the configuration, its DFP config, its article tag or dfp is missing, the content is
         // returned unchanged with no marker.
         if (configuration != null && configuration.getDfpConfig() != null && configuration.getDfpConfig().getArticleTag()!=null && ( dfp != null) ) {
             configuration.getDfpConfig().getArticleTag().replace("http://","https://");
             iframeTemplate = "<iframe id=\"pubframe\" style='border:none; min-height:250px;width:100%;' src=\"https://securepubads.g.doubleclick.net/gampad/adx?iu=/{publisher_id}/{blocs}&pos=carre&sz=300x250&tile=1&t=ldi_bassin%3D{bdc1}%26ldi_departement%3D{departement}%26ldi_ville%3D{ville}%26ldi_insee%3D{insee}%26ldi_motscles%3D{ldi_motscles}%26pos%3Dcarre&c={timestamp}\"></iframe>";

         // Only "</p>" followed by a newline counts as a paragraph end; a bare "</p>" is skipped.
         int lastpIndex = content.indexOf("</p>\n");
            String timestamp = String.valueOf(System.currentTimeMillis());
             SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(contexte);
             // The TCF consent string and GDPR flag default to "" and 0 when absent; they are only
             // appended to the logged timestamp.
             String consent = prefs.getString("IABTCF_TCString", "");
             int rgpdapplies = prefs.getInt("IABTCF_gdprApplies", 0);
             Map<String, ?> allEntries = prefs.getAll();
             for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                 Log.v("LOG","map values"+ entry.getKey() + ": " + entry.getValue().toString());
             }
             timestamp = timestamp.concat("&gdpr="+rgpdapplies+"&gdpr_consent="+consent);
             Log.v("LOG", "IAB STRING : " + timestamp);
            // With no paragraph end at all, the marker is appended at the very end.
            if (lastpIndex == -1)
                return content + "##TEADS##";
            // The filled iframe HTML is only logged; it never appears in the returned content. A
            // targeting field the dfp lacks is logged as "null".
            Log.v("LOG"," CONFIG >>> "+iframeTemplate.replace("{publisher_id}", configuration.getDfpConfig().getPublisherid().replaceAll("/", ""))
                    .replace("{blocs}", dfp.getConcatenatedBlocs())
                    .replace("{blocs}", dfp.getConcatenatedBlocs())
                    .replace("{bdc1}", String.valueOf(dfp.getBdc1()))
                    .replace("{departement}", String.valueOf(dfp.getDepartement()))
                    .replace("{insee}", String.valueOf(dfp.getInsee()))
                    .replace("{ldi_motscles}", dfp.getFormattedKeywords())
                    .replace("{ville}", String.valueOf(dfp.getVille()))
                    .replace("{timestamp}", timestamp));
            // Skipping the 4 characters of "</p>" leaves the newline at the start of
            // remainingContent. Example: "<p>a</p>\n<p>b</p>\n<p>c</p>" gives lastpIndex 8,
            // nextpIndex 5+4=9, and the result "<p>a</p>\n<p>b</p>##TEADS##\n<p>c</p>", so the
            // marker sits right after the second "</p>" and before its newline.
            lastpIndex += 4;
            String remainingContent = content.substring(lastpIndex);
            int nextpIndex = remainingContent.indexOf("</p>\n");
            // With only one paragraph end, the content is rebuilt unchanged and the marker goes at
            // the end.
            if (nextpIndex == -1) {
                Log.v("LOG", "NO AD TEADS....");
                return content.substring(0, lastpIndex) + remainingContent + "##TEADS##";
            }
            Log.v("LOG", "AD TEADS TO ADD");
            String firstPart = content.substring(0, lastpIndex);
            nextpIndex += 4;
            content = firstPart + remainingContent.substring(0, nextpIndex) + "##TEADS##" + remainingContent.substring(nextpIndex);
        }
        return content;
    }
}
