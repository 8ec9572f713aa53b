/*
 * Reads and writes the app's cached data in the default Realm database, plus the connected user in
 * shared preferences. Most getters open the default Realm instance, take the first matching
 * object, detach a copy, close the instance and return the copy or null. Setters run one write
 * transaction that deletes the existing rows of a type before inserting the new one, so a single
 * row stays stored. The connected user is kept as JSON in shared preferences, with Realm as the
 * read fallback, and each update is mirrored into Batch user attributes. Article access is
 * delegated entirely to Utils.
 */
package fr.elnobex.ladepeche.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.batch.android.Batch;
import com.google.gson.Gson;

import fr.elnobex.ladepeche.model.DeviceLocation;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.model.LDChannel;
import fr.elnobex.ladepeche.model.LDInit;
import fr.elnobex.ladepeche.model.LDLive;
import fr.elnobex.ladepeche.model.LDTown;
import fr.elnobex.ladepeche.model.LDUser;
import fr.elnobex.ladepeche.retrofit.model.SOAAccount;
import fr.elnobex.ladepeche.retrofit.model.SOAPILinks;
import fr.elnobex.ladepeche.retrofit.model.SOAuthentication;
import fr.elnobex.ladepeche.retrofit.model.SOConfiguration;
import fr.elnobex.ladepeche.retrofit.model.SODrawer;
import fr.elnobex.ladepeche.retrofit.model.SOLive;
import fr.elnobex.ladepeche.retrofit.model.SOUser;
import fr.elnobex.ladepeche.retrofit.response.SOArticleAccess;
import fr.elnobex.ladepeche.retrofit.response.SOCustomerId;
import fr.elnobex.ladepeche.util.LaDepecheApplication;
import fr.elnobex.ladepeche.util.Utils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;

import timber.log.Timber;

/**
 * The <code>RealmManager</code> class provides utility methods to interact with the Realm database.
 */
public class RealmManager {

    //====================================================================================================================================
    // UTILS
    //====================================================================================================================================

    /**
     * Check whether the <code>object</code> should be copied from the <code>realm</code> and does so if necessary.
     *
     * @param realm  Realm instance being used to store data.
     * @param object Object to copy.
     * @return Realm object, or {@code null}.
     */
    private static Object copyObjectFromRealm(final Realm realm, final RealmObject object) {
        // copyFromRealm gives a standalone object that stays readable after the Realm closes. The
        // null check lets an empty query result come back as null instead of passing null to
        // copyFromRealm.
        return object != null ? realm.copyFromRealm(object) : null;
    }

    //====================================================================================================================================
    // ACCESSEURS
    //====================================================================================================================================

    /**
     * Get <code>LDInit</code> data.
     *
     * @return The <code>LDInit</code> instance, or {@code null}.
     */
    public static LDInit getInit() {
        final Realm realm = Realm.getDefaultInstance();
        final LDInit ldInit = realm.where(LDInit.class).findFirst();
        // The copy must be made before the close on the next line, because a managed object read
        // after its Realm is closed is no longer valid.
        final LDInit init = ldInit != null ? realm.copyFromRealm(ldInit) : null;
        realm.close();
        return init;
    }

    /**
     * Get <code>LDChannel</code> for the specific <code>slug</code>.
     *
     * @param slug Channel identifier.
     * @return The <code>LDChannel</code> instance, or {@code null}.
     */
    public static LDChannel getChannel(final String slug) {
        final Realm realm = Realm.getDefaultInstance();
        // Only the first channel whose slug equals the argument is returned. A null slug or no
        // match gives null.
        final LDChannel channel = (LDChannel) RealmManager.copyObjectFromRealm(realm, realm.where(LDChannel.class).equalTo("slug", slug).findFirst());
        realm.close();
        return channel;
    }

    /**
     * Get <code>LDTown</code> for the specific <code>insee</code>.
     *
     * @param insee City identifier.
     * @return The <code>LDTown</code> instance, or {@code null}.
     */
    public static LDTown getCity(final String insee) {
        final Realm realm = Realm.getDefaultInstance();
        final LDTown town = (LDTown) RealmManager.copyObjectFromRealm(realm, realm.where(LDTown.class).equalTo("slug", insee).findFirst());
        realm.close();
        return town;
    }

    /**
     * Get <code>LDLive</code> data.
     *
     * @return <code>LDLive</code> instance, or {@code null}.
     */
    public static LDLive getLive() {
        final Realm realm = Realm.getDefaultInstance();
        final LDLive live = (LDLive) RealmManager.copyObjectFromRealm(realm, realm.where(LDLive.class).findFirst());
        realm.close();
        return live;
    }

    /**
     * Get <code>SOLive</code> data.
     *
     * @return <code>SOLive</code> instance, or {@code null}.
     */
    public static SOLive getLiveSO() {
        final Realm realm = Realm.getDefaultInstance();
        final SOLive live = (SOLive) RealmManager.copyObjectFromRealm(realm, realm.where(SOLive.class).findFirst());
        realm.close();
        return live;
    }

    /**
     * Get <code>LDArticle</code> data.
     *
     * @param id Article identifier.
     * @return <code>LDArticle</code> instance, or {@code null}.
     */
    public static LDArticle getArticle(final String id) {
        final Realm realm = Realm.getDefaultInstance();
        // Prefer a stored article that has its xiti data, otherwise fall back to any article with this id
        LDArticle article = (LDArticle) RealmManager.copyObjectFromRealm(realm, realm.where(LDArticle.class).equalTo("id", id).isNotNull("xiti").findFirst());
        if (article == null) {
            // This fallback may return an article without xiti data. It returns null only when no
            // stored article has this id.
            article = (LDArticle) RealmManager.copyObjectFromRealm(realm, realm.where(LDArticle.class).equalTo("id", id).findFirst());
        }
        realm.close();
        return article;
    }

    /**
     * Get the stored device location.
     *
     * @return The location if present, otherwise {@code null}.
     */
    public static Location getDeviceLocation() {
        final Location location;
        // try-with-resources closes the instance when the block exits, including when an exception
        // is thrown inside it.
        try (Realm realm = Realm.getDefaultInstance()) {
            final DeviceLocation deviceLocation = realm.where(DeviceLocation.class).findFirst();
            if (deviceLocation != null) {
                location = deviceLocation.getLocation();
                Log.v("LOG", " LOCALISATION IN REALM " + location.getLongitude() + " -- " + location.getLatitude());
            } else {
                location = null;
            }
            realm.close();
        }
        return location;
    }

    /**
     * Replaces the stored location by deleting every DeviceLocation row and inserting the new one,
     * so getDeviceLocation's findFirst reads the latest value.
     */
    public static void setDeviceLocation(final Location location) {
        final DeviceLocation deviceLocation = new DeviceLocation(location);
        final Realm realm = Realm.getDefaultInstance();
        // The delete and the insert share one transaction, so they are committed together and
        // readers see either the old location or the new one, never an empty table.
        realm.beginTransaction();
        final RealmResults<DeviceLocation> result = realm.where(DeviceLocation.class).findAll();
        if (result != null && result.size() > 0) {
            result.deleteAllFromRealm();
        }
        realm.copyToRealm(deviceLocation);
        realm.commitTransaction();
        realm.close();
    }

    public static SOConfiguration getSOConfiguration() {
        // Any Realm error or exception, including failure to open the default instance, is
        // logged and reported as null.
        try {
            // The try also covers opening the instance, so a failure to open the default Realm is
            // caught here as well.
            Realm realm = Realm.getDefaultInstance();
            final SOConfiguration soconfiguration = (SOConfiguration) RealmManager.copyObjectFromRealm(realm, realm.where(SOConfiguration.class).findFirst());
            realm.close();
            return soconfiguration;

        } catch (RealmError | Exception e) {
            Log.v("LOG", "REALM CONFIGURATION ERROR " + e.getMessage());
        }
        return null;
    }

    /**
     * Uses the same open, copy and close pattern as the other getters and returns null when no
     * object is stored.
     */
    public static SODrawer getSODrawer() {
        final Realm realm = Realm.getDefaultInstance();
        final SODrawer soDrawer = (SODrawer) RealmManager.copyObjectFromRealm(realm, realm.where(SODrawer.class).findFirst());
        realm.close();
        return soDrawer;
    }

    public static SOAuthentication getSOAuthentication() {
        final Realm realm = Realm.getDefaultInstance();
        final SOAuthentication soAuthentication = (SOAuthentication) RealmManager.copyObjectFromRealm(realm, realm.where(SOAuthentication.class).findFirst());
        realm.close();
        return soAuthentication;
    }

    public static SOAAccount getSOAccount() {
        final Realm realm = Realm.getDefaultInstance();
        final SOAAccount soAccount = (SOAAccount) RealmManager.copyObjectFromRealm(realm, realm.where(SOAAccount.class).findFirst());
        realm.close();
        return soAccount;
    }

    public static SOAPILinks getSOAPILinks() {
        final Realm realm = Realm.getDefaultInstance();
        final SOAPILinks soapiLinks = (SOAPILinks) RealmManager.copyObjectFromRealm(realm, realm.where(SOAPILinks.class).findFirst());
        realm.close();
        return soapiLinks;
    }

    /**
     * Get <code>LDUser</code> data.
     *
     * @return Always {@code null}.
     */
    public static LDUser getConnectedUser() {
        return null;
    }

    /**
     * The JSON in shared preferences takes priority, and Realm is only read when that string is
     * empty. setSOConnectedUser clears the SOUser table, so after it runs the Realm fallback
     * yields null unless an SOUser has been written since.
     */
    public static SOUser getSOConnectedUser() {
        SOUser soUser = null;
        try {
            String soconnectedUserData = "";
            SharedPreferences mSharedPrefs = LaDepecheApplication.getAppContext().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
            soconnectedUserData = mSharedPrefs.getString("soconnectedUserData", "");
            Log.v("LOG", ">>>>> USER GET : " + soconnectedUserData);
            Gson gson = new Gson();
            // An empty string covers both a missing key (the default passed to getString) and a
            // user cleared with setSOConnectedUser(null).
            if (!soconnectedUserData.equals("")) {
                soUser = gson.fromJson(soconnectedUserData, SOUser.class);
            } else {
                Realm realm = Realm.getDefaultInstance();
                soUser = (SOUser) RealmManager.copyObjectFromRealm(realm, realm.where(SOUser.class).findFirst());
                realm.close();
            }

        } catch (RealmError e) {
            Log.v("LOG", ">>>>> USER GET : " + e.getLocalizedMessage());
            Timber.e("GetSOConnectedUser : Realm Error Catched / " + e.getLocalizedMessage());
        } catch (Exception e) {
            Log.v("LOG", ">>>>> USER GET : " + e.getLocalizedMessage());
            Timber.e("GetSOConnectedUser : Error / " + e.getLocalizedMessage());
        }
        return soUser;
    }

    /**
     * Clears the Realm user and customer ids first, then stores the user as JSON, then updates the
     * Batch attributes. A null user clears everything and stores an empty string.
     */
    public static void setSOConnectedUser(SOUser soUser) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        final RealmResults<SOUser> result = realm.where(SOUser.class).findAll();
        result.deleteAllFromRealm();
        // Customer ids are removed in the same transaction as the user rows, so changing or
        // clearing the user also drops any stored SOCustomerId.
        deleteCustomerIds(realm);
        realm.commitTransaction();
        realm.close();
        Gson gson = new Gson();
        String soconnectedUserData = "";
        if (soUser != null) {
            // A null user leaves the string empty, and getSOConnectedUser reads an empty string as
            // no stored user.
            soconnectedUserData = gson.toJson(soUser);
        }
        Log.v("LOG", ">>>>> USER SET : " + soconnectedUserData);
        try {
            SharedPreferences mSharedPrefs = LaDepecheApplication.getAppContext().getSharedPreferences("laDepechePreferences2019", Context.MODE_PRIVATE);
            SharedPreferences.Editor myEditor = mSharedPrefs.edit();
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so a following getSOConnectedUser in the same process sees the new value.
            myEditor.putString("soconnectedUserData", soconnectedUserData).apply();

        } catch (Exception e) {
            Log.v("LOG", ">>>>> USER SET : " + e.getLocalizedMessage());

        }
        if (soUser != null) {


            //FENTENO CASE
            if (soUser.getFirstname() != null) {
                String nom = soUser.getFirstname();
                Batch.User.editor().setAttribute("nom", "").save();
                Log.v("BATCH", nom);
            }
            if (soUser.getCategory() != null) {
                // The subscriber flag is true for any category except "free", compared
                // case-insensitively. For example, "FREE" gives false and "premium" gives true.
                // Each attribute is saved through its own editor.
                Batch.User.editor().setAttribute("V2_subscriber", !(soUser.getCategory().equalsIgnoreCase("free"))).save();
                Batch.User.editor().setAttribute("V2_subscriber_type", soUser.getCategory()).save();
                Batch.User.editor().setAttribute("V2_connected", true).save();
            } else {
                // Without a category, the user is marked connected and not a subscriber, and
                // V2_subscriber_type is left with whatever value Batch already had.
                Log.v("LOG", "FENTENO USER CASE 2");
                Batch.User.editor().setAttribute("V2_subscriber", false).save();
                Batch.User.editor().setAttribute("V2_connected", true).save();
            }
            if (soUser.getId() != null) {
                // The Batch identifier is set only when the user has an id; otherwise the previous
                // identifier is left unchanged.
                Batch.User.editor().setIdentifier(soUser.getId()).save();
                Log.v("BATCH", soUser.getId());
            }
        } else {
            //FENTENO CASE
            if (Utils.hasRenewal(LaDepecheApplication.getAppContext())) {
                Log.v("LOG", "FENTENO USER CASE 3");
                Batch.User.editor().setAttribute("V2_connected", false).save();
                Batch.User.editor().setAttribute("V2_subscriber", true).save();
            } else {
                Log.v("LOG", "FENTENO USER CASE 4");
                Batch.User.editor().setAttribute("V2_connected", false).save();
                Batch.User.editor().setAttribute("V2_subscriber", false).save();
            }
        }
    }

    public static SOCustomerId getCustomerId() {
        final Realm realm = Realm.getDefaultInstance();
        final SOCustomerId soCustomerId = (SOCustomerId) RealmManager.copyObjectFromRealm(realm, realm.where(SOCustomerId.class).findFirst());
        realm.close();
        return soCustomerId;
    }

    /**
     * Replaces the stored customer id in its own transaction. Passing null simply clears it.
     */
    public static void setCustomerId(SOCustomerId soCustomerId) {
        final Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        deleteCustomerIds(realm);
        if (soCustomerId != null) {
            realm.copyToRealm(soCustomerId);
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * For callers already inside a write transaction on realm: this overload neither begins nor
     * commits. Realm throws IllegalStateException if the delete or copyToRealm runs outside a
     * transaction.
     */
    public static void setCustomerId(Realm realm, SOCustomerId soCustomerId) {
        deleteCustomerIds(realm);
        if (soCustomerId != null) {
            realm.copyToRealm(soCustomerId);
        }
    }

    /**
     * The caller must hold an open write transaction, because deleteAllFromRealm modifies the
     * Realm.
     */
    private static void deleteCustomerIds(Realm realm) {
        final RealmResults<SOCustomerId> result = realm.where(SOCustomerId.class).findAll();
        if (result != null) {
            result.deleteAllFromRealm();
        }
    }

    public static boolean hasArticleAccess() {
        Log.v("LOG", "ACCESS : HAS ARTICLE ACCESS");
        // The access state is held by Utils, not by Realm, so this only reads what setAccess last
        // stored there.
        return Utils.getAccess();
    }

    public static void setAccess(SOArticleAccess soArticleAccess) {
        Log.v("LOG", "ACCESS : SET ACCESS");
        Utils.setAccess(soArticleAccess);
    }

    public static void removeAccess(Realm realm) {
        Log.v("LOG", "ACCESS : REMOVE ACCESS");

        // Access is cleared by storing null through Utils.setAccess, the same store that
        // hasArticleAccess reads.
        Utils.setAccess(null);
    }

}
