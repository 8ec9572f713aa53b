package fr.elnobex.ladepeche.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import fr.elnobex.ladepeche.manager.SODataManager;
import io.fenteno.ext.Fenteno;

import io.realm.Realm;

import java.util.UUID;

/**
 * The application: process-wide ad and consent state, and the start of the data layer (Realm, the
 * device id and the configuration load).
 */
public class LaDepecheApplication extends Application {

    private static Context appContext;

    /**
     * Consent given to cookies (Google Ad Manager; else Smart AdServer) and to personalised ads.
     * Nothing here asks for it, so both stay false.
     */
    public static boolean cookiesConsent = false;
    public static boolean adConsent = false;

    public static boolean adLoaded = false;
    public static boolean customNotification = false;
    public static boolean displayTaboola = false;
    public static boolean tintTuto = true;

    /**
     * Screens shown since the last interstitial.
     */
    public static int interstitialCallCount = 0;
    public static SASInterstitialManager mInterstitialManager;
    public static AdManagerInterstitialAd mPublisherInterstitialAd;

    /**
     * Tracking of the subscription funnel: site id (a placeholder) and the start of the xtor tag.
     */
    public static int tunnelXtSite = 0;
    public static String tunnelXtorBase = "";

    /**
     * Device id sent with the SSO login ("deviceid"), kept across launches.
     */
    public static String uniqueID;

    /**
     * Set once the splash screen has run in this process; a screen reached without it starts the
     * app again from its launcher.
     */
    private static boolean avoidFreshLaunch = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        Realm.init(this);

        uniqueID = getDeviceId(this);

        SODataManager.getInstance().loadConfiguration();

        Fenteno.start(this, "YOUR_FENTENO_API_KEY");
    }

    public static Context getAppContext() {
        return appContext;
    }

    private static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
        String id = preferences.getString("uniqueID", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString("uniqueID", id).apply();
        }
        return id;
    }

    public static void setAvoidFreshLaunch(boolean avoid) {
        avoidFreshLaunch = avoid;
    }

    public static boolean isFreshLaunchNeeded() {
        return !avoidFreshLaunch;
    }

    /**
     * Starts the app from its launcher screen, on a new task, and closes the activity. Its link, if
     * any, goes along as "fromScheme".
     */
    public static void performFreshLaunchIfNeeded(Activity activity) {
        if (!isFreshLaunchNeeded()) {
            return;
        }
        Log.v("LOG", "FRESH LAUNCH");
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (activity.getIntent() != null && activity.getIntent().getData() != null) {
                intent.putExtra("fromScheme", activity.getIntent().getData().toString());
            }
            activity.startActivity(intent);
        }
        activity.finish();
    }
}
