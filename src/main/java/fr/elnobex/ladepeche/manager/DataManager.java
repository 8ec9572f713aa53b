/*
 * Process-wide singleton that keeps app state in memory: the init payload, the selected article of
 * each model type, highlights, the avatar list and a lazily created persistent cookie jar.
 * setConnectedUser can also mirror the user into Realm, and it pushes login and subscription
 * attributes to the Batch user profile. getDfpLink builds a DFP path from the init payload, with a
 * fixed fallback. Neither getInstance nor getCookieJar is synchronized.
 */
package fr.elnobex.ladepeche.manager;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.batch.android.Batch;
import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.model.LDAvatarList;
import fr.elnobex.ladepeche.model.LDInit;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;

import io.realm.Realm;

import java.util.List;
import java.util.Locale;

public class DataManager {

    /**
     * Created on the first getInstance call; this class never clears it.
     */
    private static DataManager dataManager;

    private LDInit laDepecheInstance;

    private LDArticle selectedArticle;
    private SOArticle selectedSOArticle;

    private LDUser connectedUser;

    private List<LDArticle> highlights;

    /**
     * Assigned together with cookieJar by getCookieJar, so getPersistor returns null until that
     * method has run once.
     */
    private SharedPrefsCookiePersistor persistor;

    private ClearableCookieJar cookieJar;

    private LDAvatarList avatarResponse;

    public static DataManager getInstance() {
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    public LDInit getLaDepecheInstance() {
        return laDepecheInstance;
    }

    public void setLaDepecheInstance(LDInit laDepecheInstance) {
        this.laDepecheInstance = laDepecheInstance;
    }

    public LDArticle getSelectedArticle() {
        return selectedArticle;
    }

    public void setSelectedArticle(LDArticle selectedArticle) {
        this.selectedArticle = selectedArticle;
    }

    public SOArticle getSelectedSOArticle() {
        return selectedSOArticle;
    }

    public void setSelectedSOArticle(SOArticle selectedSOArticle) {
        this.selectedSOArticle = selectedSOArticle;
    }

    public LDUser getConnectedUser() {
        return null;
    }

    /**
     * With overrideRealmUser, the stored LDUser rows are replaced on the UI thread; context must
     * be an Activity, since it is cast for runOnUiThread. The in-memory field and the Batch
     * attributes are updated at once, possibly before that Realm write runs.
     */
    public void setConnectedUser(Context context, final LDUser connectedUser, boolean overrideRealmUser) {
        if (overrideRealmUser) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    // Deleting every LDUser first keeps at most one stored user; a null
                    // connectedUser leaves none.
                    realm.delete(LDUser.class);
                    if (connectedUser != null) {
                        // createObject returns a managed object, so each field is copied over
                        // instead of storing connectedUser itself.
                        LDUser newUserRealmInstance = realm.createObject(LDUser.class);
                        newUserRealmInstance.setUserId(connectedUser.getUserId());
                        newUserRealmInstance.setMail(connectedUser.getMail());
                        newUserRealmInstance.setCivility(connectedUser.getCivility());
                        newUserRealmInstance.setFirstName(connectedUser.getFirstName());
                        newUserRealmInstance.setLastName(connectedUser.getLastName());
                        newUserRealmInstance.setPseudo(connectedUser.getPseudo());
                        newUserRealmInstance.setBirthDate(connectedUser.getBirthDate());
                        newUserRealmInstance.setCity(connectedUser.getCity());
                        newUserRealmInstance.setSubscribedToNewsLetter(connectedUser.isSubscribedToNewsLetter());
                        newUserRealmInstance.setSubscribedToDepecheCommunication(connectedUser.isSubscribedToDepecheCommunication());
                        newUserRealmInstance.setSubscribedToPartenaries(connectedUser.isSubscribedToPartenaries());
                        newUserRealmInstance.setPictureLink(connectedUser.getPictureLink());
                        newUserRealmInstance.setSubscription(connectedUser.getSubscription());
                        newUserRealmInstance.setSubscriptionLabel(connectedUser.getSubscriptionLabel());
                        newUserRealmInstance.setStars(connectedUser.getStars());
                    }
                    // Commit and close happen inside the same Runnable, so the Realm instance is
                    // released on the thread that opened it.
                    realm.commitTransaction();
                    realm.close();
                }
            });
        }

        this.connectedUser = connectedUser;

        if (this.connectedUser != null) {
            if (connectedUser.getFirstName() != null) {
                String firstName = connectedUser.getFirstName();
                Batch.User.editor()
                        .setAttribute("V2_first_name", "")
                        .save();
                Log.v("BATCH",firstName);
            }
            Batch.User.editor()
                    .setAttribute("V2_connected", true)
                    .save();
            // A subscription other than "free", compared without regard to case, counts as a
            // subscriber: "FREE" gives false and "premium" gives true. The raw value is also
            // stored as V2_subscriber_type.
            if (connectedUser.getSubscription() != null) {

                Batch.User.editor()
                        .setAttribute("V2_subscriber", !connectedUser.getSubscription().equalsIgnoreCase("free"))
                        .save();
                Batch.User.editor()
                        .setAttribute("V2_subscriber_type", connectedUser.getSubscription())
                        .save();
                Batch.User.editor()
                        .setAttribute("V2_connected", true)
                        .save();

            } else {
                // Without a subscription value, both V2_subscriber and V2_connected are saved as
                // false, so the last V2_connected saved for such a user is false.
                Batch.User.editor()
                        .setAttribute("V2_subscriber", false)
                        .save();
                Batch.User.editor()
                        .setAttribute("V2_connected", false)
                        .save();
            }
            // The Batch identifier is set only when a user id exists; a null user leaves any
            // earlier identifier untouched here.
            if (connectedUser.getUserId() != null) {
                Batch.User.editor()
                        .setIdentifier(connectedUser.getUserId())
                        .save();
                Log.v("BATCH",connectedUser.getUserId());
            }
        } else {
            Batch.User.editor()
                    .setAttribute("V2_connected", false)
                    .save();
            Batch.User.editor()
                    .setAttribute("V2_subscriber", false)
                    .save();
        }
    }

    public List<LDArticle> getHighlights() {
        return highlights;
    }

    public void setHighlights(List<LDArticle> highlights) {
        this.highlights = highlights;
    }

    public SharedPrefsCookiePersistor getPersistor() {
        return persistor;
    }

    /**
     * The jar is built from the first context passed, and later calls ignore their context.
     * Cookies are cached in memory by SetCookieCache and persisted through
     * SharedPrefsCookiePersistor.
     */
    public ClearableCookieJar getCookieJar(Context context) {
        if (cookieJar == null) {
            persistor = new SharedPrefsCookiePersistor(context);
            cookieJar = new PersistentCookieJar(new SetCookieCache(), persistor);
        }
        return cookieJar;
    }

    public LDAvatarList getAvatarResponse() {
        return avatarResponse;
    }

    public void setAvatarResponse(LDAvatarList avatarResponse) {
        this.avatarResponse = avatarResponse;
    }

    /**
     * Falls back to "/31755961/ldi_ladepeche_android" when no init or global DFP data is present.
     * The id is printed in ASCII digits whatever the device's locale.
     */
    public String getDfpLink() {
        int publisherId;
        String bloc1;
        if (laDepecheInstance == null || laDepecheInstance.getGlobalDfp() == null) {
            publisherId = 31755961;
            bloc1 = "ldi_ladepeche_android";
        } else {
            publisherId = laDepecheInstance.getGlobalDfp().getPublisherId();
            bloc1 = laDepecheInstance.getGlobalDfp().getBloc1();
        }
        // Example: publisher id 123 and bloc1 "abc" give "/123/abc".
        return String.format(Locale.US, "/%d/%s", publisherId, bloc1);
    }
}
