/*
 * Shows a news list for the user's chosen city. It reads the city path and INSEE code from shared
 * preferences, loads the first page of topic articles through Retrofit and the weather through
 * MyCityApi, then shows both in a RecyclerView. The RecyclerView adapter is compact or full,
 * depending on the "compactDisplay" preference. Each full reload goes through
 * displayListDependingOnOption, which builds a new adapter and resets the paging state (nextPager,
 * blocked). The scroll listener uses that state to append further pages to mArticlesSO. onResume
 * reloads when the stored city path has changed and sends analytics tags built from the loaded
 * topic. A second route, onCityDataReceived, fills mArticles from an LDTown according to the
 * selected bottom-bar tab.
 */
package fr.elnobex.ladepeche.ui.home;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.batch.android.Batch;
import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.api.MyCityApi;
import fr.elnobex.ladepeche.api.MyCityApiListener;
import fr.elnobex.ladepeche.api.VoteApi;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.model.LDDfp;
import fr.elnobex.ladepeche.model.LDTown;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.model.SOTopic;
import fr.elnobex.ladepeche.retrofit.response.DataArticleTopic;
import fr.elnobex.ladepeche.retrofit.response.ResponseWeather;
import fr.elnobex.ladepeche.ui.adapter.CompactNewsListAdapter;
import fr.elnobex.ladepeche.ui.adapter.NewsListAdapter;
import fr.elnobex.ladepeche.ui.adapter.viewholder.ViewHolderCityChange;
import fr.elnobex.ladepeche.ui.adapter.viewholder.ViewHolderWeather;
import fr.elnobex.ladepeche.ui.article.ChannelActivity;
import fr.elnobex.ladepeche.ui.search.SearchCityActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.SOUtils;
import fr.elnobex.ladepeche.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCityFragment extends Fragment implements MyCityApiListener, GlobalApiListener {

    //...Constantes
    public static final String DEFAULT_CITY_INSEE = "31555";
    /**
     * Bundle key that newInstance writes and onCreateView reads back into cityUrl.
     */
    private static final String TOWN_URL = "townUrl";
    /**
     * Tab ids compared with MainActivity.getBottomBarSelectedTab(). As final fields with constant
     * initializers they are constant variables, which is why setArticlesDependingOnTab can use
     * them as switch case labels.
     */
    private final int ACTU_TAB = 0;
    private final int SPORT_TAB = 1;
    private final int OUTING_TAB = 2;
    //...Pagination
    private int nextPager = 2;
    /**
     * True while a page request is in flight, or after a page came back empty, which ends infinite
     * scroll until displayListDependingOnOption clears it.
     */
    private boolean blocked = false;
    //...Objets locaux
    private SharedPreferences sharedPreferences;
    /**
     * Town delivered by onCityDataReceived; source of the per-tab article lists and of getDfp().
     */
    private LDTown mTown;
    /**
     * Articles of the selected tab, cleared and refilled from mTown by setArticlesDependingOnTab.
     */
    private List<LDArticle> mArticles;
    /**
     * One list object shared with the adapters and appended to by paging; getSOArticles clears it
     * in place instead of replacing it.
     */
    private List<SOArticle> mArticlesSO;
    /**
     * First topic of the last successful getSOArticles response; supplies the adapter path and the
     * tracking tags sent in onResume.
     */
    private SOTopic soTopic;
    /**
     * Built from the topic's name and image, then handed to each new adapter.
     */
    private LDTown townSO;
    private SODfp soDfp;
    private NewsListAdapter newsListAdapter;
    private CompactNewsListAdapter compactNewsListAdapter;
    /**
     * cityPath is the topic path sent to the article API; onResume compares it with the stored
     * preference to detect a city change.
     */
    private String cityUrl, cityInSee, cityPath;
    private MyCityApi cityApi;
    private VoteApi voteApi;
    /**
     * Set when the view is created offline, so onResume can reload exactly once after the network
     * comes back.
     */
    private boolean noInternetConnection;
    private boolean requestNewInterstitial, requestNewIntersticial;
    //...Graphiques
    private SwipeRefreshLayout pullToRefreshLayout;
    private View mainView;
    private RecyclerView myCityNewsRecycler;
    private LinearLayoutManager newsListLinearLayoutManager;
    private ExtendedFloatingActionButton efab;
    /**
     * Latest weather response; it is passed to each new adapter and gates the rebuild at the end
     * of getSOArticles.
     */
    private ResponseWeather soWeather;

    /**
     * Factory that stores the town URL in the arguments, so it is still available when the
     * fragment is recreated from its Bundle.
     */
    public static MyCityFragment newInstance(String townUrl) {
        Bundle args = new Bundle();
        args.putString(TOWN_URL, townUrl);
        MyCityFragment fragment = new MyCityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates the layout, reads the city from preferences, and starts the article and weather
     * loads. Any exception is only printed, and the inflated view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        noInternetConnection = !Utils.isNetworkAvailable(getActivity());
        mainView = inflater.inflate(R.layout.fragment_my_city, container, false);
        try {
            if (getArguments() != null) {
                cityUrl = getArguments().getString(TOWN_URL);
            }
            cityApi = new MyCityApi(this);
            voteApi = new VoteApi(this);
            // Same preferences file that launchCityTutoIfNeeded and isCompactViewEnabled read.
            sharedPreferences = getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
            cityInSee = sharedPreferences.getString("cityPrefInsee", DEFAULT_CITY_INSEE);
            cityPath = sharedPreferences.getString("cityPrefPath", SOUtils.getDefaultCityPath(getActivity()));
            Log.v("LOCALITIES", " >>> " + cityInSee + " - " + cityPath);

            // Must run before getSOArticles, because the response callbacks use
            // pullToRefreshLayout and myCityNewsRecycler, which initUI assigns.
            initUI();
            // nextPager and blocked belong to this instance. They are reset here so that a new view
            // starts paging again from page 2. Page 1 is the load made by getSOArticles.
            nextPager = 2;
            blocked = false;
            getSOArticles(cityPath);
            getSOWeather();
            launchCityTutoIfNeeded();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mainView;
    }

    private void initUI() {

        // Wires the recycler and its scroll listener, ensures both article lists exist, and binds
        // pull-to-refresh to refreshData.
        myCityNewsRecycler = mainView.findViewById(R.id.my_city_news_recyclerview);
        newsListLinearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        myCityNewsRecycler.setLayoutManager(newsListLinearLayoutManager);


        myCityNewsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                //  Hide/Show bottom bar while scrolling
                if (dy > 0) {

                    // Scrolling down (dy > 0) hides the host's bottom bar; only MainActivity and
                    // ChannelActivity hosts are handled.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).showBottomBar(false);
                    } else if (getActivity() instanceof ChannelActivity)
                        ((ChannelActivity) getActivity()).showBottomBar(false);


                } else if (dy < 0) {

                    // Scrolling up shows the bar again. Under MainActivity, the app bar also turns
                    // transparent once position 0 is fully visible.
                    if (getActivity() instanceof MainActivity) {
                        // Check if first item is completely visible or not to set the appbar transparent
                        if (newsListLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                            ((MainActivity) getActivity()).turnAppBarTransparent();
                        }

                        ((MainActivity) getActivity()).showBottomBar(true);
                    } else if (getActivity() instanceof ChannelActivity)
                        ((ChannelActivity) getActivity()).showBottomBar(true);

                }


                // Check last item visible and load more items
                final int itemCount = newsListLinearLayoutManager.getItemCount();
                // itemCount is captured here and used again in the response callback, which passes
                // it to notifyItemChanged.
                final int lastVisibleItemPosition = newsListLinearLayoutManager.findLastVisibleItemPosition();
                // Infinite scroll only kicks in once the user is past position 15 and within 5
                // items of the end. For example, with 30 items, the next page loads when the last
                // visible position passes 25. The blocked flag keeps fast repeated
                // onScrolled calls from sending a second request for the same page.
                if (!blocked && lastVisibleItemPosition > 15 && itemCount < lastVisibleItemPosition + 5) {
                    blocked = true;

                    // Fetches page nextPager of the current topic and appends it to mArticlesSO.
                    SOArticleAPI soArticleAPI = SOClientAPI.getClient().create(SOArticleAPI.class);
                    String articleTopic = "";
                    if (SODataManager.getInstance() != null && SODataManager.getInstance().getSOApiLinks() != null) {
                        articleTopic = SODataManager.getInstance().getSOApiLinks().getArticlesTopic();
                    }
                    // Retrait des paramètres free=20 et premium=4 du lien
                    articleTopic = articleTopic.replace("&premium=4", "").replace("free=20", "");
                    // If SODataManager has no links yet, articleTopic stays "" and the request is
                    // still sent. The two separate replaces turn "?free=20&premium=4&x" into
                    // "?&x". The path falls back to the home topic when cityPath is null or empty.
                    String topicPath = cityPath;
                    if (topicPath == null || topicPath.equalsIgnoreCase(""))
                        topicPath = SOUtils.getHomeTopicPath(getActivity());
                    // Page number as a string; nextPager only advances after a non-empty page was
                    // appended.
                    soArticleAPI.getArticleTopicWithPage(articleTopic, topicPath, String.valueOf(nextPager), "SO_PALNUM_PLACEHOLDER").enqueue(new Callback<DataArticleTopic>() {
                        @Override
                        public void onResponse(Call<DataArticleTopic> call, Response<DataArticleTopic> response) {
                            // Stops any pull-to-refresh spinner, whatever the outcome.
                            pullToRefreshLayout.setRefreshing(false);
                            try {

                                // A missing body, no data or an empty topic list throws here. The
                                // catch below clears blocked and keeps nextPager, so the same page
                                // is asked for again on the next scroll.
                                SOTopic sot = response.body().getData().getTopics().get(0);
                                // A page of fewer than 20 articles is treated as the last one.
                                // With 12 articles isLoadMore is false, so loadList gets (false,
                                // true).
                                if (sot.getArticles() != null && sot.getArticles().size() > 0) {
                                    boolean isLoadMore = true;
                                    if (sot.getArticles().size() < 20)
                                        isLoadMore = false;

                                    // Appends to the shared list, so earlier pages stay in place
                                    // and the new articles follow them.
                                    mArticlesSO.addAll(sot.getArticles());

                                    // Only the adapter currently attached is non-null, because
                                    // displayListDependingOnOption nulls the other one.
                                    if (compactNewsListAdapter != null) {
                                        Log.v("LOG", "MISE A JOUR  compact");
                                        compactNewsListAdapter.setArticlesSO(mArticlesSO);
                                        compactNewsListAdapter.loadList(false, !isLoadMore);
                                        // itemCount is the count captured before the request, so
                                        // this targets the first position past the old end.
                                        compactNewsListAdapter.notifyItemChanged(itemCount);
                                    } else if (newsListAdapter != null) {
                                        Log.v("LOG", "MISE A JOUR  list");
                                        newsListAdapter.setArticlesSO(mArticlesSO);
                                        newsListAdapter.loadList(false, !isLoadMore);
                                        newsListAdapter.notifyItemChanged(itemCount);
                                    }

                                    Log.v("LOG", ">>> PAGER OK" + nextPager);
                                } else {
                                    Log.v("LOG", "ARTICLES VIDE >> SUPPRESION SPINNER >> on reste blocked");
                                    // An empty page leaves blocked true, so scrolling stops
                                    // requesting until a reload resets it.
                                    blocked = true;
                                    return;
                                }
                            } catch (Exception e) {
                                // Parse failures reopen paging without advancing the page.
                                blocked = false;
                                return;
                            }
                            // Success path: reopens paging and moves on to the next page.
                            blocked = false;
                            nextPager++;
                        }

                        @Override
                        public void onFailure(Call<DataArticleTopic> call, Throwable t) {
                            // Network failure reopens paging with the same page number, so the
                            // next qualifying scroll retries it.
                            Log.v("LOG", ">>> PAGER FAILURE " + nextPager);
                            blocked = false;
                        }
                    });
                }
            }
        });

        // These fields outlive the view, so the lists are created once per fragment instance and
        // kept when the view is rebuilt.
        if (mArticles == null) {
            mArticles = new ArrayList<>();
        }
        if (mArticlesSO == null) {
            mArticlesSO = new ArrayList<>();
        }

        pullToRefreshLayout = mainView.findViewById(R.id.pull_to_refresh_layout);
        // Pull-to-refresh reloads articles and weather through refreshData.
        pullToRefreshLayout.setOnRefreshListener(this::refreshData);
    }

    /**
     * Reloads once if the network returned after an offline start, applies a changed view-mode
     * preference, and reloads when the stored city path differs from cityPath. It then sends
     * analytics only when a topic is loaded and MainActivity shows fragment 2.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (Utils.isNetworkAvailable(getActivity())) {
            if (noInternetConnection) {
                noInternetConnection = false;
                refreshData();
            }
        }
        launchCityTutoIfNeeded();
        Batch.User.trackEvent("visite_page", "liste_ville");

        // Rebuilds the adapter when the compact/full preference no longer matches the adapter in
        // use.
        updateDisplayIfNeeded();
        String newPath = sharedPreferences.getString("cityPrefPath", SOUtils.getDefaultCityPath(getActivity()));
        Log.v("LOCALITIES", " >>> " + newPath + " <> " + cityPath);
        // Example: the stored path changed from A to B while another screen was shown, so articles
        // and weather are fetched for B.
        if (!newPath.equals(cityPath)) {
            cityPath = newPath;
            getSOArticles(cityPath);
            getSOWeather();
        }
        // Tags come from the topic's DFP data. For INSEE "31555", Dpt becomes "31-" plus the
        // departement; substring(0, 2) needs at least two characters.
        if (soTopic != null) {
            HashMap<String, String> xitiXtTags = new HashMap<>();
            if (soTopic != null && soTopic.getDfp() != null) {
                if (soTopic.getDfp().getTheme() != null) {
                    xitiXtTags.put("Famille", soTopic.getDfp().getTheme());
                }
                if (soTopic.getDfp().getInsee() != null && !soTopic.getDfp().getInsee().equals("")) {
                    if (soTopic.getDfp().getVille() != null && !soTopic.getDfp().getVille().equals("")) {
                        xitiXtTags.put("Ville", soTopic.getDfp().getInsee() + "-" + soTopic.getDfp().getVille());
                    }
                    if (soTopic.getDfp().getDepartement() != null && !soTopic.getDfp().getDepartement().equals("")) {
                        xitiXtTags.put("Dpt", soTopic.getDfp().getInsee().substring(0, 2) + "-" + soTopic.getDfp().getDepartement());
                    }
                }
                if (soTopic.getDfp().getBdc1() != null && !soTopic.getDfp().getBdc1().equals("")) {
                    xitiXtTags.put("BDV", soTopic.getDfp().getBdc1() + "-bdv");
                }
                xitiXtTags.put("Topic", soTopic.getMainTopic());
            }
            // PageFormat is set only for the types "TOP:COM:" and "TOP:THE:"; any other type
            // leaves it unset.
            if (soTopic != null && soTopic.getType() != "") {
                if (soTopic.getType().equals("TOP:COM:")) {
                    xitiXtTags.put("PageFormat", "commune");
                } else if (soTopic.getType().equals("TOP:THE:")) {
                    xitiXtTags.put("PageFormat", "topic");
                }
            }
            // Here Topic is the main topic, whereas getSOArticles sets Topic to the city name.
            if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getCurrentFragment() == 2)
                Utils.sendSOTracker(getActivity(), 20,
                        soTopic.getXitiXtpage(), soTopic.getXitiXtTags(), xitiXtTags);
        }


    }

    /**
     * Ignored once the fragment is detached. Otherwise the list update runs on the UI thread,
     * where it refills mArticles for the active tab and rebuilds the adapter.
     */
    @Override
    public void onCityDataReceived(LDTown town) {
        if (getActivity() != null && isAdded()) {
            mTown = town;

            getActivity().runOnUiThread(() -> {
                pullToRefreshLayout.setRefreshing(false);
                mArticles.clear();
                // Under MainActivity the bottom bar's tab decides the list; ChannelActivity always
                // uses the news tab and hides its progress bar.
                if (getActivity() instanceof MainActivity) {
                    int selectedTab = ((MainActivity) getActivity()).getBottomBarSelectedTab();
                    setArticlesDependingOnTab(selectedTab);

                } else if (getActivity() instanceof ChannelActivity) {
                    setArticlesDependingOnTab(ACTU_TAB);
                    ((ChannelActivity) getActivity()).hideProgressbar();

                }
                displayListDependingOnOption(isCompactViewEnabled());

                if (getActivity() instanceof ChannelActivity) {
                    if (mTown != null)
                        ((ChannelActivity) getActivity()).requestNewInterstitial(mTown.getDfp());
                }
                // requestNewInterstitial is a one-shot flag; it is cleared after one request so
                // later deliveries don't repeat it.
                if (requestNewInterstitial && getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).requestNewInterstitial(mTown.getDfp());
                    requestNewInterstitial = false;
                }


            });
        }

    }

    /**
     * Fonction permettant de générer la liste des articles en fonction de l'onglet qui a été sélectionné
     *
     * @param tabId Correspond à l'identifiant de l'onglet sélectionné
     */
    private void setArticlesDependingOnTab(int tabId) {
        // An unknown tab id adds nothing, so mArticles stays empty after the caller's clear().
        switch (tabId) {
            case ACTU_TAB:
                mArticles.addAll(mTown.getActuArticles());
                break;
            case SPORT_TAB:
                mArticles.addAll(mTown.getSportArticles());
                break;
            case OUTING_TAB:
                mArticles.addAll(mTown.getOutingArticles());
                break;
        }
    }

    /**
     * Clears the tab list and rebuilds the adapter from the current SO data; it does not refill
     * mArticles for tabId.
     */
    public void loadDataForTabId(int tabId) {

        mArticles.clear();
        displayListDependingOnOption(isCompactViewEnabled());

    }

    /**
     * Only String results are shown, as a short toast on the UI thread.
     */
    @Override
    public void onSuccess(final Object object) {
        if (object instanceof String && isAdded() && getActivity() != null)
            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), (String) object, Toast.LENGTH_SHORT).show());
    }

    /**
     * Null or empty messages are dropped; others are shown as a long toast.
     */
    @Override
    public void onError(final String errorMessage) {
        if (isAdded() && getActivity() != null && errorMessage != null && errorMessage.length() > 0)
            getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show());
    }

    /**
     * Null until onCityDataReceived has delivered a town.
     */
    public LDDfp getDfp() {
        if (mTown != null)
            return mTown.getDfp();
        else
            return null;
    }

    /**
     * shouldShowLocationPopup returns false, so with the location permission granted control goes
     * to checkLocationProviderAndGetLocation.
     */
    public void checkLocation() {
        if (getActivity() != null && isAdded()) {
            if (shouldShowLocationPopup()) {
                showLocationPopup();
            } else if (Utils.isLocationPermissionGranted(getActivity())) {
                checkLocationProviderAndGetLocation();
            }
        }
    }

    private void checkLocationProviderAndGetLocation() {
    }

    /**
     * Checks the device's location settings against a high-accuracy request (10 s interval, 5 s
     * fastest). If they are satisfied, getLocation runs; otherwise status 6 starts the system
     * resolution dialog with request code 1652 on the host activity.
     */
    private void displayLocationSettingsRequest() {
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(getActivity())
                .checkLocationSettings(builder.build());
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                getLocation();
            }
        });
        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // 6 : résolution requise par l'utilisateur
                if (((ApiException) e).getStatusCode() == 6) {
                    try {
                        ((ResolvableApiException) e).startResolutionForResult(getActivity(), 1652);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    /**
     * Always false here, which decides the branch taken in checkLocation.
     */
    public boolean shouldShowLocationPopup() {
        return false;
    }

    public void getLocation() {
    }

    private void showLocationPopup() {
    }

    /**
     * Example: compact mode is on but compactNewsListAdapter is null, so the compact adapter is
     * built and MainActivity's menu items are switched to match.
     */
    private void updateDisplayIfNeeded() {

        //  If one of the view types is set to null, it requires a new view type list display
        if ((isCompactViewEnabled() && compactNewsListAdapter == null) || (!isCompactViewEnabled() && newsListAdapter == null)) {
            displayListDependingOnOption(isCompactViewEnabled());
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchMenuItems(isCompactViewEnabled());
            }
        }
    }

    /**
     * Applies any view-mode change first, then reloads articles and weather for the current
     * cityPath.
     */
    public void refreshData() {
        updateDisplayIfNeeded();
        getSOArticles(cityPath);
        getSOWeather();
    }

    /**
     * Hidden until the next displayListDependingOnOption call makes the list visible again.
     */
    public void hideList() {
        myCityNewsRecycler.setVisibility(View.GONE);
    }

    /**
     * Builds a new adapter over the current mArticlesSO, townSO, soDfp and soWeather, adding the
     * topic path once a topic is loaded. Paging restarts at page 2 because the rebuilt list holds
     * only what was loaded so far. The other adapter is set to null so that the scroll listener
     * updates only the attached one.
     */
    public void displayListDependingOnOption(boolean isCompactViewEnabled) {

        if (getActivity() != null && isAdded()) {

            if (isCompactViewEnabled) {
                if (soTopic != null)
                    compactNewsListAdapter = new CompactNewsListAdapter(getActivity(), mArticlesSO, false, townSO, soDfp, soWeather, soTopic.getPath());
                else
                    compactNewsListAdapter = new CompactNewsListAdapter(getActivity(), mArticlesSO, false, townSO, soDfp, soWeather);
                nextPager = 2;
                blocked = false;
                myCityNewsRecycler.setAdapter(compactNewsListAdapter);
                newsListAdapter = null;
            } else {
                if (soTopic != null)
                    newsListAdapter = new NewsListAdapter(getActivity(), mArticlesSO, false, townSO, soDfp, soWeather, soTopic.getPath());
                else
                    newsListAdapter = new NewsListAdapter(getActivity(), mArticlesSO, false, townSO, soDfp, soWeather);
                nextPager = 2;
                blocked = false;
                myCityNewsRecycler.setAdapter(newsListAdapter);
                compactNewsListAdapter = null;
            }

            myCityNewsRecycler.setVisibility(View.VISIBLE);

        }
    }

    //...Tutoriels
    // Fonction qui lance le tutoriel si besoin
    public void launchCityTutoIfNeeded() {
        try {
            // Under MainActivity the tutorial is only considered while the pager shows item 1;
            // other hosts skip this check.
            if (getActivity() instanceof MainActivity) {
                if (((MainActivity) getActivity()).viewPager.getCurrentItem() != 1) {
                    Log.v("LOG", "Current item not 1");
                    return;
                }
            }

            final SharedPreferences prefs = getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);

            // "tutoCity00" defaults to true, so the tutorial runs on the first eligible call only.
            if (prefs.getBoolean("tutoCity00", true)) {
                try {
                    // The lookup runs one second later, after the list may have bound position 0.
                    // The flag is cleared before the view lookup, so the tutorial is attempted
                    // once even when no button is found.
                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            prefs.edit().putBoolean("tutoCity00", false).apply();
                            View cityButton = null;
                            // Position 0 may hold a weather or a city-change row; any other
                            // holder, or none, means no target and no tutorial.
                            RecyclerView.ViewHolder holder = myCityNewsRecycler.findViewHolderForAdapterPosition(0);
                            if (holder instanceof ViewHolderWeather) {
                                cityButton = ((ViewHolderWeather) holder).cityButton;
                            } else if (holder instanceof ViewHolderCityChange) {
                                cityButton = ((ViewHolderCityChange) holder).cityChangeIcon;
                            }
                            if (cityButton != null) {
                                TapTargetSequence sequence = new TapTargetSequence(getActivity())
                                        .target(TapTarget.forView(cityButton,
                                                getString(R.string.change_city_button), getString(R.string.change_city_button_description)).targetRadius(80).textColor(R.color.title_toolbar).tintTarget(LaDepecheApplication.tintTuto))
                                        .listener(new TapTargetSequence.Listener() {
                                            @Override
                                            public void onSequenceStep(TapTarget lastTarget, boolean targetClicked) {
                                                // Stepping past the single target opens the city
                                                // search screen in "myCity" mode.
                                                Intent i = new Intent(getActivity(), SearchCityActivity.class);
                                                i.putExtra("searchMode", "myCity");
                                                startActivity(i);
                                            }

                                            @Override
                                            public void onSequenceCanceled(TapTarget lastTarget) {
                                            }

                                            @Override
                                            public void onSequenceFinish() {
                                            }

                                        });
                                sequence.start();
                            }
                        }
                    }, 1000);
                } catch (Exception e) {}
            }
        } catch (Exception ex) {
            Log.v("LOG", "... esception 2 : " + ex.getMessage());
        }
    }

    //...Divers
    private boolean isCompactViewEnabled() {
        // Reads as false while the fragment is detached, so the full list is the fallback.
        return getActivity() != null && isAdded() && getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).getBoolean("compactDisplay", false);
    }

    public boolean isFirstItemCompletelyVisible() {
        // Reports true before initUI has created the layout manager.
        return newsListLinearLayoutManager == null || newsListLinearLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    //...Appels API
    public void getSOArticles(String path) {
        // Replaces the article list with page 1 of the topic at path. If SODataManager has no API
        // links yet, no request is sent.
        try {
            if (mArticlesSO == null)
                mArticlesSO = new ArrayList<>();
            else
                mArticlesSO.clear();
            SOArticleAPI soArticleAPI = SOClientAPI.getClient().create(SOArticleAPI.class);
            if (SODataManager.getInstance() != null && SODataManager.getInstance().getSOApiLinks() != null) {
                // Retrait des paramètres free=20 et premium=4 du lien
                String wsLink = SODataManager.getInstance().getSOApiLinks().getArticlesTopic().replace("free=20&premium=4", "");
                soArticleAPI.getArticleTopic(wsLink, path, "SO_PALNUM_PLACEHOLDER").enqueue(new Callback<DataArticleTopic>() {
                    @Override
                    public void onResponse(Call<DataArticleTopic> call, Response<DataArticleTopic> response) {
                        pullToRefreshLayout.setRefreshing(false);
                        try {
                            // Responses arriving after the fragment is detached, or with an error
                            // status, are ignored.
                            if (response.isSuccessful() && getActivity() != null && isAdded()) {


                                DataArticleTopic articleTopic = response.body();
                                SOTopic soTopic;
                                if (articleTopic != null) {
                                    // An empty topics list leaves mArticlesSO cleared and the
                                    // topic fields unchanged.
                                    List<SOTopic> topics = articleTopic.getData().getTopics();
                                    if (topics.size() > 0) {
                                        townSO = new LDTown();
                                        soTopic = topics.get(0);
                                        // The local soTopic shadows the field, so the field is
                                        // assigned through MyCityFragment.this.
                                        MyCityFragment.this.soTopic = soTopic;
                                        soDfp = soTopic.getDfp();
                                        townSO.setTitle(soTopic.getName());
                                        // The image is copied only when it is non-empty; any
                                        // exception in this block is caught below.
                                        if (!soTopic.getImage().equalsIgnoreCase(""))
                                            townSO.setImage(soTopic.getImage());
                                        mArticlesSO.addAll(soTopic.getArticles());
                                        // The host activity requests an interstitial with the
                                        // topic's DFP data and URL.
                                        if (soDfp != null) {
                                            if (getActivity() instanceof ChannelActivity) {
                                                ((ChannelActivity) getActivity()).requestNewSOInterstitial(soDfp, MyCityFragment.this.soTopic.getUrl());
                                            } else if (getActivity() instanceof MainActivity) {
                                                ((MainActivity) getActivity()).requestNewSOInterstitial(soDfp, MyCityFragment.this.soTopic.getUrl());
                                            }
                                        }
                                        // Same tags as in onResume, except that Topic here is the
                                        // city name, and it is set only when both INSEE and city
                                        // are present.
                                        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).getCurrentFragment() == 2 && soTopic != null) {
                                            HashMap<String, String> xitiXtTags = new HashMap<>();
                                            if (soTopic.getDfp() != null) {
                                                if (soTopic.getDfp().getTheme() != null) {
                                                    xitiXtTags.put("Famille", soTopic.getDfp().getTheme());
                                                }
                                                if (soTopic.getDfp().getInsee() != null && !soTopic.getDfp().getInsee().equals("")) {
                                                    if (soTopic.getDfp().getVille() != null && !soTopic.getDfp().getVille().equals("")) {
                                                        xitiXtTags.put("Ville", soTopic.getDfp().getInsee() + "-" + soTopic.getDfp().getVille());
                                                        xitiXtTags.put("Topic", soTopic.getDfp().getVille());
                                                    }
                                                    if (soTopic.getDfp().getDepartement() != null && !soTopic.getDfp().getDepartement().equals("")) {
                                                        xitiXtTags.put("Dpt", soTopic.getDfp().getInsee().substring(0, 2) + "-" + soTopic.getDfp().getDepartement());
                                                    }
                                                }
                                                if (soTopic.getDfp().getBdc1() != null && !soTopic.getDfp().getBdc1().equals("")) {
                                                    xitiXtTags.put("BDV", soTopic.getDfp().getBdc1() + "-bdv");
                                                }
                                            }
                                            if (soTopic.getType() != "") {
                                                if (soTopic.getType().equals("TOP:COM:")) {
                                                    xitiXtTags.put("PageFormat", "commune");
                                                } else if (soTopic.getType().equals("TOP:THE:")) {
                                                    xitiXtTags.put("PageFormat", "topic");
                                                }
                                            }
                                            Utils.sendSOTracker(getActivity(), 20,
                                                    soTopic.getXitiXtpage(), soTopic.getXitiXtTags(), xitiXtTags);
                                        }
                                    }

                                    // The rebuild waits for the weather. If the weather arrives
                                    // later, onSOWeatherReceived rebuilds instead, so whichever
                                    // response comes second ends with both on screen.
                                    if (soWeather != null) {
                                        // Mise à jour de l'affichage si la météo est connue
                                        displayListDependingOnOption(isCompactViewEnabled());
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<DataArticleTopic> call, Throwable t) {
                        // A failed load only stops the refresh spinner; the already cleared list
                        // stays empty.
                        pullToRefreshLayout.setRefreshing(false);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSOWeather() {
        // Its default comes from a string resource, not from DEFAULT_CITY_INSEE. An empty code
        // skips the request, and parseInt drops leading zeros, so "01053" is sent as 1053.
        String inseeCode = sharedPreferences.getString("cityPrefInsee", getString(R.string.default_city_postal_code));
        Log.v("METEO", "ZIP : " + inseeCode);
        if (!inseeCode.equals(""))
            cityApi.getSoWeather(Integer.parseInt(inseeCode));
    }

    @Override
    public void onSOWeatherReceived(ResponseWeather response) {
        // mArticlesSO is created in initUI, so after view creation each weather response rebuilds
        // the adapter.
        this.soWeather = response;

        if (mArticlesSO != null) {
            displayListDependingOnOption(isCompactViewEnabled());
        }
    }

}
