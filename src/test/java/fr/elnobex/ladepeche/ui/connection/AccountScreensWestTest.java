package fr.elnobex.ladepeche.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import localserver.NewsBackend;
import okhttp3.HttpUrl;

/** The account screens on the cookie back end's side (IS_WEST_SIDE build only). */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensWestTest {

    private NewsBackend backend;

    @Before
    public void setUp() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        backend = NewsBackend.start(0);
        SOClientAPI.setBaseUrl(backend.getBaseUrl());
    }

    @After
    public void tearDown() {
        backend.stop();
        SOClientAPI.setBaseUrl(SOClientAPI.DEFAULT_BASE_URL);
    }

    /** The back end's answers reach the screens on OkHttp's threads. */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean hasSession(Activity activity) {
        return !DataManager.getInstance().getCookieJar(activity).loadForRequest(HttpUrl.get(backend.getBaseUrl())).isEmpty();
    }

    @Test
    public void loginKeepsTheSessionThatTheAccountScreenSavesAndLogsOut() throws Exception {
        ConnectionActivity connection = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
        DataManager.getInstance().getCookieJar(connection).clear();
        ((EditText) connection.findViewById(R.id.connection_email)).setText("marie.dupont@example.fr");
        ((EditText) connection.findViewById(R.id.connection_password)).setText("mauvais");
        connection.findViewById(R.id.connection_login).performClick();
        waitUntil(() -> text(connection, R.id.connection_message).equals("Identifiant ou mot de passe incorrect"));
        assertFalse(hasSession(connection));

        ((EditText) connection.findViewById(R.id.connection_password)).setText("Toulouse31");
        connection.findViewById(R.id.connection_login).performClick();
        waitUntil(connection::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(connection).getResultCode());
        assertEquals("Vous êtes connecté", ShadowToast.getTextOfLatestToast());
        assertTrue(hasSession(connection));

        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        waitUntil(() -> text(account, R.id.my_account_email).equals("marie.dupont@example.fr"));
        assertEquals("Marie", text(account, R.id.my_account_firstname));
        ((EditText) account.findViewById(R.id.my_account_firstname)).setText("Marie-Anne");
        account.findViewById(R.id.my_account_save).performClick();
        waitUntil(() -> text(account, R.id.my_account_message).equals("Vos informations ont été enregistrées"));

        // a screen opened again reads the saved profile back from the session
        MyAccountActivity again = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        waitUntil(() -> text(again, R.id.my_account_firstname).equals("Marie-Anne"));

        again.findViewById(R.id.my_account_logout).performClick();
        waitUntil(again::isFinishing);
        waitUntil(() -> !hasSession(again));
        MyAccountActivity loggedOut = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        waitUntil(loggedOut::isFinishing);
    }
}
