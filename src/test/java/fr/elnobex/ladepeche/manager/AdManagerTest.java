/*
 * Checks the ad unit path built from a stored configuration and an article's dfp blocs, the empty
 * unit of a subscriber, and where the ad marker goes in article HTML. Before each test the
 * configuration is parsed with Gson and written to the default Realm, where the ad code reads it.
 */
package fr.elnobex.ladepeche.manager;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private final Gson gson = new Gson();

    @Before
    public void storeConfiguration() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // The publisher id, the splash bloc and the article tag come from this configuration. The
        // expected units below are built from them.
        realm.copyToRealm(gson.fromJson("{\"dfp_config\": {\"publisherid\": \"/31755961/\", \"article_tag\": \"{bloc1}\", \"splash\": {\"dfp\": {\"bloc1\": \"actu\"}}}}", SOConfiguration.class));
        realm.commitTransaction();
        realm.close();
    }

    @Test
    public void adUnitFollowsTheBlocsAndTheFormat() {
        // With no dfp, the expected unit takes the splash bloc1 value and ends in home instead of
        // the format.
        assertEquals("/31755961/mm_actu_appli/home", AdManager.getSOAdUnit(null, "carre"));
        assertEquals("/31755961/mm_toulouse_appli/sport/carre", AdManager.getSOAdUnit(dfp("{\"bloc1\": \"toulouse\", \"bloc2\": \"sport\"}"), "carre"));
        // A bloc1 already starting with mm_ is not prefixed again. For the interstitiel format,
        // the path ends in app/interstitiel and bloc2 is not used.
        assertEquals("/31755961/mm_albi_appli/app/interstitiel", AdManager.getSOAdUnit(dfp("{\"bloc1\": \"mm_albi\", \"bloc2\": \"sport\"}"), "interstitiel"));
    }

    @Test
    public void subscriberGetsNoAdUnit() {
        // A subscription date a minute ahead in the app's preferences marks the user as a
        // subscriber, so the unit is empty.
        RuntimeEnvironment.getApplication().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).edit()
                .putLong("dateSunscription", System.currentTimeMillis() + 60000).apply();

        assertEquals("", AdManager.getSOAdUnit(dfp("{\"bloc1\": \"toulouse\"}"), "carre"));
    }

    /** A visitor's article gets the ad marker after its second paragraph, though its dfp has no town targeting. */
    @Test
    public void articleWithoutTownTargetingGetsTheAdMarker() {
        String html = "<p>Un</p>\n<p>Deux</p>\n<p>Trois</p>\n";

        // The marker is appended directly after the closing tag of the second paragraph, before
        // its newline.
        assertEquals("<p>Un</p>\n<p>Deux</p>##TEADS##\n<p>Trois</p>\n",
                AdManager.generateContentWithAdForSO(html, dfp("{\"bloc1\": \"toulouse\"}"), RuntimeEnvironment.getApplication()));
    }

    private SODfp dfp(String json) {
        return gson.fromJson(json, SODfp.class);
    }
}
