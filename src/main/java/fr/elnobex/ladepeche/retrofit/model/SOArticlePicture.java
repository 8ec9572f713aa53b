/*
 * Defines a Realm-persisted picture record that Gson fills from the JSON keys url, legend, author,
 * credit and url_01 to url_06. The numbered URL fields hold variants of the same picture.
 * getBestResolutionPictureUrl picks among them by a fixed order, and getFull derives another URL
 * from url04.
 */
package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

public class SOArticlePicture extends RealmObject {

    @SerializedName("url")
    private String url;
    @SerializedName("legend")
    private String legend;
    @SerializedName("author")
    private String author;
    @SerializedName("credit")
    private String credit;
    @SerializedName("url_06")
    private String url06;
    @SerializedName("url_05")
    private String url05;
    @SerializedName("url_04")
    private String url04;
    @SerializedName("url_03")
    private String url03;
    @SerializedName("url_02")
    private String url02;
    @SerializedName("url_01")
    private String url01;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLegend() {
        return legend;
    }

    public void setLegend(String legend) {
        this.legend = legend;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getUrl06() {
        return url06;
    }

    public void setUrl06(String url06) {
        this.url06 = url06;
    }

    public String getUrl05() {
        return url05;
    }

    public void setUrl05(String url05) {
        this.url05 = url05;
    }

    public String getUrl04() {
        return url04;
    }

    /**
     * Replaces every occurrence of "api_url_04" in url04 with "full". For example,
     * ".../api_url_04/p.jpg" becomes ".../full/p.jpg". If the substring is absent, url04 comes
     * back unchanged. If url04 is null, this throws NullPointerException.
     */
    public String getFull() {
        return getUrl04().replace("api_url_04", "full");
    }

    public void setUrl04(String url04) {
        this.url04 = url04;
    }

    public String getUrl03() {
        return url03;
    }

    public void setUrl03(String url03) {
        this.url03 = url03;
    }

    public String getUrl02() {
        return url02;
    }

    public void setUrl02(String url02) {
        this.url02 = url02;
    }

    public String getUrl01() {
        return url01;
    }

    public void setUrl01(String url01) {
        this.url01 = url01;
    }

    /**
     * Resolution order is 06, 05, 04, 03, 02, then 01.
     */
    public String getBestResolutionPictureUrl() {
        // Returns the first field in the order that is not null, so an empty string still counts
        // as present. If url06 and url05 are null and url04 is "a", the result is "a". If every
        // field is null, the result is null.
        if (getUrl06() != null) {
            return getUrl06();
        } else if (getUrl05() != null) {
            return getUrl05();
        } else if (getUrl04() != null) {
            return getUrl04();
        } else if (getUrl03() != null) {
            return getUrl03();
        } else if (getUrl02() != null) {
            return getUrl02();
        } else {
            return getUrl01();
        }
    }
}
