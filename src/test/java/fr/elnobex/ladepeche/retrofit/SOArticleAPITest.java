/*
 * Calls the local back end through the Retrofit interfaces, with no UI, to check how home-topic
 * pages follow each other. It fetches the configuration for the articles-topic link and strips two
 * query fragments from it. It then requests page 1 and page 2. Page 1 must hold exactly 20
 * articles and page 2 between 1 and 19, with no id on both pages and dates still descending across
 * the break.
 */
package fr.elnobex.ladepeche.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOTopic;
import fr.elnobex.ladepeche.TestApp;
import localserver.NewsBackend;

@RunWith(RobolectricTestRunner.class)
public class SOArticleAPITest {

    private static final String HOME = "ldp:site:rubrique:une:Accueil";
    private NewsBackend backend;

    @Before
    public void setUp() {
        // The returned back end is kept so its base URL can be compared with the configured link.
        backend = TestApp.startBackend();
    }

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    /** The configured topic link, stripped as AllNewsFragment does, gives page 1 then page 2. */
    @Test
    public void homeTopicPagesFollowEachOther() throws Exception {
        // Each replace leaves the string as it is when its fragment is absent, so the checks below
        // still hold if the configured link lacks either one.
        String link = SOClientAPI.getClient().create(SOConfigurationAPI.class).getConfiguration("YOUR_SSO_API_KEY")
                .execute().body().getData().getApiLinks().getArticlesTopic()
                .replace("&premium=4", "").replace("free=20", "");
        assertTrue(link.startsWith(backend.getBaseUrl()));
        SOArticleAPI api = SOClientAPI.getClient().create(SOArticleAPI.class);

        SOTopic first = api.getArticleTopic(link, HOME, "API_KEY_PLACEHOLDER").execute().body().getData().getTopics().get(0);
        // Page 1 comes from the call without a page argument; page 2 is asked for with the page
        // number as the string "2".
        SOTopic second = api.getArticleTopicWithPage(link, HOME, "2", "API_KEY_PLACEHOLDER").execute().body().getData().getTopics().get(0);

        assertEquals("Accueil", first.getMainTopic());
        assertEquals(20, first.getArticles().size());
        List<SOArticle> next = second.getArticles();
        assertTrue(next.size() > 0 && next.size() < 20);
        Set<Integer> ids = new HashSet<>();
        for (SOArticle article : first.getArticles()) {
            ids.add(article.getArticleId());
        }
        for (SOArticle article : next) {
            assertFalse(ids.contains(article.getArticleId()));
        }
        // Index 19 is the last of the 20 checked above. compareTo works on the raw strings, so it
        // stands for time order only while both dates share one format and offset.
        String lastOfFirst = first.getArticles().get(19).getCreationDate();
        assertTrue(lastOfFirst.compareTo(next.get(0).getCreationDate()) > 0);
    }
}
