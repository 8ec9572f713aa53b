/*
 * Gson maps an article's comments answer into a status block and a nested data object holding the
 * comment list. Callers go through getData().getComments(), and any level is null when its key is
 * missing from the JSON.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import fr.elnobex.ladepeche.retrofit.model.SOComment;

/**
 * Gson envelope of the comments of an article: {"data": {"comments": [...]}}.
 */
public class DataCommentsList {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private CommentsListData data;

    public ResponseStatus getStatus() {
        return status;
    }

    public CommentsListData getData() {
        return data;
    }

    public static class CommentsListData {

        @SerializedName("comments")
        private List<SOComment> comments;

        public List<SOComment> getComments() {
            return comments;
        }
    }
}
