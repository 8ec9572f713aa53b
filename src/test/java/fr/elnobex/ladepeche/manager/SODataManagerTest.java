/*
 * Checks that the app loads its remote configuration during start-up. BackendApplication starts
 * the local back end and then runs LaDepecheApplication.onCreate, so start-up requests reach it.
 * The test polls SODataManager until the API links appear. It then checks that the links point at
 * the local back end and that the ad publisher id was parsed.
 */
package fr.elnobex.ladepeche.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.retrofit.model.SOAPILinks;
import fr.elnobex.ladepeche.util.LaDepecheApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = SODataManagerTest.BackendApplication.class)
public class SODataManagerTest {

    /** The app, started with the back end's replacement already running. */
    public static class BackendApplication extends LaDepecheApplication {
        @Override
        public void onCreate() {
            // Must come before super.onCreate(), so the back end is already listening when the
            // start-up code sends its configuration request.
            TestApp.startBackend();
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void configurationIsLoadedAtStart() throws InterruptedException {
        SOAPILinks links = null;
        // Loading is asynchronous, so this polls up to 100 times at 50 ms, about five seconds in
        // all; if nothing arrives, links stays null and assertNotNull fails.
        for (int i = 0; i < 100 && links == null; i++) {
            Thread.sleep(50);
            links = SODataManager.getInstance().getSOApiLinks();
        }
        assertNotNull(links);
        assertTrue(links.getArticlesTopic().startsWith(TestApp.backend.getBaseUrl()));
        assertEquals("/31755961/", SODataManager.getInstance().getSoConfiguration().getDfpConfig().getPublisherid());
    }
}
