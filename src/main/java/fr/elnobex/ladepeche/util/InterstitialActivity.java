package fr.elnobex.ladepeche.util;

import android.util.Log;

import com.smartadserver.android.library.ui.SASInterstitialManager;

import fr.elnobex.ladepeche.manager.AdManager;
import fr.elnobex.ladepeche.model.LDDfp;
import fr.elnobex.ladepeche.retrofit.model.SODfp;

/**
 * Base of the screens that hold a list (home, topic): their fragments ask them for the list's
 * interstitial.
 */
public class InterstitialActivity extends BatchActivity {

    /**
     * Loads the interstitial of a list, as the article screen does for an article: it is shown at
     * a later resume, when the capping allows one.
     */
    public void requestNewSOInterstitial(SODfp dfp, String url) {
        if (dfp != null && Utils.shouldDisplayAd(this) && canLaunchInterstitial()) {
            Log.v("LOG", "REQUEST NEW SO IN " + getClass().getSimpleName());
            adPlacement = Utils.createSASAdPlacement(this, dfp, true);
            LaDepecheApplication.mInterstitialManager = new SASInterstitialManager(this, adPlacement);
            LaDepecheApplication.mInterstitialManager.setInterstitialListener(interstitialListener);
            AdManager.requestNewSOInterstitial(this, LaDepecheApplication.mInterstitialManager, LaDepecheApplication.mPublisherInterstitialAd, dfp, url);
        }
    }

    public void requestNewInterstitial(LDDfp dfp) {
        AdManager.requestNewInterstitial(LaDepecheApplication.mPublisherInterstitialAd, dfp);
    }
}
