/*
 * Drives the account screen against the test back end. setUp stores only the user's id locally,
 * logs the SDK in with it, builds the screen and waits until the postal code has come from the
 * back end, so every test starts from a loaded profile. The tests then edit fields, pick an
 * avatar, log out or delete the account. Each checks the local store and, where it matters, what
 * the back end now returns through the app's own client. tearDown clears the avatar response and
 * stops the back end.
 */
package fr.elnobex.ladepeche.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.TestApp;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.SOClientAPI;
import fr.elnobex.ladepeche.retrofit.SOUserAPI;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import io.fenteno.ext.Fenteno;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class MyAccountActivityTest {

    private MyAccountActivity activity;

    @Before
    public void setUp() {
        // The stored user as a login leaves it: the screen reads the rest from the back end
        SOUser user = new SOUser();
        user.setId("100001");
        RealmManager.setSOConnectedUser(user);
        Fenteno.userLogin("100001");
        // DataManager is a shared instance, so clearing its avatar response keeps an earlier one
        // from feeding this screen; setUp and tearDown both do it.
        DataManager.getInstance().setAvatarResponse(null);
        activity = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        // The locally stored user carries no postal code, so reading 31000 proves the back end's
        // answer has reached the form.
        TestApp.until(() -> text(R.id.my_account_postal_code).equals("31000"));
    }

    @After
    public void tearDown() {
        DataManager.getInstance().setAvatarResponse(null);
        TestApp.stopBackend();
    }

    private String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the user straight from the back end, past both the screen and the local store; the
     * chained calls expect a body with a user in it.
     */
    private SOUser serverUser() throws Exception {
        return SOClientAPI.getClient().create(SOUserAPI.class).getUser("100001", "YOUR_SSO_API_KEY")
                .execute().body().getResponseUser().getUser();
    }

    @Test
    public void profileShowsTheUserAndSavesItsChanges() throws Exception {
        assertEquals("marie.dupont@example.fr", text(R.id.my_account_email));
        assertEquals("Marie", text(R.id.my_account_firstname));
        assertEquals("31555", text(R.id.my_account_insee_code));

        ((EditText) activity.findViewById(R.id.my_account_lastname)).setText("Durand");
        ((EditText) activity.findViewById(R.id.my_account_postal_code)).setText("82000");
        ((EditText) activity.findViewById(R.id.my_account_insee_code)).setText("82121");
        activity.findViewById(R.id.my_account_save).performClick();

        // Saving finishes asynchronously, so the test waits on the local store before checking the
        // message and the server's copy.
        TestApp.until(() -> "82121".equals(RealmManager.getSOConnectedUser().getInseeCode()));
        assertEquals("MISE A JOUR ENREGISTREE", text(R.id.my_account_message));
        SOUser saved = serverUser();
        assertEquals("Durand", saved.getLastname());
        assertEquals("82000", saved.getPostalCode());
        // The first name was never edited, so this checks that a save keeps the fields the user
        // left alone.
        assertEquals("Marie", saved.getFirstname());
    }

    @Test
    public void chosenAvatarIsSaved() throws Exception {
        // the choices come from the back end
        GridView avatars = activity.findViewById(R.id.my_account_avatars);
        TestApp.until(() -> avatars.getAdapter() != null);
        // The back end offers three avatars.
        assertEquals(3, avatars.getAdapter().getCount());
        // Position 1 is the second choice, and the check below expects its URL to end in
        // avatars/2.png.
        avatars.performItemClick(null, 1, 0);
        activity.findViewById(R.id.my_account_save).performClick();

        TestApp.until(() -> RealmManager.getSOConnectedUser().getAvatar().getUrl().endsWith("avatars/2.png"));
    }

    @Test
    public void logoutClearsTheLocalUser() throws Exception {
        activity.findViewById(R.id.my_account_logout).performClick();

        // Logging out finishes the screen; only after that are the local user, article access and
        // the SDK's anonymous state checked.
        TestApp.until(activity::isFinishing);
        assertNull(RealmManager.getSOConnectedUser());
        assertFalse(RealmManager.hasArticleAccess());
        assertTrue(Fenteno.isAnonymous());
    }

    @Test
    public void deletionRemovesTheAccount() throws Exception {
        // The delete button opens a confirmation dialog, and pressing its positive button sends
        // the deletion.
        activity.findViewById(R.id.my_account_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestApp.until(activity::isFinishing);
        assertNull(RealmManager.getSOConnectedUser());
        // Once deleted, the back end answers this id with an UnknownUser status message rather
        // than a user.
        assertEquals("UnknownUser", SOClientAPI.getClient().create(SOUserAPI.class)
                .getUser("100001", "YOUR_SSO_API_KEY").execute().body().getStatus().getMessage());
    }
}
