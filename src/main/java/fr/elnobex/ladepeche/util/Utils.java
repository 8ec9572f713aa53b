package fr.elnobex.ladepeche.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.util.TypedValue;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.smartadserver.android.library.model.SASAdPlacement;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.AdManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.SOArticleAccess;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Static helpers of the app: requests of the cookie API, access and renewal state, popups, dates and
 * the tracking calls.
 */
public final class Utils {

    private static final String PREFERENCES = "laDepechePreferences2019";

    /**
     * Request codes of the connection screen: a comment to post once connected
     * (NewsDetailFragment.REQUEST_POST_COMMENT), and a plain login.
     */
    private static final int REQUEST_POST_COMMENT = 2000;
    private static final int REQUEST_LOGIN = 9999;

    private Utils() {
    }

    //====================================================================================================================================
    // API
    //====================================================================================================================================

    /**
     * Request of the cookie API: the path is resolved against SOClientAPI's base URL. A null body
     * makes a GET, any other body a POST.
     */
    public static Request buildRequest(String path, RequestBody body) {
        HttpUrl url = HttpUrl.get(SOClientAPI.getBaseUrl()).resolve(path);
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) {
            builder.post(body);
        }
        return builder.build();
    }

    /**
     * The password as the SSO login sends it next to the raw one: its SHA-256 digest in lowercase hex.
     */
    public static String encryptPassword(Context context, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest(password.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.v("LOG", "ENCRYPT PASSWORD " + e.getMessage());
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }

    //====================================================================================================================================
    // ACCESS / RENEWAL
    //====================================================================================================================================

    /**
     * Stores the SSO access answer (null clears it).
     */
    public static void setAccess(SOArticleAccess soArticleAccess) {
        SharedPreferences.Editor editor = LaDepecheApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        if (soArticleAccess == null) {
            editor.remove("soArticleAccess").apply();
        } else {
            editor.putString("soArticleAccess", new Gson().toJson(soArticleAccess)).apply();
        }
    }

    /**
     * True when the last stored SSO access answer grants the paid articles.
     */
    public static boolean getAccess() {
        String json = LaDepecheApplication.getAppContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("soArticleAccess", "");
        if (json.equals("")) {
            return false;
        }
        SOArticleAccess soArticleAccess = new Gson().fromJson(json, SOArticleAccess.class);
        return soArticleAccess != null && soArticleAccess.hasAccess();
    }

    /**
     * True while the in-app subscription renewal date stored by the purchase screens
     * ("dateSunscription", renewal plus a margin) is still ahead.
     */
    public static boolean hasRenewal(Context context) {
        long renewal = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getLong("dateSunscription", 0);
        return renewal > System.currentTimeMillis();
    }

    /**
     * A paid article is locked unless the connected SSO user has the access or an in-app renewal runs.
     */
    public static boolean isArticleLocked(SOArticle article) {
        if (article == null || article.getFree() != 0) {
            return false;
        }
        SOUser user = RealmManager.getSOConnectedUser();
        if (user != null && RealmManager.hasArticleAccess()) {
            return false;
        }
        return !hasRenewal(LaDepecheApplication.getAppContext());
    }

    /**
     * No ads for subscribers.
     */
    public static boolean shouldDisplayAd(Context context) {
        return !SOUtils.getUserStatus().equalsIgnoreCase(SOUtils.STATUS_MEMBER);
    }

    //====================================================================================================================================
    // UI
    //====================================================================================================================================

    public static int convertDpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean isLocationPermissionGranted(Activity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static void displayPopupComment(Activity activity, String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Asks the reader to log in: kind 1 to comment, 2 to react. With commentPending the connection
     * screen is started for REQUEST_POST_COMMENT, so that the comment is posted on return.
     */
    public static void displayPopupConnection(Activity activity, int kind, boolean commentPending) {
        String message = activity.getString(kind == 2 ? R.string.connection_needed_to_react : R.string.connection_needed_to_comment);
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.connection_popup_login, (dialog, which) -> {
                    Intent intent = new Intent(activity, ConnectionActivity.class);
                    if (commentPending) {
                        activity.startActivityForResult(intent, REQUEST_POST_COMMENT);
                    } else {
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.connection_popup_cancel, null)
                .show();
    }

    /**
     * Opens the connection screen, for REQUEST_LOGIN when forResult.
     */
    public static void handleLoginIntent(Activity activity, boolean forResult) {
        Intent intent = new Intent(activity, ConnectionActivity.class);
        if (forResult) {
            activity.startActivityForResult(intent, REQUEST_LOGIN);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * "Le 05/03/2024 à 14h30" for a date "yyyy-MM-dd'T'HH:mm:ssZZ"; any other text is shown as is.
     */
    public static CharSequence getReleaseDateLabelFromDate(Context context, String date) {
        if (date == null) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.FRANCE).parse(date);
            return context.getString(R.string.release_date_label,
                    new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(parsed),
                    new SimpleDateFormat("HH'h'mm", Locale.FRANCE).format(parsed));
        } catch (ParseException e) {
            return date;
        }
    }

    //====================================================================================================================================
    // ADS
    //====================================================================================================================================

    /**
     * Smart AdServer placement of an SSO ad block: the page is the ad unit of the block, the
     * keywords its targeting.
     */
    public static SASAdPlacement createSASAdPlacement(Context context, SODfp dfp, boolean interstitial) {
        String page = AdManager.getSOAdUnit(dfp, interstitial ? "interstitiel" : "carre");
        String keywords = dfp != null ? dfp.getFormattedKeywords() : "";
        return new SASAdPlacement(SAS_SITE_ID, page, interstitial ? SAS_FORMAT_INTERSTITIAL : SAS_FORMAT_BANNER, keywords);
    }

    /**
     * Smart AdServer site and format ids: placeholders, like the app's other ad keys.
     */
    private static final long SAS_SITE_ID = 0;
    private static final long SAS_FORMAT_INTERSTITIAL = 1;
    private static final long SAS_FORMAT_BANNER = 2;

    //====================================================================================================================================
    // TRACKING
    //====================================================================================================================================

    public static String getEditeur() {
        return LaDepecheApplication.getAppContext().getString(R.string.editor_id);
    }

    public static void sendSOTracker(Activity activity, int level, String xtpage, String xtTags) {
        sendSOTracker(activity, level, xtpage, xtTags, new HashMap<>());
    }

    /**
     * Page view of the SSO screens: level 2 (11 home, 20 topic), page name, tags and custom variables.
     */
    public static void sendSOTracker(Activity activity, int level, String xtpage, String xtTags, HashMap<String, String> customVars) {
        StringBuilder hit = new StringBuilder("s2=").append(level).append("&p=").append(xtpage).append("&tags=").append(xtTags);
        for (Map.Entry<String, String> entry : customVars.entrySet()) {
            hit.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        Log.v("LOG", "TRACKER " + hit);
    }

    /**
     * Page view of a cookie API screen; the article is null for a list.
     */
    public static void sendTracker(Activity activity, String xiti, LDArticle article) {
        Log.v("LOG", "TRACKER p=" + xiti + (article != null ? "&id=" + article.getId() : ""));
    }

    /**
     * Article opened from a push: topic, "gratuit" or "payant", page name and creation date.
     */
    public static void sendTrackerCampaign(Context context, String topic, String type, String xtpage, String creationDate) {
        Log.v("LOG", "TRACKER CAMPAIGN topic=" + topic + "&type=" + type + "&p=" + xtpage + "&date=" + creationDate);
    }

    /**
     * Campaign click (xtor) of the subscription funnel.
     */
    public static void sendXtor(Context context, int xtSite, String xtor) {
        Log.v("LOG", "TRACKER XTOR s=" + xtSite + "&xtor=" + xtor);
    }
}
