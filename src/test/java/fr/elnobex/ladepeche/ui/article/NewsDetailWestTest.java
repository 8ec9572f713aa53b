/*
 * Robolectric tests of NewsDetailActivity against the cookie back end. setUp marks the app as not
 * freshly launched, registers Picasso's content provider and waits for the API links, because
 * read() builds its request from them. Each test first gets the expected article content through
 * the app's own Retrofit client. It then selects an SOArticle in DataManager and builds the
 * activity with open(). The second test logs in through ConnectionApi before opening, so both the
 * session and the article screen come from the same back end, which tearDown stops after every
 * test.
 */
package fr.elnobex.ladepeche.ui.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.IOException;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.api.ConnectionApi;
import fr.elnobex.ladepeche.api.GlobalApiListener;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.util.LaDepecheApplication;

/** The article screen on the cookie back end's side (IS_WEST_SIDE build only). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class NewsDetailWestTest {

    /**
     * Application context from Robolectric, used for the intent, the expected string resource and
     * the login call.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private NewsDetailActivity activity;

    @Before
    public void setUp() {
        LaDepecheApplication.setAvoidFreshLaunch(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Without the links, read() would dereference a null getSOApiLinks() and throw
        // NullPointerException.
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
    }

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void articleShowsTheCommentsOfTheCookieApi() throws IOException {
        // read() returns an article that has a title, so open() builds the intent with FROM_MENU
        // false.
        open(read(10001));
        RecyclerView list = activity.findViewById(R.id.recyclerview_comments);
        // The adapter may be set before its rows are laid out; pass(100) gives the list time to
        // bind row 0, since findViewHolderForAdapterPosition returns null for an unbound position.
        TestApp.until(() -> list.getAdapter() != null);
        TestApp.pass(100);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.comments_layout).getVisibility());
        // Two top-level comments; replies are not counted here because they sit in each row's own
        // nested RecyclerView.
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("MarieD", text(first, R.id.comment_user_name));
        assertEquals("Enfin ! Il était temps.\nHâte de l'essayer.", text(first, R.id.comment_content));
        RecyclerView replies = first.findViewById(R.id.recyclerview_children_comments);
        assertEquals(1, replies.getAdapter().getItemCount());
    }

    /** The session of a cookie API login gives no stored user: a paid article stays cut behind the connect bar. */
    @Test
    public void paidArticleKeepsTheConnectBarAfterALogin() throws IOException {
        // Expected cut text is the first 100 characters of the full body plus "...", so a
        // 250-character body yields a 103-character string.
        String cut = read(10002).getMainContent().substring(0, 100) + "...";
        // A one-slot array, because the anonymous listener cannot assign a captured local
        // variable.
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
        }).login(app, "marie.dupont@example.fr", "Toulouse31");
        // Both callbacks write to answer, but only the success message ends the wait.
        TestApp.until(() -> "Vous êtes connecté".equals(answer[0]));

        // Only the id is set and the title stays null, so open() passes FROM_MENU true and the
        // screen must get the article from the back end.
        SOArticle paid = new SOArticle();
        paid.setArticleId(10002);
        open(paid);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_article_layout).getVisibility());
        assertEquals(app.getString(R.string.article_connect_sublabel), text(activity.getWindow().getDecorView(), R.id.connect_label));
        WebView part1 = activity.findViewById(R.id.article_content_part1);
        // The shadow keeps the last loadDataWithBaseURL call, and the first content part must
        // contain the truncated body.
        assertTrue(shadowOf(part1).getLastLoadDataWithBaseURL().data.contains(cut));
    }

    /** Builds the screen, the back end answering once it is created (as NewsDetailActivityTest does). */
    private void open(SOArticle selected) {
        // The selection is stored before the activity is built.
        DataManager.getInstance().setSelectedSOArticle(selected);
        ActivityController<NewsDetailActivity> controller = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(app, NewsDetailActivity.class).putExtra(NewsDetailActivity.FROM_MENU, selected.getTitle() == null));
        // create() runs while the test thread holds the monitor of TestApp.backend; the rest of
        // the lifecycle runs only after the lock is released.
        synchronized (TestApp.backend) {
            controller.create();
        }
        // Lifecycle steps in Android's order; visible() attaches the window so the views get
        // measured and laid out.
        activity = controller.start().postCreate(null).resume().visible().get();
        WebView part1 = activity.findViewById(R.id.article_content_part1);
        // open() returns only after the first WebView has received HTML, which both tests then
        // inspect.
        TestApp.until(() -> shadowOf(part1).getLastLoadDataWithBaseURL() != null);
    }

    /**
     * A synchronous call on the test thread; it returns the article field of the response's data
     * for the given id.
     */
    private static SOArticle read(int id) throws IOException {
        return SOClientAPI.getClient().create(SOArticleAPI.class)
                .getReadArticles(SODataManager.getInstance().getSOApiLinks().getArticlesRead(), id, "k")
                .execute().body().getData().getArticle();
    }

    /**
     * Casts the found view, so an id that is not a TextView throws ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
