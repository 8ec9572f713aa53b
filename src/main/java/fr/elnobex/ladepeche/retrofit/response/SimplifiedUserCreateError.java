package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

/**
 * "errors" block of a registration or a profile update, with the message to show.
 */
public class SimplifiedUserCreateError {

    @SerializedName("erreur")
    private String erreur;

    public String getErreur() {
        return erreur;
    }
}
