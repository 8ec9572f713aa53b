package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm model of the extra ad keys ("cles") of an article in a list.
 */
public class SODfpMulti extends RealmObject {

    @SerializedName("cles")
    private RealmList<String> cles;

    /**
     * Stores these keys in Realm in a transaction of its own (callers hold none).
     */
    public void saveAllCleToRealm() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(this);
        realm.commitTransaction();
        realm.close();
    }
}
