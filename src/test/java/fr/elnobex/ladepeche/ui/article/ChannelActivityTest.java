/*
 * Opens ChannelActivity for the rugby topic and checks what it shows once loaded. The list must
 * have as many rows as the back end returns for that topic, the title must come from the name
 * extra, and the progress bar must be gone. The test waits for the configuration links, builds the
 * screen, and waits for the adapter to fill. It then fetches the same topic through the API to get
 * the expected count.
 */
package fr.elnobex.ladepeche.ui.article;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.List;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ChannelActivityTest {

    private static final String RUGBY = "ldp:site:rubrique:theme:Sports:Rugby";

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    @Test
    public void channelShowsItsTopicList() throws IOException {
        // The expected list at the end is fetched with the articles-topic link from SODataManager,
        // so the configuration must have loaded before anything else runs.
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class)
                .putExtra(ChannelActivity.CHANNEL_URL, RUGBY)
                .putExtra(ChannelActivity.CHANNEL_NAME, "Rugby");
        ChannelActivity channel = Robolectric.buildActivity(ChannelActivity.class, intent).setup().get();
        RecyclerView list = channel.findViewById(R.id.all_news_recyclerview);
        // Rows arrive asynchronously; waiting for a non-empty adapter keeps the count from being
        // read before the first response lands.
        TestApp.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);

        // Requests page 1 of the topic with the configured link as it stands; its article count
        // must equal the rows the screen shows.
        List<SOArticle> articles = SOClientAPI.getClient().create(SOArticleAPI.class).getArticleTopic(
                SODataManager.getInstance().getSOApiLinks().getArticlesTopic(), RUGBY, "API_KEY_PLACEHOLDER")
                .execute().body().getData().getTopics().get(0).getArticles();
        assertEquals(articles.size(), list.getAdapter().getItemCount());
        assertEquals("Rugby", channel.getTitle().toString());
        assertEquals(View.GONE, channel.findViewById(R.id.channel_progressbar).getVisibility());
    }
}
