/*
 * Tests of ConnectionActivity's paths through the shared back end. setUp builds a fresh, fully
 * set-up activity for each test. Most tests fill both fields with fill(), click a button, and wait
 * for either the message line or the activity finishing. The results are then read from Realm's
 * connected user, the access check and the Fenteno SDK's anonymous flag. The last test chains an
 * article's connect bar, the login, the account screen and the logout by replaying captured
 * intents and results by hand. tearDown clears the Google device account and stops the back end.
 */
package fr.elnobex.ladepeche.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.SODataManager;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.ui.profile.MyAccountActivity;
import io.fenteno.ext.Fenteno;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ConnectionActivityTest {

    /**
     * Rebuilt before every test; aConnectedUserGetsTheAccountScreen and the article test build
     * further instances of their own.
     */
    private ConnectionActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ConnectionActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Clears the device account so it cannot leak into another test's Google sign-in.
        GoogleSignIn.setDeviceAccount(null);
        TestApp.stopBackend();
    }

    private void fill(String email, String password) {
        ((EditText) activity.findViewById(R.id.connection_email)).setText(email);
        ((EditText) activity.findViewById(R.id.connection_password)).setText(password);
    }

    private String message() {
        return ((TextView) activity.findViewById(R.id.connection_message)).getText().toString();
    }

    /**
     * Exact, full-text match on the message line, so a message with extra text never ends the
     * wait.
     */
    private void waitForMessage(String expected) {
        TestApp.until(() -> message().equals(expected));
    }

    @Test
    public void loginStoresTheUserChecksItsAccessAndReturnsOk() {
        JsonObject subscriber = new JsonObject();
        subscriber.addProperty("email", "abonne@example.fr");
        subscriber.addProperty("password", "Abonne2024");
        subscriber.addProperty("category", "premium");
        // addUser returns the new user's id, later compared with the id stored in Realm.
        String id = TestApp.backend.addUser(subscriber);

        fill("abonne@example.fr", "Abonne2024");
        activity.findViewById(R.id.connection_login).performClick();

        // A successful login finishes the screen with RESULT_OK. The user gets stored, the premium
        // category gives article access, and the SDK leaves anonymous mode.
        TestApp.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, RealmManager.getSOConnectedUser().getId());
        assertTrue(RealmManager.hasArticleAccess());
        assertFalse(Fenteno.isAnonymous());
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheBackEndsError() {
        fill("marie.dupont@example.fr", "");
        activity.findViewById(R.id.connection_login).performClick();
        // Checked right after the click with no wait, so the empty-field message is set without a
        // network round trip.
        assertEquals(activity.getString(R.string.account_empty_fields), message());

        fill("marie.dupont@example.fr", "mauvais");
        activity.findViewById(R.id.connection_login).performClick();
        waitForMessage("Identifiant ou mot de passe incorrect");
        // A refused login keeps the screen open and stores no user.
        assertFalse(activity.isFinishing());
        assertNull(RealmManager.getSOConnectedUser());
    }

    @Test
    public void registrationIsConfirmedThenRefusedForATakenEmail() {
        fill("nouveau@example.fr", "Secret31");
        // The same email is registered twice: the first call is accepted and the second is
        // refused.
        activity.findViewById(R.id.connection_register).performClick();
        waitForMessage("Validation, veuillez consulter votre boite mail pour valider votre inscription.");

        activity.findViewById(R.id.connection_register).performClick();
        waitForMessage("Cette adresse e-mail est déjà utilisée");
    }

    @Test
    public void passwordResetShowsItsMessage() {
        // The reset only needs the email, so the password stays empty.
        fill("paul.martin@example.fr", "");
        activity.findViewById(R.id.connection_forgot_password).performClick();
        waitForMessage(activity.getString(R.string.password_successfully_reset));
    }

    @Test
    public void googleSignInConnectsTheDevicesAccount() {
        String claims = "{\"email\":\"jean.google@example.fr\",\"given_name\":\"Jean\",\"sub\":\"42\"}";
        // The token has three dot-separated parts, the middle one being the URL-safe Base64 of the
        // claims without padding; the stored user's email and first name come from those claims.
        String idToken = "e30." + Base64.getUrlEncoder().withoutPadding()
                .encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".sig";
        GoogleSignIn.setDeviceAccount(new GoogleSignInAccount(idToken, null));

        activity.findViewById(R.id.connection_google).performClick();

        TestApp.until(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        SOUser user = RealmManager.getSOConnectedUser();
        assertEquals("jean.google@example.fr", user.getEmail());
        assertEquals("Jean", user.getFirstname());
    }

    @Test
    public void aConnectedUserGetsTheAccountScreen() {
        SOUser user = new SOUser();
        user.setId("100001");
        RealmManager.setSOConnectedUser(user);

        // Only create() is run, because a connected user makes the screen finish already during
        // creation.
        ConnectionActivity again = Robolectric.buildActivity(ConnectionActivity.class).create().get();

        assertTrue(again.isFinishing());
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MyAccountActivity.class.getName(), next.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT passes the account screen's result on to whoever started
        // the login screen.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
    }

    /** From a paid article's bar: the login comes back with the user's bar; after the logout the label leads to the login. */
    @Test
    public void fromTheArticleTheBarFollowsLoginAndLogout() {
        // The same preconditions as the article tests: no fresh launch, Picasso's provider, and
        // loaded API links.
        LaDepecheApplication.setAvoidFreshLaunch(true);
        Robolectric.setupContentProvider(PicassoProvider.class);
        TestApp.until(() -> SODataManager.getInstance().getSOApiLinks() != null, 0);
        SOArticle paid = new SOArticle();
        paid.setArticleId(10002);
        DataManager.getInstance().setSelectedSOArticle(paid);
        // The article has only an id, so FROM_MENU is true and the screen fetches it.
        ActivityController<NewsDetailActivity> article = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent(activity, NewsDetailActivity.class).putExtra(NewsDetailActivity.FROM_MENU, true));
        synchronized (TestApp.backend) {
            article.create();
        }
        article.start().postCreate(null).resume().visible();
        TextView label = article.get().findViewById(R.id.connect_label);
        TestApp.until(() -> label.isShown() && label.getText().toString().equals(activity.getString(R.string.article_connect_sublabel)));

        label.performClick();
        // The intent started by the bar's label is captured and used to build the login screen, as
        // the system would.
        Intent login = shadowOf(article.get()).getNextStartedActivity();
        // The article is paused while the login screen is in front and resumed after its result.
        article.pause();
        activity = Robolectric.buildActivity(ConnectionActivity.class, login).setup().get();
        fill("marie.dupont@example.fr", "Toulouse31");
        activity.findViewById(R.id.connection_login).performClick();
        TestApp.until(activity::isFinishing);
        // The login result is delivered by hand with the original intent as the request, since
        // Robolectric does not route it between separately built activities.
        shadowOf(article.get()).receiveResult(login, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        article.resume();
        // Once connected, the bar shows a text starting with "Vos droits" instead of the connect
        // label.
        TestApp.until(() -> label.isShown() && label.getText().toString().startsWith("Vos droits"));

        label.performClick();
        Intent again = shadowOf(article.get()).getNextStartedActivity();
        article.pause();
        // With a user connected, the login screen forwards at once to the account screen; its
        // started intent builds MyAccountActivity.
        Intent account = shadowOf(Robolectric.buildActivity(ConnectionActivity.class, again).setup().get()).getNextStartedActivity();
        MyAccountActivity myAccount = Robolectric.buildActivity(MyAccountActivity.class, account).setup().get();
        myAccount.findViewById(R.id.my_account_logout).performClick();
        TestApp.until(myAccount::isFinishing);
        article.resume();
        assertNull(RealmManager.getSOConnectedUser());
        label.performClick();
        Intent third = shadowOf(article.get()).getNextStartedActivity();
        // After the logout, the login screen stays open instead of forwarding.
        assertFalse(Robolectric.buildActivity(ConnectionActivity.class, third).setup().get().isFinishing());
    }
}
