/*
 * Tests of the home's city page, the pager's second page. startOnTheCityPage opens it and waits
 * until the weather row names Toulouse and the first article matches what the back end serves for
 * the default city's topic. One test checks the bottom bar, the one-time tutorial, and the city
 * button leading to the search. The other picks a town in SearchCityActivity and checks that the
 * paused home shows the new town's weather and news on resume. The city choice travels through the
 * shared preferences.
 */
package fr.elnobex.ladepeche.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;

import org.junit.After;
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
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.retrofit.SOArticleAPI;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.ui.adapter.viewholder.ViewHolderWeather;
import fr.elnobex.ladepeche.ui.search.SearchCityActivity;
import fr.elnobex.ladepeche.util.SOUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyCityFragmentTest {

    /**
     * The app's preferences file, where the tutorial flag and the chosen city are kept.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    /**
     * Row 0 is the weather row; null while it is unbound or of another type.
     */
    private static String weatherCity(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        return holder instanceof ViewHolderWeather ? ((ViewHolderWeather) holder).cityName.getText().toString() : null;
    }

    private static String firstArticleTitle(RecyclerView list) {
        // Row 1 holds the first article, after the weather row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(1);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.news_item_title)).getText().toString();
    }

    /**
     * The first article of a town's topic, as the replacement serves it.
     */
    private static SOArticle firstArticleOf(String path) throws IOException {
        // A synchronous call returning the first article of the first topic for that path.
        return SOClientAPI.getClient().create(SOArticleAPI.class).getArticleTopic(
                SODataManager.getInstance().getSOApiLinks().getArticlesTopic(), path, "SO_PALNUM_PLACEHOLDER")
                .execute().body().getData().getTopics().get(0).getArticles().get(0);
    }

    /**
     * The tutorial is detected as a TapTargetView among the direct children of the window's decor
     * view.
     */
    private static boolean showsTapTarget(MainActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return true;
            }
        }
        return false;
    }

    /**
     * The home screen on its city page, once the default town's weather and news show.
     */
    private ActivityController<MainActivity> startOnTheCityPage() throws IOException {
        ActivityController<MainActivity> controller = MainActivityTest.startHome();
        // Index 1 is the city page.
        controller.get().viewPager.setCurrentItem(1);
        RecyclerView list = controller.get().findViewById(R.id.my_city_news_recyclerview);
        String toulouse = firstArticleOf(SOUtils.getDefaultCityPath(controller.get())).getTitle();
        // Both the weather row and the first article must match, so the list is complete before
        // the test continues.
        TestApp.until(() -> "Toulouse".equals(weatherCity(list)) && toulouse.equals(firstArticleTitle(list)));
        return controller;
    }

    @Test
    public void cityPageShowsWeatherNewsAndTutorialAndItsButtonOpensTheCitySearch() throws IOException {
        MainActivity home = startOnTheCityPage().get();
        RecyclerView list = home.findViewById(R.id.my_city_news_recyclerview);
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_bottom_bar).getVisibility());

        // the tutorial points at the change-city button, once
        TestApp.pass(1100);
        assertTrue(showsTapTarget(home));
        // getBoolean defaults to true, so false here means the app has stored the flag after
        // showing the tutorial.
        assertFalse(prefs.getBoolean("tutoCity00", true));

        ((ViewHolderWeather) list.findViewHolderForAdapterPosition(0)).cityButton.performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchCityActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("myCity", search.getStringExtra("searchMode"));
    }

    @Test
    public void townPickedInTheSearchBecomesTheCityOfTheCityPage() throws IOException {
        ActivityController<MainActivity> controller = startOnTheCityPage();
        RecyclerView list = controller.get().findViewById(R.id.my_city_news_recyclerview);
        // The home is paused while the search screen is in front, and its resume later triggers
        // the reload.
        controller.pause();

        Intent search = new Intent(controller.get(), SearchCityActivity.class).putExtra("searchMode", "myCity");
        SearchCityActivity searchCity = Robolectric.buildActivity(SearchCityActivity.class, search).setup().get();
        ((EditText) searchCity.findViewById(R.id.search_city_field)).setText("alb");
        ListView results = searchCity.findViewById(R.id.search_city_results);
        TestApp.until(() -> results.getAdapter().getCount() > 0);
        assertEquals("Albi (81000)", results.getAdapter().getItem(0));
        shadowOf(results).performItemClick(0);
        // Picking a row finishes the search and stores the town's INSEE code and topic path.
        assertTrue(searchCity.isFinishing());
        assertEquals("81004", prefs.getString("cityPrefInsee", null));

        controller.resume();
        // The expected title comes from the path the app has just saved.
        String albi = firstArticleOf(prefs.getString("cityPrefPath", null)).getTitle();
        TestApp.until(() -> "Albi".equals(weatherCity(list)) && albi.equals(firstArticleTitle(list)));
    }
}
