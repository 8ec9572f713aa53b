/*
 * Adapts SOToRead items to the shared cards, using their own title and picture URL; a tap opens
 * the article with the FROM_MENU flag.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.util.Log;

import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOToRead;

import java.util.List;

/**
 * Carrousel des articles "à lire aussi" sous un article : photo et titre ; un clic ouvre l'article.
 */
public class LinkedSOArticleAdapter extends ArticleCardAdapter<SOToRead> {

    public LinkedSOArticleAdapter(Context context, List<SOToRead> toReadList) {
        super(context, toReadList);
    }

    @Override
    String getTitle(SOToRead toRead) {
        return toRead.getTitle();
    }

    @Override
    String getPictureUrl(SOToRead toRead) {
        return toRead.getPicture_url();
    }

    @Override
    void onItemClick(SOToRead toRead) {
        Log.v("LOG", "LINKED ARTICLE " + toRead.getArticle_id());
        // The stub SOArticle carries only the id and title taken from the SOToRead; the article
        // screen is given nothing else about it.
        SOArticle soArticle = new SOArticle();
        soArticle.setArticleId(toRead.getArticle_id());
        soArticle.setTitle(toRead.getTitle());
        openArticle(soArticle, true);
    }
}
