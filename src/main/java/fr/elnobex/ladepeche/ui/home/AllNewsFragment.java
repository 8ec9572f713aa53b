/*
 * Shows a scrolling list of articles for one topic, either the home topic or the channel path
 * given to newInstance, and loads more pages as the user nears the end. getSOArticles fetches the
 * first page over Retrofit and stores it in soTopic and Realm. setVerticalNewsAdapter then builds
 * a compact or standard adapter through displayListDependingOnOption, chosen by a shared
 * preference, and attaches a scroll listener that requests page 2, 3 and so on. The blocked and
 * nextPager fields are shared by those listeners and reset whenever a new view or adapter is
 * built. onResume sends page tracking, requests an interstitial from the hosting MainActivity or
 * ChannelActivity, and refreshes when the network has come back or no topic is loaded yet.
 */
package fr.elnobex.ladepeche.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.batch.android.Batch;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ChannelApi;
import fr.elnobex.ladepeche.api.ChannelApiListener;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.api.VoteApi;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.model.LDChannel;
import fr.elnobex.ladepeche.model.LDDfp;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOTopic;
import fr.elnobex.ladepeche.retrofit.response.DataArticleTopic;
import fr.elnobex.ladepeche.ui.adapter.CompactNewsListAdapter;
import fr.elnobex.ladepeche.ui.adapter.NewsListAdapter;
import fr.elnobex.ladepeche.ui.article.ChannelActivity;
import fr.elnobex.ladepeche.util.SOUtils;
import fr.elnobex.ladepeche.util.Utils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllNewsFragment extends Fragment implements GlobalApiListener, ChannelApiListener {

    /**
     * Bundle key under which newInstance stores the channel path that onCreateView reads back.
     */
    private static final String CHANNEL_URL = "channelUrl";

    /**
     * Topic path to load. When null, every request falls back to the home topic path, and the
     * paging requests also fall back on an empty string. The adapters receive channelUrl == null
     * as a flag.
     */
    private String channelUrl;

    private ChannelApi channelApi;
    private View mainView;
    private LinearLayoutManager llm;
    private RecyclerView newsRecyclerView;
    private LDArticle editorsPick;
    private CompactNewsListAdapter compactNewsListAdapter;
    private NewsListAdapter homeNewsListAdapter;
    /**
     * Filled by loadArticleList from the LDChannel, together with slideShowArticles below.
     */
    private List<LDArticle> homeArticles;
    private List<LDArticle> slideShowArticles;
    private LDChannel channel;
    private ExtendedFloatingActionButton efab;
    /**
     * Set in onCreateView when the network is down; onResume clears it and calls refreshData once
     * the network is back.
     */
    private boolean noInternetConnection;
    private VoteApi voteApi;

    /**
     * First-page topic from the last successful getSOArticles response; adapters, tracking and
     * interstitial requests read from it.
     */
    private SOTopic soTopic;
    /**
     * List held by the current adapter: a copy of soTopic's first-page articles that each
     * successful page response appends to.
     */
    private List<SOArticle> allArticles;
    private SwipeRefreshLayout pullToRefreshLayout;

    /**
     * Each instance of this fragment has its own paging state. Each new view, adapter or display
     * switch resets it to page 2 and unblocked.
     */
    private boolean blocked = false;
    private int nextPager = 2;
    /**
     * Counts delayed retries that getSOArticles schedules while the article URL is still empty;
     * onResume sets it back to 0.
     */
    private int maxRefresh;


    /**
     * The path passed here becomes channelUrl in onCreateView; passing null gives a fragment that
     * loads the home topic.
     */
    public static Fragment newInstance(String sourceUrl) {
        Bundle args = new Bundle();
        args.putString(CHANNEL_URL, sourceUrl);
        AllNewsFragment allNewsFragment = new AllNewsFragment();
        allNewsFragment.setArguments(args);
        return allNewsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recorded before anything loads so onResume can tell that connectivity came back and
        // trigger a refresh.
        noInternetConnection = !Utils.isNetworkAvailable(getActivity());
        if (getArguments() != null && getActivity() != null) {
            channelUrl = getArguments().getString(CHANNEL_URL);
        }

        // The request starts before inflation, but Retrofit delivers its callback on the main
        // thread after onCreateView returns, so pullToRefreshLayout and newsRecyclerView are set
        // by initUI before the callback uses them.
        getSOArticles();
        mainView = inflater.inflate(R.layout.fragment_all_news, container, false);
        voteApi = new VoteApi(this);

        initUI();

        // Resets this instance's paging state for this new view.
        nextPager = 2;
        blocked = false;

        return mainView;
    }

    private void initUI() {
        newsRecyclerView = mainView.findViewById(R.id.all_news_recyclerview);
        pullToRefreshLayout = mainView.findViewById(R.id.pull_to_refresh_layout);
        // A pull-to-refresh rebuilds the adapter if the display preference changed and fetches the
        // first page again; the response callbacks stop the spinner.
        pullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
    }

    /**
     * Builds a new layout manager and adapter, then attaches a scroll listener that pages. It is
     * called after every successful first-page load, so the previous listener is removed first.
     */
    private void setVerticalNewsAdapter() {
        llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        llm.setAutoMeasureEnabled(true);
        newsRecyclerView.setLayoutManager(llm);
        newsRecyclerView.clearOnScrollListeners();
        // When it builds an adapter, this also resets blocked and nextPager, so paging restarts
        // from page 2 for the new list.
        displayListDependingOnOption(isCompactViewEnabled());
        if (getActivity() instanceof MainActivity) {
            newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // Scrolling up while the first row is fully visible asks MainActivity to make
                    // its app bar transparent.
                    if (dy < 0 && llm.findFirstCompletelyVisibleItemPosition() == 0) {
                        ((MainActivity) AllNewsFragment.this.getActivity()).turnAppBarTransparent();
                    }


                    // Paging starts when the last visible row comes within five rows of the end.
                    // With 20 items, last visible position 15 gives lastPos 20, which is not below
                    // 20, so nothing happens. Position 16 gives 21 and triggers a request.
                    int localSize = llm.getItemCount();
                    int lastPos = 5 + llm.findLastVisibleItemPosition();

                    if (!blocked) {
                        if (localSize < lastPos) {
                            // Set before the asynchronous call so later scroll events do nothing
                            // until the callback clears it.
                            blocked = true;

                            SOArticleAPI articleAPI = SOClientAPI.getClient().create(SOArticleAPI.class);
                            String articleTopic = "";

                            // Without API links from SODataManager the URL template stays empty.
                            if (SODataManager.getInstance() != null && SODataManager.getInstance().getSOApiLinks() != null) {
                                articleTopic = SODataManager.getInstance().getSOApiLinks().getArticlesTopic();
                            }

                            // For paging, both a null and an empty channelUrl fall back to the
                            // home topic path.
                            String channelPath = channelUrl;
                            if (channelPath == null || channelPath.equalsIgnoreCase("")) {
                                channelPath = SOUtils.getHomeTopicPath(getActivity());
                            }

                            // The two substrings are stripped from the URL template, as in
                            // getSOArticles, and nextPager is sent as the page number.
                            Call<DataArticleTopic> dataArticleTopicCall = articleAPI.getArticleTopicWithPage(
                                    articleTopic.replace("&premium=4", "").replace("free=20", ""),
                                    channelPath,
                                    String.valueOf(nextPager),
                                    "API_KEY_PLACEHOLDER"
                            );
                            dataArticleTopicCall.enqueue(new Callback<DataArticleTopic>() {
                                @Override
                                public void onResponse(Call<DataArticleTopic> call, Response<DataArticleTopic> response) {

                                    // Stops any pull-to-refresh spinner that was still running.
                                    pullToRefreshLayout.setRefreshing(false);
                                    try {
                                        // A missing body, data or topic list throws here and lands
                                        // in the catch below.
                                        SOTopic pageTopic = response.body().getData().getTopics().get(0);
                                        if (pageTopic.getArticles() != null && pageTopic.getArticles().size() > 0) {

                                            // A page shorter than 20 articles is taken as the last
                                            // one, and loadList receives that flag. For example,
                                            // 12 articles gives end = true.
                                            boolean end = pageTopic.getArticles().size() < 20;

                                            // allArticles is the same list the adapter was built
                                            // with, so the new page is appended after the rows
                                            // already shown.
                                            allArticles.addAll(pageTopic.getArticles());
                                            // At most one adapter is non-null, because
                                            // displayListDependingOnOption clears the other one.
                                            if (compactNewsListAdapter != null) {
                                                Log.v("LOG", "MISE A JOUR  compact");
                                                compactNewsListAdapter.setArticlesSO(allArticles);
                                                compactNewsListAdapter.loadList(false,end);
                                                // localSize is the item count captured when this
                                                // scroll triggered the request.
                                                compactNewsListAdapter.notifyItemChanged(localSize);
                                            } else if (homeNewsListAdapter != null) {
                                                Log.v("LOG", "MISE A JOUR  list");
                                                homeNewsListAdapter.setArticlesSO(allArticles);
                                                homeNewsListAdapter.loadList(false,end);
                                                homeNewsListAdapter.notifyItemChanged(localSize);
                                            }

                                            Log.v("LOG", ">>> PAGER OK" + nextPager);
                                        } else {
                                            Log.v("LOG", "ARTICLES VIDE >> SUPPRESION SPINNER >> on reste blocked");
                                            // An empty page leaves paging blocked until a new
                                            // view, a new adapter or a display switch resets it,
                                            // so no further pages are requested.
                                            blocked = true;
                                            return;
                                        }
                                    } catch (Exception e) {
                                        // A response that can't be read unblocks without
                                        // advancing, so the next scroll asks for the same page.
                                        blocked = false;
                                        return;
                                    }
                                    // Only a page that contained articles advances nextPager;
                                    // failures and empty pages leave it unchanged.
                                    blocked = false;
                                    nextPager++;
                                }

                                @Override
                                public void onFailure(Call<DataArticleTopic> call, Throwable t) {
                                    Log.v("LOG", ">>> PAGER FAILURE " + nextPager);
                                    // A network failure unblocks without advancing, so the same
                                    // page is requested on the next qualifying scroll.
                                    blocked = false;
                                }
                            });
                        }
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });
        } else {
            // Hosts other than MainActivity get the same paging logic, without the app bar
            // handling.
            newsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int localSize = llm.getItemCount();
                    int lastPos =5 + llm.findLastVisibleItemPosition();

                    if (!blocked) {
                        if (localSize < lastPos) {
                            blocked = true;

                            SOArticleAPI articleAPI = SOClientAPI.getClient().create(SOArticleAPI.class);
                            String articleTopic = "";

                            if (SODataManager.getInstance() != null && SODataManager.getInstance().getSOApiLinks() != null) {
                                articleTopic = SODataManager.getInstance().getSOApiLinks().getArticlesTopic();
                            }

                            String channelPath = channelUrl;
                            if (channelPath == null || channelPath.equalsIgnoreCase("")) {
                                channelPath = SOUtils.getHomeTopicPath(getActivity());
                            }

                            Call<DataArticleTopic> dataArticleTopicCall = articleAPI.getArticleTopicWithPage(
                                    articleTopic.replace("&premium=4", "").replace("free=20", ""),
                                    channelPath,
                                    String.valueOf(nextPager),
                                    "API_KEY_PLACEHOLDER"
                            );

                            dataArticleTopicCall.enqueue(new Callback<DataArticleTopic>() {
                                @Override
                                public void onResponse(Call<DataArticleTopic> call, Response<DataArticleTopic> response) {

                                    pullToRefreshLayout.setRefreshing(false);
                                    try {
                                        SOTopic pageTopic = response.body().getData().getTopics().get(0);
                                        if (pageTopic.getArticles() != null && pageTopic.getArticles().size() > 0) {

                                            // Same end rule: fewer than 20 articles marks the last
                                            // page.
                                            boolean end = pageTopic.getArticles().size() < 20;
                                            Log.v("LOG", "ARTICLES TAILLE  : "+pageTopic.getArticles().size());
                                            allArticles.addAll(pageTopic.getArticles());
                                            if (compactNewsListAdapter != null) {
                                                Log.v("LOG", "MISE A JOUR  compact");
                                                compactNewsListAdapter.setArticlesSO(allArticles);
                                                compactNewsListAdapter.loadList(false,end);
                                                compactNewsListAdapter.notifyItemChanged(localSize);
                                            } else if (homeNewsListAdapter != null) {
                                                Log.v("LOG", "MISE A JOUR  list");
                                                homeNewsListAdapter.setArticlesSO(allArticles);
                                                homeNewsListAdapter.loadList(false,end);
                                                homeNewsListAdapter.notifyItemChanged(localSize);
                                            }

                                            Log.v("LOG", ">>> PAGER OK" + nextPager);
                                        } else {
                                            Log.v("LOG", "ARTICLES VIDE >> SUPPRESION SPINNER >> on reste blocked");
                                            blocked = true;
                                            return;
                                        }
                                    } catch (Exception e) {
                                        blocked = false;
                                        return;
                                    }
                                    blocked = false;
                                    nextPager++;
                                }

                                @Override
                                public void onFailure(Call<DataArticleTopic> call, Throwable t) {
                                    Log.v("LOG", ">>> PAGER FAILURE " + nextPager);
                                    blocked = false;
                                }
                            });
                        }
                    }
                }
            });
        }
    }

    /**
     * Loads a channel delivered as an LDChannel. It sends the channel's tracker and copies the
     * editors' pick, articles and slideshow into this fragment's fields. On the UI thread it then
     * rebuilds the adapter and hides the host's progress bar.
     */
    public void loadArticleList(final LDChannel channel) {
        this.channel = channel;
        Utils.sendTracker(getActivity(), channel.getXiti(), null);

        // The lists are created once, then cleared and refilled, so the same list objects survive
        // each reload.
        if (homeArticles == null) {
            homeArticles = new ArrayList<>();
        }
        if (slideShowArticles == null) {
            slideShowArticles = new ArrayList<>();
        }

        editorsPick = channel.getEditorsPick();
        homeArticles.clear();
        homeArticles.addAll(channel.getArticles());
        slideShowArticles.clear();
        slideShowArticles.addAll(channel.getSlideshow());

        // The UI work is skipped when the fragment is detached, but the fields above are still
        // updated.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setVerticalNewsAdapter();

                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).hideProgressbar();
                    } else if (getActivity() instanceof ChannelActivity) {
                        ((ChannelActivity) getActivity()).hideProgressbar();
                    }
                }
            });
        }
    }

    @Override
    public void onSuccess(final Object object) {
        // Only String payloads are shown, as short toasts; any other object is ignored.
        if ((object instanceof String) && isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), (String) object, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onChannelReceived(final LDChannel channel) {
        loadArticleList(channel);

        if (getActivity() != null && isAdded()) {
            // Stops the refresh spinner and, inside a ChannelActivity, requests an interstitial
            // with the channel's ad data.
            getActivity().runOnUiThread(() -> {
                pullToRefreshLayout.setRefreshing(false);
                if (channel != null) {
                    if (getActivity() instanceof ChannelActivity) {
                        ((ChannelActivity) getActivity()).requestNewInterstitial(channel.getDfp());
                    }
                }
            });
        }
    }


    @Override
    public void onError(final String errorMessage) {
        if (isAdded() && getActivity() != null) {
            // An empty message shows no toast.
            if (errorMessage.length() > 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Returns null until a channel has been loaded through loadArticleList.
     */
    public LDDfp getDfp() {
        if (channel != null) {
            return channel.getDfp();
        } else {
            return null;
        }
    }

    /**
     * Builds a fresh adapter, compact or standard according to compactDisplay, over a copy of
     * soTopic's articles, and resets paging to page 2. Because of the copy, paging appends to
     * allArticles and not to soTopic's own list.
     */
    public void displayListDependingOnOption(boolean compactDisplay) {
        // Does nothing when the fragment is detached or when neither a channel nor a topic has
        // been loaded.
        if (getActivity() == null || !isAdded() || (channel == null && soTopic == null)) {
            return;
        }
        if (compactDisplay) {
            allArticles = new ArrayList<>(soTopic.getArticles());
            // The third argument is true only when no channel path was given, that is, for the
            // home list.
            compactNewsListAdapter = new CompactNewsListAdapter(
                    getActivity(),
                    allArticles,
                    channelUrl == null,
                    null,
                    soTopic.getDfp(),
                    null,
                    soTopic.getPath()
            );
            nextPager = 2;
            blocked = false;
            newsRecyclerView.setAdapter(compactNewsListAdapter);
            // Clearing the other adapter lets the paging callbacks and updateDisplayIfNeeded tell
            // which display is active.
            homeNewsListAdapter = null;
        } else {
            allArticles = new ArrayList<>(soTopic.getArticles());
            homeNewsListAdapter = new NewsListAdapter(
                    getActivity(),
                    allArticles,
                    channelUrl == null,
                    null,
                    soTopic.getDfp(),
                    null,
                    soTopic.getPath()

            );
            nextPager = 2;
            blocked = false;
            if (getActivity() instanceof MainActivity) {
                // In MainActivity, a one-shot layout listener asks it to show the compact-display
                // tutorial if needed, then removes itself so it runs once per standard adapter.
                newsRecyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        ((MainActivity) getActivity()).launchCompactTutoIfNeeded();
                        newsRecyclerView.removeOnLayoutChangeListener(this);
                    }
                });

            }
            newsRecyclerView.setAdapter(homeNewsListAdapter);
            compactNewsListAdapter = null;
        }
        // Undoes hideList.
        newsRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();

        Batch.User.trackEvent("visite_page","liste_topic");
        // Gives getSOArticles a fresh budget of delayed retries each time the fragment resumes.
        maxRefresh = 0;
        // With a loaded topic, the host requests an interstitial from the topic's ad data and URL.
        // Otherwise a loaded LDChannel is used, in MainActivity only.
        if (isAdded() && getActivity() != null && soTopic != null) {
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).requestNewSOInterstitial(soTopic.getDfp(), soTopic.getUrl());
            else
                ((ChannelActivity) getActivity()).requestNewSOInterstitial(soTopic.getDfp(), soTopic.getUrl());
        } else if (channel != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).requestNewInterstitial(channel.getDfp());
        }
        Log.v("LOG", "XITI ->  ON RESUME");

        if (soTopic != null) {
            Log.v("LOG", "XITI -> ON RESUME > topic ok > "+soTopic.getUrl());


            int currentFragment = 0;

            if (getActivity() instanceof MainActivity)
                currentFragment = ((MainActivity) getActivity()).getCurrentFragment();
            else if (getActivity() instanceof ChannelActivity)
                currentFragment = ((ChannelActivity) getActivity()).getCurrentFragment();
            else
                Log.v("LOG", "XITI -> OTHER ACTIVVITY");

            // Tracking is sent only when the host reports its current fragment as 1.
            if (currentFragment == 1) {
                Log.v("LOG", "XITI -> Je suis sur ALL NEW FRGAMENT");
                // Famille comes from the theme. Ville and Dpt need an insee code: insee 12345
                // gives Ville "12345-" plus the ville and Dpt "12-" plus the departement. BDV is
                // bdc1 with "-bdv" appended.
                HashMap<String, String> xtnXiti = new HashMap<>();

                if (soTopic != null) {
                    if (soTopic.getDfp() != null) {
                        if (soTopic.getDfp().getTheme() != null)
                        xtnXiti.put("Famille", soTopic.getDfp().getTheme());
                        if (soTopic.getDfp().getInsee() != null && !soTopic.getDfp().getInsee().equals("")) {


                            if (soTopic.getDfp().getVille() != null && !soTopic.getDfp().getVille().equals(""))
                                xtnXiti.put("Ville", soTopic.getDfp().getInsee() + "-" + soTopic.getDfp().getVille());
                            if (soTopic.getDfp().getDepartement() != null && !soTopic.getDfp().getDepartement().equals(""))
                                xtnXiti.put("Dpt", soTopic.getDfp().getInsee().substring(0, 2) + "-" + soTopic.getDfp().getDepartement());
                        }
                        if (soTopic.getDfp().getBdc1() != null && !soTopic.getDfp().getBdc1().equals(""))
                            xtnXiti.put("BDV", soTopic.getDfp().getBdc1() + "-bdv");
                        if (soTopic.getDfp().getBloc3() != null && !soTopic.getDfp().getBloc3().equals(""))
                            xtnXiti.put("Topic", soTopic.getDfp().getBloc3());
                    }
                    // PageFormat is set only for the two known type values; any other type leaves
                    // it unset.
                    if (soTopic.getType() != "") {
                        if (soTopic.getType().equals("TOP:COM:"))
                            xtnXiti.put("PageFormat", "commune");
                        else if (soTopic.getType().equals("TOP:THE:"))
                            xtnXiti.put("PageFormat", "topic");
                    }
                    Log.v("LOG", "XITI -> ON RESUME > SEND SO TRACKER");
                    // The root URL counts as the homepage: PageFormat and Topic are overwritten
                    // with homepage, and the tracker gets 11 instead of 20.
                    if (soTopic.getUrl().equals("/")) {
                        xtnXiti.put("PageFormat", "homepage");
                        xtnXiti.put("Topic", "homepage");
                        Utils.sendSOTracker(getActivity(), 11, soTopic.getXitiXtpage(), soTopic.getXitiXtTags(), xtnXiti);
                    } else
                        Utils.sendSOTracker(getActivity(), 20, soTopic.getXitiXtpage(), soTopic.getXitiXtTags(), xtnXiti);
                }
            } else
                Log.v("LOG", "XITI -> ON RESUME > Je suis sur le fragment : "+currentFragment);
        } else {
            // No topic loaded yet: a homepage hit is sent with an empty page and empty tags, then
            // the display is rebuilt if needed and the first page is fetched.
            Log.v("LOG", "XITI -> ON RESUME > topic KO");
            HashMap<String, String> xtnXiti = new HashMap<>();
            xtnXiti.put("PageFormat", "homepage");
            xtnXiti.put("Topic", "homepage");
            Utils.sendSOTracker(getActivity(), 11, "", "", xtnXiti);
            updateDisplayIfNeeded();
            getSOArticles();
        }
        // Refreshes once when the network is back after onCreateView found it down.
        if (Utils.isNetworkAvailable(getActivity()) && noInternetConnection) {
            noInternetConnection = false;
            refreshData();
        }
        // Runs again so a display preference changed while paused takes effect.
        updateDisplayIfNeeded();
    }

    /**
     * Rebuilds the list only when the adapter matching the compact preference is missing, for
     * instance after the preference was switched to compact while the standard adapter was shown.
     * In MainActivity the menu items are switched to match.
     */
    private void updateDisplayIfNeeded() {
        if ((isCompactViewEnabled() && compactNewsListAdapter == null) || (!isCompactViewEnabled() && homeNewsListAdapter == null)) {
            displayListDependingOnOption(isCompactViewEnabled());
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).switchMenuItems(isCompactViewEnabled());
                blocked = false;
                nextPager = 2;
            }
        }

    }

    /**
     * Rebuilds the display if needed, then fetches the first page again. Used by pull-to-refresh,
     * the network check in onResume and the delayed retries.
     */
    public void refreshData() {
        updateDisplayIfNeeded();
        getSOArticles();
    }

    /**
     * Hides the list until displayListDependingOnOption shows it again.
     */
    public void hideList() {
        newsRecyclerView.setVisibility(View.GONE);
    }

    public void scrollTop() {
        newsRecyclerView.scrollToPosition(0);
    }


    /**
     * Reads the compact display preference; returns false whenever the fragment is detached.
     */
    private boolean isCompactViewEnabled() {
        return getActivity() != null && isAdded() && getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).getBoolean("compactDisplay", false);
    }

    /**
     * Returns true before any layout manager exists, as if the list were at the top.
     */
    public boolean isFirstItemCompletelyVisible() {
        if (llm != null) {
            return llm.findFirstCompletelyVisibleItemPosition() == 0;
        } else {
            return true;
        }
    }


    /**
     * Fetches the first page of the topic, stores it in soTopic and Realm, rebuilds the adapter
     * and requests an interstitial. The host's progress bar is hidden on every path: empty URL,
     * success, unreadable response, network failure, or an exception while setting up the request.
     */
    public void getSOArticles() {
        try {
            SOArticleAPI articleAPI = SOClientAPI.getClient().create(SOArticleAPI.class);

            if (SODataManager.getInstance() != null)
                Log.v("HANDLE", "DM getInstance not null ?");
            if (SODataManager.getInstance() != null && SODataManager.getInstance().getSOApiLinks() != null) {
                Log.v("HANDLE", "DM getInstance getSOApiLinks not null ?");
            }
            String articleTopic = "";
            if (SODataManager.getInstance() != null && SODataManager.getInstance().getSOApiLinks() != null) {
                articleTopic = SODataManager.getInstance().getSOApiLinks().getArticlesTopic();
            }
            // An empty article URL means API links are not available yet. In MainActivity a retry
            // is posted after 500 ms, and maxRefresh caps it: the counter goes to 1, then 2, then
            // 3, so at most two retries run before onResume resets it.
            if (articleTopic.equalsIgnoreCase("")) {
                Log.v("HANDLE", "URL NULL ?");
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).hideProgressbar();
                    getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> {
                        Log.v("HANDLER", "REFRESH HANDLER");
                        maxRefresh++;
                        if (maxRefresh < 3) {
                            refreshData();
                        }
                    }, 500));
                } else if (getActivity() instanceof ChannelActivity)
                    ((ChannelActivity) getActivity()).hideProgressbar();
                return;
            } else {
                Log.v("HANDLE", "URL NOT NULL !");
            }


            String channelPath = channelUrl;
            // Here only null falls back to the home path; an empty channelUrl is sent as given,
            // unlike in the paging requests.
            if (channelPath == null) {
                channelPath = SOUtils.getHomeTopicPath(getActivity());
            }

            Call<DataArticleTopic> dataArticleTopicCall = articleAPI.getArticleTopic(articleTopic.replace("&premium=4", "").replace("free=20", ""),
                    channelPath,
                    "API_KEY_PLACEHOLDER");

            dataArticleTopicCall.enqueue(new Callback<DataArticleTopic>() {
                @Override
                public void onResponse(Call<DataArticleTopic> call, Response<DataArticleTopic> response) {
                    pullToRefreshLayout.setRefreshing(false);
                    try {
                        // Assigned before the Realm save and the adapter rebuild, which both read
                        // it. If a later step throws, soTopic keeps this topic but the list is not
                        // rebuilt.
                        soTopic = response.body().getData().getTopics().get(0);

                        if (soTopic != null && soTopic.getArticles() != null && soTopic.getArticles().size() > 0) {
                            // When an article has ad targeting data, it is saved to Realm through
                            // saveAllCleToRealm.
                            for (SOArticle soArticle : soTopic.getArticles()) {
                                if (soArticle.getDfpMulti() != null) {
                                    soArticle.getDfpMulti().saveAllCleToRealm();
                                }
                            }
                        }

                        // Same tracking keys as in onResume, except that Topic comes from the main
                        // topic, a non-empty sub-topic adds TopicN2, and no homepage override
                        // applies.
                        final HashMap<String, String> xtnXiti = new HashMap<>();
                        if (soTopic != null) {
                            if (soTopic.getDfp() != null) {

                                if (soTopic.getDfp().getTheme() != null)
                                    xtnXiti.put("Famille", soTopic.getDfp().getTheme());
                                if (soTopic.getDfp().getInsee() != null && !soTopic.getDfp().getInsee().equals("")) {

                                    if (soTopic.getDfp().getVille() != null && !soTopic.getDfp().getVille().equals(""))
                                        xtnXiti.put("Ville", soTopic.getDfp().getInsee() + "-" + soTopic.getDfp().getVille());
                                    if (soTopic.getDfp().getDepartement() != null && !soTopic.getDfp().getDepartement().equals(""))
                                        xtnXiti.put("Dpt", soTopic.getDfp().getInsee().substring(0, 2) + "-" + soTopic.getDfp().getDepartement());
                                }
                                if (soTopic.getDfp().getBdc1() != null && !soTopic.getDfp().getBdc1().equals(""))
                                    xtnXiti.put("BDV", soTopic.getDfp().getBdc1() + "-bdv");
                                xtnXiti.put("Topic", soTopic.getMainTopic());
                                if (!soTopic.getSubThemaTopic().equalsIgnoreCase(""))
                                    xtnXiti.put("TopicN2", soTopic.getSubThemaTopic());

                            }
                            if (soTopic.getType() != "") {
                                if (soTopic.getType().equals("TOP:COM:"))
                                    xtnXiti.put("PageFormat", "commune");
                                else if (soTopic.getType().equals("TOP:THE:"))
                                    xtnXiti.put("PageFormat", "topic");

                            }
                        }


                        // Any stored topic with the same topicId is deleted before copying, so
                        // Realm keeps one copy per topic. If the save throws, the transaction is
                        // cancelled and the instance closed before the catch below runs.
                        Realm realm = Realm.getDefaultInstance();
                        try {
                            realm.beginTransaction();
                            SOTopic savedTopic = realm.where(SOTopic.class).equalTo("topicId", Integer.valueOf(soTopic.getTopicId())).findFirst();
                            if (savedTopic != null) {
                                savedTopic.deleteFromRealm();
                            }

                            realm.copyToRealm(soTopic);
                            realm.commitTransaction();
                        } finally {
                            if (realm.isInTransaction()) {
                                realm.cancelTransaction();
                            }
                            realm.close();
                        }

                        // Rebuilds the adapter and the paging listener now that soTopic holds the
                        // fresh first page.
                        setVerticalNewsAdapter();
                        if (isAdded() && getActivity() != null) {
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity) getActivity()).requestNewSOInterstitial(soTopic.getDfp(), soTopic.getUrl());
                            else
                                ((ChannelActivity) getActivity()).requestNewSOInterstitial(soTopic.getDfp(), soTopic.getUrl());
                        }

                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).hideProgressbar();
                        else if (getActivity() instanceof ChannelActivity) {
                            ((ChannelActivity) getActivity()).hideProgressbar();
                        }

                    } catch (Exception e) {
                        // An unreadable response only hides the progress bar; the previous list
                        // stays on screen.
                        e.printStackTrace();
                        if (getActivity() instanceof MainActivity)
                            ((MainActivity) getActivity()).hideProgressbar();
                        else if (getActivity() instanceof ChannelActivity) {
                            ((ChannelActivity) getActivity()).hideProgressbar();
                        }
                    }


                }

                @Override
                public void onFailure(Call<DataArticleTopic> call, Throwable t) {
                    // A network failure stops the refresh spinner and hides the progress bar,
                    // leaving the previous list in place.
                    pullToRefreshLayout.setRefreshing(false);
                    if (getActivity() instanceof MainActivity)
                        ((MainActivity) getActivity()).hideProgressbar();
                    else if (getActivity() instanceof ChannelActivity) {
                        ((ChannelActivity) getActivity()).hideProgressbar();
                    }
                }
            });
        } catch (Exception e) {
            // Errors while setting up the request, such as creating the client, end here and hide
            // the progress bar.
            Log.v("HANDLE", "EXCEPTION ?");
            e.printStackTrace();
            if (getActivity() instanceof MainActivity)
                ((MainActivity) getActivity()).hideProgressbar();
            else if (getActivity() instanceof ChannelActivity) {
                ((ChannelActivity) getActivity()).hideProgressbar();
            }

        }
    }
}
