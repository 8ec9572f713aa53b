/*
 * Shows one news article and its surroundings: the header picture or slideshow, a paywall bar,
 * comments, reactions, linked articles and Taboola widgets. onCreate reads the launch extras and
 * any deep-link URI, settles the selected SOArticle in the DataManager singleton, and either opens
 * SlideshowActivity or builds the views with initUI. Comments come from one of two back ends,
 * chosen by the IS_WEST_SIDE build flag: a Retrofit call made here, or CommentApi results handled
 * in onSuccess. Both feed loadNextComments and a single CommentAdapter kept across layout
 * rebuilds. The public methods loadSOArticleData and loadArticleData fill in the article-dependent
 * parts once data is available. Fields such as scroll, noImage, comment and commentParentId carry
 * state between these steps.
 */
package fr.elnobex.ladepeche.ui.article;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.batch.android.Batch;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.smartadserver.android.library.ui.SASInterstitialManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.api.CommentApi;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.api.VoteApi;
import fr.elnobex.ladepeche.manager.AdManager;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.manager.VoteManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.model.LDComment;
import fr.elnobex.ladepeche.model.LDCommentResponse;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOCommentsAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOArticlePicture;
import fr.elnobex.ladepeche.retrofit.model.SOComment;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.DataCommentPost;
import fr.elnobex.ladepeche.retrofit.response.DataCommentsList;
import fr.elnobex.ladepeche.ui.adapter.CommentAdapter;
import fr.elnobex.ladepeche.ui.adapter.LinkedArticleAdapter;
import fr.elnobex.ladepeche.ui.adapter.LinkedSOArticleAdapter;
import fr.elnobex.ladepeche.ui.adapter.RecommendationAdapter;
import fr.elnobex.ladepeche.ui.adapter.SOSlideshowAdapter;
import fr.elnobex.ladepeche.ui.home.MainActivity;
import fr.elnobex.ladepeche.ui.inapp.PaywallFentenoActivity;
import fr.elnobex.ladepeche.util.AnimationUtils;
import fr.elnobex.ladepeche.util.BatchActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.Utils;

import io.fenteno.models.PLYPlan;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsDetailActivity extends BatchActivity implements GlobalApiListener, View.OnClickListener {

    /**
     * Keys of the launch extras read in onCreate. OrganicListener also sets ARTICLE_URL when it
     * opens another article from a Taboola click.
     */
    public static final String ARTICLE_URL = "articleUrl";
    public static final String FROM_PUSH = "fromPush";
    public static final String REQUEST_COMMENT = "comment";
    public static final String FROM_MENU = "fromMenu";
    public static final String NO_IMAGE_ARTICLE = "noImage";

    /**
     * Height, in dp, given to the bottom info block whenever the article has no picture. It is
     * converted to pixels with Utils.convertDpToPx in onDisplayHeaderImage and in both
     * initializeMissing methods.
     */
    private static final int REACT_BAR_MARGIN_DP = 152;

    /**
     * Set to true only by checkIntentFromPush, when the intent data carries a url query parameter.
     * Together with fromPush, it picks how onCreate resolves the article.
     */
    private boolean withDeeplink;
    /**
     * App bar background. When the header has a picture, its alpha follows the scroll position.
     * The initializeMissing methods swap in a new instance for picture-less articles, and later
     * alpha changes then go to that one.
     */
    private ColorDrawable cd;
    private AppBarLayout appBar;
    private Toolbar toolbar;
    private TextView goodReactionCount;
    private TextView badReactionCount;
    private ViewGroup userReactionView;
    private ViewGroup reactBarFull;
    private ImageView userReactionImage;
    private TextView userReactionLabel;
    private TextView shareLabel;
    private TextView commentLabel;
    private ImageView shareIcon;
    private ImageView commentIcon;
    private TextView newsSupTitle;
    private TextView toolbarTitle;
    private ImageView newsImage;
    private ViewGroup videoLayout;
    private TextView newsTitle;
    private TextView newsTime;
    private TextView newsGeolocName;
    private TextView headerContent;
    private LinkedArticleAdapter linkedArticleAdapter;
    private LinkedSOArticleAdapter linkedSOArticleAdapter;
    private ViewGroup newsHeaderLayout;
    private ViewGroup newsDetailBottomInfo;
    private ViewGroup commentLayout;
    private NestedScrollView newsDetailScrollview;
    private View statusBarBackground;
    private View whiteGradient;
    private ViewGroup articleBottomBar;
    private TextView bottomBarActionButton;
    private TextView bottomBarLabel;
    private TextView bottomBarSubLabel;
    private TextView bottomBarConnectLabel;

    private ViewGroup reactionClickableArea;
    private ViewGroup reactionPicker;

    private RecyclerView rvComments;
    private RecyclerView rvLinkedArticles;
    private RecyclerView rvRecommendation;

    private EditText commentField;
    private ImageView sendCommentButton;
    private ViewGroup commentsLayout;
    private ViewGroup recommendationLayout;
    private TextView moreCommentsButton;

    private LDUser user;
    private SOUser soUser;
    private CommentAdapter commentAdapter;
    private RecommendationAdapter recommendationAdapter;
    private ViewPager slideshowPager;
    private TabLayout tabL;
    private String comment;
    private String commentDate;
    private String articleUrl;
    private String previewTextToShare;

    /**
     * True when the screen was opened with the REQUEST_COMMENT extra. While true, each layout
     * change of the scroll view jumps to the comments. It is cleared, and the layout listener
     * removed, on the first touch, click or focus of the comment field.
     */
    private boolean scroll;
    private View.OnLayoutChangeListener onScrollViewLayoutChangeListener;
    private AnimationUtils animationManager;
    private SOArticle soArticle;
    private LDArticle article;
    private FragmentManager fragmentManager;
    private VoteApi voteApi;
    private CommentApi commentApi;
    private ConnectionApi connectionApi;
    private VoteManager voteManager;
    private TBLClassicUnit taboolaWidgetAfter;
    private TBLClassicUnit taboolaWidgetBefore;
    private TBLClassicUnit taboolaWidgetBefore2;

    /**
     * Reused buffer for getLocationOnScreen of the article title. Index 1 holds the title's y
     * position on screen, compared with 100 in the scroll listener.
     */
    private int[] titlePosition = new int[2];
    /**
     * loadSOArticleData requests the interstitial through loadSOAd only while this is false.
     */
    private boolean adLoadedOnce = false;

    /**
     * Full comment lists as last received, null until a response arrives. The displayed lists
     * below are the objects handed to CommentAdapter, so they are cleared and refilled in place;
     * notifyDataSetChanged is then enough to refresh the list.
     */
    private List<LDComment> fullCommentList;
    private List<SOComment> fullSOCommentList;

    private List<LDComment> displayedComments = new ArrayList<>();
    private List<SOComment> displayedSOComments = new ArrayList<>();
    private boolean noImage;
    private boolean fromMenu;
    private boolean fromPush;

    /**
     * Pattern of year-month-day, a literal T, 24-hour time and a numeric zone offset such as
     * +0100, in the default locale. generateCommentDate uses it to stamp a comment posted from
     * this screen.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());
    /**
     * 0 means a top-level comment. scrollToComment stores the id of the comment being answered,
     * and both posting paths send it as the parent whenever it is nonzero.
     */
    private int commentParentId = 0;
    /**
     * initUI refills this list with the app bar, the scroll view and the status bar background.
     * getNonVideoLayouts returns the list itself.
     */
    private List<View> nonVideoLayouts = new ArrayList<>();
    private ViewGroup fragmentContainer;
    private SOCommentsAPI soCommentsAPI;
    private SOConfiguration config = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("LOG", "News Detail Activity Create");


        //On vérifie l'intent
        withDeeplink = false;
        // Extras are read before checkIntentFromPush. A url in the intent data then overwrites any
        // ARTICLE_URL extra and sets fromPush, even when the FROM_PUSH extra was false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Log.v("LOG", "CHECK INTENT ARTICLE OK " );
            noImage = getIntent().getBooleanExtra(NO_IMAGE_ARTICLE, false);
            scroll = getIntent().getBooleanExtra(REQUEST_COMMENT, false);
            fromMenu = getIntent().getBooleanExtra(FROM_MENU, false);
            articleUrl = getIntent().getStringExtra(ARTICLE_URL);
            fromPush = getIntent().getBooleanExtra(FROM_PUSH, false);
            checkIntentFromPush();
        } else {
            Log.v("LOG", "CHECK INTENT ARTICLE NOPE " );
            checkIntentFromPush();
        }

        // When a fresh launch is needed, it is delegated to the application class and onCreate
        // returns at once. No API objects, article or views are set up in that case.
        if (LaDepecheApplication.isFreshLaunchNeeded()) {
            LaDepecheApplication.performFreshLaunchIfNeeded(this);
            return;
        }

        // ADJUST_PAN makes the window pan rather than resize when the keyboard opens, which keeps
        // the focused comment field on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        fragmentManager = getSupportFragmentManager();

        commentApi = new CommentApi(this);
        connectionApi = new ConnectionApi(this);
        voteApi = new VoteApi(this);
        voteManager = new VoteManager(this);
        Log.v("LOG", "FROM PUSH " + fromPush + " ++ " + withDeeplink);



        // There are three launch cases. A push without a deep link requests the profile and reuses
        // the SOArticle already selected. A push with a deep link stores a new SOArticle holding
        // only the url and article id 0. Any other launch keeps the selection made before this
        // screen started.
        if (fromPush && !withDeeplink) {
            Log.v("LOG", "FROM PUSH / WITHOUT");
            connectionApi.getProfile(this);
            soArticle = DataManager.getInstance().getSelectedSOArticle();

        } else if (fromPush && withDeeplink) {
            Log.v("LOG", "FROM PUSH / WITH");

            soArticle = new SOArticle();
            if (articleUrl != null) {
                soArticle.setUrl(articleUrl);
                Log.v("LOG", "FROM PUSH / WITH / " + articleUrl);
                soArticle.setArticleId(0);
                DataManager.getInstance().setSelectedSOArticle(soArticle);
            }
        }

        // The selection is read again here in every case, so the deep-link article set just above
        // becomes the one shown.
        soArticle = DataManager.getInstance().getSelectedSOArticle();
        soCommentsAPI = SOClientAPI.getClient().create(SOCommentsAPI.class);


        if (soArticle != null) {
            Log.v("LOG", "ARTICLE PUSH : " + soArticle.getFormat());
            Log.v("LOG", "ARTICLE PUSH : " + soArticle.getIcon());
            Log.v("LOG", "ARTICLE PUSH : " + soArticle.getType());

            if (soArticle.getPictures() != null && soArticle.getFormat() != null) {

                // A "diapo" article with more than two pictures is handed to SlideshowActivity by
                // URL, and this activity finishes. For example, three pictures redirect, while two
                // pictures stay here and are paged in the header.
                if (soArticle.getFormat().equals("diapo") && soArticle.getPictures().size() > 2) {
                    Intent intent = new Intent(this, SlideshowActivity.class);
                    intent.putExtra("slideshowUrl", soArticle.getUrl());
                    startActivity(intent);
                    this.finish();
                }
            }
        }

        if (soArticle != null) {
            Batch.User.trackEvent("lecture_article", soArticle.getMainTopic());
        }

        // This branch covers non-west builds with comments enabled. The comment list is fetched
        // with Retrofit, and on Android its callbacks run on the main thread, so the views can be
        // touched directly. The displayed list is cleared first, so loadNextComments starts again
        // from the first page.
        if (soArticle != null && soArticle.getCommentsStatus() != 0 && !BuildConfig.IS_WEST_SIDE) {
            soCommentsAPI.getCommentsList("" + soArticle.getArticleId()
                    , "YOUR_COMMENTS_APP_KEY").enqueue(new Callback<DataCommentsList>() {
                @Override
                public void onResponse(Call<DataCommentsList> call, Response<DataCommentsList> response) {

                    if (response.isSuccessful()) {

                        displayedSOComments.clear();
                        DataCommentsList dataCommentsList = response.body();
                        if (dataCommentsList != null) {
                            boolean loadMore;
                            fullSOCommentList = dataCommentsList.getData().getComments();
                            if (fullSOCommentList != null)
                                Collections.sort(fullSOCommentList, Collections.reverseOrder());
                            loadNextComments();
                            if (fullSOCommentList != null && fullSOCommentList.size() != 0) {
                                // True when comments remain beyond those shown. For example, 5
                                // fetched with 3 shown gives true, while 2 fetched with 2 shown
                                // gives false. An empty or missing list gives false and shows the
                                // "no comment" label.
                                loadMore = fullSOCommentList.size() != displayedSOComments.size();
                            } else {
                                loadMore = false;
                                findViewById(R.id.no_comment_label).setVisibility(View.VISIBLE);
                            }
                            // The adapter is created only once and kept across initUI rebuilds;
                            // later responses only notify it. This five-argument constructor
                            // serves SOComment lists, while onSuccess uses the four-argument one
                            // for LDComment lists.
                            if (commentAdapter == null) {
                                commentAdapter = new CommentAdapter(NewsDetailActivity.this, displayedSOComments, loadMore, true, true);
                                rvComments.setVisibility(View.VISIBLE);
                                rvComments.setAdapter(commentAdapter);
                            } else
                                commentAdapter.notifyDataSetChanged();
                            // The comments section is shown only when no paywall bar is visible
                            // and willDisplayBottomBar does not expect one.
                            if (!isBottomBarDisplayed() && !willDisplayBottomBar())
                                commentsLayout.setVisibility(View.VISIBLE);
                            else
                                commentsLayout.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onFailure(Call<DataCommentsList> call, Throwable t) {
                    Toast.makeText(NewsDetailActivity.this, t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // This branch is reached for west builds, and also when there is no article or
            // comments are off. The inner check leaves only a west build with comments enabled;
            // that list is handled by the LDCommentResponse branch of onSuccess.
            Log.v("COMMENTS", "WEST SIDE");
            if (soArticle != null && soArticle.getCommentsStatus() != 0) {
                Log.v("COMMENTS", "/api/v1/comments/?id=" + soArticle.getArticleId());
                commentApi.getComments("/api/v1/comments/?id=" + soArticle.getArticleId());
            }
        }
        // An empty SOArticle keeps the following calls, and initUI's reads of getFree and getUrl,
        // from dereferencing null.
        if (soArticle == null)
            soArticle = new SOArticle();




        // A picture-less article is marked noImage here only when it was not opened from the menu
        // or a push. onDisplayHeaderImage later recomputes the flag from the picture list.
        if (!noImage && (soArticle.getPictures() == null || soArticle.getPictures().size() == 0)) {
            if (!fromMenu && !fromPush) {
                noImage = true;
            }
        }

        Log.v("LOG", "CHARTBEAT : " + soArticle.getTitle());

        // Builds the views only. The article-dependent parts are filled in by loadSOArticleData or
        // loadArticleData.
        initUI();

        //Début Interstitial
        LaDepecheApplication.interstitialCallCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("LOG", " LIFECYCLE News Detail Activity Resume");

        // Rebuilds the whole layout whenever hasRenewal reports true. Every view field is then
        // rebound to freshly inflated views, the Taboola widgets are rebuilt and the detail
        // fragment is replaced.
        if (Utils.hasRenewal(this)) {
            Log.v("LOG", " LIFECYCLE News Detail Activity Resume + initUI");
            initUI();
        }
    }




    @Override
    public void onPause() {
        super.onPause();
    }



    //Fonction qui détermine si l'activité a été ouverte par un deeplink contenant l'url d'un article
    private void checkIntentFromPush() {
        Log.v("LOG", "FromPush : check intent");
        // Only a data URI with a url query parameter marks a deep link. For example, a query of
        // url=A sets articleUrl to A, fromPush to true and withDeeplink to true. Without that
        // parameter, the fields read from the extras stay as they were.
        Uri intentData = getIntent().getData();
        if (intentData != null) {
            articleUrl = intentData.getQueryParameter("url");
            if (articleUrl != null) {
                Log.v("LOG", "FromPush : check intent = " + articleUrl);
                fromPush = true;
                withDeeplink = true;
            }
        }
        Log.v("LOG", "FromPush : FIN check intent");
    }

    /**
     * Called from onCreate and again from onResume. Each call inflates a new content view and
     * drops the previous views, so every listener, adapter binding and Taboola widget below is set
     * up again against the new views.
     */
    private void initUI() {
        Log.v("LIFECYCLE", "News Detail Activity INITUI");
        setContentView(R.layout.activity_news_detail);

        toolbar = findViewById(R.id.toolbar_news_detail);
        toolbar.findViewById(R.id.toolbar_restricted_icon).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        // Top padding equal to the status bar height keeps the toolbar content below the status
        // bar. statusBarBackground gets the same height just below.
        toolbar.setPadding(0, getStatusBarHeight(), 0, 0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        appBar = findViewById(R.id.appbar_news_detail);

        toolbarTitle = findViewById(R.id.toolbar_title);
        newsHeaderLayout = findViewById(R.id.news_detail_header_layout);
        newsDetailBottomInfo = findViewById(R.id.news_detail_bottom_info);
        goodReactionCount = findViewById(R.id.detail_good_reaction_count);
        badReactionCount = findViewById(R.id.detail_bad_reaction_count);
        shareLabel = findViewById(R.id.share_textview);
        commentLabel = findViewById(R.id.comment_textview);
        shareIcon = findViewById(R.id.icn_share);
        commentIcon = findViewById(R.id.icn_comment);

        reactionClickableArea = findViewById(R.id.reactions_area);
        reactionClickableArea.setVisibility(View.GONE);
        userReactionView = findViewById(R.id.user_reaction_view);
        reactBarFull = findViewById(R.id.react_bar_full);
        userReactionImage = findViewById(R.id.user_reaction_image);
        userReactionLabel = findViewById(R.id.user_reaction_label);

        articleBottomBar = findViewById(R.id.bottom_article_layout);
        bottomBarActionButton = findViewById(R.id.bottom_article_button);
        bottomBarLabel = findViewById(R.id.bottom_article_first_label);
        bottomBarSubLabel = findViewById(R.id.bottom_article_second_label);
        bottomBarConnectLabel = findViewById(R.id.connect_label);
        newsDetailScrollview = findViewById(R.id.news_detail_scrollview);
        statusBarBackground = findViewById(R.id.status_bar_background);

        ViewGroup.LayoutParams statusBarBackgroundLayoutParams = statusBarBackground.getLayoutParams();
        // The params object is changed in place without setLayoutParams. The views were just
        // inflated and have not been laid out yet, so the new height is used in the first layout
        // pass.
        statusBarBackgroundLayoutParams.height = getStatusBarHeight();

        newsImage = findViewById(R.id.news_item_image);
        newsSupTitle = findViewById(R.id.main_news_title);
        newsTitle = findViewById(R.id.news_detail_title);
        newsTime = findViewById(R.id.news_detail_time);
        commentLayout = findViewById(R.id.action_comment);

        whiteGradient = findViewById(R.id.white_gradient);
        headerContent = findViewById(R.id.news_header_content);
        videoLayout = findViewById(R.id.video_layout);

        // Cleared first so that repeated initUI calls do not keep views from an earlier layout in
        // the list.
        nonVideoLayouts.clear();
        nonVideoLayouts.add(appBar);
        nonVideoLayouts.add(newsDetailScrollview);
        nonVideoLayouts.add(statusBarBackground);


        animationManager = new AnimationUtils(reactionPicker);

        rvLinkedArticles = findViewById(R.id.recyclerview_linked_articles);
        rvLinkedArticles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper makes the horizontal list of linked articles settle on one item after a
        // fling.
        new LinearSnapHelper().attachToRecyclerView(rvLinkedArticles);

        rvComments = findViewById(R.id.recyclerview_comments);
        // With nested scrolling off, the comment and recommendation lists move with the outer
        // NestedScrollView instead of scrolling on their own.
        rvComments.setNestedScrollingEnabled(false);
        rvComments.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // A rebuilt layout shows the comments already loaded, which are not requested again.
        if (commentAdapter != null) {
            rvComments.setVisibility(View.VISIBLE);
            rvComments.setAdapter(commentAdapter);
        }

        rvRecommendation = findViewById(R.id.recyclerview_recommendations);
        rvRecommendation.setNestedScrollingEnabled(false);
        rvRecommendation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        moreCommentsButton = findViewById(R.id.button_more_comments);
        commentField = findViewById(R.id.comment_field);

        // Focusing the comment field ends the jump to the comments started by REQUEST_COMMENT.
        // Otherwise the layout listener would keep pulling the view while the user types.
        commentField.setOnFocusChangeListener((v, hasFocus) -> {
            if (scroll) {
                if (hasFocus) {
                    newsDetailScrollview.removeOnLayoutChangeListener(onScrollViewLayoutChangeListener);
                    scroll = false;
                }
            }
        });


        // Returning true for IME_ACTION_DONE consumes that action. A comment is sent only through
        // the send button.
        commentField.setOnEditorActionListener((textView, actionId, keyEvent) -> actionId == EditorInfo.IME_ACTION_DONE);


        sendCommentButton = findViewById(R.id.send_comment_button);
        commentsLayout = findViewById(R.id.comments_layout);
        recommendationLayout = findViewById(R.id.recommendation_layout);
        fragmentContainer = findViewById(R.id.news_detail_fragment_layout);


        Log.v("LOG", "FREE = " + soArticle.getFree());

        // Taboola is set up only when the global displayTaboola flag is on. The widgets are built
        // here, but their content is fetched later in loadSOArticleData.
        if (LaDepecheApplication.displayTaboola) {

            HashMap<String, String> pageExtraProperties = new HashMap<>();
            pageExtraProperties.put("useOnlineTemplate", "true");

            SOUser soUser = RealmManager.getSOConnectedUser();
            LDUser ldUser = DataManager.getInstance().getConnectedUser();


            Log.v("LOG", ">>> TABOOLA 001");
            // These three checks only write log lines; they change no state.
            if (soUser != null && !soUser.getCategory().equalsIgnoreCase("free")) {
                Log.v("LOG", ">>> TABOOLA 002A");
            } else if (ldUser != null) {
                Log.v("LOG", ">>> TABOOLA 002B");
            } else if (Utils.hasRenewal(this)) {
                Log.v("LOG", ">>> TABOOLA 002C");
            }


            String widgetAfterTitle;
            String widgetPlacement;
            String widgetMode;

            // The two upper widgets are built only for a reader with no LD user, no renewal, and
            // either no SO user or one whose category is "free", compared ignoring case. For
            // example, category "Free" gets the widgets, while any other category does not.
            if (ldUser == null && (soUser == null || soUser.getCategory().equalsIgnoreCase("free")) && !Utils.hasRenewal(this)) {
                findViewById(R.id.taboola_layout).setVisibility(View.VISIBLE);
                Log.v("LOG", ">>> TABOOLA 004");

                // The dark-mode preference picks the dark widget modes and titles for both upper
                // widgets.
                boolean isDark = getSharedPreferences("laDepechePreferences2019", MODE_PRIVATE).getBoolean("darkModeEnable", false);

                String beforeTitle;
                String beforeMode;
                String beforeTitle2;
                String beforeMode2;

                if (isDark) {
                    beforeMode = "thumbnails-a-dark";
                    beforeTitle = "Below Article Thumbnails Widget Dark Mode";
                    beforeMode2 = "thumbnails-a2darkmode";
                    beforeTitle2 = "Below Article Thumbnails Widget Dark Mode";
                } else {
                    beforeMode = "thumbnails-a";
                    beforeTitle = "Below Article Thumbnails Widget";
                    beforeMode2 = "thumbnails-a2";
                    beforeTitle2 = "Below Article Thumbnails Widget 2";
                }

                //Premier widget Taboola (en haut)
                TBLClassicPage taboolaPage = Taboola.getClassicPage(soArticle.getUrl(), "article");
                // Both upper pages are keyed by the article url with the "article" page type. They
                // use a 1000 ms serial fetch timeout, the shared extra properties and automatic
                // height resizing.
                taboolaPage.setSerialFetchTimeout(1000);
                taboolaPage.setPageExtraProperties(pageExtraProperties);
                taboolaPage.setAutoResizeHeight(true);
                // Each widget is built with an OrganicListener, so clicks on organic items open
                // here instead of in a browser.
                taboolaWidgetBefore = taboolaPage.build(this, beforeTitle, beforeMode, 0, new OrganicListener());
                LinearLayout taboolaLayout = findViewById(R.id.taboola_layout);
                taboolaLayout.addView(taboolaWidgetBefore);

                //Second widget Taboola (en haut)
                TBLClassicPage taboolaPage2 = Taboola.getClassicPage(soArticle.getUrl(), "article");
                taboolaPage2.setSerialFetchTimeout(1000);
                taboolaPage2.setPageExtraProperties(pageExtraProperties);
                taboolaPage2.setAutoResizeHeight(true);
                taboolaWidgetBefore2 = taboolaPage2.build(this, beforeTitle2, beforeMode2, 0, new OrganicListener());
                taboolaLayout.addView(taboolaWidgetBefore2);
                Log.v("LOG", ">>> CFG TABOOLA >>> ");
                Log.v("LOG", ">>> CFG TABOOLA >>> " + soArticle.getUrl());
            } else {
                Log.v("LOG", ">>> TABOOLA 003");
                findViewById(R.id.taboola_layout).setVisibility(View.GONE);
            }

            // The placement is "article" in both branches; dark mode changes only the widget
            // title.
            widgetMode = "alternating-thumbnails-a";
            boolean isDark = getSharedPreferences("laDepechePreferences2019", MODE_PRIVATE).getBoolean("darkModeEnable", false);
            if (isDark) {
                widgetPlacement = "article";
                widgetAfterTitle = "Below Article Thumbnails Dark Mode";
            } else {
                widgetPlacement = "article";
                widgetAfterTitle = "Below Article Thumbnails";
            }

            //Widget Taboola sous l'article
            TBLClassicPage taboolaMobilePage = Taboola.getClassicPage(soArticle.getUrl(), widgetPlacement);
            taboolaMobilePage.setSerialFetchTimeout(1000);
            // The lower widget is built for every reader while Taboola is on. Unlike the upper
            // ones, it gets no extra page properties and no automatic height resizing.
            taboolaWidgetAfter = taboolaMobilePage.build(this, widgetAfterTitle, widgetMode, 2, new OrganicListener());
            ((FrameLayout) findViewById(R.id.taboola_view_after)).addView(taboolaWidgetAfter);
        } else {
            findViewById(R.id.taboola_layout).setVisibility(View.GONE);
            findViewById(R.id.taboola_layout_after).setVisibility(View.GONE);
        }


        findViewById(R.id.action_share).setOnClickListener(this);


        slideshowPager = findViewById(R.id.news_detail_slideshow);
        slideshowPager.setVisibility(View.GONE);
        // On a page change, the caption shows the selected picture's legend and credit, but the
        // author of picture 0. For example, page 2 shows picture 2's legend and credit with the
        // first picture's author.
        slideshowPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.v("SLIDE", " SELECTED " + position);
                if (soArticle.getPictures() != null) {
                    SOArticlePicture currentArticlePicture = soArticle.getPictures().get(position);
                    Log.v("SLIDE", " SELECTED " + currentArticlePicture.getLegend() + "(" + currentArticlePicture.getCredit() + ")");
                    newsSupTitle.setText(currentArticlePicture.getLegend() + "(" + currentArticlePicture.getCredit() + " - " + soArticle.getPictures().get(0).getAuthor() + ")");
                }
            }
        });
        tabL = findViewById(R.id.news_detail_slideshow_indicator);
        tabL.setVisibility(View.GONE);


        // The pager adapter is set here when there is more than one picture, but the pager stays
        // GONE. onDisplayHeaderImage shows it only for the "diapo" format, with a fresh adapter.
        if (soArticle.getPictures() != null && soArticle.getPictures().size() > 1) {
            SOSlideshowAdapter slideshow_adapter = new SOSlideshowAdapter(getApplicationContext(), soArticle.getPictures(), newsSupTitle);
            slideshowPager.setAdapter(slideshow_adapter);
        }


        moreCommentsButton.setOnClickListener(this);
        sendCommentButton.setOnClickListener(this);
        commentLayout.setOnClickListener(this);

        reactionClickableArea.setOnClickListener(this);

        findViewById(R.id.outbrain_logo).setOnClickListener(this);

        // The detail fragment is replaced on every initUI call, so a rebuild always hosts a new
        // NewsDetailFragment instance.
        fragmentManager.beginTransaction().replace(R.id.news_detail_fragment, NewsDetailFragment.newInstance()).commit();

        // While scroll is true, each layout change jumps to the bottom of the comments section.
        // The target therefore follows the content as comments, pictures and widgets load and
        // change its height.
        onScrollViewLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (scroll) {
                    if (commentsLayout != null) {
                        newsDetailScrollview.scrollTo(0, commentsLayout.getBottom());
                    }
                }
            }
        };

        newsDetailScrollview.addOnLayoutChangeListener(onScrollViewLayoutChangeListener);

        // Any touch ends the automatic jump. Returning false lets the scroll view still handle the
        // touch itself.
        newsDetailScrollview.setOnTouchListener((v, event) -> {
            if (scroll) {
                newsDetailScrollview.removeOnLayoutChangeListener(onScrollViewLayoutChangeListener);
                scroll = false;
            }
            return false;
        });


        // The app bar starts hidden, with an opaque primary-colour background.
        // onDisplayHeaderImage shows it and makes the background transparent when there is a
        // header picture.
        cd = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
        appBar.setBackground(cd);
        appBar.setVisibility(View.GONE);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing the toolbar arrow through onBackPressed applies the same
                // return-to-MainActivity handling for push launches.
                onBackPressed();
            }
        });
    }

    private void closeKeyBoard() {
        // Does nothing when no view has focus; otherwise the soft keyboard is hidden through that
        // view's window token.
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }


    private void updateReactionView() {
        // Reads the vote stored locally for the LD article, so article must already be set, as
        // loadArticleData does. NO_VOTE shows the full reaction bar; LIKE or DISLIKE hides it and
        // shows the chosen icon and label. Any other status leaves the views unchanged.
        int status = voteManager.getStatusForArticle(article.getId());
        switch (status) {
            case VoteManager.NO_VOTE:
                userReactionView.setVisibility(View.GONE);
                reactBarFull.setVisibility(View.VISIBLE);
                break;
            case VoteManager.LIKE:
                reactBarFull.setVisibility(View.GONE);
                userReactionImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_good));
                userReactionLabel.setText(getString(R.string.like));
                userReactionView.setVisibility(View.VISIBLE);
                break;
            case VoteManager.DISLIKE:
                reactBarFull.setVisibility(View.GONE);
                userReactionImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_bad));
                userReactionLabel.setText(getString(R.string.dislike));
                userReactionView.setVisibility(View.VISIBLE);
                break;
        }
    }


    private void updateColors() {
        // Used only for picture-less articles: white backgrounds for the header and bottom info,
        // and silver for the reaction counts, the labels and both action icons.
        newsHeaderLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        newsDetailBottomInfo.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        userReactionLabel.setTextColor(ContextCompat.getColor(this, R.color.silver));
        goodReactionCount.setTextColor(ContextCompat.getColor(this, R.color.silver));
        badReactionCount.setTextColor(ContextCompat.getColor(this, R.color.silver));
        shareLabel.setTextColor(ContextCompat.getColor(this, R.color.silver));
        commentLabel.setTextColor(ContextCompat.getColor(this, R.color.silver));
        commentIcon.setColorFilter(ContextCompat.getColor(this, R.color.silver));
        shareIcon.setColorFilter(ContextCompat.getColor(this, R.color.silver));
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0
        // when no such resource exists, and the height is then 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // For the home item, a push launch first starts MainActivity with the getUser extra,
        // without the CLEAR_TOP flag that onBackPressed adds. The activity is finished in either
        // case.
        if (item.getItemId() == android.R.id.home) {
            if (fromPush) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("getUser", true);
                startActivity(intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public void loadSOArticleData() {
        Log.v("LOG", "HERE HERE HERE IN NewsDetailActivity");
        // Reads the selection again and then does all view work on the UI thread. The bottom bar
        // must be decided before the section visibility further down, because that step reads
        // isBottomBarDisplayed.
        soArticle = DataManager.getInstance().getSelectedSOArticle();

        runOnUiThread(() -> {

            if (soArticle.getDfp() != null && !adLoadedOnce) {
                loadSOAd(soArticle.getDfp());
            }


            // For menu or push launches, initializeMissingSOElements sets the date, title,
            // caption, picture, colours and reaction picker. Otherwise only the release date is
            // set here.
            if (fromMenu || fromPush) {
                initializeMissingSOElements();
            } else {
                newsTime.setText(soArticle.getReleaseDateArticleDisplay(this));
            }


            // The topic row is shown only when a topic list exists and the thema topic is not an
            // empty string.
            if (soArticle.getTopics() != null && !soArticle.getThemaTopic().equals("")) {
                newsGeolocName = findViewById(R.id.news_geoloc_label);
                newsGeolocName.setText(soArticle.getThemaTopic());
                findViewById(R.id.news_geoloc_row).setVisibility(View.VISIBLE);
            }

            if (recommendationAdapter == null && !willDisplayBottomBar()) {
                fetchRecommendations();
            }

            // The lead paragraph is shown only when it is non-null and not empty.
            if (soArticle.getHeadContent() != null && soArticle.getHeadContent().length() > 0) {

                headerContent.setText(soArticle.getHeadContent());
                headerContent.setVisibility(View.VISIBLE);
            }

            // West build: a renewal hides the bar. A paid article (getFree 0) read with no LD user
            // gets the connect bar. A paid article read by an LD user with a "free" subscription
            // gets the subscribe bar. Everything else, including any article with getFree 1, hides
            // it.
            if (BuildConfig.IS_WEST_SIDE) {

                LDUser connectedUser = DataManager.getInstance().getConnectedUser();

                if (Utils.hasRenewal(this)) {
                    hideBottomBar();
                } else if (connectedUser == null && soArticle.getFree() == 0) {
                    loadConnectBottomBar();
                } else if (connectedUser != null && soArticle.getFree() == 0 && connectedUser.getSubscription().equalsIgnoreCase("free")) {
                    loadSubscribeBottomBar();
                } else {
                    hideBottomBar();
                }
            } else {

                // Other builds: a renewal hides the bar. A paid article read with no SO user gets
                // the connect bar. A paid article read without article access gets the subscribe
                // bar. Otherwise the bar is hidden.
                SOUser soconnectedUser = RealmManager.getSOConnectedUser();


                if (Utils.hasRenewal(this)) {
                    hideBottomBar();
                } else if (soArticle.getFree() == 0 && soconnectedUser == null) {
                    loadConnectBottomBar();
                } else if (soArticle.getFree() == 0 && !RealmManager.hasArticleAccess()) {
                    loadSubscribeBottomBar();
                } else {
                    hideBottomBar();
                }
            }

            // The first matching branch decides which widgets fetch content and which layouts stay
            // visible. For example, a free article (getFree 1) with no users and no renewal
            // fetches all three widgets and shows both layouts. A paid article with no users hides
            // both layouts.
            if (LaDepecheApplication.displayTaboola) {

                LDUser ldUser = DataManager.getInstance().getConnectedUser();
                SOUser soUser = RealmManager.getSOConnectedUser();

                if (Utils.hasRenewal(this)) {
                    taboolaWidgetAfter.fetchContent();

                    Log.v("LOG", "TABOOLA : FETCH AFTER SEULEMENT: " + soArticle.getFree() + " -- connected inapp");
                    findViewById(R.id.taboola_layout).setVisibility(View.GONE);
                } else if (soArticle.getFree() == 0 && ldUser == null && soUser == null && !Utils.hasRenewal(this)) {
                    Log.v("LOG", "TABOOLA : PAS DE FETCH : " + soArticle.getFree() + " -- connected null");
                    findViewById(R.id.taboola_layout).setVisibility(View.GONE);
                    findViewById(R.id.taboola_layout_after).setVisibility(View.GONE);
                } else if (soArticle.getFree() == 0 && soUser != null && soUser.getCategory().equals("free")) {
                    Log.v("LOG", "TABOOLA : PAS DE FETCH : " + soArticle.getFree() + " -- connected null");
                    findViewById(R.id.taboola_layout).setVisibility(View.GONE);
                    findViewById(R.id.taboola_layout_after).setVisibility(View.GONE);
                } else if (soUser != null && !soUser.getCategory().equals("free")) {
                    taboolaWidgetAfter.fetchContent();
                    Log.v("LOG", "TABOOLA : FETCH AFTER SEULEMENT: " + soArticle.getFree() + " -- connected ok");
                    findViewById(R.id.taboola_layout).setVisibility(View.GONE);
                } else if (soArticle.getFree() == 1 && soUser != null && soUser.getCategory().equals("free") && !Utils.hasRenewal(this)) {
                    taboolaWidgetAfter.fetchContent();
                    taboolaWidgetBefore.fetchContent();
                    taboolaWidgetBefore2.fetchContent();
                    Log.v("LOG", "TABOOLA : FETCH BEFORE & AFTER : " + soArticle.getFree() + " -- connected oui mais free");
                } else if (soArticle.getFree() == 1 && ldUser == null && soUser == null && !Utils.hasRenewal(this)) {
                    taboolaWidgetAfter.fetchContent();
                    taboolaWidgetBefore.fetchContent();
                    taboolaWidgetBefore2.fetchContent();
                    findViewById(R.id.taboola_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.taboola_layout_after).setVisibility(View.VISIBLE);
                    Log.v("LOG", "TABOOLA : FETCH BEFORE & AFTER : " + soArticle.getFree() + " -- connected non");
                } else {
                    Log.v("LOG", "TABOOLA : SURPRISE");
                    findViewById(R.id.taboola_layout).setVisibility(View.GONE);
                    findViewById(R.id.taboola_layout_after).setVisibility(View.GONE);
                }

                // Apart from the chain above, a reader with neither user also fetches here: both
                // upper widgets when the article is free, and the lower widget in any case. The
                // null checks are there because the upper widgets are built only for some readers.
                if (ldUser == null && soUser == null && soArticle.getFree() == 1 && taboolaWidgetBefore != null) {
                    taboolaWidgetBefore.fetchContent();
                    Log.v("LOG", "TABOOLA FETCH");
                }
                if (ldUser == null && soUser == null && soArticle.getFree() == 1 && taboolaWidgetBefore2 != null) {
                    taboolaWidgetBefore2.fetchContent();
                    Log.v("LOG", "TABOOLA FETCH");
                }

                if (ldUser == null && soUser == null && taboolaWidgetAfter != null) {
                    taboolaWidgetAfter.fetchContent();
                    Log.v("LOG", "TABOOLA FETCH");
                }
            }


            // Placed after the bottom bar decision because it reads the bar's visibility. With a
            // bar shown, the linked articles and comments are hidden.
            if (!isBottomBarDisplayed()) {
                rvLinkedArticles.setVisibility(View.VISIBLE);
                if (recommendationAdapter != null)
                    recommendationLayout.setVisibility(View.VISIBLE);
                commentsLayout.setVisibility(View.VISIBLE);
            } else {
                rvLinkedArticles.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.GONE);
            }

            // Every format except "top" gets the linked-article adapter, and the list is shown
            // again. For "top", the list keeps the visibility set just above.
            if (!"top".equals(soArticle.getFormat())) {
                linkedSOArticleAdapter = new LinkedSOArticleAdapter(this, soArticle.getToRead());
                rvLinkedArticles.setAdapter(linkedSOArticleAdapter);
                rvLinkedArticles.setVisibility(View.VISIBLE);
            }

            // A comment status of 0 hides the comments section and the comment action's label and
            // icon.
            if (soArticle.getCommentsStatus() == 0) {
                commentsLayout.setVisibility(View.GONE);
                commentLabel.setVisibility(View.GONE);
                commentIcon.setVisibility(View.GONE);
            }

            onDisplayHeaderImage();


            // The campaign tracker runs only for push launches. The part type is "payant" when
            // getFree is 0 and "gratuit" otherwise.
            if (fromPush) {
                Log.v("LOG", "XTOR FROM PUSH");
                String partTypeXtor = "gratuit";
                if (soArticle.getFree() == 0) {
                    partTypeXtor = "payant";
                }

                Utils.sendTrackerCampaign(this, soArticle.getMainTopic(), partTypeXtor, soArticle.getXitiXtpage(), soArticle.getCreationDate());
            }
        });
    }

    public void loadArticleData() {
        // LD article path. The comment request is made on the calling thread, and all view work is
        // posted to the UI thread.
        article = DataManager.getInstance().getSelectedArticle();
        if (article.getCommentsApi() != null)
            commentApi.getComments(article.getCommentsApi());
        if (recommendationAdapter == null && !willDisplayBottomBar())
            fetchRecommendations();

        runOnUiThread(() -> {


            if (fromMenu || fromPush) {
                initializeMissingElements();
            }


            if (article.getSuptitle() != null) {
                newsGeolocName = findViewById(R.id.news_geoloc_label);
                newsGeolocName.setText(article.getSuptitle());
                findViewById(R.id.news_geoloc_row).setVisibility(View.VISIBLE);
            }


            // Tests run in order. First, a restricted article that the paywall does not allow and
            // with credits left gets the buy bar. With 0 credits, a connected user on a "free"
            // subscription and network, it gets the subscribe bar. With no user, network and
            // paywall not allowed, it gets the connect bar. Otherwise the bar is hidden.
            if (article.isRestricted() && !article.isPaywallAllowed() && article.getPaywallCredit() > 0) {
                loadBuyArticleBottomBar();
            } else if (article.isRestricted() && !article.isPaywallAllowed() && DataManager.getInstance().getConnectedUser() != null && DataManager.getInstance().getConnectedUser().getSubscription().equalsIgnoreCase("free")
                    && article.getPaywallCredit() == 0 && Utils.isNetworkAvailable(this)) {
                loadSubscribeBottomBar();
            } else if (article.isRestricted() && DataManager.getInstance().getConnectedUser() == null && Utils.isNetworkAvailable(this) && !article.isPaywallAllowed()) {
                loadConnectBottomBar();
            } else {
                hideBottomBar();
            }

            // Unlike the SO path, the comments section's visibility is not changed here.
            if (!isBottomBarDisplayed()) {
                rvLinkedArticles.setVisibility(View.VISIBLE);
                if (recommendationAdapter != null)
                    recommendationLayout.setVisibility(View.VISIBLE);
            } else {
                rvLinkedArticles.setVisibility(View.GONE);
            }

            // The adapter is set even when the linked list is null. The recommendation background
            // is hidden only when there is at least one linked article.
            linkedArticleAdapter = new LinkedArticleAdapter(this, article.getLinkedArticles());
            rvLinkedArticles.setAdapter(linkedArticleAdapter);
            if (article.getLinkedArticles() != null && article.getLinkedArticles().size() > 0)
                findViewById(R.id.recommendation_top_background).setVisibility(View.GONE);

            // onDisplayHeaderImage draws the header from soArticle on both paths.
            onDisplayHeaderImage();
        });
    }

    private void loadSOAd(SODfp sodfp) {
        // An interstitial is requested only when there is DFP data, Utils.shouldDisplayAd agrees
        // and canLaunchInterstitial allows it. The new manager is stored on the application class,
        // and AdManager requests it for the article url.
        if (sodfp != null && Utils.shouldDisplayAd(this)) {
            if (canLaunchInterstitial()) {
                Log.v("LOG", "REQUEST NEW SO IN DETAIL ACTIVITY");
                adPlacement = Utils.createSASAdPlacement(this, sodfp, true);
                LaDepecheApplication.mInterstitialManager = new SASInterstitialManager(NewsDetailActivity.this, adPlacement);
                LaDepecheApplication.mInterstitialManager.setInterstitialListener(interstitialListener);

                AdManager.requestNewSOInterstitial(this, LaDepecheApplication.mInterstitialManager, LaDepecheApplication.mPublisherInterstitialAd, sodfp, soArticle.getUrl());
                // Push launches reset the global interstitial counter to 0 after the request;
                // onCreate and onBackPressed increment it.
                if (fromPush) {
                    LaDepecheApplication.interstitialCallCount = 0;
                }

            }
        }
    }



    private void onDisplayHeaderImage() {
        // Every step runs inside one try block. An exception stops the remaining steps and is only
        // printed, so the header can be left partly set up.
        try {
            appBar.setVisibility(View.VISIBLE);

            // Recomputed purely from the picture list, overriding the NO_IMAGE extra and the guess
            // made in onCreate.
            noImage = (soArticle.getPictures() == null || soArticle.getPictures().size() == 0);



            //On décide quelle vue on utilise pour la Reaction View. On utilise la basse si pas d'image et si on est sur un smartphone
            if (noImage && !getResources().getBoolean(R.bool.is_tablet)) {
                reactionPicker = findViewById(R.id.reaction_view_down);
            } else {
                reactionPicker = findViewById(R.id.reaction_view);
            }

            // The listeners go to whichever picker was chosen; the three ids are handled in
            // onClick.
            reactionPicker.findViewById(R.id.react_good).setOnClickListener(this);
            reactionPicker.findViewById(R.id.react_bad).setOnClickListener(this);
            reactionPicker.findViewById(R.id.close_react).setOnClickListener(this);

            if (noImage) {
                updateColors();
                // Picture-less articles get a fixed bottom info height of REACT_BAR_MARGIN_DP
                // converted to pixels.
                ViewGroup.LayoutParams newsDetailInfoParams = newsDetailBottomInfo.getLayoutParams();
                newsDetailInfoParams.height = Utils.convertDpToPx(this, REACT_BAR_MARGIN_DP);
                newsDetailBottomInfo.setLayoutParams(newsDetailInfoParams);
            }

            //Si image, set Alpha
            final Handler mHandler = new Handler();

            if (noImage) {
                toolbarTitle.setText(soArticle.getTitle());
            } else {
                // With a picture, the app bar background starts fully transparent; the scroll
                // listener raises its alpha. Without one, the title goes straight into the
                // toolbar.
                cd.setAlpha(0);
            }

            if (soArticle.getCreationDate() != null && !soArticle.getCreationDate().equals(""))
                newsTime.setText(soArticle.getReleaseDateArticleDisplay(this));
            else
                newsTime.setText("");
            // Fallback load straight into the ImageView. It is used only when the Target below
            // schedules it and no callback removes it first.
            final Runnable mImageRunnable = () -> Picasso.get().load(soArticle.getFirstPictureUrl()).into(newsImage);
            Log.v("DIAPO", "INSERT OU PAS ?");
            Log.v("DIAPO", " FORMAT : " + soArticle.getFormat());
            Log.v("DIAPO", " SIZE : " + (soArticle.getPictures() != null ? soArticle.getPictures().size() : 0));
            // A "diapo" article with more than one picture replaces the single image with the
            // pager and its dot indicator. The indicator is wired to the pager with automatic
            // refresh on adapter changes.
            if ("diapo".equals(soArticle.getFormat()) && soArticle.getPictures() != null && soArticle.getPictures().size() > 1) {

                newsImage.setVisibility(View.GONE);
                slideshowPager.setVisibility(View.VISIBLE);
                tabL.setVisibility(View.VISIBLE);
                tabL.setupWithViewPager(slideshowPager, true);
                SOSlideshowAdapter slideshow_adapter = new SOSlideshowAdapter(getApplicationContext(), soArticle.getPictures(), newsSupTitle);
                slideshowPager.setAdapter(slideshow_adapter);

            } else if (soArticle.getPictures() != null && soArticle.getPictures().size() > 0) {


                // onPrepareLoad runs when the bitmap is not ready at once, and it schedules the
                // direct load after 200 ms. If the bitmap arrives or fails before that, the
                // scheduled load is cancelled.
                Target target = new Target() {

                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
                        mHandler.removeCallbacks(mImageRunnable);
                        newsImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                        mHandler.removeCallbacks(mImageRunnable);
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                        mHandler.postDelayed(mImageRunnable, 200);
                    }
                };

                Picasso.get().load(soArticle.getFirstPictureUrl()).into(target);
            } else {
                newsImage.setVisibility(View.GONE);
            }

            // The caption is the first picture's legend, plus " / credit - author" when the credit
            // is not empty. For example, legend L, credit C and author A give "L / C - A"; an
            // empty credit gives just "L".
            if (noImage) {
                newsSupTitle.setVisibility(View.GONE);
            } else {
                if (soArticle.getPictures() != null) {
                    String newsSupTitleTmp = soArticle.getPictures().get(0).getLegend();
                    if (!soArticle.getPictures().get(0).getCredit().equals("")) {
                        newsSupTitleTmp += " / " + soArticle.getPictures().get(0).getCredit() + " - " + soArticle.getPictures().get(0).getAuthor();
                    }
                    newsSupTitle.setText(newsSupTitleTmp);
                }
            }
            newsTitle.setText(soArticle.getTitle());

            newsDetailScrollview.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // With a picture, the bar alpha follows the scroll. The toolbar shows the
                    // title once the article title's top is above screen y 100, and clears it when
                    // the title comes back below.
                    if (!noImage) {
                        cd.setAlpha(getAlphaforActionBar(v.getScrollY()));
                        newsTitle.getLocationOnScreen(titlePosition);

                        if (toolbarTitle.getText().length() == 0 && titlePosition[1] < 100) {
                            toolbarTitle.setText(soArticle.getTitle());
                        } else if (toolbarTitle.getText().length() > 0 && titlePosition[1] >= 100) {
                            toolbarTitle.setText("");
                        }
                    }
                    // A jump of more than 100 px between two scroll callbacks closes the keyboard.
                    if (Math.abs(oldScrollY - scrollY) > 100) {
                        closeKeyBoard();
                    }
                }

                // The alpha rises linearly from 0 to 255 over the first 650 px of scroll. For
                // example, scrollY 325 gives 255/650 × 325 = 127.5, cast to 127; any value above
                // 650 gives 255.
                private int getAlphaforActionBar(int scrollY) {
                    int minDist = 0, maxDist = 650;
                    if (scrollY > maxDist) {
                        return 255;
                    } else if (scrollY < minDist) {
                        return 0;
                    } else {
                        return (int) ((255.0 / maxDist) * scrollY);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isBottomBarDisplayed() {
        // Reflects the current view state only. Before a bar method has run, it returns the
        // layout's default visibility. willDisplayBottomBar predicts the state from the data
        // instead.
        return articleBottomBar.getVisibility() == View.VISIBLE;
    }

    private void hideBottomBar() {
        // Also hides the white gradient, which each bar method shows along with the bar.
        articleBottomBar.setVisibility(View.GONE);
        whiteGradient.setVisibility(View.GONE);
    }

    private void loadBuyArticleBottomBar() {
        articleBottomBar.setVisibility(View.VISIBLE);
        String action = getString(R.string.use_credit);
        String credits = String.format(Locale.getDefault(), getString(R.string.available_credits), article.getPaywallCredit());
        Spannable spannable = new SpannableString(action + " " + credits);

        // The bold span covers only the action text; the credit count after the space stays in the
        // normal style.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, action.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        bottomBarLabel.setText(getString(R.string.local_articles_only_for_subscribers));
        bottomBarActionButton.setText(spannable);
        // A click is forwarded to buyArticle only when the hosted fragment is a
        // NewsDetailFragment; otherwise it does nothing.
        bottomBarActionButton.setOnClickListener(view -> {
            Fragment fragment = fragmentManager.findFragmentById(R.id.news_detail_fragment);
            if (fragment instanceof NewsDetailFragment) {
                ((NewsDetailFragment) fragment).buyArticle();
            }
        });
        whiteGradient.setVisibility(View.VISIBLE);
    }

    private void loadSubscribeBottomBar() {
        // Several texts are assigned twice in this method, and the later assignments are the ones
        // displayed. The final state has the premium label, a hidden sub-label, the fixed rights
        // message and a subscribe button.
        articleBottomBar.setVisibility(View.VISIBLE);
        bottomBarActionButton.setText(getString(R.string.subscribe));
        bottomBarLabel.setText(getString(R.string.premium_article_label));
        bottomBarSubLabel.setVisibility(View.GONE);

        bottomBarConnectLabel.setVisibility(View.GONE);

        bottomBarLabel.setText(getString(R.string.premium_article_label));
        bottomBarSubLabel.setText(getString(R.string.article_connect_sublabel));
        bottomBarSubLabel.setVisibility(View.GONE);

        bottomBarConnectLabel.setText("Vos droits ne vous permettent pas de lire cet article.");
        bottomBarConnectLabel.setVisibility(View.VISIBLE);

        bottomBarActionButton.setText(getString(R.string.subscribe));
        bottomBarActionButton.setOnClickListener(view -> {

            Intent intent = new Intent(this, PaywallFentenoActivity.class);
            startActivity(intent);

            // The tracking tag is the tunnel base, then the publisher from Utils.getEditeur, then
            // "-article_payant-article_bloqueur-", then the article url.
            Utils.sendXtor(NewsDetailActivity.this, LaDepecheApplication.tunnelXtSite, LaDepecheApplication.tunnelXtorBase + Utils.getEditeur() + "-article_payant-article_bloqueur-" + soArticle.getUrl());

        });
        whiteGradient.setVisibility(View.VISIBLE);
    }

    private void loadConnectBottomBar() {
        articleBottomBar.setVisibility(View.VISIBLE);
        // The "connection" text is overwritten with "subscribe" in both branches. In each branch,
        // the connect label opens login through Utils.handleLoginIntent and the button opens the
        // paywall.
        bottomBarActionButton.setText(getString(R.string.connection));

        if (!BuildConfig.IS_WEST_SIDE) {
            bottomBarLabel.setText(getString(R.string.premium_article_label));
            bottomBarActionButton.setText(getString(R.string.subscribe));

            bottomBarConnectLabel.setOnClickListener(view -> Utils.handleLoginIntent(NewsDetailActivity.this, true));

            bottomBarConnectLabel.setVisibility(View.VISIBLE);
            bottomBarActionButton.setOnClickListener(view -> {
                Intent intent = new Intent(this, PaywallFentenoActivity.class);
                startActivity(intent);
                Utils.sendXtor(NewsDetailActivity.this, LaDepecheApplication.tunnelXtSite, LaDepecheApplication.tunnelXtorBase + Utils.getEditeur() + "-article_payant-article_bloqueur-" + soArticle.getUrl());
            });
        } else {
            bottomBarLabel.setText(getString(R.string.premium_article_label));

            // The west branch also sets the sub-label text but leaves it hidden.
            bottomBarSubLabel.setText(getString(R.string.article_connect_sublabel));
            bottomBarSubLabel.setVisibility(View.GONE);

            bottomBarConnectLabel.setVisibility(View.VISIBLE);
            bottomBarConnectLabel.setOnClickListener(view -> Utils.handleLoginIntent(NewsDetailActivity.this, true));

            bottomBarActionButton.setText(getString(R.string.subscribe));
            bottomBarActionButton.setOnClickListener(view -> {
                Intent intent = new Intent(this, PaywallFentenoActivity.class);
                startActivity(intent);
                Utils.sendXtor(NewsDetailActivity.this, LaDepecheApplication.tunnelXtSite, LaDepecheApplication.tunnelXtorBase + Utils.getEditeur() + "-article_payant-article_bloqueur-" + soArticle.getUrl());
            });
        }
        whiteGradient.setVisibility(View.VISIBLE);
    }

    private void loadNextComments() {
        // Paging for the list the build uses. When fewer than three are shown, up to three more
        // are appended. Once three or more are shown and more remain, the full list is shown. For
        // example, with 10 comments: the first call shows 3 with the button, and the next shows 10
        // without it. With 2 comments, 2 are shown and the button is hidden.
        if (!BuildConfig.IS_WEST_SIDE) {
            if (fullSOCommentList != null && fullSOCommentList.size() > 0) {
                if (displayedSOComments.size() >= 3 && fullSOCommentList.size() > displayedSOComments.size()) {
                    displayedSOComments.clear();
                    displayedSOComments.addAll(fullSOCommentList);
                } else {
                    for (int i = 0; i < 3; i++) {
                        if (fullSOCommentList.size() > i) {
                            displayedSOComments.add(fullSOCommentList.get(i));
                        } else
                            break;
                    }
                }
                if (fullSOCommentList.size() > displayedSOComments.size()) {
                    moreCommentsButton.setVisibility(View.VISIBLE);
                } else {
                    moreCommentsButton.setVisibility(View.GONE);
                }
            }
        } else {
            if (fullCommentList != null && fullCommentList.size() > 0) {
                if (displayedComments.size() >= 3 && fullCommentList.size() > displayedComments.size()) {
                    displayedComments.clear();
                    displayedComments.addAll(fullCommentList);
                } else {
                    for (int i = 0; i < 3; i++) {
                        if (fullCommentList.size() > i) {
                            displayedComments.add(fullCommentList.get(i));
                        } else
                            break;
                    }
                }
                if (fullCommentList.size() > displayedComments.size()) {
                    moreCommentsButton.setVisibility(View.VISIBLE);
                } else {
                    moreCommentsButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSuccess(final Object object) {
        // Results are sorted by type. All view work is posted with runOnUiThread, so the calling
        // thread does not matter. A String result is shown as a toast.
        if (object instanceof String) {
            runOnUiThread(() -> Toast.makeText(this, (String) object, Toast.LENGTH_SHORT).show());
        } else if (object instanceof LDCommentResponse) {
            // Same flow as the Retrofit path, applied to the LD list, but without sorting. The
            // displayed list is cleared so paging starts from the first page.
            runOnUiThread(() -> {
                Log.v("COMMENTS", "onSuccess");
                displayedComments.clear();

                fullCommentList = ((LDCommentResponse) object).getComments();


                Log.v("COMMENTS", "List : " + (fullCommentList != null ? fullCommentList.size() : 0));
                boolean loadMore;
                loadNextComments();
                if (fullCommentList != null && fullCommentList.size() != 0) {
                    loadMore = fullCommentList.size() != displayedComments.size();
                } else {
                    loadMore = false;
                    findViewById(R.id.no_comment_label).setVisibility(View.VISIBLE);
                }
                if (commentAdapter == null) {


                    commentAdapter = new CommentAdapter(this, displayedComments, loadMore, true);
                    rvComments.setVisibility(View.VISIBLE);
                    rvComments.setAdapter(commentAdapter);
                    Log.v("COMMENTS", "Recreate Adapter");
                } else {
                    commentAdapter.notifyDataSetChanged();
                    Log.v("COMMENTS", "Adapter Notify");
                }
                if (!isBottomBarDisplayed() && !willDisplayBottomBar())
                    commentsLayout.setVisibility(View.VISIBLE);
                else
                    commentsLayout.setVisibility(View.GONE);
            });
        } else if (object instanceof ApiResponse) {
            // The message is always toasted. On OK_NOTE_SENT, the comment just sent is rebuilt
            // from the stored text and date and the connected LD user, then put at the top of both
            // lists. commentAdapter must already exist for the final notify.
            runOnUiThread(() -> {
                ApiResponse apiResponse = (ApiResponse) object;
                Toast.makeText(this, apiResponse.getMessage(), Toast.LENGTH_LONG).show();
                switch (apiResponse.getCode()) {
                    case "OK_NOTE_SENT":
                        if (displayedComments == null)
                            displayedComments = new ArrayList<>();
                        if (fullCommentList == null)
                            fullCommentList = new ArrayList<>();
                        LDComment newComment = new LDComment(comment, commentDate, DataManager.getInstance().getConnectedUser());
                        displayedComments.add(0, newComment);
                        fullCommentList.add(0, newComment);
                        break;
                    default:
                        break;
                }
                commentAdapter.notifyDataSetChanged();
            });
        } else if (object instanceof DataCommentPost) {
            DataCommentPost dataCommentPost = (DataCommentPost) object;
            if (dataCommentPost != null) {
                // The success popup appears when the status message equals "SUCCESS"; any other
                // status message is shown as returned.
                if (dataCommentPost.getStatus() != null && dataCommentPost.getStatus().getMessage().equals("SUCCESS"))
                    runOnUiThread(() -> Utils.displayPopupComment(this, getString(R.string.post_comment_success_text)));
                else if (dataCommentPost.getStatus() != null) {
                    runOnUiThread(() -> Utils.displayPopupComment(this, dataCommentPost.getStatus().getMessage()));
                }
            }
        }
    }

    @Override
    public void onError(final String message) {
        // An empty message shows nothing.
        if (message.length() > 0)
            runOnUiThread(() -> Toast.makeText(NewsDetailActivity.this, message, Toast.LENGTH_SHORT).show());
    }


    @Override
    public void onBackPressed() {

        // The activity is still alive right after super.onBackPressed, so the fragment lookup
        // below still works. A push launch returns to MainActivity with CLEAR_TOP and the getUser
        // extra.
        super.onBackPressed();
        LaDepecheApplication.interstitialCallCount++;
        Log.v("LOG", " FROM PUSH " + fromPush + "  " + withDeeplink);
        if (fromPush) {

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("getUser", true);
            startActivity(intent);
        }
        Fragment newsDetailsFragment = fragmentManager.findFragmentById(R.id.news_detail_fragment);
        if (newsDetailsFragment instanceof NewsDetailFragment) {
            ((NewsDetailFragment) newsDetailsFragment).hideViewsBeforeFinishingActivity();
        }
    }

    @Override
    public void onClick(View v) {

        // Any click ends the automatic jump to the comments.
        if (scroll) {
            if (newsDetailScrollview != null && onScrollViewLayoutChangeListener != null) {
                newsDetailScrollview.removeOnLayoutChangeListener(onScrollViewLayoutChangeListener);
                scroll = false;
            }
        }

        switch (v.getId()) {
            case R.id.action_comment:
                // Commenting needs either an LD or an SO user. Without one, the connection popup
                // opens with arguments 1 and false; with one, the view scrolls to the comments.
                if (DataManager.getInstance().getConnectedUser() == null && RealmManager.getSOConnectedUser() == null) {
                    Utils.displayPopupConnection(this, 1, false);
                } else {
                    scrollToBottom();
                }
                break;
            case R.id.action_share:

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the article url as plain text through a chooser and records a share event
                // with the main topic.
                sendIntent.putExtra(Intent.EXTRA_TEXT, soArticle.getUrl());
                if (soArticle != null)
                    Batch.User.trackEvent("partage_article", soArticle.getMainTopic());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_on)));
                break;

            case R.id.button_more_comments:
                // The button becomes visible only after loadNextComments found a list, so the list
                // and adapter read here exist. canLoadMore is recomputed from the pair of lists
                // that the build uses.
                loadNextComments();
                boolean loadMore;
                if (!BuildConfig.IS_WEST_SIDE)
                    loadMore = fullSOCommentList.size() != displayedSOComments.size();
                else
                    loadMore = fullCommentList.size() != displayedComments.size();
                commentAdapter.setCanLoadMore(loadMore);
                commentAdapter.notifyDataSetChanged();
                break;


            case R.id.reactions_area:
                // Reactions need an LD user. On tablets, the picker is first centred on the tap
                // area. The picker toggles: INVISIBLE shows it with the animation, and any other
                // state hides it.
                if (DataManager.getInstance().getConnectedUser() != null) {
                    if (getResources().getBoolean(R.bool.is_tablet)) {
                        correctReactionPickerPosition();
                    }
                    if (reactionPicker != null) {
                        if (reactionPicker.getVisibility() == View.INVISIBLE) {
                            reactionPicker.setVisibility(View.VISIBLE);
                            animationManager.showReactionPicker();
                        } else {
                            animationManager.hideReactionsPicker();
                        }
                    }
                } else {
                    Utils.displayPopupConnection(this, 2, false);
                }
                break;
            case R.id.close_react:
                animationManager.hideReactionsPicker();
                break;
            case R.id.react_bad:
                // Tapping the reaction already stored cancels it; otherwise the vote is sent and
                // stored locally. The local status changes without waiting for the server. For
                // example, stored LIKE plus a tap on good gives NO_VOTE, while a tap on bad gives
                // DISLIKE.
                if (voteManager.getStatusForArticle(article.getId()) != VoteManager.DISLIKE) {
                    voteApi.vote(this, article.getId(), article.getDatatype(), "dislike");
                    voteManager.setStatusForArticle(article.getId(), VoteManager.DISLIKE);
                } else {
                    cancelVote();
                }
                animationManager.hideReactionsPicker();
                updateReactionView();
                break;
            case R.id.react_good:
                if (voteManager.getStatusForArticle(article.getId()) != VoteManager.LIKE) {
                    voteApi.vote(this, article.getId(), article.getDatatype(), "like");
                    voteManager.setStatusForArticle(article.getId(), VoteManager.LIKE);
                } else {
                    cancelVote();
                }
                animationManager.hideReactionsPicker();
                updateReactionView();
                break;
            case R.id.send_comment_button:
                // An empty field is ignored. Otherwise the text and a timestamp are stored for
                // OK_NOTE_SENT and postComment. Posting needs an LD user with a pseudo, or an SO
                // user. The field is cleared even when a popup or toast is shown instead.
                if (commentField.getText().length() > 0) {
                    comment = commentField.getText().toString();
                    commentDate = generateCommentDate();
                    if ((DataManager.getInstance().getConnectedUser() != null && DataManager.getInstance().getConnectedUser().getPseudo() != null) || RealmManager.getSOConnectedUser() != null) {
                        if (BuildConfig.IS_WEST_SIDE) {
                            if (commentParentId == 0)
                                commentApi.postComment(this, "/api/v1/comments/?id=" + soArticle.getArticleId(), comment);
                            else
                                commentApi.postComment(this, "/api/v1/comments/?id=" + soArticle.getArticleId(), comment, String.valueOf(commentParentId));
                        } else {
                            if (commentParentId == 0) {
                                commentApi.postCommentSO(soArticle.getArticleId(), comment);

                                Log.v("COMMENTS", ">>> Comment normal");
                            } else {
                                commentApi.postCommentSO(soArticle.getArticleId(), comment, commentParentId);
                                Log.v("COMMENTS", ">>> Comment réponse");
                            }
                        }
                    } else if (RealmManager.getSOConnectedUser() == null && DataManager.getInstance().getConnectedUser() == null) {
                        Utils.displayPopupConnection(this, 1, true);
                    } else if (DataManager.getInstance().getConnectedUser() != null && DataManager.getInstance().getConnectedUser().getPseudo() == null) {
                        Toast.makeText(this, getString(R.string.you_must_have_username_to_post_comment), Toast.LENGTH_SHORT).show();
                    }
                    commentField.setText("");
                }
                break;
            default:
                break;
        }
    }

    //Centre le sélecteur de réactions verticalement sur la zone cliquable
    private void correctReactionPickerPosition() {
        // The picker's top margin is set so that its vertical centre matches the tap area's
        // centre. For example, area top 400, area height 60 and picker height 200 give 400 − 100 +
        // 30 = 330. The cast requires the picker to sit in a RelativeLayout.
        int topMargin = reactionClickableArea.getTop() - reactionPicker.getHeight() / 2 + reactionClickableArea.getHeight() / 2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) reactionPicker.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        reactionPicker.setLayoutParams(layoutParams);
    }

    private String generateCommentDate() {
        String commentDate = "";
        try {
            // Returns an empty string if formatting throws.
            commentDate = formatter.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return commentDate;
    }

    private void cancelVote() {
        // The local status is reset before the cancel request is sent.
        voteManager.setStatusForArticle(article.getId(), VoteManager.NO_VOTE);
        voteApi.vote(this, article.getId(), article.getDatatype(), "cancel");
    }

    private void scrollToBottom() {
        // Puts the top of the comments section just below the app bar. For example, comments top
        // 2000 and bar height 150 give a scroll of 1850.
        newsDetailScrollview.scrollTo(0, commentsLayout.getTop() - appBar.getHeight());
    }

    public void scrollToComment(String pseudo, int parentId) {
        // Prefills "@pseudo " (for example "@jo ") and places the cursor after it. The keyboard is
        // requested only when the field took focus. parentId is stored for the next post.
        newsDetailScrollview.scrollTo(0, commentsLayout.getBottom() - appBar.getHeight() * 2);
        commentField.setText("@" + pseudo + " ");
        commentField.requestFocus();
        boolean focused = commentField.requestFocus();
        if (focused) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(commentField, InputMethodManager.SHOW_IMPLICIT);
            commentField.setSelection(commentField.getText().length());
        }

        commentParentId = parentId;

    }

    private void scrollToTop() {
        // Smooth scroll to the top, used before OrganicListener opens another article.
        newsDetailScrollview.smoothScrollTo(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The comment request re-sends the stored comment after a successful round trip, using
            // the current parent id.
            if (requestCode == NewsDetailFragment.REQUEST_POST_COMMENT) {
                postComment();
            }
            // Request 9999 only logs the returned data string, under result OK or result code 999.
            if (requestCode == 9999) {
                Log.v("LOG", ">>>> LOGIN RESULT CODE " + data.getDataString());
            }
        } else if (resultCode == 999) {
            if (requestCode == 9999) {
                Log.v("LOG", ">>>> LOGIN RESULT CODE " + data.getDataString());
            }
        }

    }

    private void initializeMissingSOElements() {
        newsTime.setText(soArticle.getReleaseDateArticleDisplay(this));
        // The flag can only go from false to true here. An article already marked noImage keeps
        // the picture-less styling even if pictures exist, though the picture is still loaded
        // below.
        if (!noImage) {
            noImage = (soArticle.getPictures() == null || soArticle.getPictures().size() == 0);
        }
        if (noImage) {
            updateColors();
            ViewGroup.LayoutParams newsDetailInfoParams = newsDetailBottomInfo.getLayoutParams();
            newsDetailInfoParams.height = Utils.convertDpToPx(this, REACT_BAR_MARGIN_DP);
            newsDetailBottomInfo.setLayoutParams(newsDetailInfoParams);
            toolbarTitle.setText(soArticle.getTitle());
            cd = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            appBar.setBackground(cd);
            newsSupTitle.setVisibility(View.GONE);
        } else if (soArticle.getPictures() != null) {
            String newsSupTitleTmp = soArticle.getPictures().get(0).getLegend();
            if (!soArticle.getPictures().get(0).getCredit().equals("")) {
                newsSupTitleTmp += " / " + soArticle.getPictures().get(0).getCredit() + " - " + soArticle.getPictures().get(0).getAuthor();
            }
            newsSupTitle.setText(newsSupTitleTmp);
        }

        if (soArticle.getPictures() != null && soArticle.getPictures().size() > 0) {
            Picasso.get().load(soArticle.getFirstPictureUrl()).into(newsImage);
            newsImage.setVisibility(View.VISIBLE);
        }
        newsTitle.setText(soArticle.getTitle());

        // Same picker choice as in onDisplayHeaderImage. The animation helper is recreated so it
        // drives the picker chosen here.
        if (noImage && !getResources().getBoolean(R.bool.is_tablet)) {
            reactionPicker = findViewById(R.id.reaction_view_down);
        } else {
            reactionPicker = findViewById(R.id.reaction_view);
        }

        animationManager = new AnimationUtils(reactionPicker);

        reactionPicker.findViewById(R.id.react_good).setOnClickListener(this);
        reactionPicker.findViewById(R.id.react_bad).setOnClickListener(this);
        reactionPicker.findViewById(R.id.close_react).setOnClickListener(this);
    }

    private void initializeMissingElements() {
        // LD counterpart of initializeMissingSOElements. It also fills the share preview text, the
        // like and dislike counts and the user's stored vote. The comment action is shown when the
        // SO article has comments enabled.
        newsTime.setText(article.getReleaseDateLabel(this));
        previewTextToShare = article.getContent();
        if (goodReactionCount != null && article.getReact() != null) {
            goodReactionCount.setText(String.valueOf(article.getReact().getLikeCount()));
        }
        if (badReactionCount != null && article.getReact() != null) {
            badReactionCount.setText(String.valueOf(article.getReact().getDislikeCount()));
        }

        updateReactionView();

        if (!noImage) {
            noImage = (article.getPhotos() == null || article.getPhotos().size() == 0);
        }

        if (noImage) {
            updateColors();
            ViewGroup.LayoutParams newsDetailInfoParams = newsDetailBottomInfo.getLayoutParams();
            newsDetailInfoParams.height = Utils.convertDpToPx(this, REACT_BAR_MARGIN_DP);
            newsDetailBottomInfo.setLayoutParams(newsDetailInfoParams);
            toolbarTitle.setText(article.getTitle());
            cd = new ColorDrawable(ContextCompat.getColor(this, R.color.colorPrimary));
            appBar.setBackground(cd);
            newsSupTitle.setVisibility(View.GONE);
        } else if (article.getPhotos() != null) {
            newsSupTitle.setText(article.getPhotos().get(0).getTitle());
        }

        if (article.getPhotos() != null && article.getPhotos().size() > 0) {
            Picasso.get().load(article.getPhotos().get(0).getUrl()).into(newsImage);
            newsImage.setVisibility(View.VISIBLE);
        }
        newsTitle.setText(article.getTitle());
        if (soArticle != null && soArticle.getCommentsStatus() != 0) {
            commentLayout.setVisibility(View.VISIBLE);
        }

        if (noImage && !getResources().getBoolean(R.bool.is_tablet)) {
            reactionPicker = findViewById(R.id.reaction_view_down);
        } else {
            reactionPicker = findViewById(R.id.reaction_view);
        }

        animationManager = new AnimationUtils(reactionPicker);

        reactionPicker.findViewById(R.id.react_good).setOnClickListener(this);
        reactionPicker.findViewById(R.id.react_bad).setOnClickListener(this);
        reactionPicker.findViewById(R.id.close_react).setOnClickListener(this);
    }


    private void scheduleStartPostponedTransition(final View sharedElement) {
        // Waits for the shared element's next pre-draw and removes the listener so it fires only
        // once. It then starts the postponed enter transition; returning true lets that frame
        // draw.
        sharedElement.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        sharedElement.getViewTreeObserver().removeOnPreDrawListener(this);
                        supportStartPostponedEnterTransition();
                        return true;
                    }
                });
    }

    class OrganicListener extends TBLClassicListener {
        @Override
        public boolean onItemClick(String placementName, String itemId,
                                   String clickUrl, boolean organic, String customData) {

            Log.v("LOG", ">>> URL TABOOLA >>> " + clickUrl);


            // For an organic item, the article id is parsed from the url tail after removing
            // ".php". The text after the last '-' is tried first, then after the last ',', then
            // after the last '='. For example, "title-123.php" gives 123, and "x,456" fails the
            // first try and gives 456. If all three fail, it returns true and opens nothing.
            if (organic) {

                int articleId = 0;
                try {
                    String substring = clickUrl.replace(".php", "");
                    int index = substring.lastIndexOf("-") + 1;
                    articleId = Integer.parseInt(substring.substring(index));
                    Log.v("LOG", ">>> URL TABOOLA >>> " + articleId);
                } catch (NumberFormatException e1) {
                    try {
                        String substring = clickUrl.replace(".php", "");
                        int index = substring.lastIndexOf(",") + 1;
                        articleId = Integer.parseInt(substring.substring(index));
                        Log.v("LOG", ">>> URL TABOOLA >>> " + articleId);
                    } catch (NumberFormatException e2) {
                        try {
                            String substring = clickUrl.replace(".php", "");
                            int index = substring.lastIndexOf("=") + 1;
                            articleId = Integer.parseInt(substring.substring(index));
                            Log.v("LOG", ">>> URL TABOOLA >>> " + articleId);
                        } catch (NumberFormatException e3) {
                            articleId = 0;
                            Log.v("LOG", ">>> URL TABOOLA >>> " + articleId);
                            return true;
                        }
                    }
                }

                // The new article carries only the parsed id and the click url. It is selected in
                // DataManager, and a new NewsDetailActivity is started with the ARTICLE_URL extra
                // and no push flag, so onCreate keeps this selection. Non-organic clicks go to the
                // base listener.
                SOArticle soArticle = new SOArticle();
                soArticle.setArticleId(articleId);
                soArticle.setUrl(clickUrl);
                DataManager.getInstance().setSelectedSOArticle(soArticle);
                Intent intent = new Intent(NewsDetailActivity.this, NewsDetailActivity.class);
                intent.putExtra(NewsDetailActivity.ARTICLE_URL, clickUrl);

                scrollToTop();
                startActivity(intent);
            } else {
                return super.onItemClick(placementName, itemId, clickUrl, organic, customData);
            }

            return false;
        }

        @Override
        public void onResize(int height) {
            super.onResize(height);

            // Re-lays out the scroll view when a widget's height changes, so the content below the
            // widget moves with it.
            findViewById(R.id.news_detail_scrollview).requestLayout();

        }
    }

    public List<View> getNonVideoLayouts() {
        // Returns the list object that initUI refills, not a copy.
        return nonVideoLayouts;
    }

    public ViewGroup getVideoLayout() {
        return videoLayout;
    }

    private void reloadContentFromFenteno(PLYPlan plan) {
        Log.v("LOG", " FENTENO State After Purchase : " + plan.getName() + " - " + plan.period());
    }

    private void fetchRecommendations() {
    }

    private boolean willDisplayBottomBar() {
        // Predicts the paywall from the data rather than the views. West build: true for a paid
        // article (getFree 0) with no LD user. Other builds: true for a paid article with either
        // no SO user or no article access. For example, a paid article read by an SO user without
        // access gives true.
        if (BuildConfig.IS_WEST_SIDE) {
            LDUser user = DataManager.getInstance().getConnectedUser();
            return !(soArticle.getFree() != 0 || user != null);
        } else {
            SOUser user = RealmManager.getSOConnectedUser();
            return !((soArticle.getFree() != 0 || user != null) && (soArticle.getFree() != 0 || RealmManager.hasArticleAccess()));
        }
    }

    public void postComment() {
        // Re-sends the stored comment with the current parent id, routed the same way as the send
        // button. comment must have been stored by an earlier send.
        if (BuildConfig.IS_WEST_SIDE) {
            if (commentParentId == 0)
                commentApi.postComment(this, "/api/v1/comments/?id=" + soArticle.getArticleId(), comment);
            else
                commentApi.postComment(this, "/api/v1/comments/?id=" + soArticle.getArticleId(), comment, String.valueOf(commentParentId));
        } else {
            if (commentParentId == 0) {
                commentApi.postCommentSO(soArticle.getArticleId(), comment);
                Log.v("COMMENTS", ">>> Comment normal");
            } else {
                commentApi.postCommentSO(soArticle.getArticleId(), comment, commentParentId);
                Log.v("COMMENTS", ">>> Comment réponse");
            }
        }
    }
}
