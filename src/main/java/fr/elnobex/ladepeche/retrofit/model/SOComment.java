package fr.elnobex.ladepeche.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * A comment of an article with its replies (children). Comments order by deposit date, then by
 * id, so Collections.reverseOrder() puts the newest first.
 */
public class SOComment implements Comparable<SOComment> {

    @SerializedName("comment_id")
    private int commentId;
    @SerializedName("pseudo")
    private String pseudo;
    @SerializedName("text")
    private String text;
    /**
     * "yyyy-MM-dd'T'HH:mm:ssZZ", e.g. "2024-05-02T08:30:00+0200".
     */
    @SerializedName("deposit_date")
    private String depositDate;
    @SerializedName("avatar")
    private SOAvatar avatar;
    @SerializedName("children")
    private List<SOComment> children;

    public int getCommentId() {
        return commentId;
    }

    public String getPseudo() {
        return pseudo;
    }

    public String getText() {
        return text;
    }

    public String getDepositDate() {
        return depositDate;
    }

    public SOAvatar getAvatar() {
        return avatar;
    }

    public List<SOComment> getChildren() {
        return children;
    }

    /**
     * A date that is missing or doesn't parse comes before every dated comment.
     */
    @Override
    public int compareTo(SOComment other) {
        int byDate = Long.compare(depositTime(), other.depositTime());
        return byDate != 0 ? byDate : Integer.compare(commentId, other.commentId);
    }

    private long depositTime() {
        if (depositDate == null) {
            return Long.MIN_VALUE;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.FRANCE).parse(depositDate).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }
}
