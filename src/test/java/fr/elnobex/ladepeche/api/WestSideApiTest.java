package fr.elnobex.ladepeche.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.ApiResponse;
import fr.elnobex.ladepeche.model.LDComment;
import fr.elnobex.ladepeche.model.LDCommentResponse;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import localserver.NewsBackend;

/** The cookie API side (build with -Dapp.westSide=true). */
@RunWith(RobolectricTestRunner.class)
public class WestSideApiTest {

    private final ApiResults results = new ApiResults();
    private final ConnectionApi connectionApi = new ConnectionApi(results);
    private Activity activity;
    private NewsBackend backend;

    @Before
    public void setUp() throws Exception {
        assumeTrue(BuildConfig.IS_WEST_SIDE);
        backend = NewsBackend.start(0);
        SOClientAPI.setBaseUrl(backend.getBaseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        DataManager.getInstance().getCookieJar(activity).clear();
    }

    @After
    public void tearDown() {
        if (backend != null) {
            backend.stop();
        }
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
    }

    /** The session cookie of the login reads the profile; after the logout the profile is refused. */
    @Test
    public void loginProfileLogout() throws Exception {
        connectionApi.login(activity, "marie.dupont@example.fr", "Toulouse31");
        assertEquals("Vous êtes connecté", results.next().payload);

        connectionApi.getProfile(activity);
        LDUser user = (LDUser) results.next().payload;
        assertEquals("MarieD", user.getPseudo());
        assertEquals("free", user.getSubscription());

        connectionApi.logout(activity, user.getMail());
        assertEquals("Vous êtes déconnecté", results.next().payload);
        connectionApi.getProfile(activity);
        assertFalse(results.next().success);
    }

    @Test
    public void wrongPasswordGetsTheBackEndsMessage() throws Exception {
        connectionApi.login(activity, "marie.dupont@example.fr", "Toulouse32");

        ApiResults.Result result = results.next();
        assertFalse(result.success);
        assertEquals("Identifiant ou mot de passe incorrect", result.payload);
    }

    @Test
    public void postedReplyIsListedFromTheCookieApi() throws Exception {
        connectionApi.login(activity, "paul.martin@example.fr", "Rugby2024");
        results.next();
        CommentApi commentApi = new CommentApi(results);

        commentApi.postComment(activity, "/api/v1/comments/?id=10001", "Bientôt jusqu'à Labège ?", "501");
        assertEquals(LDComment.COMMENT_SENT, ((ApiResponse) results.next().payload).getCode());
        commentApi.getComments("/api/v1/comments/?id=10001");

        boolean listed = false;
        for (LDComment comment : ((LDCommentResponse) results.next().payload).getComments()) {
            if (comment.getId().equals("501")) {
                for (LDComment reply : comment.getResponses()) {
                    listed |= reply.getContent().equals("Bientôt jusqu'à Labège ?") && reply.getCustomer().getPseudo().equals("PaulM");
                }
            }
        }
        assertTrue(listed);
    }

    /** An error body that is no ApiError gets the message of its status code. */
    @Test
    public void errorsWithoutBodyGetTheirCodesMessage() throws Exception {
        final int[] status = new int[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "<html>erreur</html>".getBytes();
            exchange.sendResponseHeaders(status[0], body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        SOClientAPI.setBaseUrl("http://localhost:" + server.getAddress().getPort() + "/");
        try {
            int[] codes = {401, 410, 500};
            String[] messages = {"Authentification requise 2", "Cette version de l'application n'est plus prise en charge", "Erreur interne du serveur"};
            for (int i = 0; i < codes.length; i++) {
                status[0] = codes[i];
                ShadowToast.reset();
                connectionApi.login(activity, "marie.dupont@example.fr", "Toulouse31");
                for (int wait = 0; wait < 200 && ShadowToast.getTextOfLatestToast() == null; wait++) {
                    Thread.sleep(25);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                assertEquals(messages[i], ShadowToast.getTextOfLatestToast());
            }
        } finally {
            server.stop(0);
        }
    }
}
