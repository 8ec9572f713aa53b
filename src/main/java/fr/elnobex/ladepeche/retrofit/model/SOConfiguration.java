package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of the application configuration: the ad setup and the Teads placement.
 */
public class SOConfiguration extends RealmObject {

    /**
     * 0 means no Teads placement.
     */
    @SerializedName("teads_id")
    private int teadsId;
    @SerializedName("dfp_config")
    private SODfpConfig dfpConfig;

    public int getTeadsId() {
        return teadsId;
    }

    public SODfpConfig getDfpConfig() {
        return dfpConfig;
    }
}
