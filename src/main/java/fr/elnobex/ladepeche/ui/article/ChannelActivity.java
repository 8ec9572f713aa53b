package fr.elnobex.ladepeche.ui.article;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.smartadserver.android.library.ui.SASInterstitialManager;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.AdManager;
import fr.elnobex.ladepeche.model.LDDfp;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.ui.home.AllNewsFragment;
import fr.elnobex.ladepeche.util.BatchActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.Utils;

/**
 * The list of one topic (extra "channelUrl", its path; "channelName" is the title), shown as the
 * home list is, by an AllNewsFragment.
 */
public class ChannelActivity extends BatchActivity {

    public static final String CHANNEL_URL = "channelUrl";
    public static final String CHANNEL_NAME = "channelName";

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);

        Toolbar toolbar = findViewById(R.id.channel_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra(CHANNEL_NAME));
        progressBar = findViewById(R.id.channel_progressbar);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.channel_fragment_container, AllNewsFragment.newInstance(getIntent().getStringExtra(CHANNEL_URL)))
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen holds one list, which counts as the all-news list (1) for tracking.
     */
    public int getCurrentFragment() {
        return 1;
    }

    public void hideProgressbar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * This screen has no bottom bar.
     */
    public void showBottomBar(boolean show) {
    }

    /**
     * Loads the interstitial of the topic, as the home screen does: it is shown at a later resume,
     * when the capping allows one.
     */
    public void requestNewSOInterstitial(SODfp dfp, String url) {
        if (dfp != null && Utils.shouldDisplayAd(this) && canLaunchInterstitial()) {
            Log.v("LOG", "REQUEST NEW SO IN CHANNEL ACTIVITY");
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
