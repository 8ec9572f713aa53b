package fr.elnobex.ladepeche.ui.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.util.InterstitialActivity;
import fr.elnobex.ladepeche.util.SOUtils;

import java.net.URI;

/**
 * The home screen: three pages in a ViewPager (all news, my city, results) under tabs, and, on the
 * city page, a bottom bar with the town's sections. Its menu switches between the full and the
 * compact lists and sets the dark mode preference.
 */
public class MainActivity extends InterstitialActivity implements GlobalApiListener {

    private static final String PREFERENCES = "laDepechePreferences2019";
    private static final int ALL_NEWS_PAGE = 0;
    private static final int MY_CITY_PAGE = 1;
    private static final int RESULTS_PAGE = 2;

    /**
     * Read by MyCityFragment: its tutorial only shows while the city page (item 1) is on screen.
     */
    public ViewPager viewPager;

    private AppBarLayout appBarLayout;
    private ProgressBar progressBar;
    private TabLayout bottomBar;
    private final Fragment[] pages = new Fragment[3];
    private boolean compactDisplay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appBarLayout = findViewById(R.id.main_appbar);
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        progressBar = findViewById(R.id.main_progressbar);
        bottomBar = findViewById(R.id.main_bottom_bar);
        viewPager = findViewById(R.id.main_viewpager);

        compactDisplay = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("compactDisplay", false);

        // Only the page on screen is resumed, so each fragment's onResume (tracking, tutorial)
        // runs when its page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == ALL_NEWS_PAGE) {
                    return AllNewsFragment.newInstance(null);
                } else if (position == MY_CITY_PAGE) {
                    return MyCityFragment.newInstance(null);
                }
                return new ResultatsFragment();
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                pages[position] = fragment;
                return fragment;
            }

            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == ALL_NEWS_PAGE ? R.string.tab_all_news
                        : position == MY_CITY_PAGE ? R.string.tab_my_city : R.string.tab_results);
            }
        });
        TabLayout tabs = findViewById(R.id.main_tabs);
        tabs.setupWithViewPager(viewPager);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                onPageReselected(tab.getPosition());
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showBottomBar(true);
                if (position == MY_CITY_PAGE && pages[MY_CITY_PAGE] instanceof MyCityFragment) {
                    ((MyCityFragment) pages[MY_CITY_PAGE]).checkLocation();
                }
            }
        });

        bottomBar.addTab(bottomBar.newTab().setText(R.string.city_section_actu));
        bottomBar.addTab(bottomBar.newTab().setText(R.string.city_section_sport));
        bottomBar.addTab(bottomBar.newTab().setText(R.string.city_section_outing));
        bottomBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (pages[MY_CITY_PAGE] instanceof MyCityFragment) {
                    ((MyCityFragment) pages[MY_CITY_PAGE]).loadDataForTabId(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Back from an article opened by a push: the splash screen did not run, so the profile is
        // fetched here.
        if (getIntent().getBooleanExtra("getUser", false)) {
            new ConnectionApi(this).getProfile(this);
        }
        // A link that started the app opens its article above the home screen.
        String scheme = getIntent().getStringExtra("fromScheme");
        if (scheme != null) {
            try {
                SOUtils.loadViewForScheme(this, null, URI.create(scheme), null);
            } catch (IllegalArgumentException e) {
                Log.v("LOG", "SCHEME KO " + scheme);
            }
        }
    }

    /**
     * A tap on the tab of the page on screen brings its list back to the top, or reloads the page
     * when it is already there.
     */
    private void onPageReselected(int position) {
        Fragment page = pages[position];
        if (page instanceof AllNewsFragment) {
            AllNewsFragment allNews = (AllNewsFragment) page;
            if (allNews.isFirstItemCompletelyVisible()) {
                allNews.refreshData();
            } else {
                allNews.scrollTop();
            }
        } else if (page instanceof MyCityFragment) {
            if (((MyCityFragment) page).isFirstItemCompletelyVisible()) {
                ((MyCityFragment) page).refreshData();
            }
        } else if (page instanceof ResultatsFragment) {
            ((ResultatsFragment) page).refreshData();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_compact_display).setVisible(!compactDisplay);
        menu.findItem(R.id.action_full_display).setVisible(compactDisplay);
        menu.findItem(R.id.action_dark_mode).setChecked(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean("darkModeEnable", false));
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_compact_display || item.getItemId() == R.id.action_full_display) {
            setCompactDisplay(item.getItemId() == R.id.action_compact_display);
            return true;
        } else if (item.getItemId() == R.id.action_dark_mode) {
            getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("darkModeEnable", !item.isChecked()).apply();
            item.setChecked(!item.isChecked());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the display choice and shows both lists again in that display.
     */
    private void setCompactDisplay(boolean compact) {
        getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean("compactDisplay", compact).apply();
        switchMenuItems(compact);
        if (pages[ALL_NEWS_PAGE] instanceof AllNewsFragment) {
            ((AllNewsFragment) pages[ALL_NEWS_PAGE]).displayListDependingOnOption(compact);
        }
        if (pages[MY_CITY_PAGE] instanceof MyCityFragment) {
            ((MyCityFragment) pages[MY_CITY_PAGE]).displayListDependingOnOption(compact);
        }
    }

    /**
     * The menu offers the display that is not shown.
     */
    public void switchMenuItems(boolean compact) {
        compactDisplay = compact;
        invalidateOptionsMenu();
    }

    /**
     * 1 all news, 2 my city, 3 results.
     */
    public int getCurrentFragment() {
        return viewPager.getCurrentItem() + 1;
    }

    /**
     * The city section chosen in the bottom bar: 0 news, 1 sport, 2 outings.
     */
    public int getBottomBarSelectedTab() {
        return bottomBar.getSelectedTabPosition();
    }

    /**
     * The bottom bar belongs to the city page: it is never shown on the other pages.
     */
    public void showBottomBar(boolean show) {
        bottomBar.setVisibility(show && viewPager.getCurrentItem() == MY_CITY_PAGE ? View.VISIBLE : View.GONE);
    }

    public void hideProgressbar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Back at the top of a list, the app bar loses its shadow.
     */
    public void turnAppBarTransparent() {
        appBarLayout.setStateListAnimator(null);
        appBarLayout.setElevation(0);
    }

    /**
     * Once, the first time the full list is shown, a message offers the compact display.
     */
    public void launchCompactTutoIfNeeded() {
        SharedPreferences prefs = getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        if (prefs.getBoolean("tutoCompact00", true)) {
            prefs.edit().putBoolean("tutoCompact00", false).apply();
            Snackbar.make(viewPager, R.string.compact_tuto_text, Snackbar.LENGTH_LONG)
                    .setAction(R.string.compact_tuto_action, v -> setCompactDisplay(true))
                    .show();
        }
    }

    @Override
    public void onSuccess(Object response) {
        Log.v("LOG", "MAIN PROFILE OK");
    }

    @Override
    public void onError(String message) {
        Log.v("LOG", "MAIN PROFILE KO " + message);
    }
}
