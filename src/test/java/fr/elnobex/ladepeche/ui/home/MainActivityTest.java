/*
 * Tests of MainActivity's home screen, using the configuration the app loads at start. startHome
 * waits for the API links before building the activity. homePage asks the back end directly for
 * the same pages the list shows, so the tests can compute the expected counts. The tests cover the
 * first page and its clicks, paging until a short page, a topic list that must not disturb the
 * home paging, list retries when links are missing, the results web page, and the menu's display
 * options. configurationLoaded, count and startHome are package-visible, so MyCityFragmentTest
 * reuses them.
 */
package fr.elnobex.ladepeche.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.batch.android.Batch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOAPILinks;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.ui.adapter.CompactNewsListAdapter;
import fr.elnobex.ladepeche.ui.article.ChannelActivity;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;
import fr.elnobex.ladepeche.util.SOUtils;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MainActivityTest {

    /**
     * The app's preferences file, read to check the menu's stored choices.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    /**
     * True once the API links are present in SODataManager.
     */
    static boolean configurationLoaded() {
        return SODataManager.getInstance().getSOApiLinks() != null;
    }

    /**
     * Zero while the list has no adapter, so it can be polled before the first load.
     */
    static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * The home screen once the configuration loaded at the app's start has come.
     */
    static ActivityController<MainActivity> startHome() {
        TestApp.until(MainActivityTest::configurationLoaded, 0);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * A page of the home topic as the replacement serves it.
     */
    private static List<SOArticle> homePage(int page) throws IOException {
        // A synchronous call returning the articles of the first topic in the response for that
        // page number.
        return SOClientAPI.getClient().create(SOArticleAPI.class).getArticleTopicWithPage(
                SODataManager.getInstance().getSOApiLinks().getArticlesTopic(),
                SOUtils.getHomeTopicPath(RuntimeEnvironment.getApplication()), String.valueOf(page), "API_KEY_PLACEHOLDER")
                .execute().body().getData().getTopics().get(0).getArticles();
    }

    /**
     * Deletes every SOAPILinks row in one transaction, so the list finds no links until the
     * configuration is loaded again.
     */
    private static void dropApiLinks() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.where(SOAPILinks.class).findAll().deleteAllFromRealm();
        realm.commitTransaction();
        // Closes the instance taken by getDefaultInstance, keeping Realm's reference count
        // balanced.
        realm.close();
    }

    @Test
    public void homeListShowsTheFirstPageAndOpensArticlesAndTopics() throws IOException {
        MainActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.all_news_recyclerview);
        TestApp.until(() -> count(list) > 0);
        List<SOArticle> page = homePage(1);
        assertEquals(20, page.size());
        // The 20 articles plus the loading row that stays while more pages may follow.
        assertEquals(21, count(list));

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(page.get(0).getTitle(), ((TextView) row.findViewById(R.id.news_item_title)).getText().toString());
        row.performClick();
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        // The article's URL travels as the "articleUrl" extra, and the article itself is stored as
        // DataManager's selection.
        assertEquals(page.get(0).getUrl(), article.getStringExtra("articleUrl"));
        assertEquals(page.get(0).getArticleId(), DataManager.getInstance().getSelectedSOArticle().getArticleId());

        // The topic label on a row opens ChannelActivity with that topic's path.
        row.findViewById(R.id.news_item_topic).performClick();
        Intent channel = shadowOf(home).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), channel.getComponent().getClassName());
        assertEquals(page.get(0).getTopics().get(0).getPath(), channel.getStringExtra(ChannelActivity.CHANNEL_URL));
    }

    @Test
    public void scrollingLoadsPagesUntilAShortOneThenAnEmptyOneAddsNothing() throws IOException {
        MainActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.all_news_recyclerview);
        TestApp.until(() -> count(list) == 21);
        // For example, if page 2 holds 7 articles, total is 27 and the loading row is gone.
        int total = 20 + homePage(2).size();

        list.scrollToPosition(20);
        // the short page 2 is the last one: its articles come and the loading row goes
        TestApp.until(() -> count(list) == total);
        // Scrolling to the end again and waiting 1000 ms adds nothing, because paging stopped
        // after the short page.
        list.scrollToPosition(total - 1);
        TestApp.pass(1000);
        assertEquals(total, count(list));
    }

    @Test
    public void aTopicListOpenedAboveTheHomeLeavesTheHomeListsPagingAlone() throws IOException {
        MainActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.all_news_recyclerview);
        TestApp.until(() -> count(list) == 21);
        // the topic's list is short: it asks for its page 2 at once, gets none and stops paging
        Intent rugby = new Intent(home, ChannelActivity.class).putExtra(ChannelActivity.CHANNEL_URL, "ldp:site:rubrique:theme:Sports:Rugby");
        // The topic screen is built above the home while the home's list is already on its first
        // page.
        RecyclerView topic = Robolectric.buildActivity(ChannelActivity.class, rugby).setup().get().findViewById(R.id.all_news_recyclerview);
        TestApp.until(() -> count(topic) > 0);
        TestApp.pass(500);

        // The home list still pages after the topic list has stopped.
        int total = 20 + homePage(2).size();
        list.scrollToPosition(20);
        TestApp.until(() -> count(list) == total);
    }

    @Test
    public void theListRetriesTwiceForTheConfigurationThenWaitsForTheNextResume() {
        TestApp.until(MainActivityTest::configurationLoaded, 0);
        // The links are removed after the first load, so the activity built next finds none.
        dropApiLinks();
        RecyclerView list = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.all_news_recyclerview);
        // no link yet: the configuration comes before the retry 500 ms later, which shows the list
        SODataManager.getInstance().loadConfiguration();
        TestApp.until(MainActivityTest::configurationLoaded, 0);
        TestApp.until(() -> count(list) > 0);

        dropApiLinks();
        // This time 1500 ms pass before the configuration returns, so the list no longer picks it
        // up and stays empty for another 1000 ms; only a pause and resume makes it load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView later = controller.get().findViewById(R.id.all_news_recyclerview);
        TestApp.pass(1500);
        SODataManager.getInstance().loadConfiguration();
        TestApp.until(MainActivityTest::configurationLoaded, 0);
        TestApp.pass(1000);
        assertEquals(0, count(later));
        controller.pause().resume();
        TestApp.until(() -> count(later) > 0);
    }

    @Test
    public void resultsPageLoadsInItsWebView() {
        MainActivity home = startHome().get();
        // Index 2 is the third page, which getCurrentFragment reports as 3.
        home.viewPager.setCurrentItem(2);
        TestApp.pass(100);
        assertEquals(3, home.getCurrentFragment());
        WebView results = home.findViewById(R.id.resultats_content);
        // The results page loads with webview=1 in its query.
        assertEquals("https://www.sports-news.example/sports/resultats-sportifs/?webview=1", shadowOf(results).getLastLoadedUrl());
    }

    @Test
    public void menuSwitchesToTheCompactListAndSetsTheDarkMode() {
        MainActivity home = startHome().get();
        RecyclerView list = home.findViewById(R.id.all_news_recyclerview);
        TestApp.until(() -> count(list) > 0);

        // clickMenuItem is true when the activity handled the item; the choice is saved to
        // "compactDisplay" and swaps the adapter.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_compact_display));
        assertTrue(prefs.getBoolean("compactDisplay", false));
        assertTrue(list.getAdapter() instanceof CompactNewsListAdapter);
        TestApp.pass(100);
        Toolbar toolbar = home.findViewById(R.id.main_toolbar);
        // After the switch the toolbar offers the full display item; the 100 ms let the menu be
        // rebuilt.
        assertTrue(toolbar.getMenu().findItem(R.id.action_full_display).isVisible());

        assertTrue(shadowOf(home).clickMenuItem(R.id.action_dark_mode));
        assertTrue(prefs.getBoolean("darkModeEnable", false));
        // A new MainActivity is built so the dark mode attribute is sent to Batch on its start.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(true, Batch.User.getAttributes().get("V2_darkmode"));
    }
}
