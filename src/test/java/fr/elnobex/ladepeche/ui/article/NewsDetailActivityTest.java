/*
 * Drives the article screen against the local back end with Robolectric. Each test selects an
 * article in DataManager, builds NewsDetailActivity and waits for the content to load. It then
 * checks views, the HTML the WebViews were given, started intents and dialogs, and reads expected
 * values from the back end through the same Retrofit API. setUp marks the app as already launched
 * and waits for the configuration links that read() needs. tearDown resets cookie consent and
 * stops the back end.
 */
package fr.elnobex.ladepeche.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOCommentsAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOComment;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import fr.elnobex.ladepeche.ui.inapp.PaywallFentenoActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;

/**
 * The article screen (NewsDetailActivity + NewsDetailFragment) against the back end's replacement.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NewsDetailActivityTest {

    /**
     * Fixture ids on the local back end, each picked for a case checked below: FREE anyone may
     * read; PAID is cut for readers without access; DIAPO opens the slideshow screen; DIAPO_2
     * keeps its two pictures in the header; TOP carries in-article links; QUIZ has a head script
     * and a quiz embed.
     */
    private static final int FREE = 10001;
    private static final int PAID = 10002;
    private static final int DIAPO = 10003;
    private static final int DIAPO_2 = 10004;
    private static final int TOP = 10005;
    private static final int QUIZ = 10012;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open() or build(); text() and html() always read from whichever screen was built
     * last.
     */
    private NewsDetailActivity activity;

    @Before
    public void setUp() {
        // as when the app was started from its launcher screen
        LaDepecheApplication.setAvoidFreshLaunch(true);
        // read() takes its URL from the configuration links, so every test waits here until
        // start-up has loaded them.
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
    }

    @After
    public void tearDown() {
        // Cookie consent is a static field, so a value set by one test would otherwise carry over
        // into the next.
        LaDepecheApplication.cookiesConsent = false;
        TestApp.stopBackend();
    }

    @Test
    public void articleOpenedByIdShowsItsContentAndSharesItsUrl() throws IOException {
        // The full article is fetched only for comparison; the screen gets a stub with just the
        // id, so it has to load the content itself.
        SOArticle expected = read(FREE);
        open(stub(FREE, null), true);

        assertEquals(expected.getTitle(), text(R.id.news_detail_title));
        assertEquals(expected.getThemaTopic(), text(R.id.news_geoloc_label));
        assertEquals(expected.getHeadContent(), text(R.id.news_header_content));
        assertTrue(text(R.id.news_detail_time).length() > 0);
        assertTrue(html(R.id.article_content_part1).contains("en vingt minutes"));
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_article_layout).getVisibility());
        // the author shows once the page is drawn
        WebView part1 = activity.findViewById(R.id.article_content_part1);
        // Robolectric renders nothing, so the page-finished callback is fired by hand to reach the
        // code that fills in the author.
        shadowOf(part1).getWebViewClient().onPageFinished(part1, "about:blank");
        assertEquals(expected.getAuthor().toUpperCase(), text(R.id.author_textview));
        // the articles "to read" under it
        RecyclerView linked = activity.findViewById(R.id.recyclerview_linked_articles);
        assertEquals(2, linked.getAdapter().getItemCount());

        activity.findViewById(R.id.action_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share starts a chooser, so the ACTION_SEND intent sits inside it as EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(expected.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void diaporamaOpensTheSlideshowWhichPagesWithCaptions() throws IOException {
        SOArticle diapo = read(DIAPO);
        DataManager.getInstance().setSelectedSOArticle(diapo);
        // Only create() is run: the screen is expected to hand off to the slideshow and finish
        // during creation, with nothing left to load.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)).create().get();
        Intent started = shadowOf(detail).getNextStartedActivity();
        assertEquals(SlideshowActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(diapo.getUrl(), started.getStringExtra("slideshowUrl"));
        assertTrue(detail.isFinishing());

        SlideshowActivity slideshow = Robolectric.buildActivity(SlideshowActivity.class, started).setup().get();
        ViewPager pager = slideshow.findViewById(R.id.slideshow_pager);
        TextView caption = slideshow.findViewById(R.id.slideshow_caption);
        assertEquals(3, pager.getAdapter().getCount());
        TestApp.pass(100);
        assertTrue(caption.getText().toString().startsWith("Photo 1 / Photo Rédaction"));
        // Items count from zero, so item 2 is the third picture, whose caption starts with "Photo
        // 3".
        pager.setCurrentItem(2);
        TestApp.pass(100);
        assertTrue(caption.getText().toString().startsWith("Photo 3"));

        // opened by id (push, link), the article turns out to be a diaporama once read
        open(stub(DIAPO, null), true);
        // Opened from a bare id, the diaporama goes to SlideshowLeaActivity, not to the
        // SlideshowActivity started for a preselected one above.
        assertEquals(SlideshowLeaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // two pictures: the slideshow stays in the article's header
        open(read(DIAPO_2), false);
        ViewPager header = activity.findViewById(R.id.news_detail_slideshow);
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(2, header.getAdapter().getCount());
        // No activity was started, so the two pictures stayed inside the article.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void paidArticleIsCutWithABarUnlessTheReaderMayReadIt() throws Exception {
        String whole = read(PAID).getMainContent();
        // The cut text is the first 100 characters plus "...", while assertWhole looks for the
        // first 120, so the two checks tell a cut article from a whole one.
        String cut = whole.substring(0, 100) + "...";

        // no user: connect bar, cut text; subscribe opens the paywall, the label the login screen
        open(stub(PAID, null), true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_article_layout).getVisibility());
        assertEquals(app.getString(R.string.article_connect_sublabel), text(R.id.connect_label));
        assertTrue(html(R.id.article_content_part1).contains(cut));
        // The bar's button and its label lead to different screens: the button to the paywall, the
        // label to the login screen.
        activity.findViewById(R.id.bottom_article_button).performClick();
        assertEquals(PaywallFentenoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.connect_label).performClick();
        assertEquals(ConnectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a free user without the access: subscribe bar, cut text
        logIn("100001");
        open(stub(PAID, null), true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_article_layout).getVisibility());
        assertEquals("Vos droits ne vous permettent pas de lire cet article.", text(R.id.connect_label));
        assertTrue(html(R.id.article_content_part1).contains(cut));

        // a subscriber: the whole article, no bar
        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("email", "abonne@example.fr");
        subscriber.addProperty("password", "Abonne2024");
        subscriber.addProperty("category", "premium");
        logIn(TestApp.backend.addUser(subscriber));
        open(stub(PAID, null), true);
        assertWhole(whole);

        // no user but an in-app renewal still ahead: the whole article, no bar
        RealmManager.setSOConnectedUser(null);
        // The value is epoch milliseconds one hour ahead (3600000 ms), so the renewal counts as
        // still to come.
        app.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).edit()
                .putLong("dateSunscription", System.currentTimeMillis() + 3600000).commit();
        open(stub(PAID, null), true);
        assertWhole(whole);
    }

    @Test
    public void commentsListPostAndReply() throws IOException {
        SOCommentsAPI comments = SOClientAPI.getClient().create(SOCommentsAPI.class);
        // Three comments are posted before the screen opens; with the two the back end already
        // holds for FREE, the article has five.
        for (int i = 1; i <= 3; i++) {
            comments.postComment("" + FREE, "100002", "Avis " + i, 0, "k").execute();
        }
        open(read(FREE), false);
        RecyclerView list = activity.findViewById(R.id.recyclerview_comments);
        TestApp.until(() -> list.getAdapter() != null);
        TestApp.pass(100);

        // newest first, three, then all with "more"
        List<SOComment> all = commentsOf(FREE);
        assertEquals(5, all.size());
        // Only three of the five show at first: newest first puts "Avis 3" at the top and "Avis 1"
        // third, and the two older comments wait behind "more".
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Avis 3", commentText(list, 0));
        assertEquals("Avis 1", commentText(list, 2));
        activity.findViewById(R.id.button_more_comments).performClick();
        TestApp.pass(100);
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.button_more_comments).getVisibility());

        // an empty field posts nothing
        EditText field = activity.findViewById(R.id.comment_field);
        activity.findViewById(R.id.send_comment_button).performClick();
        // With an empty field no dialog appears, so there was no prompt and no post.
        assertNull(ShadowDialog.getLatestDialog());

        // no user: the login screen; once logged in, the stored text is posted
        field.setText("Très bonne idée");
        activity.findViewById(R.id.send_comment_button).performClick();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.pass(50);
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is started for a result with REQUEST_POST_COMMENT, and that request
        // code is what leads back to posting the stored text.
        assertEquals(NewsDetailFragment.REQUEST_POST_COMMENT, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        SOUser marie = new SOUser();
        marie.setId("100001");
        // A user is stored before RESULT_OK is delivered, as the login screen would do, so the
        // post goes out under this id.
        RealmManager.setSOConnectedUser(marie);
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertSuccessPopup();
        // commentsOf sorts newest first, so index 0 is the comment just posted.
        assertEquals("Très bonne idée", commentsOf(FREE).get(0).getText());

        // "répondre" prefills @pseudo and posts a reply under that comment
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        second.itemView.findViewById(R.id.comment_repondre).performClick();
        assertEquals("@PaulM ", field.getText().toString());
        field.append("d'accord");
        activity.findViewById(R.id.send_comment_button).performClick();
        assertSuccessPopup();
        SOComment parent = commentsOf(FREE).get(2);
        assertEquals("Avis 2", parent.getText());
        assertEquals("@PaulM d'accord", parent.getChildren().get(0).getText());

        // a row that showed replies, bound again to a comment without any, shows none
        RecyclerView.ViewHolder withReplies = list.findViewHolderForAdapterPosition(4);
        View replies = withReplies.itemView.findViewById(R.id.recyclerview_children_comments);
        assertEquals(View.VISIBLE, replies.getVisibility());
        list.getAdapter().bindViewHolder(withReplies, 3);
        assertEquals(View.GONE, replies.getVisibility());
    }

    @Test
    public void screenRebuiltForARenewalKeepsItsComments() throws IOException {
        // The renewal date is written before the screen is built, so the screen starts with the
        // renewal already ahead.
        app.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).edit()
                .putLong("dateSunscription", System.currentTimeMillis() + 3600000).commit();
        DataManager.getInstance().setSelectedSOArticle(read(FREE));
        ActivityController<NewsDetailActivity> screen = Robolectric.buildActivity(NewsDetailActivity.class, new Intent(app, NewsDetailActivity.class)).setup();
        activity = screen.get();
        TestApp.until(() -> ((RecyclerView) activity.findViewById(R.id.recyclerview_comments)).getAdapter() != null);
        // Pausing and resuming with the renewal ahead is the rebuild this test names; the list
        // must come back visible and filled.
        screen.pause().resume();
        RecyclerView list = activity.findViewById(R.id.recyclerview_comments);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two is what the back end holds for FREE when the test itself posts nothing.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void articleHeadScriptEmbedsAndSquareAd() throws IOException {
        // Set before opening so the screen is built with consent given; tearDown resets it.
        LaDepecheApplication.cookiesConsent = true;
        open(read(QUIZ), false);
        // plain JavaScript in the head; the second part runs scripts too
        assertTrue(html(R.id.article_content_part1).contains("document.getElementById(\"main-content\")"));
        WebView part2 = activity.findViewById(R.id.article_content_part2);
        assertTrue(part2.getSettings().getJavaScriptEnabled());
        // an article with no format: its quiz player, given without protocol, is read over https
        assertTrue(html(R.id.article_content_part2).contains("src=\"https://player.qualifio.com/20/quiz-festival.html\""));
        // the square ad carries its position and the article's targeting
        AdManagerAdView square = (AdManagerAdView) ((ViewGroup) activity.findViewById(R.id.dfpbanner)).getChildAt(0);
        Bundle targeting = square.getLastAdRequest().getCustomTargeting();
        assertEquals("carre", targeting.getString("pos"));
        assertEquals("albi", targeting.getString("ldi_ville"));
    }

    @Test
    public void legacyArticleFromTheMenuTakesAReaction() {
        open(stub(FREE, null), true);
        // The legacy model is built from JSON with the same id as the open article and handed
        // straight to the fragment's load callback.
        LDArticle legacy = new Gson().fromJson("{\"id\": \"" + FREE + "\", \"title\": \"Titre\", \"content\": \"<p>Texte</p>\"}", LDArticle.class);
        ((NewsDetailFragment) activity.getSupportFragmentManager().findFragmentById(R.id.news_detail_fragment)).onArticleLoaded(legacy);
        activity.findViewById(R.id.react_good).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_reaction_view).getVisibility());
        assertEquals(app.getString(R.string.like), text(R.id.user_reaction_label));
    }

    @Test
    public void inArticleLinksOpenInTheAppOrInTheBrowser() throws IOException {
        open(read(TOP), false);
        // the "to read" inserts come after the in-read slot
        assertTrue(html(R.id.article_content_part2).contains("href='article://id/" + FREE + "'"));
        WebView part2 = activity.findViewById(R.id.article_content_part2);

        assertTrue(shadowOf(part2).getWebViewClient().shouldOverrideUrlLoading(part2, request("article://id/" + FREE)));
        assertEquals(NewsDetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FREE, DataManager.getInstance().getSelectedSOArticle().getArticleId());

        String other = "https://www.elsewhere.example/page.html";
        // A link to a foreign host also returns true and goes out as an ACTION_VIEW intent with
        // the URL as its data.
        assertTrue(shadowOf(part2).getWebViewClient().shouldOverrideUrlLoading(part2, request(other)));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(other, browser.getDataString());

        // a link of the site itself opens in the app, which reads the id from the URL
        String site = app.getString(R.string.website_base_url) + "toulouse/article," + PAID + ".php";
        assertTrue(shadowOf(part2).getWebViewClient().shouldOverrideUrlLoading(part2, request(site)));
        Intent inApp = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), inApp.getComponent().getClassName());
        // The started intent is built for real, to check that the id read from the site URL loads
        // the PAID article's title.
        activity = build(inApp);
        TestApp.until(() -> text(R.id.news_detail_title).length() > 0);
        assertEquals(read(PAID).getTitle(), text(R.id.news_detail_title));
    }

    @Test
    public void articleIdIsReadFromItsUrl() {
        // Each pair is a URL and the id expected from it: the "article,<id>.php" form, a trailing
        // "-<id>.php", the id and art query parameters, and a URL with no id, which leaves 0.
        String[][] cases = {
                {"https://www.news.example/rugby/article,10007.php", "10007"},
                {"https://www.news.example/rugby/le-capitaine-10007.php", "10007"},
                {"https://www.news.example/read?id=10007&src=push", "10007"},
                {"https://www.news.example/read?art=10007", "10007"},
                {"https://www.news.example/rugby/", "0"},
        };
        for (String[] c : cases) {
            // The stub starts at id 0 and holds only the URL; the screen writes the parsed id into
            // this same object, which the assertion reads back.
            SOArticle article = stub(0, c[0]);
            DataManager.getInstance().setSelectedSOArticle(article);
            build(new Intent(app, NewsDetailActivity.class).putExtra(NewsDetailActivity.FROM_MENU, true));
            assertEquals(c[0], Integer.parseInt(c[1]), article.getArticleId());
        }
    }

    // ---------------------------------------------------------------------------------------------

    private void open(SOArticle selected, boolean fromMenu) {
        DataManager.getInstance().setSelectedSOArticle(selected);
        // Clears the dialogs left by an earlier screen, so later checks see only this screen's
        // dialogs.
        ShadowDialog.reset();
        activity = build(new Intent(app, NewsDetailActivity.class).putExtra(NewsDetailActivity.FROM_MENU, fromMenu));
        // Waits for both the title and the first part's HTML; html() stays null until
        // loadDataWithBaseURL has been called.
        TestApp.until(() -> text(R.id.news_detail_title).length() > 0 && html(R.id.article_content_part1) != null);
    }

    private static NewsDetailActivity build(Intent intent) {
        // setup() takes the screen through create, start and resume, so loading has begun by the
        // time it returns.
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    private static SOArticle stub(int id, String url) {
        // Only the id and URL are set, as for an article opened from a push or a link; the screen
        // must fetch everything else.
        SOArticle article = new SOArticle();
        article.setArticleId(id);
        article.setUrl(url);
        return article;
    }

    private static SOArticle read(int id) throws IOException {
        return SOClientAPI.getClient().create(SOArticleAPI.class)
                .getReadArticles(SODataManager.getInstance().getSOApiLinks().getArticlesRead(), id, "k")
                .execute().body().getData().getArticle();
    }

    private static List<SOComment> commentsOf(int id) throws IOException {
        // Copied into a new list before sorting, then put newest first so the indexes match the
        // order the screen shows.
        List<SOComment> list = new ArrayList<>(SOClientAPI.getClient().create(SOCommentsAPI.class)
                .getCommentsList("" + id, "k").execute().body().getData().getComments());
        list.sort(java.util.Collections.reverseOrder());
        return list;
    }

    /** Stores the user as the login screen does, and the access the back end gives it. */
    private void logIn(String userId) {
        SOUser user = new SOUser();
        user.setId(userId);
        RealmManager.setSOConnectedUser(user);
        // A one-slot array because the anonymous listener cannot assign a local variable; either
        // the success object or the error message ends the wait.
        Object[] answer = new Object[1];
        new ConnectionApi(new GlobalApiListener() {
            @Override
            public void onSuccess(Object o) {
                answer[0] = o;
            }

            @Override
            public void onError(String message) {
                answer[0] = message;
            }
        }).checkArticleAccess(app);
        TestApp.until(() -> answer[0] != null);
    }

    private void assertWhole(String whole) {
        // The first 120 characters are longer than the 100-character cut, so a cut article fails
        // this check.
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_article_layout).getVisibility());
        assertTrue(html(R.id.article_content_part1).contains(whole.substring(0, 120)));
    }

    private void assertSuccessPopup() {
        // Waits for a dialog whose message is the success text. Resetting afterwards makes the
        // next call wait for a new dialog, not pass on this one.
        TestApp.until(() -> ShadowDialog.getLatestDialog() != null && ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString().equals(app.getString(R.string.post_comment_success_text)));
        ShadowDialog.reset();
        // A successful post empties the comment field.
        assertFalse(((EditText) activity.findViewById(R.id.comment_field)).getText().length() > 0);
    }

    private static String commentText(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.comment_content)).getText().toString();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private String html(int id) {
        WebView view = activity.findViewById(id);
        // Returns the last HTML given to loadDataWithBaseURL, or null if none has been given yet.
        return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
    }

    private static WebResourceRequest request(String url) {
        // The smallest request shouldOverrideUrlLoading needs: main frame, user gesture, GET, no
        // redirect and null headers; only the URL changes between calls.
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(url);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return true;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return null;
            }
        };
    }
}
