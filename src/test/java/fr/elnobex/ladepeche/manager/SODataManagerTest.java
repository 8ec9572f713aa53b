package fr.elnobex.ladepeche.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;

import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOAPILinks;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import localserver.NewsBackend;

@RunWith(RobolectricTestRunner.class)
@Config(application = SODataManagerTest.BackendApplication.class)
public class SODataManagerTest {

    private static NewsBackend backend;

    /** The app, started with the back end's replacement already running. */
    public static class BackendApplication extends LaDepecheApplication {
        @Override
        public void onCreate() {
            try {
                backend = NewsBackend.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            SOClientAPI.setBaseUrl(backend.getBaseUrl());
            super.onCreate();
        }
    }

    @After
    public void tearDown() {
        backend.stop();
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
    }

    @Test
    public void configurationIsLoadedAtStart() throws InterruptedException {
        SOAPILinks links = null;
        for (int i = 0; i < 100 && links == null; i++) {
            Thread.sleep(50);
            links = SODataManager.getInstance().getSOApiLinks();
        }
        assertNotNull(links);
        assertTrue(links.getArticlesTopic().startsWith(backend.getBaseUrl()));
        assertEquals("/31755961/", SODataManager.getInstance().getSoConfiguration().getDfpConfig().getPublisherid());
    }
}
