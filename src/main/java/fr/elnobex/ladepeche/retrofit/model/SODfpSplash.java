package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model holding the ad targeting of the splash screen.
 */
public class SODfpSplash extends RealmObject {

    @SerializedName("dfp")
    private SODfp dfp;

    public SODfp getDfp() {
        return dfp;
    }
}
