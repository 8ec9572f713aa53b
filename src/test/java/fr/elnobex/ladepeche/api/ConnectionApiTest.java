/*
 * Drives the SSO side of ConnectionApi against the back end's replacement. The tests cover login,
 * profile fetch, a wrong password, a refused token, a subscriber added at run time and a user the
 * server no longer knows. Results are read in arrival order through ApiResults, and stored state
 * is checked through RealmManager. The back end is restarted before each test and stopped after
 * it.
 */
package fr.elnobex.ladepeche.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOUserAPI;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.DataUser;
import fr.elnobex.ladepeche.retrofit.response.SOArticleAccess;
import fr.elnobex.ladepeche.TestApp;
import localserver.NewsBackend;
import retrofit2.Call;

/** The SSO side (the default build); ConnectionApiWestTest and AccountScreensWestTest cover the other one. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionApiTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiResults results = new ApiResults();
    private final ConnectionApi connectionApi = new ConnectionApi(results);
    private NewsBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
        // Only the SSO client's base URL is reset here.
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
    }

    /** Login answers the user, then the access check of a free account; the profile comes back from users/read. */
    @Test
    public void loginThenProfile() throws Exception {
        // A successful login gives two callbacks in order: the user, then the result of the access
        // check.
        connectionApi.login(context, "marie.dupont@example.fr", "Toulouse31");

        SOUser user = (SOUser) results.next().payload;
        assertEquals("100001", user.getId());
        // A free account is refused access, and the refusal is also kept by RealmManager.
        assertFalse(((SOArticleAccess) results.next().payload).hasAccess());
        assertFalse(RealmManager.hasArticleAccess());

        connectionApi.getProfile(context);
        SOUser profile = (SOUser) results.next().payload;
        assertEquals("Dupont", profile.getLastname());
        assertEquals("100001", RealmManager.getSOConnectedUser().getId());
    }

    /** The token-based connect call posts its values: none of them is in the URL. */
    @Test
    public void tokenConnectCallPostsItsValues() throws Exception {
        // The call is built but not yet sent, so request() can be inspected before execute runs it
        // against the replacement.
        Call<DataUser> call = SOClientAPI.getClient().create(SOUserAPI.class)
                .connectUserWithGoogle(null, null, "marie.dupont@example.fr", "Toulouse31", "YOUR_SSO_API_KEY");

        // A null query means the URL has no query string at all, so the email and password can
        // only travel in the body.
        assertNull(call.request().url().query());
        assertEquals("100001", call.execute().body().getResponseUser().getUser().getId());
    }

    @Test
    public void wrongPasswordGetsTheBackEndsError() throws Exception {
        connectionApi.login(context, "marie.dupont@example.fr", "Toulouse32");

        ApiResults.Result result = results.next();
        assertFalse(result.success);
        // The back end's message reaches the listener with a "CODE:" prefix. No user is stored
        // after the failure.
        assertEquals("CODE:Identifiant ou mot de passe incorrect", result.payload);
        assertNull(RealmManager.getSOConnectedUser());
    }

    @Test
    public void refusedGoogleTokenIsAnError() throws Exception {
        // The replacement refuses this token, so the account creation ends in an error and stores
        // no user.
        connectionApi.createSimpleSOUserFromGSI(context, new GoogleSignInAccount("jeton-invalide", null));

        assertFalse(results.next().success);
        assertNull(RealmManager.getSOConnectedUser());
    }

    @Test
    public void subscriberAddedByTheTestHasAccess() throws Exception {
        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("email", "abonne@example.fr");
        subscriber.addProperty("password", "Abonne2024");
        subscriber.addProperty("category", "premium");
        // The user is added to the running replacement, so it exists only for this test.
        backend.addUser(subscriber);

        connectionApi.login(context, "abonne@example.fr", "Abonne2024");

        // The first callback, the user, is discarded; the second is the access check, which for a
        // premium account grants access.
        results.next();
        assertTrue(((SOArticleAccess) results.next().payload).hasAccess());
        assertTrue(RealmManager.hasArticleAccess());
    }

    /** A user the SSO server no longer knows is logged out locally. */
    @Test
    public void unknownUserIsLoggedOut() throws Exception {
        SOUser gone = new SOUser();
        gone.setId("999999");
        RealmManager.setSOConnectedUser(gone);
        // getProfile is given a real started Activity here instead of the application context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        connectionApi.getProfile(activity);

        assertFalse(results.next().success);
        // The local logout can land after the error callback. This polls up to 100 times, 20 ms
        // apart, about 2 s, before the final check.
        for (int i = 0; i < 100 && RealmManager.getSOConnectedUser() != null; i++) {
            Thread.sleep(20);
        }
        assertNull(RealmManager.getSOConnectedUser());
    }
}
