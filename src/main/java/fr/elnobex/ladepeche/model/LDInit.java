package fr.elnobex.ladepeche.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Start data of the cookie API: the global ad settings.
 */
public class LDInit extends RealmObject {

    @SerializedName("global_dfp")
    private LDDfp globalDfp;

    public LDDfp getGlobalDfp() {
        return globalDfp;
    }
}
