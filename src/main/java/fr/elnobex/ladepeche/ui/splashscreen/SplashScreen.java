/*
 * Runs the launch screen. On creation it resets the shared interstitial state and opens an article
 * directly when started from a Batch push payload. It then starts the profile and article-access
 * requests and clears web cookies when the stored preference asks for it. Whichever
 * GlobalApiListener callback arrives, success or error, schedules startMainActivity half a second
 * later on the UI thread. startMainActivity reads the splash DFP entry from the Realm
 * configuration and either opens MainActivity at once or loads a full-screen interstitial (Smart
 * without cookie consent, Google Ad Manager with it); the ad callbacks then open MainActivity and
 * finish the splash. The batchPushIntent flag links these steps, and a "fromScheme" string extra
 * on the launch intent is copied onto every MainActivity intent built here.
 */
package fr.elnobex.ladepeche.ui.splashscreen;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.batch.android.Batch;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.manager.AdManager;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.PreferenceManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.model.SODfpConfig;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;
import fr.elnobex.ladepeche.ui.home.MainActivity;
import fr.elnobex.ladepeche.util.BatchActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.MadvertiseConstants;
import fr.elnobex.ladepeche.util.Utils;

import io.fenteno.ext.Fenteno;

public class SplashScreen extends BatchActivity implements GlobalApiListener {

    /**
     * Smart interstitial manager for the splash. It is created in startMainActivity and given its
     * listener in both consent branches, but loadAd is called on it only when cookie consent is
     * absent.
     */
    protected SASInterstitialManager mInterstitialManagerSplash;
    /**
     * Google Ad Manager interstitial, held from onAdLoaded until onAdShowedFullScreenContent sets
     * it back to null; a failed load also leaves it null.
     */
    protected AdManagerInterstitialAd mPublisherInterstitialAdSplash;

    /**
     * Created in onCreate after push handling; its profile and article-access calls report back
     * through onSuccess or onError on this activity.
     */
    private ConnectionApi connectionApi;
    /**
     * Extras key under which the launch intent carries the push payload as a nested Bundle; both
     * the check in onCreate and handleBatchPush read it.
     */
    private final String BATCH_PAYLOAD_KEY = "batchPushPayload";
    /**
     * Set only by handleBatchPush after it has started NewsDetailActivity. startMainActivity reads
     * it so that a splash already handing off to an article neither opens MainActivity nor loads
     * an ad.
     */
    private boolean batchPushIntent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Reset before super.onCreate so the counter starts at zero for this launch;
        // handleBatchPush and the ad callbacks change it afterwards.
        LaDepecheApplication.interstitialCallCount = 0;

        super.onCreate(savedInstanceState);

        // Clears the interstitial references held on the application class at the start of each
        // launch.
        LaDepecheApplication.mPublisherInterstitialAd = null;
        LaDepecheApplication.mInterstitialManager = null;

        LaDepecheApplication.setAvoidFreshLaunch(true);

        Intent intent = getIntent();

        Log.v("LOG", "LANCEMENT ---------");

        // Logs every extra on the launch intent, printing NULL for null values; the inner check
        // repeats the outer one because getExtras is called a second time.
        if(intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Log.v("LOG", "batch : " + key + " : " + (bundle.get(key) != null ? bundle.get(key) : "NULL"));
                }
            }
        }
        //PAS DE DEEPLINK MAIS NOTIF PUSH
        if (intent.getExtras() != null && intent.getExtras().containsKey(BATCH_PAYLOAD_KEY)) {
            Log.v("LOG", "BATCH PAYLOAD KEY");
            // handleBatchPush calls finish, but onCreate keeps running, so the API requests below
            // are still made. batchPushIntent is what stops startMainActivity from going on to
            // MainActivity afterwards.
            handleBatchPush(intent);
        }

        Log.v("LOG", ">>> CREATE");

        connectionApi = new ConnectionApi(this);

        //Profile
        connectionApi.getProfile(SplashScreen.this);

        // The profile request just above and this article-access check both receive this activity
        // as listener, and each call to onSuccess or onError queues a run of startMainActivity.
        connectionApi.checkArticleAccess(this, false);

        Log.v("LOG", ">>> CREATE : profile lancé");

        // Runs before the layout is set; it only touches cookies when the stored preference asks
        // for a clear.
        clearOrEnableCookies();

        setContentView(R.layout.activity_splash_screen);
    }

    /**
     * Builds a minimal SOArticle from the payload's title, article_id and article_url strings and
     * opens it in NewsDetailActivity. A missing payload or key makes toString throw on null, and a
     * non-numeric id such as "12a" makes parseInt throw. Either way the catch only logs,
     * batchPushIntent stays false, and the splash continues as for a normal launch.
     */
    private void handleBatchPush(Intent intent) {
        try {
            Bundle payload = intent.getExtras().getBundle(BATCH_PAYLOAD_KEY);

            Log.v("LOG", payload.toString());

            String title = payload.getCharSequence("title").toString();
            Log.v("LOG", "BATCH PAYLOAD KEY : " + title);

            String article_id = payload.getCharSequence("article_id").toString();
            Log.v("LOG", "BATCH PAYLOAD KEY : " + article_id);

            Integer article_id_int = Integer.parseInt(article_id);
            Log.v("LOG", "BATCH PAYLOAD KEY : " + article_id_int);

            String article_url = payload.getCharSequence("article_url").toString();
            Log.v("LOG", "BATCH PAYLOAD KEY : " + article_url);

            SOArticle soArticle = new SOArticle();
            soArticle.setArticleId(article_id_int);

            Log.v("LOG", "BATCH CONTROL ID : " + soArticle.getArticleId());

            soArticle.setTitle(title);
            soArticle.setUrl(article_url);

            // Stores the article in the DataManager singleton as the selected one before the
            // detail activity is started.
            DataManager.getInstance().setSelectedSOArticle(soArticle);

            // Moves the shared counter from the 0 set in onCreate to 1 and clears both
            // MadvertiseConstants interstitial flags before the article opens.
            LaDepecheApplication.interstitialCallCount = 1;
            MadvertiseConstants.shouldLaunchInterstitial = false;
            MadvertiseConstants.shouldLoadInterstitialOverlay = false;

            Intent articleIntent = new Intent(this, NewsDetailActivity.class);

            if (soArticle.getUrl() != null) {
                articleIntent.putExtra("articleUrl", soArticle.getUrl()); //utilisé dans le NewsDetailActivity
            }

            // The article intent always carries fromPush set to true; articleUrl is added just
            // above only when the article has a URL.
            articleIntent.putExtra("fromPush", true);
            startActivity(articleIntent);

            // Set after startActivity and before finish, so startMainActivity, which can still run
            // from the pending API callbacks, sees it and stops early.
            this.batchPushIntent = true;

            this.finish();

        } catch (Exception e) {
            Log.v("LOG", "BATCH HANDLE ERROR");
        }
    }

    private void startMainActivity() {

        // Fenteno readiness and Batch do-not-disturb are held off while the splash interstitial
        // may appear. Every exit path below reverses both before or as it leaves.
        Fenteno.setReadyToPurchase(false);
        Batch.Messaging.setDoNotDisturbEnabled(true);
        Log.v("LOG", "FENTENO READY F3");

        // When a push already opened an article, nothing below runs, so the method ends with
        // purchase readiness off and do-not-disturb on.
        if (!batchPushIntent) {

            Log.v("LOG", "START MAIN");

            SODfpConfig soDfpConfig = null;
            // The configuration comes from Realm; with no stored configuration soDfpConfig stays
            // null and the splash goes straight to MainActivity.
            SOConfiguration soConfiguration = RealmManager.getSOConfiguration();
            if (soConfiguration != null) {
                soDfpConfig = RealmManager.getSOConfiguration().getDfpConfig();
            }

            SODfp soDfp = null;
            // A DFP config without a splash entry leaves soDfp null.
            if (soDfpConfig != null && soDfpConfig.getSplash() != null) {
                soDfp = soDfpConfig.getSplash().getDfp();
            }


            // Either condition opens MainActivity immediately and finishes the splash, copying
            // fromScheme when the launch intent has it; otherwise an interstitial is set up below.
            if (soDfp == null || !Utils.shouldDisplayAd(SplashScreen.this)) {
                Log.v("LOG", "REQUEST IN SPLASH > MAIN");
                Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                if (getIntent().getStringExtra("fromScheme") != null) {
                    intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                }

                startActivity(intent);
                SplashScreen.this.finish();
                return;
            }

            Log.v("LOG", "REQUEST NEW SO IN SPLASH");
            // Builds the Smart placement from the same splash DFP entry; the manager is created on
            // it whichever network is later chosen.
            adPlacement = Utils.createSASAdPlacement(SplashScreen.this, soDfp, true);
            mInterstitialManagerSplash = new SASInterstitialManager(SplashScreen.this, adPlacement);

            // Load failure, show failure and dismissal each open MainActivity and finish the
            // splash. A successful load shows the ad at once, and click and video events only log.
            mInterstitialManagerSplash.setInterstitialListener(new SASInterstitialManager.InterstitialListener() {
                @Override
                public void onInterstitialAdLoaded(SASInterstitialManager sasInterstitialManager, SASAdElement sasAdElement) {

                    Log.v("LOG", "Interstitial SAS loading completed");

                    // show the Interstitial
                    sasInterstitialManager.show();

                    Log.v("LOG", "Interstitial SAS loading completed and shown");

                    // Purchase readiness and do-not-disturb are restored as soon as show has been
                    // requested, and again when the shown event arrives.
                    Fenteno.setReadyToPurchase(true);
                    Batch.Messaging.setDoNotDisturbEnabled(false);
                    Log.v("LOG", "FENTENO READY T8");
                }

                @Override
                public void onInterstitialAdFailedToLoad(SASInterstitialManager sasInterstitialManager, Exception e) {

                    Log.v("LOG", "Interstitial SAS loading failed (" + e.getMessage() + ")");

                    // Resets the shared counter before leaving for MainActivity in the same way as
                    // the dismiss path.
                    LaDepecheApplication.interstitialCallCount = 0;

                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                    if (getIntent().getStringExtra("fromScheme") != null) {
                        intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                    }

                    startActivity(intent);
                    Fenteno.setReadyToPurchase(true);
                    Batch.Messaging.setDoNotDisturbEnabled(false);
                    Log.v("LOG", "FENTENO READY T9");
                    SplashScreen.this.finish();
                }

                @Override
                public void onInterstitialAdShown(SASInterstitialManager sasInterstitialManager) {

                    Log.v("LOG", "Interstitial SAS was shown");

                    Fenteno.setReadyToPurchase(true);
                    Batch.Messaging.setDoNotDisturbEnabled(false);
                }

                @Override
                public void onInterstitialAdFailedToShow(SASInterstitialManager sasInterstitialManager, Exception e) {

                    Log.v("LOG", "Interstitial SAS failed to show (" + e.getMessage() + ")");

                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                    if (getIntent().getStringExtra("fromScheme") != null) {
                        intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                    }

                    startActivity(intent);

                    Fenteno.setReadyToPurchase(true);
                    Batch.Messaging.setDoNotDisturbEnabled(false);
                    Log.v("LOG", "FENTENO READY T11");
                    SplashScreen.this.finish();
                }

                @Override
                public void onInterstitialAdClicked(SASInterstitialManager sasInterstitialManager) {

                    Log.v("LOG", "Interstitial SAS was clicked");
                }

                @Override
                public void onInterstitialAdDismissed(SASInterstitialManager sasInterstitialManager) {

                    Log.v("LOG", "Interstitial SAS was dismissed");

                    Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                    if (getIntent().getStringExtra("fromScheme") != null) {
                        intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                    }

                    startActivity(intent);
                    Fenteno.setReadyToPurchase(true);
                    Batch.Messaging.setDoNotDisturbEnabled(false);
                    Log.v("LOG", "FENTENO READY T12");
                    SplashScreen.this.finish();
                }

                @Override
                public void onInterstitialAdVideoEvent(SASInterstitialManager sasInterstitialManager, int videoEvent) {
                    Log.v("LOG", "Video event " + videoEvent + " was triggered on Interstitial");
                }
            });

            // The network depends on the shared consent flag. Without consent the Smart manager
            // loads; with consent a Google Ad Manager interstitial is requested and the Smart
            // manager is never loaded.
            if (!LaDepecheApplication.cookiesConsent) {
                Log.v("LOG", ">>> DFP > PUB INTER SMART");
                LaDepecheApplication.interstitialCallCount = 0;
                mInterstitialManagerSplash.loadAd();
            } else {

                Log.v("LOG", ">>> DFP SPLASH >>> PUB INTER DFP");

                LaDepecheApplication.interstitialCallCount = 0;

                AdManagerAdRequest.Builder adManagerAdRequestBuilder = new AdManagerAdRequest.Builder();

                // The request carries the stored device location when one exists, a
                // pos=interstitiel custom targeting key, and a 1000 ms HTTP timeout.
                Location deviceLocation = RealmManager.getDeviceLocation();
                if (deviceLocation != null) {
                    adManagerAdRequestBuilder.setLocation(deviceLocation);
                }
                adManagerAdRequestBuilder.addCustomTargeting("pos", "interstitiel");
                adManagerAdRequestBuilder.setHttpTimeoutMillis(1000);

                // AdManager derives the ad unit from the splash DFP entry and the interstitiel
                // position; the load callback decides between showing the ad and going to
                // MainActivity.
                AdManagerInterstitialAd.load(this, AdManager.getSOAdUnit(soDfp, "interstitiel"), adManagerAdRequestBuilder.build(), new AdManagerInterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {

                        mPublisherInterstitialAdSplash = interstitialAd;

                        Log.v("LOG", ">>> DFP SPLASH >>> onAdLoaded");

                        // Marks the shared state as having a loaded ad and enables the
                        // interstitial overlay flag before the ad is shown.
                        LaDepecheApplication.adLoaded = true;
                        MadvertiseConstants.shouldLoadInterstitialOverlay = true;

                        // The content callback is attached before show so that the dismiss and
                        // show-failure events are delivered; both of them open MainActivity and
                        // finish the splash.
                        mPublisherInterstitialAdSplash.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {

                                Log.v("LOG", ">>> DFP SPLASH >>>The ad was dismissed.");

                                LaDepecheApplication.interstitialCallCount = 0;

                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                                if (getIntent().getStringExtra("fromScheme") != null) {
                                    intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                                }

                                startActivity(intent);

                                Fenteno.setReadyToPurchase(true);
                                Batch.Messaging.setDoNotDisturbEnabled(false);
                                Log.v("LOG", "FENTENO READY T6");
                                SplashScreen.this.finish();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                Log.v("LOG", ">>> DFP SPLASH >>> The ad failed to show.");

                                LaDepecheApplication.interstitialCallCount = 0;

                                Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                                if (getIntent().getStringExtra("fromScheme") != null) {
                                    intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                                }

                                startActivity(intent);
                                Fenteno.setReadyToPurchase(true);
                                Batch.Messaging.setDoNotDisturbEnabled(false);
                                Log.v("LOG", "FENTENO READY T6");
                                SplashScreen.this.finish();
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // The reference is dropped once the ad is on screen; the dismiss
                                // and failure callbacks do not use it.
                                mPublisherInterstitialAdSplash = null;
                                Log.v("LOG", ">>> DFP SPLASH >>> The ad was shown.");
                            }
                        });

                        mPublisherInterstitialAdSplash.show(SplashScreen.this);
                        // Reset again right after show is requested, as the dismiss and
                        // show-failure callbacks also do.
                        LaDepecheApplication.interstitialCallCount = 0;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        Log.v("LOG", ">>> DFP SPLASH >>>" + loadAdError.getMessage());

                        // On a failed load the splash goes to MainActivity right away, restoring
                        // purchase readiness and turning do-not-disturb off.
                        mPublisherInterstitialAdSplash = null;

                        Intent intent = new Intent(SplashScreen.this, MainActivity.class);

                        if (getIntent().getStringExtra("fromScheme") != null) {
                            intent.putExtra("fromScheme", getIntent().getStringExtra("fromScheme"));
                        }

                        startActivity(intent);

                        Fenteno.setReadyToPurchase(true);
                        Batch.Messaging.setDoNotDisturbEnabled(false);
                        Log.v("LOG", "FENTENO READY T6");
                        SplashScreen.this.finish();
                    }
                });
            }
        }
    }

    /**
     * Both listener callbacks behave the same: the response or message is only logged, so the app
     * leaves the splash whether the request succeeded or failed.
     */
    @Override
    public void onSuccess(Object response) {

        Log.v("LOG", "On success in Splash " + response.toString());

        // The Handler is created inside runOnUiThread, so it binds to the main looper, and
        // startMainActivity runs there after 500 ms. Each callback schedules its own run.
        runOnUiThread(() -> {
            Handler handler = new Handler();
            handler.postDelayed(SplashScreen.this::startMainActivity, 500);
        });
    }

    @Override
    public void onError(String message) {

        Log.v("LOG", "On failed in Splash : " + message);

        runOnUiThread(() -> {
            Handler handler = new Handler();
            handler.postDelayed(SplashScreen.this::startMainActivity, 500);
        });
    }

    /**
     * Clears all WebView cookies when the preference requests it. On API 22 (LOLLIPOP_MR1) and
     * later this uses the asynchronous removeAllCookies with no callback; on older versions it
     * wraps removeAllCookie in a CookieSyncManager start, stop and sync. The flag is set back to
     * false only after the removal code returns, so if it throws, the empty catch leaves the flag
     * set and the clear is tried on the next launch.
     */
    private void clearOrEnableCookies() {
        PreferenceManager preferenceManager = new PreferenceManager(this);

        if (preferenceManager.shouldClearCookies()) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    android.webkit.CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(this);
                    cookieSyncMngr.startSync();
                    android.webkit.CookieManager cookieManager = android.webkit.CookieManager.getInstance();
                    cookieManager.removeAllCookie();
                    cookieSyncMngr.stopSync();
                    cookieSyncMngr.sync();
                }
                preferenceManager.setShouldClearCookies(false);
            } catch (Exception e) {

            }
        }
    }
}
