/*
 * Realm model filled by Gson from article JSON through the @SerializedName keys, with nested lists
 * of pictures, topics, further reading and complements, plus two ad-targeting objects. Next to
 * plain getters it derives display values: a localized release-date line, the first picture's URL,
 * and names or segments of the first topic's ":"-separated path. Every topic-derived getter reads
 * only index 0 of topics and returns "" when that data is missing, so callers never get null from
 * them.
 */
package fr.elnobex.ladepeche.retrofit.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import fr.elnobex.ladepeche.R;
import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * Realm model of an article, as listed in a topic (no main_content) or read in full.
 * format is "diapo", "video", "top" or "standard"; free is 1 for a free article, 0 for a paid one;
 * comments_status 0 means comments are off.
 */
public class SOArticle extends RealmObject {

    /**
     * Stays 0 when the JSON has no article_id.
     */
    @SerializedName("article_id")
    private int articleId;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("format")
    private String format;
    @SerializedName("icon")
    private String icon;
    @SerializedName("type")
    private String type;
    @SerializedName("free")
    private int free;
    @SerializedName("comments_status")
    private int commentsStatus;
    @SerializedName("creation_date")
    private String creationDate;
    @SerializedName("author")
    private String author;
    @SerializedName("source")
    private String source;
    @SerializedName("head_content")
    private String headContent;
    @SerializedName("main_content")
    private String mainContent;
    @SerializedName("xiti_xtpage")
    private String xitiXtpage;
    @SerializedName("xiti_xt_tags")
    private String xitiXtTags;
    /**
     * Each list stays null when its key is missing from the JSON; the picture and topic helpers
     * below check for that.
     */
    @SerializedName("pictures")
    private RealmList<SOArticlePicture> pictures;
    @SerializedName("topics")
    private RealmList<SOArticleTopic> topics;
    @SerializedName("to_read")
    private RealmList<SOToRead> toRead;
    @SerializedName("complements")
    private RealmList<SOComplement> complements;
    @SerializedName("metadata")
    private SOArticleMetadata metadata;
    /**
     * Both ad objects may be null for an article without targeting data.
     */
    @SerializedName("dfp")
    private SODfp dfp;
    @SerializedName("dfp_multi")
    private SODfpMulti dfpMulti;

    public int getArticleId() {
        return articleId;
    }

    public void setArticleId(int articleId) {
        this.articleId = articleId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFormat() {
        return format;
    }

    public String getIcon() {
        return icon;
    }

    public String getType() {
        return type;
    }

    public int getFree() {
        return free;
    }

    public int getCommentsStatus() {
        return commentsStatus;
    }

    /**
     * "yyyy-MM-dd'T'HH:mm:ssZZ", e.g. "2024-05-02T08:30:00+0200".
     */
    public String getCreationDate() {
        return creationDate;
    }

    /**
     * The creation date as "Publié le 02/05/2024 à 08h30" (device time zone); the raw value when
     * it doesn't parse, "" when there is none.
     */
    public CharSequence getReleaseDateArticleDisplay(Context context) {
        // A missing date gives "" so the caller can put the result straight into a view.
        if (creationDate == null) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.FRANCE).parse(creationDate);
            // Formats day and time separately and passes both to the string resource, e.g.
            // "02/05/2024" and "08h30".
            return context.getString(R.string.article_release_date,
                    new SimpleDateFormat("dd/MM/yyyy", Locale.FRANCE).format(date),
                    new SimpleDateFormat("HH'h'mm", Locale.FRANCE).format(date));
        } catch (Exception e) {
            // Any failure falls back to the raw text, e.g. "02/05/2024" is shown unchanged.
            return creationDate;
        }
    }

    public String getAuthor() {
        return author;
    }

    public String getSource() {
        return source;
    }

    public String getHeadContent() {
        return headContent;
    }

    public String getMainContent() {
        return mainContent;
    }

    public String getXitiXtpage() {
        return xitiXtpage;
    }

    public String getXitiXtTags() {
        return xitiXtTags;
    }

    public RealmList<SOArticlePicture> getPictures() {
        return pictures;
    }

    /**
     * Best resolution of the first picture, or null without pictures.
     */
    public String getFirstPictureUrl() {
        // Only the first picture counts; an empty list gives null, as a null list does.
        if (pictures != null && pictures.size() > 0) {
            return pictures.get(0).getBestResolutionPictureUrl();
        }
        return null;
    }

    public RealmList<SOArticleTopic> getTopics() {
        return topics;
    }

    /**
     * Name of the first topic, "" without topics.
     */
    public String getThemaTopic() {
        // A first topic with a null name gives "" even when later topics have names.
        if (topics != null && topics.size() > 0 && topics.get(0).getName() != null) {
            return topics.get(0).getName();
        }
        return "";
    }

    /**
     * Split of the first topic's path on ":", as SOTopic does: index 4, else index 3, else "".
     */
    public String getMainTopic() {
        // Example: path "a:b:c:d:e:f" splits into 6 parts and gives "e"; "a:b:c:d" gives 4 parts
        // and "d"; fewer than 4 gives "".
        String[] path = getFirstTopicPath();
        if (path.length >= 5) {
            return path[4];
        } else if (path.length >= 4) {
            return path[3];
        }
        return "";
    }

    /**
     * Index 5 of the first topic's path, else "".
     */
    public String getSubThemaTopic() {
        String[] path = getFirstTopicPath();
        // Example: "a:b:c:d:e:f" gives "f"; a path of 5 or fewer parts gives "".
        if (path.length >= 6) {
            return path[5];
        }
        return "";
    }

    private String[] getFirstTopicPath() {
        if (topics != null && topics.size() > 0 && topics.get(0).getPath() != null) {
            // split drops trailing empty parts, so "a:b:c:d:" gives 4 parts, not 5; a leading ":"
            // adds an empty first part and shifts every index by one.
            return topics.get(0).getPath().split(":");
        }
        // An empty array makes every length check in the callers fail, so they return "".
        return new String[0];
    }

    public RealmList<SOToRead> getToRead() {
        return toRead;
    }

    public RealmList<SOComplement> getComplements() {
        return complements;
    }

    public SOArticleMetadata getMetadata() {
        return metadata;
    }

    public SODfp getDfp() {
        return dfp;
    }

    public SODfpMulti getDfpMulti() {
        return dfpMulti;
    }
}
