/*
 * Builds the paywall screen from a Fenteno presentation fragment and reacts to its result
 * callbacks. The SSO user is read once in initUI and shared by the callbacks below. The purchase
 * and restore branches both ask Fenteno for the user's subscriptions and write an expiry timestamp
 * under "dateSunscription" in the "laDepechePreferences2019" preferences. They then either log the
 * SSO id in to Fenteno or open ReconciliationActivity, and close this screen. A live purchase
 * observer and a login-tapped handler are registered before the fragment is committed into
 * R.id.fragment_fenteno.
 */
package fr.elnobex.ladepeche.ui.inapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;

import androidx.annotation.Nullable;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import fr.elnobex.ladepeche.util.BatchActivity;
import fr.elnobex.ladepeche.util.Utils;

import io.fenteno.ext.Fenteno;
import io.fenteno.ext.SubscriptionsListener;
import io.fenteno.models.PLYSubscriptionData;
import io.fenteno.views.PLYPurchaseFragment;

import java.util.Date;
import java.util.List;

/**
 * Hosts the Fenteno paywall, stores a subscription expiry time and sends the user to
 * reconciliation or to their account after a purchase or restore.
 */
public class PaywallFentenoActivity extends BatchActivity {

    /**
     * Null when no SSO user is connected, and never set in the West Side build; the purchase
     * branch treats null as needing reconciliation.
     */
    SOUser soUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.v("LOG", "BEFORE INITUI");
        initUI();
        Log.v("LOG", "AFTER INITUI");

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initUI() {
        setContentView(R.layout.activity_fenteno);


        if (!BuildConfig.IS_WEST_SIDE) {
            soUser = RealmManager.getSOConnectedUser();
        }

        // The callback receives the outcome and a plan that may be null, which is why each branch
        // checks plan before logging it.
        PLYPurchaseFragment fragment = Fenteno.presentationFragment("DEFAULT", "DEFAULT",
                (listener, plan) -> {
                    switch (listener) {
                        case PURCHASED:
                            if (plan != null) {
                                Log.v("LOG", ">>> FENTENO PURCHASED " + plan.toString());
                            } else {
                                Log.v("LOG", ">>> FENTENO PURCHASED " );
                            }
                            // The expiry is taken from the renewal date in the user's subscription
                            // list rather than from the plan object.
                            Fenteno.getUserSubscriptions(new SubscriptionsListener() {

                                public void onSuccess(List<PLYSubscriptionData> subscriptionData) {


                                    Log.v("LOG", ">>> FENTENO PURCHASED");

                                    // Every entry writes the same preference key, so with several
                                    // entries the last one's date remains; the login or
                                    // reconciliation step and finish() also run on every pass.
                                    for(int i = 0; i < subscriptionData.size(); i++){

                                        PLYSubscriptionData data = subscriptionData.get(i);
                                        Log.v("LOG", ">>> FENTENO NDA 1 PURCHASED DATA " + data.component1().getRenewalDate().toString());
                                        // Adds 5 minutes, 300000 ms, to the renewal time: a
                                        // renewal at 12:00:00 stores the epoch millis of 12:05:00.
                                        Date date = new Date(data.component1().getRenewalDate().getTime() + (5 * 60 * 1000L));
                                        SharedPreferences prefs = getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
                                        // apply() updates the in-memory preferences at once and
                                        // writes to disk in the background.
                                        prefs.edit().putLong("dateSunscription", date.getTime()).apply();


                                        // With no SSO user the purchase must be tied to an
                                        // account, so reconciliation opens; otherwise the SSO id
                                        // is sent to Fenteno.
                                        if (soUser == null) {
                                            Intent reco = new Intent(getApplicationContext(), ReconciliationActivity.class);
                                            startActivity(reco);
                                        } else {
                                            Fenteno.userLogin(soUser.getId(), result -> {
                                                Log.v("LOG", "FENTENO SEND SSO ID  " + soUser.getId());
                                                return null;
                                            });
                                        }
                                        finish();
                                    }

                                    // With an empty list the expiry becomes now plus 5 minutes,
                                    // and the paywall stays open because finish() only runs inside
                                    // the loop.
                                    if(subscriptionData.size() == 0){

                                        Date currentTime = new Date();

                                        Date date = new Date(currentTime.getTime() + (5 * 60 * 1000L));
                                        SharedPreferences prefs = getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
                                        prefs.edit().putLong("dateSunscription", date.getTime()).apply();
                                    }


                                }

                                // A failed lookup stores nothing and leaves the paywall open.
                                public void onFailure(@Nullable Throwable e) {

                                }
                            });
                            break;
                        // A cancelled purchase is only logged; no expiry is written and the screen
                        // stays.
                        case CANCELLED:
                            if (plan != null) {
                                Log.v("LOG", ">>> FENTENO CANCELLED " + plan.toString());
                            } else {
                                Log.v("LOG", ">>> FENTENO CANCELLED " );
                            }

                            break;
                        case RESTORED:
                            if (plan != null) {
                                Log.v("LOG", ">>> FENTENO RESTORED " + plan.toString());
                            } else {
                                Log.v("LOG", ">>> FENTENO RESTORED " );
                            }

                            // Restore repeats the purchase flow with a longer margin and a
                            // stricter login rule.
                            Fenteno.getUserSubscriptions(new SubscriptionsListener() {

                                public void onSuccess(List<PLYSubscriptionData> subscriptionData) {

                                    for(int i = 0; i < subscriptionData.size(); i++){
                                        PLYSubscriptionData data = subscriptionData.get(i);
                                        Log.v("LOG", ">>> FENTENO RESTORED DATA NDA " + data.component1().getRenewalDate().toString());
                                        // Restore allows 10 minutes, 600000 ms, past the renewal
                                        // date, twice the purchase margin: a renewal at 12:00:00
                                        // stores 12:10:00.
                                        Date date = new Date(data.component1().getRenewalDate().getTime() + (10 * 60 * 1000L));
                                        SharedPreferences prefs = getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
                                        prefs.edit().putLong("dateSunscription", date.getTime()).apply();

                                        // Without an SSO user, reconciliation opens, as in the
                                        // purchase branch.
                                        if (soUser != null) {
                                            // A free SSO account is sent to reconciliation instead
                                            // of being logged in to Fenteno; a null category
                                            // would throw here.
                                            if (!soUser.getCategory().equals("free")) {
                                                Fenteno.userLogin(soUser.getId(), result -> {
                                                    Log.v("LOG", "FENTENO SEND SSO ID  " + soUser.getId());
                                                    return null;
                                                });
                                            } else {

                                                Intent reco = new Intent(getApplicationContext(), ReconciliationActivity.class);
                                                startActivity(reco);
                                            }
                                        } else {

                                                Intent reco = new Intent(getApplicationContext(), ReconciliationActivity.class);
                                                startActivity(reco);

                                        }
                                        finish();
                                    }

                                    // The empty case keeps the 5-minute margin from now, not the
                                    // 10-minute restore margin.
                                    if(subscriptionData.size() == 0){

                                        Date currentTime = new Date();

                                        Date date = new Date(currentTime.getTime() + (5 * 60 * 1000L));
                                        SharedPreferences prefs = getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
                                        prefs.edit().putLong("dateSunscription", date.getTime()).apply();
                                    }

                                }

                                public void onFailure(@Nullable Throwable e) {

                                }
                            });

                            break;
                        default:
                            Log.v("LOG", ">>> FENTENO DEFAULT");
                            break;

                    }
                });

        // The observer is tied to this activity as lifecycle owner, and each emitted subscription
        // triggers the renewal check.
        Fenteno.livePurchase().observe(this, newSubscription -> {
            Log.v("LOG", "FENTENO OBSERVED " + newSubscription.getName());


            Utils.hasRenewal(PaywallFentenoActivity.this);
        });

        // Ignored when the given activity is null; otherwise the intents start from this paywall
        // activity, not from the activity argument, and nothing opens in the West Side build.
        Fenteno.setLoginTappedHandler(((activity, onLoginSuccessful) -> {
            if (activity == null) {
                Log.v("LOG", " FENTENO activity null");
                return;
            }
            else {
                Log.v("LOG", " FENTENO SIGN IN");
                Log.v("LOG", "FENTENO  " + activity.getPackageName());
                Log.v("LOG", "FENTENO  " + activity.toString());


                if (!BuildConfig.IS_WEST_SIDE) {
                    if (soUser == null) {
                        Intent intentConnection = new Intent(this, ConnectionActivity.class);
                        startActivityForResult(intentConnection, 9999);
                    } else {
                        Intent intentAccount = new Intent(this, MyAccountActivity.class);
                        startActivity(intentAccount);
                    }
                }
            }

        }));

        // commitAllowingStateLoss still commits if the activity state was already saved, at the
        // cost of the transaction possibly not being restored.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_fenteno, fragment, "InAppFragment")
                .commitAllowingStateLoss();
    }

    /**
     * super is not called, so back closes the screen directly instead of popping any fragment back
     * stack.
     */
    @Override
    public void onBackPressed() {

        finish();
    }


    /**
     * The home arrow closes the screen; super is still consulted for the return value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

}
