package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of a topic an article belongs to: its ":"-separated path and its name.
 */
public class SOArticleTopic extends RealmObject {

    @SerializedName("path")
    private String path;
    @SerializedName("name")
    private String name;

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
