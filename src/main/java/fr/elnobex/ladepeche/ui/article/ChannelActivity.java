package fr.elnobex.ladepeche.ui.article;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.ui.home.AllNewsFragment;
import fr.elnobex.ladepeche.util.InterstitialActivity;

/**
 * The list of one topic (extra "channelUrl", its path; "channelName" is the title), shown as the
 * home list is, by an AllNewsFragment.
 */
public class ChannelActivity extends InterstitialActivity {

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
}
