/*
 * Realm model of one set of ad-targeting values, each a string read by Gson under its targeting
 * key, plus a keyword list. Two helpers flatten data into single strings: the keywords joined with
 * "," and the three bloc fields joined with "/". Fields absent from the JSON stay null, and both
 * helpers return "" rather than null when there is nothing to join.
 */
package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm model of the ad targeting of a topic or an article; the keys are the targeting names.
 */
public class SODfp extends RealmObject {

    @SerializedName("famille")
    private String famille;
    @SerializedName("theme")
    private String theme;
    @SerializedName("ville")
    private String ville;
    @SerializedName("insee")
    private String insee;
    @SerializedName("canton")
    private String canton;
    @SerializedName("bdv")
    private String bdv;
    @SerializedName("bdc1")
    private String bdc1;
    @SerializedName("bdc2")
    private String bdc2;
    @SerializedName("departement")
    private String departement;
    /**
     * Stays null when the key is absent; getFormattedKeywords checks for that.
     */
    @SerializedName("keywords")
    private RealmList<String> keywords;
    @SerializedName("bloc1")
    private String bloc1;
    @SerializedName("bloc2")
    private String bloc2;
    @SerializedName("bloc3")
    private String bloc3;

    public String getFamille() {
        return famille;
    }

    public String getTheme() {
        return theme;
    }

    public String getVille() {
        return ville;
    }

    public String getInsee() {
        return insee;
    }

    public String getCanton() {
        return canton;
    }

    public String getBdv() {
        return bdv;
    }

    public String getBdc1() {
        return bdc1;
    }

    public String getBdc2() {
        return bdc2;
    }

    public String getDepartement() {
        return departement;
    }

    public RealmList<String> getKeywords() {
        return keywords;
    }

    /**
     * Keywords joined with ",": ["rugby", "stade"] gives "rugby,stade"; none gives "".
     */
    public String getFormattedKeywords() {
        StringBuilder formatted = new StringBuilder();
        // A null list gives "", the same as an empty one.
        if (keywords != null) {
            for (String keyword : keywords) {
                // The comma goes in only once the builder holds text, so none leads or trails; an
                // empty first keyword means no comma follows it: ["", "rugby"] gives "rugby".
                if (formatted.length() > 0) {
                    formatted.append(",");
                }
                formatted.append(keyword);
            }
        }
        return formatted.toString();
    }

    public String getBloc1() {
        return bloc1;
    }

    public String getBloc2() {
        return bloc2;
    }

    public String getBloc3() {
        return bloc3;
    }

    /**
     * The non-empty blocs joined with "/": bloc1 "toulouse", bloc2 "actu", no bloc3 gives
     * "toulouse/actu".
     */
    public String getConcatenatedBlocs() {
        StringBuilder blocs = new StringBuilder();
        // The order is always bloc1, bloc2, bloc3; null or empty blocs are skipped, so no slashes
        // double up: "toulouse", "", "sport" gives "toulouse/sport".
        for (String bloc : new String[]{bloc1, bloc2, bloc3}) {
            if (bloc != null && !bloc.isEmpty()) {
                // The separator depends on what has already been written, so the result never
                // starts or ends with "/", and all blocs empty gives "".
                if (blocs.length() > 0) {
                    blocs.append("/");
                }
                blocs.append(bloc);
            }
        }
        return blocs.toString();
    }
}
