/*
 * Each screen built on this base keeps Batch informed of its lifecycle and refreshes three Batch
 * user attributes on every start. It also installs a global Fenteno handler for purchase results
 * and decides on each resume whether a pending interstitial is shown. onCreate sets two holds:
 * Fenteno purchase readiness goes false and Batch do-not-disturb goes on. onResume either shows an
 * interstitial, leaving the holds in place, or releases them at once; for the Smart ad, the
 * listener built in onCreate releases them when the ad ends or fails. Purchase and restore results
 * store a renewal time under "dateSunscription" in "laDepechePreferences2019", then link the
 * connected user or open the reconciliation screen.
 */
package fr.elnobex.ladepeche.util;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;

import com.batch.android.Batch;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.ui.SASInterstitialManager;

import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.ui.inapp.ReconciliationActivity;

import io.fenteno.ext.PLYProductViewResult;
import io.fenteno.ext.ProductViewResultListener;
import io.fenteno.ext.Fenteno;
import io.fenteno.ext.SubscriptionsListener;
import io.fenteno.models.PLYPlan;
import io.fenteno.models.PLYSubscriptionData;

import java.util.Date;
import java.util.List;

/**
 * Base activity for the app's screens: forwards lifecycle events to Batch and gates Fenteno and
 * Batch in-app messages while an interstitial may be on screen.
 */
public class BatchActivity extends AppCompatActivity {



    /**
     * Threshold for the shared call counter read by canLaunchInterstitial: once the counter is 5
     * or more, one interstitial is allowed and the counter goes back to 0.
     */
    private final int INTERSTITIAL_CAPPING=5;

    protected SASAdPlacement adPlacement;
    /**
     * Protected so subclasses can reach it; it stays null until onCreate has run.
     */
    protected SASInterstitialManager.InterstitialListener interstitialListener;



    @Override
    protected void onStart() {
        super.onStart();

        Log.v("LOG", "App Activity / Start");

        Batch.onStart(this);
        // The push opt-in attribute follows the system notification setting each time an activity
        // starts, so a change made in system settings reaches Batch on the next start.
        if(NotificationManagerCompat.from(this).areNotificationsEnabled())
            Batch.User.editor().setAttribute("V2_push_optin_app", true).save();
        else
            Batch.User.editor().setAttribute("V2_push_optin_app", false).save();

        // Uses the same preference file and mode that the rest of this class reads and writes.
        if (this.getSharedPreferences("laDepechePreferences2019", MODE_PRIVATE).getBoolean("darkModeEnable", false)) {
            Batch.User.editor().setAttribute("V2_darkmode", true).save();

        }else{
            Batch.User.editor().setAttribute("V2_darkmode", false).save();

        }

        // customNotification is a static flag on the application class; its value at this moment
        // is copied to V2_push_custom on every start.
        if (LaDepecheApplication.customNotification) {
            Batch.User.editor().setAttribute("V2_push_custom", true).save();
        }else{
            Batch.User.editor().setAttribute("V2_push_custom", false).save();
        }



    }

    @Override
    protected void onStop() {
        Log.v("LOG", "App Activity / Stop");

        // Batch is stopped before the superclass call, the reverse of onStart, where the
        // superclass runs first.
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.v("LOG", "App Activity / Destroy");

        Batch.onDestroy(this);

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent) {
        Log.v("LOG", "App Activity / New Intent");

        super.onNewIntent(intent);
        // getIntent does not change when an existing instance receives a new intent, so Batch is
        // handed that intent here directly.
        Batch.onNewIntent(this, intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        Log.v("LOG", "App Activity / create");


        super.onCreate(savedInstanceState);

        // Both holds start on and stay on until onResume or an interstitial callback decides; each
        // release path in this class sets them back together.
        Fenteno.setReadyToPurchase(false);
        Batch.Messaging.setDoNotDisturbEnabled(true);
        Log.v("LOG", "FENTENO READY F1"+" "+this.getLocalClassName());
        Uri uri = getIntent().getData();

        // Deep links opening this activity are passed to Fenteno first; a launch without data
        // skips this.
        if (uri != null){
            Fenteno.handle(uri);
        }


        // The handler below captures this value as it is when the activity is created; null means
        // no connected user.
        SOUser soUser = RealmManager.getSOConnectedUser();
        // The handler is global to Fenteno, so each created activity replaces the one set by
        // the previous one.
        Fenteno.setDefaultPresentationResultHandler(new ProductViewResultListener() {
            @Override
            public void onResult(@NonNull PLYProductViewResult plyProductViewResult, PLYPlan plyPlan) {
                // Only PURCHASED and RESTORED change state; CANCELLED and any other result only
                // log.
                switch (plyProductViewResult) {
                    case PURCHASED:
                        if (plyPlan != null) {
                            Log.v("LOG", ">>> FENTENO PURCHASED " + plyPlan.toString());
                        } else {
                            Log.v("LOG", ">>> FENTENO PURCHASED ");
                        }
                        // Subscriptions are fetched after the purchase so that the stored time
                        // comes from the renewal date reported for the subscription rather than
                        // from the local clock.
                        Fenteno.getUserSubscriptions(new SubscriptionsListener() {
                            @Override
                            public void onSuccess(@NonNull List<PLYSubscriptionData> list) {

                                Date dateSubscription;
                                Date dateWithMargin;
                                Log.v("LOG", ">>> FENTENO PURCHASED");
                                for(int i=0;i<list.size();i++){
                                    PLYSubscriptionData plySubscriptionData = list.get(i);


                                    Log.v("LOG", ">>> FENTENO NDA 1 PURCHASED DATA "+plySubscriptionData.component1().getRenewalDate().toString());
                                    dateSubscription = plySubscriptionData.component1().getRenewalDate();


                                        // Adds a five-minute margin: 5 * 60000 = 300000 ms, so a
                                        // renewal date of 1,000,000 ms is stored as 1,300,000 ms.
                                        dateWithMargin = new Date(dateSubscription.getTime() + (5 * 60000));

                                        // Mode 0 is MODE_PRIVATE, so this writes to the same file
                                        // that onStart reads; apply saves asynchronously.
                                        BatchActivity.this.getSharedPreferences("laDepechePreferences2019", 0).edit().putLong("dateSunscription", dateWithMargin.getTime()).apply();

                                    // Without a connected user the purchase has to be linked to an
                                    // account, so the reconciliation screen opens, once for the list.
                                    if (soUser == null){
                                        if (i == 0)
                                            startActivity(new Intent(getApplicationContext(), ReconciliationActivity.class));
                                    }else{
                                        // With a connected user, the user's id is sent to Fenteno
                                        // as its login once per subscription in the list; the
                                        // callback only logs.
                                        Fenteno.userLogin(soUser.getId(), aBoolean -> {
                                            Log.v("LOG", "FENTENO SEND SSO ID  "+soUser.getId());
                                            return null;
                                        });

                                    }

                                        // Runs once per subscription in the list, so with several
                                        // entries finish repeats and the last entry's date wins.
                                        finish();
                                    }
                                // An empty list still stores a value: the current time plus the
                                // same five minutes.
                                if(list.size()==0){
                                    dateSubscription = new Date();

                                        dateWithMargin = new Date(dateSubscription.getTime() + (5 * 60000));

                                        BatchActivity.this.getSharedPreferences("laDepechePreferences2019", 0).edit().putLong("dateSunscription", dateWithMargin.getTime()).apply();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Throwable throwable) {
                                Log.v("LOG", ">>> FENTENO PURCHASED SUBSCRIPTIONS ERROR " + throwable.getMessage());
                            }
                        });

                        break;
                    case RESTORED:
                        if (plyPlan != null) {
                            Log.v("LOG", ">>> FENTENO RESTORED " + plyPlan.toString());
                        } else {
                            Log.v("LOG", ">>> FENTENO RESTORED ");
                        }
                        Fenteno.getUserSubscriptions(new SubscriptionsListener() {
                            @Override
                            public void onSuccess(@NonNull List<PLYSubscriptionData> list) {

                                Date dateSubscription;
                                Date dateWithMargin;
                                for(int i=0;i<list.size();i++){
                                    PLYSubscriptionData plySubscriptionData = list.get(i);

                                    Log.v("LOG", ">>> FENTENO RESTORED DATA NDA "+plySubscriptionData.component1().getRenewalDate().toString());
                                    dateSubscription = plySubscriptionData.component1().getRenewalDate();


                                        // Restores use a ten-minute margin, 10 * 60000 = 600000
                                        // ms, twice the purchase margin; the empty-list case below
                                        // keeps five minutes.
                                        dateWithMargin = new Date(dateSubscription.getTime() + (10 * 60000));

                                        BatchActivity.this.getSharedPreferences("laDepechePreferences2019", 0).edit().putLong("dateSunscription", dateWithMargin.getTime()).apply();

                                    // Unlike the purchase case, a connected user whose category is
                                    // "free" goes to reconciliation like a missing user, on the
                                    // first entry only; getCategory must not return null here, or
                                    // equals throws.
                                    if (soUser != null && !soUser.getCategory().equals("free")){
                                        Fenteno.userLogin(soUser.getId(), aBoolean -> {
                                            Log.v("LOG", "FENTENO SEND SSO ID  "+soUser.getId());
                                            return null;
                                        });

                                    }else if (i == 0){
                                        startActivity(new Intent(getApplicationContext(), ReconciliationActivity.class));
                                    }

                                        // As in the purchase branch, finish runs once for each
                                        // entry.
                                        finish();
                                    }
                                // With no subscriptions returned, the current time plus five
                                // minutes is stored, as in the purchase branch.
                                if(list.size()==0){
                                    dateSubscription = new Date();

                                        dateWithMargin = new Date(dateSubscription.getTime() + (5 * 60000));

                                        BatchActivity.this.getSharedPreferences("laDepechePreferences2019", 0).edit().putLong("dateSunscription", dateWithMargin.getTime()).apply();
                                }
                            }

                            @Override
                            public void onFailure(@NonNull Throwable throwable) {
                                Log.v("LOG", ">>> FENTENO RESTORED SUBSCRIPTIONS ERROR " + throwable.getMessage());
                            }
                        });
                        break;
                    case CANCELLED:
                        if (plyPlan != null) {
                            Log.v("LOG", ">>> FENTENO CANCELLED " + plyPlan.toString());
                        } else {
                            Log.v("LOG", ">>> FENTENO CANCELLED ");
                        }
                        break;
                    default:
                        Log.v("LOG", ">>> FENTENO DEFAULT");
                }
            }
        });

        // Only the terminal outcomes change state: load failure, show failure, shown and dismissed
        // each release both holds; loaded, clicked and video events only log.
        interstitialListener = new SASInterstitialManager.InterstitialListener() {
            @Override
            public void onInterstitialAdLoaded(SASInterstitialManager interstitialManager, SASAdElement adElement) {
                Log.i("LOG", "Interstitial loading completed");
            }

            @Override
            public void onInterstitialAdFailedToLoad(SASInterstitialManager interstitialManager, Exception e) {
                Log.i("LOG", "Interstitial loading failed (" + e.getMessage() + ")");
                Fenteno.setReadyToPurchase(true);
                Batch.Messaging.setDoNotDisturbEnabled(false);
                Log.v("LOG", "FENTENO READY T1");
            }

            @Override
            public void onInterstitialAdShown(SASInterstitialManager interstitialManager) {
                Log.i("LOG", "Interstitial was shown");
                Fenteno.setReadyToPurchase(true);
                Batch.Messaging.setDoNotDisturbEnabled(false);
                Log.v("LOG", "FENTENO READY T2");
            }

            @Override
            public void onInterstitialAdFailedToShow(SASInterstitialManager interstitialManager, Exception e) {
                Log.i("LOG", "Interstitial failed to show (" + e.getMessage() + ")");
                Fenteno.setReadyToPurchase(true);
                Batch.Messaging.setDoNotDisturbEnabled(false);
                Log.v("LOG", "FENTENO READY T3");
            }

            @Override
            public void onInterstitialAdClicked(SASInterstitialManager interstitialManager) {
                Log.i("LOG", "Interstitial was clicked");
            }

            @Override
            public void onInterstitialAdDismissed(SASInterstitialManager interstitialManager) {
                Log.i("LOG", "Interstitial was dismissed");
                Fenteno.setReadyToPurchase(true);
                Batch.Messaging.setDoNotDisturbEnabled(false);
                Log.v("LOG", "FENTENO READY T4");
            }

            @Override
            public void onInterstitialAdVideoEvent(SASInterstitialManager interstitialManager, int videoEvent) {
                Log.i("LOG", "Video event " + videoEvent + " was triggered on Interstitial");
            }
        };
    }
    @Override
    protected void onResume() {
        Log.v("LOG", "DFP App Activity / Resume");

        super.onResume();

        // When ads are not displayed for this user, no interstitial is tried and both holds are
        // released below.
        if(Utils.shouldDisplayAd(this)) {
            // A loaded Google interstitial is checked first, ahead of a showable Smart one; each
            // path resets the shared call count and turns the holds back on while the ad is up.
            if (LaDepecheApplication.mPublisherInterstitialAd != null) {
                LaDepecheApplication.interstitialCallCount=0;
                Fenteno.setReadyToPurchase(false);
                Batch.Messaging.setDoNotDisturbEnabled(true);
                Log.v("LOG", "FENTENO READY F2"+" "+this.getLocalClassName());
                    // This branch does not lift the holds itself; the callback attached after this
                    // call only clears the static ad reference.
                    LaDepecheApplication.mPublisherInterstitialAd.show(this);
                    Log.v("LOG", "next : DFP IS LOADED > SHOWN ");

            } else if (LaDepecheApplication.mInterstitialManager != null && LaDepecheApplication.mInterstitialManager.isShowable()) {

                    LaDepecheApplication.interstitialCallCount=0;

                    Fenteno.setReadyToPurchase(false);
                    Batch.Messaging.setDoNotDisturbEnabled(true);
                    Log.v("LOG", "FENTENO READY F2"+" "+this.getLocalClassName());

                            // isShowable was checked in the condition, so show is called only on a
                            // Smart interstitial that reports it can be displayed.
                            LaDepecheApplication.mInterstitialManager.show();
                            Log.v("LOG", ">>> DFP > next : SMART IS LOADED > SHOWN ");





            }else {
                // Nothing is ready to show, so both holds are released at once and the call
                // counter is left unchanged.
                Log.v("LOG", ">>> DFP > next : DFP IS NOT LOADED ");
                Fenteno.setReadyToPurchase(true);
                Batch.Messaging.setDoNotDisturbEnabled(false);
                Log.v("LOG", "FENTENO READY T5");
            }
        } else {
            // No ad is displayed to this user, so the holds set in onCreate are released at once.
            Fenteno.setReadyToPurchase(true);
            Batch.Messaging.setDoNotDisturbEnabled(false);
        }
        // Attached on each resume while an ad object exists; every handler except onAdClicked sets
        // the shared reference to null, so a later onResume does not show the same ad again.
        if(LaDepecheApplication.mPublisherInterstitialAd!=null){
            LaDepecheApplication.mPublisherInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                    super.onAdClicked();
                    Log.v("LOG", ">>> DFP >>> AD CLICKED");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    super.onAdDismissedFullScreenContent();
                    Log.v("LOG", ">>> DFP >>> AD DISMISSED FULL SCREEN");
                    LaDepecheApplication.mPublisherInterstitialAd=null;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.v("LOG", ">>> DFP >>> AD FAILED TO SHOW FULL SCREEN");
                    LaDepecheApplication.mPublisherInterstitialAd=null;
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                    super.onAdImpression();
                    LaDepecheApplication.mPublisherInterstitialAd=null;

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    super.onAdShowedFullScreenContent();
                    Log.v("LOG", ">>> DFP >>> AD SHOWED");
                    LaDepecheApplication.mPublisherInterstitialAd=null;
                }
            });
        }

    }
    @Override
    protected void onPause() {
        Log.v("LOG", "App Activity / Pause");

        super.onPause();

        Log.v("LOG", "DFP ON PAUSE ACTIVITY  ");

    }





    /**
     * Returns false when ads are off. Otherwise it returns true only when the shared counter is at
     * or above INTERSTITIAL_CAPPING, or negative, and then resets the counter to 0, so a true
     * result uses up the allowance. Example: counts 0 to 4 return false; 5 or 7 return true and
     * leave 0.
     */
    protected boolean canLaunchInterstitial() {
        if(!Utils.shouldDisplayAd(this)) {
            return false;
        }
        boolean canLaunch = false;
        Log.v("LOG", ">>> DFP CAN LAUNCH   ? "+LaDepecheApplication.interstitialCallCount);
        if(LaDepecheApplication.interstitialCallCount >= INTERSTITIAL_CAPPING || LaDepecheApplication.interstitialCallCount < 0) {
            // The overlay flag is set true only when the cap was reached; a negative counter
            // passes the check but sets the flag false.
            MadvertiseConstants.shouldLoadInterstitialOverlay = LaDepecheApplication.interstitialCallCount >= INTERSTITIAL_CAPPING ? true : false;
            LaDepecheApplication.interstitialCallCount = 0;
            canLaunch = true;
        }

        Log.v("LOG", ">>> DFP CAN LAUNCH   ? "+canLaunch);



        return canLaunch;
    }

    /**
     * Sets the shared counter to 0 without the checks in canLaunchInterstitial, restarting the
     * count toward the cap.
     */
    protected void resetInterstitalCallCount() {
        LaDepecheApplication.interstitialCallCount = 0;
    }

}
