/*
 * Gson maps a topic page answer into a status block and a nested data object listing the topics,
 * each carrying its own articles. Callers go through getData().getTopics(), and any level is null
 * when its key is missing from the JSON.
 */
package fr.elnobex.ladepeche.retrofit.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import fr.elnobex.ladepeche.retrofit.model.SOTopic;

/**
 * Gson envelope of a topic page: {"data": {"topics": [{... "articles": [...]}]}}.
 */
public class DataArticleTopic {

    @SerializedName("status")
    private ResponseStatus status;
    @SerializedName("data")
    private ArticleTopicData data;

    public ResponseStatus getStatus() {
        return status;
    }

    public ArticleTopicData getData() {
        return data;
    }

    public static class ArticleTopicData {

        @SerializedName("topics")
        private List<SOTopic> topics;

        public List<SOTopic> getTopics() {
            return topics;
        }
    }
}
