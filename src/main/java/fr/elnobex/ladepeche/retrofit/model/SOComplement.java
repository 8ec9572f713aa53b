package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * Realm model of a complement of an article: embed code ("content") and its text ("texte");
 * video articles show their video complements above the body.
 */
public class SOComplement extends RealmObject {

    @SerializedName("content")
    private String content;
    @SerializedName("texte")
    private String texte;
    @SerializedName("is_video")
    private boolean isVideo;

    public String getContent() {
        return content;
    }

    public String getTexte() {
        return texte;
    }

    public boolean is_video() {
        return isVideo;
    }
}
