/*
 * Checks where the reconciliation screen's two buttons lead. For each tap a fresh screen is built,
 * starts queued so far are drained, the button is clicked, and the screen must be finishing with
 * the first newly started activity returned. With nobody logged in, both buttons open the
 * connection screen; with a stored user, both open the account screen.
 */
package fr.elnobex.ladepeche.ui.inapp;

import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.login;
import static fr.elnobex.ladepeche.ui.inapp.PaywallScreens.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.ui.connection.ConnectionActivity;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;

@RunWith(RobolectricTestRunner.class)
public class ReconciliationActivityTest {

    /** Taps the button on a fresh screen; the screen closes at once and the next one opens. */
    private Class<?> tap(int button) throws Exception {
        ReconciliationActivity activity = Robolectric.buildActivity(ReconciliationActivity.class).setup().get();
        // Drains the starts queued while the screen was set up, so get(0) below can only be the
        // activity the click launched.
        startedActivities();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        // get(0) throws if the click started no activity at all.
        return startedActivities().get(0);
    }

    @Test
    public void bothButtonsLeadToLoginWithoutUser() throws Exception {
        assertEquals(ConnectionActivity.class, tap(R.id.reconciliation_creation_compte));
        assertEquals(ConnectionActivity.class, tap(R.id.reconciliation_deja_compte));
    }

    @Test
    public void bothButtonsLeadToTheAccountOfAUser() throws Exception {
        // The user goes into the local store before either screen is built, so each screen reads
        // it as logged in.
        login("100001", "free");
        assertEquals(MyAccountActivity.class, tap(R.id.reconciliation_creation_compte));
        assertEquals(MyAccountActivity.class, tap(R.id.reconciliation_deja_compte));
    }
}
