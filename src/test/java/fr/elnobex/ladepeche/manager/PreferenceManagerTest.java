/*
 * Checks under Robolectric that PreferenceManager reads and writes the app's shared preferences.
 * The display mode changes when the compact flag is written straight into the store. The
 * clear-cookies flag starts true and a fresh instance sees it once cleared. The per-build
 * permission flag starts false and turns true once set. The default checks assume each test starts
 * with an empty preference store.
 */
package fr.elnobex.ladepeche.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceManager preferences = new PreferenceManager(context);

    @Test
    public void displayModeFollowsTheCompactPreference() {
        assertEquals(PreferenceManager.DEFAULT_DISPLAY_MODE, preferences.getDisplayModeName());
        // The file name and key are written directly here, without a setter, so this test agrees
        // with the manager only while the manager reads this same file and key.
        context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).edit()
                .putBoolean("compactDisplay", true).apply();
        assertEquals(PreferenceManager.COMPACT_DISPLAY_MODE, preferences.getDisplayModeName());
    }

    @Test
    public void cookiesAreClearedUntilTold() {
        assertTrue(preferences.shouldClearCookies());
        preferences.setShouldClearCookies(false);
        // A second instance reads the flag back, so the setter must write it to the store and not
        // only keep it on the object.
        assertFalse(new PreferenceManager(context).shouldClearCookies());
    }

    @Test
    public void permissionCheckIsRememberedForThisBuild() {
        assertFalse(preferences.hasAlreadyCheckedPermissionForBuild());
        preferences.setAlreadyCheckedPermissionForBuild();
        assertTrue(preferences.hasAlreadyCheckedPermissionForBuild());
    }
}
