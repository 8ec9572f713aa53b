/*
 * Defines a Realm-persisted news topic that Gson fills from JSON. It holds a colon-separated path,
 * a name and id, a URL and image, tracking tags, per-platform ad tag numbers, an SODfp object and
 * the topic's articles. getMainTopic and getSubThemaTopic read fixed positions of the path.
 */
package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

public class SOTopic extends RealmObject {

    @SerializedName("path")
    private String path;
    @SerializedName("name")
    private String name;
    /**
     * An int field, so it stays 0 when the JSON omits "topic_id".
     */
    @SerializedName("topic_id")
    private int topicId;
    @SerializedName("url")
    private String url;
    @SerializedName("image")
    private String image;
    @SerializedName("type")
    private String type;
    @SerializedName("xiti_xtpage")
    private String xitiXtpage;
    @SerializedName("xiti_xt_tags")
    private String xitiXtTags;
    /**
     * The four ad tags are ints, so each is 0 when its key is missing from the JSON.
     */
    @SerializedName("ios_tablet_ad_tag")
    private int iosTabletAdTag;
    @SerializedName("android_tablet_ad_tag")
    private int androidTabletAdTag;
    @SerializedName("ios_phone_ad_tag")
    private int iosPhoneAdTag;
    @SerializedName("android_phone_ad_tag")
    private int androidPhoneAdTag;
    @SerializedName("dfp")
    private SODfp dfp;
    /**
     * Stays null when the JSON has no "articles" key, because Gson leaves absent fields unset.
     */
    @SerializedName("articles")
    private RealmList<SOArticle> articles;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    /**
     * Splits the path on ':' and returns the fifth segment if there are at least five, otherwise
     * the fourth if there are four, otherwise "". For example, "a:b:c:d:e:f" gives "e" and
     * "a:b:c:d" gives "d". split drops trailing empty segments, so "a:b:c:d:" also gives "d". A
     * null path throws NullPointerException.
     */
    public String getMainTopic() {
        String[] path = getPath().split(":");
        if (path.length >= 5) {
            return path[4];
        }
        else if (path.length >= 4) {
            return path[3];
        }
        return "";
    }

    /**
     * Returns the sixth colon-separated segment, or "" if there are fewer than six. For example,
     * "a:b:c:d:e:f" gives "f". Because trailing empty segments are dropped, "a:b:c:d:e:" gives "".
     */
    public String getSubThemaTopic() {
        String[] path = getPath().split(":");
        if (path.length >= 6) {
            return path[5];
        }
        return "";
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getXitiXtpage() {
        return xitiXtpage;
    }

    public void setXitiXtpage(String xitiXtpage) {
        this.xitiXtpage = xitiXtpage;
    }

    public String getXitiXtTags() {
        return xitiXtTags;
    }

    public void setXitiXtTags(String xitiXtTags) {
        this.xitiXtTags = xitiXtTags;
    }

    public int getIosTabletAdTag() {
        return iosTabletAdTag;
    }

    public void setIosTabletAdTag(int iosTabletAdTag) {
        this.iosTabletAdTag = iosTabletAdTag;
    }

    public int getAndroidTabletAdTag() {
        return androidTabletAdTag;
    }

    public void setAndroidTabletAdTag(int androidTabletAdTag) {
        this.androidTabletAdTag = androidTabletAdTag;
    }

    public int getIosPhoneAdTag() {
        return iosPhoneAdTag;
    }

    public void setIosPhoneAdTag(int iosPhoneAdTag) {
        this.iosPhoneAdTag = iosPhoneAdTag;
    }

    public int getAndroidPhoneAdTag() {
        return androidPhoneAdTag;
    }

    public void setAndroidPhoneAdTag(int androidPhoneAdTag) {
        this.androidPhoneAdTag = androidPhoneAdTag;
    }

    public SODfp getDfp() {
        return dfp;
    }

    public void setDfp(SODfp dfp) {
        this.dfp = dfp;
    }

    public RealmList<SOArticle> getArticles() {
        return articles;
    }

    public void setArticles(RealmList<SOArticle> articles) {
        this.articles = articles;
    }
}
