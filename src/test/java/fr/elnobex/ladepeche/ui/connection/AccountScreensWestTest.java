/*
 * One long scenario covers the cookie session from login to logout. A wrong password shows the
 * back end's message and leaves no cookie. The right one finishes the login screen with a session.
 * The account screen loads and saves the profile, a second account screen reads the saved value
 * back, and the logout clears the cookies, after which a new account screen closes by itself.
 * hasSession looks only at the cookie jar for the back end's base URL.
 */
package fr.elnobex.ladepeche.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import okhttp3.HttpUrl;

/** The account screens on the cookie back end's side (IS_WEST_SIDE build only). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class AccountScreensWestTest {

    @After
    public void tearDown() {
        TestApp.stopBackend();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * True when the jar holds at least one cookie that applies to the back end's base URL.
     */
    private static boolean hasSession(Activity activity) {
        return !DataManager.getInstance().getCookieJar(activity).loadForRequest(HttpUrl.get(TestApp.backend.getBaseUrl())).isEmpty();
    }

    @Test
    public void loginKeepsTheSessionThatTheAccountScreenSavesAndLogsOut() throws Exception {
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        // Cookies left by an earlier test in the same process would make the assertFalse below
        // fail, so the jar starts empty.
        DataManager.getInstance().getCookieJar(connection).clear();
        ((EditText) connection.findViewById(R.id.connection_email)).setText("marie.dupont@example.fr");
        ((EditText) connection.findViewById(R.id.connection_password)).setText("mauvais");
        connection.findViewById(R.id.connection_login).performClick();
        // The wait compares the whole text, so the back end's exact message is required.
        TestApp.until(() -> text(connection, R.id.connection_message).equals("Identifiant ou mot de passe incorrect"));
        assertFalse(hasSession(connection));

        ((EditText) connection.findViewById(R.id.connection_password)).setText("Toulouse31");
        connection.findViewById(R.id.connection_login).performClick();
        // A successful login finishes the screen with RESULT_OK and a toast.
        TestApp.until(connection::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
        assertEquals("Vous êtes connecté", ShadowToast.getTextOfLatestToast());
        assertTrue(hasSession(connection));

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The email field fills only once the profile has arrived, so the test waits on it before
        // reading the first name.
        TestApp.until(() -> text(account, R.id.my_account_email).equals("marie.dupont@example.fr"));
        assertEquals("Marie", text(account, R.id.my_account_firstname));
        ((EditText) account.findViewById(R.id.my_account_firstname)).setText("Marie-Anne");
        // The save is awaited through the confirmation message rather than the field, which
        // already holds the new value locally.
        account.findViewById(R.id.my_account_save).performClick();
        TestApp.until(() -> text(account, R.id.my_account_message).equals("Vos informations ont été enregistrées"));

        // a screen opened again reads the saved profile back from the session
        MyAccountActivity again = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        TestApp.until(() -> text(again, R.id.my_account_firstname).equals("Marie-Anne"));

        again.findViewById(R.id.my_account_logout).performClick();
        // The screen finishing and the session's cookies disappearing are awaited separately, as
        // one does not imply the other.
        TestApp.until(again::isFinishing);
        TestApp.until(() -> !hasSession(again));
        MyAccountActivity loggedOut = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // Without a session, the account screen finishes on its own.
        TestApp.until(loggedOut::isFinishing);
    }
}
