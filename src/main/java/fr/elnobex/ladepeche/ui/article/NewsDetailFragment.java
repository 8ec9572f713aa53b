/*
 * Shows one article in two WebViews, split around an ad slot, and places in-read and banner ads
 * around them. onCreateView recovers a missing article id from the article URL and requests the
 * ads. It then calls initUI to bind and configure both WebViews before attaching
 * CustomWebviewClient to each. Each onResume calls loadArticle, which fetches the article through
 * getSOArticles; the response replaces the shared soArticle, sends tracking data and builds HTML
 * through shouldCutArticle, addComplementsIfNeeded, addInsertsIfNeeded and replaceData before
 * loading each part. A second path, onArticleLoaded with setupDataOnceLoaded and
 * generateContentWithAd, composes a single page into content_1. The host activity must be a
 * NewsDetailActivity, because initUI and the load callbacks cast to it.
 */
package fr.elnobex.ladepeche.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.batch.android.Batch;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASBannerView;

import org.jetbrains.annotations.NotNull;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.ArticleApi;
import fr.elnobex.ladepeche.api.ArticleApiListener;
import fr.elnobex.ladepeche.manager.AdManager;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOComplement;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.model.SOToRead;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.DataArticleRead;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.SOUtils;
import fr.elnobex.ladepeche.util.Utils;
import fr.elnobex.ladepeche.util.VideoEnabledWebChromeClient;
import fr.elnobex.ladepeche.util.VideoEnabledWebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import tv.teads.sdk.AdOpportunityTrackerView;
import tv.teads.sdk.AdPlacementSettings;
import tv.teads.sdk.AdRatio;
import tv.teads.sdk.AdRequestSettings;
import tv.teads.sdk.InReadAdListener;
import tv.teads.sdk.TeadsSDK;
import tv.teads.sdk.renderer.InReadAdView;

public class NewsDetailFragment extends Fragment implements ArticleApiListener, View.OnClickListener {

    /**
     * Public request code constant; nothing in this class reads it.
     */
    public static final int REQUEST_POST_COMMENT = 2000;
    /**
     * content_1 shows the HTML before the ad marker and content_2 the HTML after it; both are
     * assigned in initUI, so nothing may use them before onCreateView has called it.
     */
    private VideoEnabledWebView content_1, content_2;
    /**
     * Set only by onArticleLoaded; setupDataOnceLoaded does nothing while it is null.
     */
    private LDArticle article;
    private String articleUrl;

    private ArticleApi articleApi;
    private ProgressBar progressBar;
    private View mainView;

    private boolean teadsLoaded = false;

    private TextView authors;

    private List<View> nonVideoViews;
    private ViewGroup videoLayout;

    /**
     * Starts as the article selected in DataManager and is replaced by the API response in
     * getSOArticles; the WebView client, the tracking map and the HTML helpers all read this
     * shared field.
     */
    private SOArticle soArticle;

    /**
     * Injected into the head of each page built in getSOArticles: three seconds after load it
     * clears the inline style of every element with class "arpf" and moves it to the end of the
     * element with id "main-content".
     */
    private String script = "<script type=\"text/javascript\">\n" +
            "       window.setTimeout(function() {\n" +
            "       var article = document.getElementById(\"main-content\");\n" +
            "       var mil = document.getElementsByClassName(\"arpf\");\n" +
            "       for(var i=0;i<mil.length;i++) {\n" +
            "           mil[i].setAttribute(\"style\", \"\");\n" +
            "           article.appendChild(mil[i]);\n" +
            "           }\n" +
            "           }, 3000);\n" +
            "       </script>\n";

    /**
     * The argument bundle is empty, so the fragment takes its article from DataManager instead of
     * from arguments.
     */
    public static NewsDetailFragment newInstance() {

        Bundle args = new Bundle();
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_news_detail, container, false);

        // Read before anything else because the id recovery, the ad requests and the later API
        // call all depend on this object.
        soArticle = DataManager.getInstance().getSelectedSOArticle();

        // Sans identifiant, on le retrouve dans l'url de l'article
        if (soArticle != null && soArticle.getArticleId() == 0) {
            // An id of 0 means the article came without one; the id query parameter is tried first
            // and is parsed as an int, so a non-numeric value throws out of onCreateView.
            Uri uri = Uri.parse(soArticle.getUrl());
            Log.v("LOG", ">> " + uri.getQueryParameter("id") + " - " + soArticle.getArticleId() + " - " + soArticle.getUrl());
            if (uri.getQueryParameter("id") != null) {
                soArticle.setArticleId(Integer.parseInt(uri.getQueryParameter("id")));
            } else {
                String taboolaUrl = soArticle.getUrl();
                int idArticle = 0;
                try {
                    // Fallback parsing takes the text after the last separator once every ".php"
                    // has been removed; for example ".../title-1234.php" becomes ".../title-1234"
                    // and "1234" is parsed. With no '-' present, lastIndexOf gives -1, the whole
                    // URL is parsed and fails, so the next separator is tried.
                    idArticle = Integer.parseInt(taboolaUrl.replace(".php", "").substring(taboolaUrl.replace(".php", "").lastIndexOf("-") + 1));
                    Log.v("LOG", ">>> URL TABOOLA >>> " + idArticle);
                } catch (NumberFormatException nfe) {
                    try {
                        // Second attempt uses the last comma, for URLs like ".../page,5678.php"
                        // that give 5678.
                        idArticle = Integer.parseInt(taboolaUrl.replace(".php", "").substring(taboolaUrl.replace(".php", "").lastIndexOf(",") + 1));
                        Log.v("LOG", ">>> URL TABOOLA >>> " + idArticle);
                    } catch (NumberFormatException nfe2) {
                        try {
                            // Third attempt uses the last '=', which covers a query value that Uri
                            // did not return as "id".
                            idArticle = Integer.parseInt(taboolaUrl.replace(".php", "").substring(taboolaUrl.replace(".php", "").lastIndexOf("=") + 1));
                            Log.v("LOG", ">>> URL TABOOLA >>> " + idArticle);
                        } catch (NumberFormatException nfe3) {
                            // All three attempts failed, so idArticle is still 0 and is only
                            // logged.
                            Log.v("LOG", ">>> URL TABOOLA >>> " + idArticle);
                        }
                    }
                }
                // Zero is kept as the marker for an id that could not be recovered, so the article
                // keeps 0 rather than being overwritten with it.
                if (idArticle != 0) {
                    soArticle.setArticleId(idArticle);
                }
                Log.v("LOG", ">> " + idArticle + " - " + soArticle.getArticleId() + " - " + soArticle.getUrl());

            }
        }

        // ADS TEADS

        final SOConfiguration configuration = SODataManager.getInstance().getSoConfiguration();
        if (configuration != null){
            try {
                // The in-read ad is requested only with a non-zero placement id, an unlocked
                // article and ads allowed for the current user; any exception in this block,
                // including a null soArticle, is only logged.
                if (configuration.getTeadsId() != 0 && !Utils.isArticleLocked(this.soArticle) && Utils.shouldDisplayAd(this.getContext())) {
                    final LinearLayout adContainer = mainView.findViewById(R.id.adContainer);

                    AdRequestSettings adRequestSettings = new AdRequestSettings.Builder()
                            .pageSlotUrl(this.soArticle.getUrl())
                            .build();

                    AdPlacementSettings.Builder adPlacementSettingsBuilder = new AdPlacementSettings.Builder();
                    if (BuildConfig.DEBUG) {
                        adPlacementSettingsBuilder.enableDebug();
                    }
                    AdPlacementSettings adPlacementSettings = adPlacementSettingsBuilder.build();

                    // The listener runs after the request, so the views are added once the ad
                    // arrives: the ad view goes first in adContainer and the opportunity tracker
                    // view is appended at the end. The other callbacks are left empty.
                    TeadsSDK.INSTANCE.createInReadPlacement(getActivity(), configuration.getTeadsId(), adPlacementSettings).requestAd(adRequestSettings, new InReadAdListener() {
                        @Override
                        public void onAdReceived(@NotNull InReadAdView inReadAdView, @NotNull AdRatio adRatio) {
                            adContainer.addView(inReadAdView, 0);
                        }

                        @Override
                        public void adOpportunityTrackerView(@NotNull AdOpportunityTrackerView adOpportunityTrackerView) {
                            adContainer.addView(adOpportunityTrackerView);
                        }

                        @Override
                        public void onAdExpandedToFullscreen() {

                        }

                        @Override
                        public void onAdCollapsedFromFullscreen() {

                        }

                        @Override
                        public void onAdClosed() {

                        }

                        @Override
                        public void onFailToReceiveAd(@NotNull String failReason) {

                        }

                        @Override
                        public void onAdError(int code, @NotNull String description) {

                        }

                        @Override
                        public void onAdImpression() {

                        }

                        @Override
                        public void onAdClicked() {

                        }

                        @Override
                        public void onAdRatioUpdate(@NotNull AdRatio adRatio) {

                        }
                    });
                }
            }catch (Exception e){
                Log.v("LOG", "TEADS ERROR " + e.getMessage());
            }
        }


        // ADS
        if (Utils.shouldDisplayAd(getContext()) && soArticle != null) {
            if (LaDepecheApplication.cookiesConsent) {
                Log.v("LOG", "DISPLAY ADS IN ARTICLE");

                AdManagerAdView adTag = new AdManagerAdView(getActivity());
                // Several sizes are offered so the server can return any of these formats for the
                // single slot.
                adTag.setAdSizes(AdSize.MEDIUM_RECTANGLE, AdSize.BANNER, AdSize.FULL_BANNER, AdSize.FLUID, AdSize.SMART_BANNER);

                SODfp dfp = null;
                if (soArticle != null) {
                    dfp = soArticle.getDfp();
                }

                // Ad unit and custom targets come from the article's dfp data with the position
                // "carre"; a null dfp is passed through to AdManager as is.
                String adUnit = AdManager.getSOAdUnit(dfp, "carre");
                Log.v("LOG", " DFP ADUNITID = " + adUnit);
                adTag.setAdUnitId(adUnit);

                LinearLayout adViewContainer = mainView.findViewById(R.id.dfpbanner);
                adViewContainer.addView(adTag, 0);
                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                builder.addCustomTargeting("pos", "carre");
                AdManager.addSOCustomTargets(builder, dfp, this.soArticle.getUrl());
                AdManagerAdRequest request = builder.build();
                adTag.loadAd(request);
            } else {
                SASBannerView adView = new SASBannerView(getContext());
                adView.setBannerListener(new SASBannerView.BannerListener() {
                    @Override
                    public void onBannerAdClicked(SASBannerView banner) {
                        Log.v("LOG", "Banner was clicked");
                    }

                    @Override
                    public void onBannerAdCollapsed(SASBannerView banner) {
                        Log.v("LOG", "Banner was collapsed");
                    }

                    @Override
                    public void onBannerAdClosed(SASBannerView banner) {
                        Log.v("LOG", "Banner was closed");
                    }

                    @Override
                    public void onBannerAdExpanded(SASBannerView banner) {
                        Log.v("LOG", "Banner was expanded");
                    }

                    @Override
                    public void onBannerAdFailedToLoad(SASBannerView banner, Exception e) {
                        Log.v("LOG", "Banner loading failed: " + e.getMessage());
                    }

                    @Override
                    public void onBannerAdLoaded(final SASBannerView banner, SASAdElement adElement) {
                        Log.v("LOG", "Banner loading completed");
                        // The height change must run on the UI thread because this load callback
                        // may arrive on another thread; it sets the container height to the
                        // banner's optimal height so the creative is not clipped.
                        banner.executeOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                banner.getLayoutParams().height = banner.getOptimalHeight();
                                banner.setLayoutParams(banner.getLayoutParams());
                            }
                        });
                    }

                    @Override
                    public void onBannerAdResized(SASBannerView banner) {
                        Log.v("LOG", "Banner was resized");
                    }

                    @Override
                    public void onBannerAdVideoEvent(SASBannerView banner, int eventType) {
                        Log.v("LOG", "Video event " + eventType + " was triggered on Banner");
                    }
                });
                LinearLayout adViewContainer = mainView.findViewById(R.id.dfpbanner);
                adViewContainer.addView(adView, 0);
                // The placement is built from the same dfp data as the Ad Manager path, with false
                // as the last flag.
                adView.loadAd(Utils.createSASAdPlacement(getContext(), soArticle.getDfp(), false));
            }


        } else {
            // On supprime les pubs si l'utilisateur est abonné
            Log.v("LOG", "REMOVE ADS IN ARTICLE BECAUSE MEMBER");
        }

        // Must run before the WebView clients are set below, since initUI is where content_1 and
        // content_2 are looked up.
        initUI();

        content_1.setWebViewClient(new CustomWebviewClient());
        content_2.setWebViewClient(new CustomWebviewClient());

        if (BuildConfig.DEBUG && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This switch is process-wide, so in debug builds every WebView in the app becomes
            // inspectable, not only these two.
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            // Only pages that provide their own dark theme are darkened, so the stylesheet chosen
            // from the dark mode preference is not inverted a second time.
            WebSettingsCompat.setForceDarkStrategy(content_1.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
            WebSettingsCompat.setForceDarkStrategy(content_2.getSettings(), WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY);
        }

        return mainView;
    }


    /**
     * Single entry point used by onResume; it only delegates to getSOArticles.
     */
    private void loadArticle() {
        getSOArticles();
    }

    private void initUI() {
        progressBar = mainView.findViewById(R.id.news_detail_progressbar);
        content_1 = mainView.findViewById(R.id.article_content_part1);
        content_2 = mainView.findViewById(R.id.article_content_part2);

        // White backgrounds avoid a flash of the default color before the first page is drawn.
        content_1.setBackgroundColor(getResources().getColor(R.color.white));
        content_2.setBackgroundColor(getResources().getColor(R.color.white));

        // These settings are applied to content_1 only, so content_2 keeps its own WebView
        // defaults, except JavaScript, which the injected script and embedded players need.
        content_2.getSettings().setJavaScriptEnabled(true);
        WebSettings webSettings = content_1.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDomStorageEnabled(true);

        // Multiple-window support makes the WebView call onCreateWindow for pop-up links, which
        // the chrome client below turns into external intents.
        webSettings.setSupportMultipleWindows(true);
        webSettings.setSupportZoom(false);
        // Gestion de la vidéo
        nonVideoViews = ((NewsDetailActivity) getActivity()).getNonVideoLayouts();
        videoLayout = ((NewsDetailActivity) getActivity()).getVideoLayout();

        VideoEnabledWebChromeClient chromeClient_1 = new VideoEnabledWebChromeClient(nonVideoViews, videoLayout, null, content_1) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                // The hit test result holds the URL of the link that was tapped to open the
                // window. An ad click URL is rewritten from "/ad?iu=/" to "/jump?iu=/", so
                // ".../gampad/ad?iu=/123/x" becomes ".../gampad/jump?iu=/123/x". Returning false
                // means no new WebView window is created and the link goes to an external app.
                String url = view.getHitTestResult().getExtra();

                if (url != null && url.contains("https://pubads.g.doubleclick.net/") && url.contains("/ad?iu=/")) {
                    url = url.replace("/ad?iu=/", "/jump?iu=/");
                }
                if (url != null) {
                    Intent openLinks = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openLinks);
                }
                return false;
            }
        };

        // Listener de session de personnalisation des attributs de vue lorsqu'on passe en plein écran
        chromeClient_1.setOnToggledFullscreen(fullscreen -> {
            // Entering fullscreen video adds the fullscreen and keep-screen-on flags and dims the
            // system bars; leaving clears both flags and restores visible bars, so the two
            // branches must stay symmetric.
            if (fullscreen) {
                // Layout paramètres d'une activité normale
                android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

                // Flags are OR-ed into the current attributes so other window flags already set
                // are kept.
                attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                // Réattribution des valeurs
                getActivity().getWindow().setAttributes(attrs);

                // Flag uniquement à partir d'Android 4.0 (API 14)
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //noinspection all
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                // Layout paramètres d'une activité vidéo
                android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

                // Remise à zero des paramètres spécifiques aux vidéos
                attrs.flags &= ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                // Each flag is cleared with AND NOT, so only these two bits change.
                attrs.flags &= ~android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                // Réattribution des valeurs
                getActivity().getWindow().setAttributes(attrs);

                // Flag uniquement à partir d'Android 4.0 (API 14)
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //noinspection all
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        // Same behavior as chromeClient_1 but bound to content_2; a change to either client must
        // be repeated in the other.
        VideoEnabledWebChromeClient chromeClient_2 = new VideoEnabledWebChromeClient(nonVideoViews, videoLayout, null, content_2) {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, android.os.Message resultMsg) {
                String url = view.getHitTestResult().getExtra();

                if (url != null && url.contains("https://pubads.g.doubleclick.net/") && url.contains("/ad?iu=/")) {
                    url = url.replace("/ad?iu=/", "/jump?iu=/");
                }
                if (url != null) {
                    Intent openLinks = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(openLinks);
                }
                return false;
            }
        };

        // Listener de session de personnalisation des attributs de vue lorsqu'on passe en plein écran
        chromeClient_2.setOnToggledFullscreen(fullscreen -> {
            if (fullscreen) {
                // Layout paramètres d'une activité normale
                android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

                attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                // Réattribution des valeurs
                getActivity().getWindow().setAttributes(attrs);

                // Flag uniquement à partir d'Android 4.0 (API 14)
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //noinspection all
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_LOW_PROFILE);
                }
            } else {
                // Layout paramètres d'une activité vidéo
                android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();

                // Remise à zero des paramètres spécifiques aux vidéos
                attrs.flags &= ~android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

                // Réattribution des valeurs
                getActivity().getWindow().setAttributes(attrs);

                // Flag uniquement à partir d'Android 4.0 (API 14)
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    //noinspection all
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(android.view.View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        // Each WebView gets its own client because VideoEnabledWebChromeClient is built around a
        // single WebView.
        content_1.setWebChromeClient(chromeClient_1);
        content_2.setWebChromeClient(chromeClient_2);

        authors = mainView.findViewById(R.id.author_textview);

    }

    // Set the data of the article once it was loaded
    @Override
    public void onArticleLoaded(LDArticle ldArticle) {
        // The callback may arrive after the fragment is detached, so nothing runs unless it is
        // still added to a NewsDetailActivity; the article is stored in DataManager before the
        // page is built so the activity sees it in loadArticleData.
        if (getActivity() != null && isAdded()) {
            if (getActivity() instanceof NewsDetailActivity) {
                article = ldArticle;
                DataManager.getInstance().setSelectedArticle(article);
                setupDataOnceLoaded();

                ((NewsDetailActivity) getActivity()).loadArticleData();

                Utils.sendTracker(getActivity(), article.getXiti(), article);
            }
        }

    }

    @Override
    public void onFailedToLoadArticle(final String message) {
        // Runs on the UI thread because it touches views; an empty message shows no toast, and a
        // previously loaded article is redisplayed as raw content in content_1 with no base URL or
        // stylesheet.
        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (message.length() > 0) {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }

                    if (article != null) {
                        content_1.loadData(article.getContent(), "text/html; charset=UTF-8", null);

                        if (getActivity() != null && getActivity() instanceof NewsDetailActivity) {
                            if (getActivity() != null) {
                                ((NewsDetailActivity) getActivity()).loadArticleData();
                            }
                        }
                    }
                }
            });
        }
    }

    private void setupDataOnceLoaded() {
        // Checked again here because the call can come from a network callback after the fragment
        // has left its activity.
        if (article != null && getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(() -> {
                String htmlData = generateContentWithAd(article.getContent());
                htmlData = replaceData(htmlData);

                // A restricted article is cut for a free-subscription user or for no user at all,
                // unless a renewal is recorded; for example a free user without renewal sees only
                // the first 100 characters followed by "...".
                if (article.isRestricted() && DataManager.getInstance() != null) {
                    if (DataManager.getInstance().getConnectedUser() != null) {
                        if (DataManager.getInstance().getConnectedUser().getSubscription().equalsIgnoreCase("free") && !Utils.hasRenewal(getContext())) {
                            htmlData = cutHtmlToFirstParagraph(htmlData);
                        }
                    } else if (DataManager.getInstance().getConnectedUser() == null && !Utils.hasRenewal(getContext())) {
                        htmlData = cutHtmlToFirstParagraph(htmlData);
                    }
                }

                String content = "";
                String cssfile = "/style.css";
                String twitter = "<meta name=\"twitter:widgets:theme\" content=\"light\">";

                // The dark mode preference picks both the stylesheet asset and the theme meta tag
                // for embedded widgets, so the two always match.
                SharedPreferences preferences = getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
                if (preferences.getBoolean("darkModeEnable", false)) {
                    cssfile = "/style-darkmode.css";
                    twitter = "<meta name=\"twitter:widgets:theme\" content=\"dark\">";
                }
                content = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset" + cssfile + "\" />";


                content = "<!DOCTYPE html><html><head>" + twitter + content + "</head><body id='" + getString(R.string.editor_id) + "'>" + htmlData + "</body></html>";

                // The website base URL lets relative links and resources in the content resolve
                // against the site, while the stylesheet is loaded from the app assets by absolute
                // file URL.
                content_1.loadDataWithBaseURL(getString(R.string.website_base_url), content, "text/html", "utf-8", "");
            });
        }
    }

    private String generateContentWithAd(String htmlData) {
        // The marker is inserted only when the article has an ad tag and is either unrestricted or
        // allowed past the paywall; otherwise the HTML comes back unchanged.
        if (article.getDfp() != null && article.getDfp().getArticleTag() != null && (!article.isRestricted() || article.isPaywallAllowed()) && (DataManager.getInstance().getConnectedUser() != null || !article.isRestricted() || article.isPaywallAllowed())) {
            // Paragraph ends are found by the exact text "</p>" followed by a newline, so
            // paragraphs closed without a newline are not counted.
            int middle = htmlData.indexOf("</p>\n");
            long timeStamp = System.currentTimeMillis();
            String bloc1 = "ldi_ladepeche_android";

            if (DataManager.getInstance().getLaDepecheInstance() != null) {
                bloc1 = DataManager.getInstance().getLaDepecheInstance().getGlobalDfp().getBloc1();
            }

            String gdpr = String.valueOf(timeStamp);
            // The consent flag decides which gdpr parameters are appended to the timestamp in the
            // tag template.
            if (!LaDepecheApplication.adConsent) {
                gdpr = gdpr + "&gdpr=0&gdpr_consent=";
            } else {
                gdpr = gdpr + "&gdpr=1&gdpr_consent";
            }

            String newUrl = article.getDfp().getArticleTag();
            newUrl = newUrl.replace("{timestamp}", gdpr).replace("{bloc1}", bloc1).replace("theme=light", "theme=dark");

            Log.v("LOG", "Adcontent >> " + "##TEADS##");
            // The marker goes after the second paragraph when there are two or more, after the
            // first when there is one, and at the end when there are none. For example
            // "<p>A</p>\n<p>B</p>\n<p>C</p>" gives middle 4 and partAfter "\n<p>B</p>\n<p>C</p>"
            // with middle2 5, producing "<p>A</p>\n<p>B</p>##TEADS##\n<p>C</p>"; adding 4 places
            // the marker before the newline.
            if (middle == -1) {
                htmlData += "##TEADS##";
            } else {
                String partAfter = htmlData.substring(middle + 4);

                int middle2 = partAfter.indexOf("</p>\n");
                if (middle2 == -1) {
                    htmlData = htmlData.substring(0, middle + 4) + "##TEADS##" + partAfter;
                } else {
                    SOConfiguration configuration = SODataManager.getInstance().getSoConfiguration();

                    htmlData = htmlData.substring(0, middle + 4) + partAfter.substring(0, middle2 + 4) + "##TEADS##" + partAfter.substring(middle2 + 4);
                }
            }
        }
        return htmlData;
    }


    /**
     * Cette méthode cache les webviews qui contiennent les parties 1 et 2 de l'article courant.
     */
    public void hideViewsBeforeFinishingActivity() {
        // Hiding both parts lets the activity finish without the WebViews being drawn during the
        // transition.
        content_1.setVisibility(View.GONE);
        content_2.setVisibility(View.GONE);
    }

    public void buyArticle() {
        // Does nothing while articleUrl is null.
        if (articleUrl != null) {
            articleApi.buyArticle(getActivity(), articleUrl);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the logo view is handled; its link comes from a string resource and opens in an
        // external app.
        if (view.getId() == R.id.outbrain_logo) {
            Intent openLinks = new Intent(Intent.ACTION_VIEW);
            openLinks.setData(Uri.parse(getString(R.string.outbrain_url)));
            startActivity(openLinks);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.v("LIFECYCLE", "News Detail Fragment Resume");
        // Each resume reloads the article while teadsLoaded is false; the page-visit event is
        // tracked on every resume regardless.
        if (!teadsLoaded){
            loadArticle();
        }
        Batch.User.trackEvent("visite_page", "article");
    }

    /**
     * Shared by both WebViews, so each of its callbacks runs once per page load in either part.
     */
    private class CustomWebviewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // The author line is shown in upper case only while the activity's bottom bar is
            // hidden, and hidden otherwise; this reads soArticle, so that field must be non-null
            // once pages load.
            if (getActivity() != null && getActivity() instanceof NewsDetailActivity) {
                if (!((NewsDetailActivity) getActivity()).isBottomBarDisplayed()) {
                    if (soArticle.getAuthor() != null) {
                        authors.setText(soArticle.getAuthor().toUpperCase());
                        authors.setVisibility(View.VISIBLE);
                    }
                } else {
                    authors.setVisibility(View.GONE);
                }
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Log.v("LOG", "SHOULD OVERRIDE 01");
            Uri uri = request.getUrl();
            Log.v("LOG", " >>> URL HOST " + uri.getHost());
            Log.v("LOG", " >>> URL SCHEME " + uri.getScheme());
            Log.v("LOG", " >>> URL PATH " + uri.getPath());
            if (!uri.getScheme().startsWith("http")) {
                URI schemeURI = null;
                try {
                    schemeURI = new URI(uri.toString());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (schemeURI != null) {
                    SOUtils.loadViewForScheme(getActivity(), null, schemeURI, view);
                }
                return true;
            } else if (uri.getScheme().equals(getContext().getString(R.string.webservice_scheme)) && uri.getHost().equals(getContext().getString(R.string.webservice_host))) {
                URI schemeURI = null;
                try {
                    schemeURI = new URI(uri.toString());
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
                if (schemeURI != null) {
                    SOUtils.loadViewForScheme(getActivity(), null, schemeURI, view);
                }
                return true;

            }
            // All other links open in an external app; a failure such as no app handling the URL
            // is ignored, and true keeps the page in place.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Fail silently
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.v("LOG", "SHOULD OVERRIDE 02");

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                startActivity(intent);
            } catch (Exception e) {
                // Fail silently
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The progress bar is hidden as soon as either WebView starts a page, not when it
            // finishes.
            progressBar.setVisibility(View.GONE);
        }
    }

    public void getSOArticles() {
        Log.v("LIFECYCLE", "News Detail Fragment getSOArticles");
        try {
            SOArticleAPI apiService =
                    SOClientAPI.getClient().create(SOArticleAPI.class);

            // The fixed query text "free=20&premium=4" is removed from the configured link before
            // the article id is passed as a separate argument.
            String url = SODataManager.getInstance().getSOApiLinks().getArticlesRead().replace("free=20&premium=4", "");
            Log.v("LOG", "getSOArticles : " + url);
            Call<DataArticleRead> call = apiService.getReadArticles(url, soArticle.getArticleId(), "CPR-54yOhfSEYw");

            // The request runs asynchronously and its outcome is handled only in the callback; any
            // exception while building it is printed and the page stays empty.
            call.enqueue(new Callback<DataArticleRead>() {
                @Override
                public void onResponse(Call<DataArticleRead> call, final Response<DataArticleRead> response) {
                    Log.v("LIFECYCLE", "News Detail Fragment On Response");
                    try {
                        if (response.isSuccessful()) {
                            Log.v("LIFECYCLE", "News Detail Fragment Succesfull");
                            final DataArticleRead dataArticleRead = response.body();
                            // A response without an article keeps the previous soArticle, which is
                            // then stored in DataManager and used for the rest of this callback.
                            if (dataArticleRead != null && dataArticleRead.getData() != null && dataArticleRead.getData().getArticle() != null)
                                soArticle = dataArticleRead.getData().getArticle();

                            DataManager.getInstance().setSelectedSOArticle(soArticle);

                            Log.v("LOG", "ARTICLE PUSH 2 : " + soArticle.getFormat());
                            Log.v("LOG", "ARTICLE PUSH 2 : " + soArticle.getIcon());
                            Log.v("LOG", "ARTICLE PUSH 2 : " + soArticle.getType());

                            // A "diapo" article with more than two pictures opens the slideshow
                            // and finishes the activity, but this callback keeps going and still
                            // builds the page and sends tracking.
                            if (soArticle.getPictures() != null && soArticle.getFormat() != null && soArticle.getFormat().equals("diapo") && soArticle.getPictures().size() > 2) {
                                Intent intent = new Intent(getActivity(), SlideshowLeaActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }

                            // Builds the LDArticle page only when onArticleLoaded has set article;
                            // otherwise it returns without effect.
                            setupDataOnceLoaded();

                            SOUser connectedUser = RealmManager.getSOConnectedUser();
                            HashMap<String, String> dicCustomXiti = new HashMap<>();
                            // Tracking attributes need the article and its dfp data; when either
                            // is missing an empty map is sent.
                            if (soArticle != null && soArticle.getDfp() != null) {
                                if (soArticle.getDfp().getTheme() != null) {
                                    dicCustomXiti.put("Famille", soArticle.getDfp().getTheme());
                                }
                                if (soArticle.getDfp().getInsee() != null && !soArticle.getDfp().getInsee().equals("")){
                                    if (soArticle.getDfp().getVille() != null && !soArticle.getDfp().getVille().equals("")) {
                                        dicCustomXiti.put("Ville", soArticle.getDfp().getInsee() + "-" + soArticle.getDfp().getVille());
                                    }
                                    if (soArticle.getDfp().getDepartement() != null && !soArticle.getDfp().getDepartement().equals("")) {
                                        // The first two characters of the insee code form the
                                        // department prefix, so an insee of "12345" with
                                        // department "X" gives "12-X"; the department entry is
                                        // added only when insee is non-empty.
                                        dicCustomXiti.put("Dpt", soArticle.getDfp().getInsee().substring(0, 2) + "-" + soArticle.getDfp().getDepartement());
                                    }
                                }
                                if (soArticle.getDfp().getBdc1() != null && !soArticle.getDfp().getBdc1().equals("")) {
                                    dicCustomXiti.put("BDV", soArticle.getDfp().getBdc1() + "-bdv");
                                }
                                dicCustomXiti.put("Topic", soArticle.getMainTopic());
                                if (!soArticle.getSubThemaTopic().equals("")) {
                                    dicCustomXiti.put("TopicN2", soArticle.getSubThemaTopic());
                                }
                                // GratuitPayant is "1" for a free article, "2" for a paid one the
                                // connected user can read and "3" for a paid one without access.
                                if (soArticle.getFree() == 1) {
                                    dicCustomXiti.put("GratuitPayant", "1");
                                } else {
                                    if (connectedUser != null && RealmManager.hasArticleAccess()) {
                                        dicCustomXiti.put("GratuitPayant", "2");
                                    } else {
                                        dicCustomXiti.put("GratuitPayant", "3");
                                    }
                                }
                                if (soArticle.getFormat() != null) {
                                    dicCustomXiti.put("ArticleFormat", soArticle.getFormat());
                                }


                                dicCustomXiti.put("ArticleID", getString(R.string.id_prefix) + "-" + soArticle.getArticleId());
                                // Only the first ten characters of the creation date are sent, and
                                // a missing or shorter date is left out.
                                if (soArticle.getCreationDate() != null && soArticle.getCreationDate().length() >= 10) {
                                    dicCustomXiti.put("ArticleDate", soArticle.getCreationDate().substring(0, 10));
                                }
                                dicCustomXiti.put("SourceProdType", soArticle.getSource());

                                if (soArticle.getMetadata() != null && soArticle.getMetadata().getArticleCorrespondant() != null && !soArticle.getMetadata().getArticleCorrespondant().equals("false")) {
                                    dicCustomXiti.put("ArticleCorrespondant", "article-village"); // si correspondant n'est pas "false", sinon blank
                                } else {
                                    dicCustomXiti.put("ArticleCorrespondant", "");
                                }
                            }

                            // Sent once per successful response, before the HTML is built.
                            Utils.sendSOTracker(getActivity(), 20, soArticle.getXitiXtpage(), soArticle.getXitiXtTags(), dicCustomXiti);

                            getActivity().runOnUiThread(() -> {
                                Log.v("LIFECYCLE", "News Detail Fragment UIThread");
                                if (dataArticleRead != null && dataArticleRead.getData() != null && dataArticleRead.getData().getArticle() != null) {

                                    // The given tag path is removed from the main content before
                                    // any cutting or ad insertion.
                                    String htmlData = dataArticleRead.getData().getArticle().getMainContent().replace("//a.teads.tv/page/63421/tag", "");

                                    // Cut article if it is details only
                                    if (shouldCutArticle(soArticle)) {
                                        Log.v("LOG", "++++++++ CUT ARTICLE");
                                        htmlData = cutHtmlToFirstParagraph(htmlData);
                                    } else {
                                        Log.v("LOG", "++++++++ ENTIRE  ARTICLE");
                                        htmlData = AdManager.generateContentWithAdForSO(htmlData, soArticle.getDfp(), getActivity());
                                    }

                                    Log.v("TEADSAD", "-->" + htmlData);
                                    String content = "";

                                    // Complements are prepended and inserts appended before
                                    // replaceData runs, so its URL rewriting also covers their
                                    // markup.
                                    htmlData = addComplementsIfNeeded(htmlData);
                                    htmlData = addInsertsIfNeeded(htmlData);
                                    htmlData = replaceData(htmlData);

                                    // The literal text "null" is treated like a missing body so
                                    // the page shows nothing rather than that word.
                                    if (htmlData == null || htmlData.equals("null"))
                                        htmlData = "";

                                    String cssfile = "/style.css";
                                    String twitter = "<meta name=\"twitter:widgets:theme\" content=\"light\">";

                                    SharedPreferences preferences = getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
                                    if (preferences.getBoolean("darkModeEnable", false)) {
                                        cssfile = "/style-darkmode.css";
                                        twitter = "<meta name=\"twitter:widgets:theme\" content=\"dark\">";
                                    }
                                    content = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset" + cssfile + "\" />";

                                    // L'article est découpé en deux webviews autour de l'emplacement publicitaire
                                    String[] split = htmlData.split("##TEADS##");
                                    if (split[0] != null) {
                                        Log.v("LOG", "++++++++ PART 0 :" + split[0].replace(" target=\"_blank\" rel=\"nofollow\"", ""));
                                        // The first part also loses every " target=\"_blank\"
                                        // rel=\"nofollow\"" attribute and every "position:
                                        // absolute;" declaration before loading.
                                        content_1.loadDataWithBaseURL(getString(R.string.website_base_url), ("<!DOCTYPE html><html><head>" + twitter + content + script + "</head><body id='" + getString(R.string.editor_id) + "'>" + split[0].replace("position: absolute;","") + "</body></html>").replace(" target=\"_blank\" rel=\"nofollow\"", ""), "text/html", "utf-8", "");

                                    } else {
                                        Log.v("LOG", "++++++++ PAS DE SPLIT");
                                        content_1.loadDataWithBaseURL(getString(R.string.website_base_url), "<!DOCTYPE html><html><head>" + twitter + content + script + "</head><body id='" + getString(R.string.editor_id) + "'>" + htmlData + "</body></html>", "text/html", "utf-8", "");
                                        content_2.loadDataWithBaseURL(getString(R.string.website_base_url), " ", "text/html", "utf-8", "");
                                    }
                                    Log.v("LOG", "++++++++ AVANT TEST 2");
                                    if (split.length > 1 && split[1] != null) {
                                        Log.v("LOG", "++++++++ PART 1 " + split[1]);
                                        content_2.loadDataWithBaseURL(getString(R.string.website_base_url), "<!DOCTYPE html><html><head>" + twitter + content + script + "</head><body id='" + getString(R.string.editor_id) + "'>" + split[1] + "</body></html>", "text/html", "utf-8", "");
                                    }

                                }
                                ((NewsDetailActivity) getActivity()).loadSOArticleData();
                            });
                        }
                    } catch (Exception e) {
                        Log.v("LOG", "++++++++ EXCEPTION " + e.getMessage());
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<DataArticleRead> call, Throwable t) {
                    // A failed request is only printed; nothing retries and the WebViews keep
                    // their current content.
                    Log.v("LIFECYCLE", "News Detail Fragment onFailure");
                    t.printStackTrace();

                }
            });


        } catch (Exception e) {
            e.printStackTrace();
            Log.v("LIFECYCLE", "News Detail Fragment catch");
        }
    }

    private String addComplementsIfNeeded(String htmlData) {
        // Only "video" articles are changed: each non-null video complement contributes its
        // content followed by its text, in list order, and the result is placed before the article
        // HTML.
        if ("video".equals(soArticle.getFormat()) && soArticle.getComplements() != null && soArticle.getComplements().size() > 0) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < soArticle.getComplements().size(); i++) {
                SOComplement complement = soArticle.getComplements().get(i);
                if (complement != null && complement.is_video()) {
                    code.append(complement.getContent());
                    code.append(complement.getTexte());
                }
            }
            htmlData = code + htmlData;
        }

        return htmlData;
    }

    private String addInsertsIfNeeded(String htmlData) {
        if ("top".equals(soArticle.getFormat())) {
            int count = 1;
            for (SOToRead toRead : soArticle.getToRead()) {
                htmlData += "<div class='top'><a href='article://id/" + toRead.getArticle_id() + "'><figure><span class=\"article-top-count\">" + count + "</span><img src=\"" + toRead.getPicture_url() + "\" /></figure><p>" + toRead.getTitle() + "</p> </a></div>";
                count++;
            }
        }
        return htmlData;
    }

    private String replaceData(String htmlData) {
        // Il faut remplacer les //www.dailymotion.com par des https://...
        htmlData = htmlData.replaceAll("src=\"//www.dailymotion.com", "src=\"https://www.dailymotion.com");

        // Ajout de https sur les sources sans protocole
        htmlData = htmlData.replaceAll(" src=\"//", " src=\"https://");

        // Video Qualifio
        htmlData = htmlData.replaceAll("(https?:)?//player.qualifio", "https://player.qualifio");
        // Description: Problème de zoom sur certaines images
        htmlData = htmlData.replaceAll("<img class=\"img-responsive\"", "<img width=\"100%\" class=\"img-responsive\"");
        // Curly quotes are added only where the paragraph directly follows the blockquote tag on
        // the next line, and the closing quote only where the paragraph end is directly followed
        // by the closing tag.
        htmlData = htmlData.replaceAll("<blockquote>\n<p>", "<blockquote>\n<p>« ");
        htmlData = htmlData.replaceAll("</p>\n</blockquote>", " »</p>\n</blockquote>");
        // Widget URLs switch to the dark theme when the dark mode preference is on, matching the
        // stylesheet chosen by the callers.
        if (getActivity().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).getBoolean("darkModeEnable", false)) {
            htmlData = htmlData.replaceAll("theme=light", "theme=dark");
        }

        int index;
        if ((index = htmlData.indexOf("src=\"https://livemap.getwemap.com/js/livemap.min.js")) > 0) {
            int i = 1;
            while (htmlData.charAt(index - i) != '>') {
                i++;
            }
            htmlData = htmlData.substring(0, index - i) + " onclick=\"Helper.handleClick()\" onmousedown=\"Helper.handleClick()\" onmouseup=\"Helper.handleClick()\"" + htmlData.substring(index - i);
        }
        return htmlData;
    }

    /**
     * Free articles (getFree() not 0) are never cut. A paid article is cut unless the reader has
     * access, judged by a non-free LDUser subscription when IS_WEST_SIDE is set and by
     * RealmManager.hasArticleAccess() otherwise; a recorded renewal overrides the cut in both
     * branches.
     */
    private boolean shouldCutArticle(SOArticle article) {
        boolean shouldCutArticle = false;
        if (BuildConfig.IS_WEST_SIDE) {
            if (article.getFree() == 0) {
                shouldCutArticle = true;
                LDUser user = DataManager.getInstance().getConnectedUser();
                if (user != null && !user.getSubscription().equalsIgnoreCase("free")) {
                    shouldCutArticle = false;
                }

                // Si l'article restreint a été acheté dans l'application, on laisse afficher l'article en entier
                if (shouldCutArticle) {
                    if (Utils.hasRenewal(getContext())) {
                        shouldCutArticle = false;
                    }
                }
            }
        } else {
            if (article.getFree() == 0) { //Selon le type d'article
                shouldCutArticle = true;
                SOUser user = RealmManager.getSOConnectedUser();
                if (user != null && RealmManager.hasArticleAccess()) {
                    shouldCutArticle = false;
                }

                // Si l'article restreint a été acheté dans l'application, on laisse afficher l'article en entier
                if (shouldCutArticle) {
                    if (Utils.hasRenewal(getContext())) {
                        shouldCutArticle = false;
                    }
                }
            }
        }
        return shouldCutArticle;
    }

    private String cutHtmlToFirstParagraph(String htmlData) {
        // Keeps the first 100 characters and appends "..."; shorter input is returned unchanged.
        // The cut can fall inside a tag, which the WebView then renders as it can.
        if (htmlData.length() >= 100) {
            htmlData = String.format("%s...", htmlData.substring(0, 100));
        }
        return htmlData;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dropping the references lets the WebViews be collected once the fragment is gone; later
        // callbacks that reach content_1 or content_2 would then find null.
        if (content_1 != null) {
            content_1 = null;
        }

        if (content_2 != null) {
            content_2 = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
