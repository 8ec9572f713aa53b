/*
 * Covers getProfile with a stored connected user when the profile cannot be fetched. Offline, the
 * stored user is the single success. Online with the replacement stopped, there is a single error
 * and the stored user is kept. Each test stops the back end itself, so tearDown only restores the
 * client's base URL.
 */
package fr.elnobex.ladepeche.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import localserver.NewsBackend;

@RunWith(RobolectricTestRunner.class)
public class ConnectionApiProfileTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiResults results = new ApiResults();
    private NewsBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = TestApp.startBackend();
        SOUser user = new SOUser();
        user.setId("100002");
        user.setEmail("paul.martin@example.fr");
        RealmManager.setSOConnectedUser(user);
    }

    @After
    public void tearDown() {
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
    }

    /** Without network the profile is the stored user, and nothing else. */
    @Test
    public void offlineProfileIsTheStoredUser() throws Exception {
        // Stopping the back end and removing the active network sends getProfile down its offline
        // path.
        backend.stop();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new ConnectionApi(results).getProfile(context);

        ApiResults.Result first = results.next();
        assertTrue(first.success);
        assertEquals("paul.martin@example.fr", ((SOUser) first.payload).getEmail());
        // none waits a second, so a late second callback, such as a failed fetch, would fail the
        // test.
        results.none();
        assertEquals("100002", RealmManager.getSOConnectedUser().getId());
    }

    /** Online, a failed fetch is one error and the stored user stays. */
    @Test
    public void failedProfileFetchOnlineIsAnError() throws Exception {
        // The network stays as Robolectric reports it, so the app sees itself online. The stopped
        // replacement then makes the fetch fail.
        backend.stop();

        new ConnectionApi(results).getProfile(context);

        // The error arrives with an empty message.
        assertEquals("", results.next().payload);
        results.none();
        assertEquals("100002", RealmManager.getSOConnectedUser().getId());
    }
}
