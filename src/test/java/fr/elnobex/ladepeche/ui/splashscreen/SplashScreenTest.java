/*
 * Launches the splash screen under TestApp and checks which screen it starts next. It can carry a
 * deep link on to the home screen, open a pushed article directly, or reach the home screen after
 * a shown interstitial is closed. Tests that rely on the stored configuration first wait, through
 * TestApp.until with a second argument of 0, for the API links to load. One test swaps in a shadow
 * that answers every ad load with a filled interstitial and records it in static fields. tearDown
 * stops the back end and resets the static consent flag, so no test inherits another's consent.
 */
package fr.elnobex.ladepeche.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;
import fr.elnobex.ladepeche.ui.home.MainActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class SplashScreenTest {

    @After
    public void tearDown() {
        TestApp.stopBackend();
        LaDepecheApplication.cookiesConsent = false;
    }

    /** The Ad Manager stand-in as if it had an interstitial to give: the screen it shows on is kept. */
    @Implements(AdManagerInterstitialAd.class)
    public static class ShadowFilledInterstitial {
        static Activity shownOn;
        static FullScreenContentCallback callback;

        @Implementation
        protected static void load(Context context, String adUnitId, AdManagerAdRequest request, AdManagerInterstitialAdLoadCallback loadCallback) {
            // onAdLoaded runs inside load, before load returns, so the splash gets its ad with no
            // network wait.
            loadCallback.onAdLoaded(new AdManagerInterstitialAd() {
                @Override
                public void setFullScreenContentCallback(FullScreenContentCallback fullScreenContentCallback) {
                    callback = fullScreenContentCallback;
                }

                @Override
                public void show(Activity activity) {
                    shownOn = activity;
                }
            });
        }
    }

    private static Intent launch() {
        return new Intent(RuntimeEnvironment.getApplication(), SplashScreen.class);
    }

    /**
     * article_id is a string, so one payload builder serves both the numeric case ("10001") and
     * the non-numeric one ("abc").
     */
    private static Bundle payload(String articleId) {
        Bundle payload = new Bundle();
        payload.putCharSequence("title", "Le métro prolongé");
        payload.putCharSequence("article_id", articleId);
        payload.putCharSequence("article_url", "https://www.news.example/toulouse/article,10001.php");
        return payload;
    }

    /**
     * The splash screen's next screen, once the profile call and its 500 ms have passed.
     */
    private static Intent nextScreen(SplashScreen splash) {
        // The one-element array lets the lambda keep the intent it polled; until keeps polling
        // until the splash has started something.
        Intent[] next = new Intent[1];
        TestApp.until(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void startReachesTheHomeScreenWithTheFirstPage() {
        // Everything below depends on the stored configuration, so the test waits until its API
        // links are loaded.
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
        // the configuration has a splash ad: its interstitial (no fill on the stand-in) still ends here
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch().putExtra("fromScheme", "article://id/10002")).setup().get();
        // The fromScheme extra given to the splash must reach MainActivity unchanged.
        Intent main = nextScreen(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("article://id/10002", main.getStringExtra("fromScheme"));
        assertTrue(splash.isFinishing());

        // The home screen is built from the splash's own intent, so it sees the same extras the
        // app would pass.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // the link that started the app opens its article above the home screen
        Intent article = shadowOf(home).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(10002, DataManager.getInstance().getSelectedSOArticle().getArticleId());
        RecyclerView list = home.findViewById(R.id.all_news_recyclerview);
        // The list is filled asynchronously; the test waits until its adapter holds 21 items.
        TestApp.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 21);
    }

    @Test
    @Config(shadows = ShadowFilledInterstitial.class, instrumentedPackages = "com.google.android.gms.ads.admanager")
    public void withConsentTheSplashShowsItsInterstitialOnItselfAndMovesOnOnceItIsClosed() {
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
        // With consent set, the splash asks for an interstitial, and the shadow always answers
        // with one that is ready.
        LaDepecheApplication.cookiesConsent = true;
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch()).setup().get();
        TestApp.until(() -> ShadowFilledInterstitial.callback != null);
        // The ad must be shown on the splash itself, not on a later screen.
        assertSame(splash, ShadowFilledInterstitial.shownOn);
        // Nothing has started until the ad is dismissed; closing it is what sends the splash on to
        // the home screen.
        ShadowFilledInterstitial.callback.onAdDismissedFullScreenContent();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void pushPayloadOpensItsArticleAndNothingElse() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch().putExtra("batchPushPayload", payload("10001"))).setup().get();
        // The article starts during setup, so it is read at once instead of through nextScreen's
        // polling.
        Intent article = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getBooleanExtra("fromPush", false));
        assertEquals("https://www.news.example/toulouse/article,10001.php", article.getStringExtra("articleUrl"));
        // The string id "10001" ends up as the numeric id 10001 of the selected article.
        assertEquals(10001, DataManager.getInstance().getSelectedSOArticle().getArticleId());
        assertTrue(splash.isFinishing());
        TestApp.pass(2000);
        // Two seconds later nothing more has started, so a push skips the home screen entirely.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void pushPayloadWithANonNumericIdStartsTheAppAsUsual() {
        // "abc" is not a number, so the payload is dropped and the usual start through the home
        // screen follows.
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch().putExtra("batchPushPayload", payload("abc"))).setup().get();
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }

    @Test
    public void aConfigurationWithoutASplashAdStartsTheAppAsUsual() {
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
        // Replaces the stored configuration with one holding only a publisher id, so no splash ad
        // is configured.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(SOConfiguration.class);
        realm.copyToRealm(new Gson().fromJson("{\"dfp_config\": {\"publisherid\": \"/31755961/\"}}", SOConfiguration.class));
        realm.commitTransaction();
        realm.close();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launch()).setup().get();
        // With no splash ad to wait for, the splash goes straight on to the home screen.
        assertEquals(MainActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
    }
}
