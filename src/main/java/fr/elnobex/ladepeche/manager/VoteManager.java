/*
 * Keeps one int per article id in a private SharedPreferences file. Writes use apply(), which
 * commits asynchronously.
 */
package fr.elnobex.ladepeche.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the reader's reaction to each article: 0 none, 1 like, 2 dislike.
 */
public class VoteManager {

    public static final int NO_VOTE = 0;
    public static final int LIKE = 1;
    public static final int DISLIKE = 2;

    private final SharedPreferences preferences;

    public VoteManager(Context context) {
        preferences = context.getSharedPreferences("laDepecheVotes", Context.MODE_PRIVATE);
    }

    public int getStatusForArticle(String articleId) {
        // An article with no stored entry reads as NO_VOTE.
        return preferences.getInt(articleId, NO_VOTE);
    }

    public void setStatusForArticle(String articleId, int status) {
        // Clearing removes the key instead of storing 0, which reads back the same, since 0 is the
        // default, and keeps the file small.
        if (status == NO_VOTE) {
            preferences.edit().remove(articleId).apply();
        } else {
            preferences.edit().putInt(articleId, status).apply();
        }
    }
}
