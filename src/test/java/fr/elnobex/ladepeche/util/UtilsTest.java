/*
 * Checks Utils against the renewal date kept under "dateSunscription": with no value there is no
 * renewal and ads are shown. A date five minutes ahead means a renewal and no ads, and a date one
 * second past means no renewal.
 */
package fr.elnobex.ladepeche.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The purchase screens store the renewal date (plus a margin) under "dateSunscription". */
    @Test
    public void renewalRunsUntilTheStoredDate() {
        assertFalse(Utils.hasRenewal(context));
        assertTrue(Utils.shouldDisplayAd(context));

        // Five minutes after now: 5 × 60 × 1000 = 300 000 ms.
        storeRenewal(System.currentTimeMillis() + 5 * 60 * 1000L);
        assertTrue(Utils.hasRenewal(context));
        assertFalse(Utils.shouldDisplayAd(context));

        // One second in the past already counts as expired.
        storeRenewal(System.currentTimeMillis() - 1000L);
        assertFalse(Utils.hasRenewal(context));
    }

    private void storeRenewal(long time) {
        // apply updates the in-memory preferences at once, so the check right after already reads
        // the new value.
        context.getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE).edit().putLong("dateSunscription", time).apply();
    }
}
