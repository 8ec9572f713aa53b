/*
 * Exercises the cookie-based ConnectionApi and CommentApi, checking the toasts their error
 * handling shows and a posted reply's place in the comment thread. Each test starts the
 * replacement, opens a ConnectionActivity as the context and empties the cookie jar, so no session
 * carries over from another test. nextToast pairs each failing call with its error callback and
 * the toast that follows it.
 */
package fr.elnobex.ladepeche.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.LDComment;
import fr.elnobex.ladepeche.model.LDCommentResponse;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import localserver.NewsBackend;
import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** The cookie API side (IS_WEST_SIDE build only): error bodies of the account calls, comments. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionApiWestTest {

    private NewsBackend backend;
    private Activity activity;
    private final ApiResults results = new ApiResults();

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // Clearing the jar makes the first logout really run without a session.
        DataManager.getInstance().getCookieJar(activity).clear();
    }

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void errorsWithoutApiErrorBodyToastTheirCodeMessage() throws Exception {
        // The toast count is cumulative across this test, so the calls below expect toasts 1 to 4
        // in that order.
        ConnectionApi api = new ConnectionApi(results);

        // 401: a logout without a session
        api.logout(activity, null);
        assertEquals(activity.getString(R.string.authorization_needed) + " 2", nextToast(0));

        // 500: the validation e-mail of the registration can't be delivered
        api.registerSimple(activity, "lecteur@nulle-part.invalid", "Secret1", "Secret1");
        assertEquals(activity.getString(R.string.internal_server_error), nextToast(1));

        // an ApiError body is toasted as such: a session the back end doesn't know
        HttpUrl url = HttpUrl.get(backend.getBaseUrl());
        // A session cookie the back end does not know is stored for its URL, so saveProfile sends
        // it and gets an ApiError body back.
        DataManager.getInstance().getCookieJar(activity).saveFromResponse(url, List.of(Cookie.parse(url, "ldsession=perimee; Path=/")));
        LDUser user = new LDUser();
        user.setMail("marie.dupont@example.fr");
        user.setCivility("Mme");
        api.saveProfile(activity, user, null, null, null, null);
        assertEquals(">>>Votre session a expiré", nextToast(2));

        // 410: the back end no longer serves this version of its API
        backend.retireApiVersion("v1");
        // After the version is retired, even valid credentials get the obsolete-API toast.
        api.login(activity, "marie.dupont@example.fr", "Toulouse31");
        assertEquals(activity.getString(R.string.api_obsolete), nextToast(3));
    }

    @Test
    public void postedReplyIsListedUnderItsCommentFromTheCookieApi() throws Exception {
        // The login sets the session cookie the comment post needs. Its callback is read and
        // discarded so the next read is the post's answer.
        new ConnectionApi(results).login(activity, "paul.martin@example.fr", "Rugby2024");
        results.next();
        CommentApi commentApi = new CommentApi(results);

        // The last argument is the parent comment's id, so the text is posted as a reply to 501.
        commentApi.postComment(activity, "/api/v1/comments/?id=10001", "Bientôt jusqu'à Labège ?", "501");
        assertEquals(LDComment.COMMENT_SENT, ((ApiResponse) results.next().payload).getCode());
        commentApi.getComments("/api/v1/comments/?id=10001");

        List<LDComment> comments = ((LDCommentResponse) results.next().payload).getComments();
        // The reply adds no top-level comment. It comes after the existing reply of the first
        // comment.
        assertEquals(2, comments.size());
        assertEquals("MarieD", comments.get(0).getCustomer().getPseudo());
        List<LDComment> replies = comments.get(0).getResponses();
        assertEquals("Vingt minutes, ce serait déjà bien.", replies.get(0).getContent());
        assertEquals("Bientôt jusqu'à Labège ?", replies.get(1).getContent());
        assertEquals("PaulM", replies.get(1).getCustomer().getPseudo());
    }

    /** handleError answers with a toast and the listener's error: waits for toast number shown+1. */
    private String nextToast(int shown) throws InterruptedException {
        assertFalse(results.next().success);
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() <= shown; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        return ShadowToast.getTextOfLatestToast();
    }
}
