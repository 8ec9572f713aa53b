/*
 * Adapts old-API LDArticle items to the shared cards, using the first photo as the picture. A tap
 * records the LDArticle in DataManager, then opens a stub SOArticle that carries only its id and
 * title.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.util.Log;

import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;

import java.util.List;

/**
 * Carrousel des articles liés d'un article de l'ancienne API : photo et titre ; un clic ouvre
 * l'article.
 */
public class LinkedArticleAdapter extends ArticleCardAdapter<LDArticle> {

    public LinkedArticleAdapter(Context context, List<LDArticle> articles) {
        super(context, articles);
    }

    @Override
    String getTitle(LDArticle article) {
        return article.getTitle();
    }

    @Override
    String getPictureUrl(LDArticle article) {
        // Only the first photo is shown; a null or empty photo list gives null, which the base
        // class skips.
        if (article.getPhotos() != null && article.getPhotos().size() > 0) {
            return article.getPhotos().get(0).getUrl();
        }
        return null;
    }

    @Override
    void onItemClick(LDArticle article) {
        Log.v("LOG", "LINKED ARTICLE " + article.getId());
        DataManager.getInstance().setSelectedArticle(article);
        SOArticle soArticle = new SOArticle();
        // The old ids are strings, so "1234" becomes 1234. A non-numeric id is logged and leaves
        // the stub's id unset, but the article still opens.
        try {
            soArticle.setArticleId(Integer.parseInt(article.getId()));
        } catch (NumberFormatException e) {
            Log.v("LOG", "LINKED ARTICLE SANS ID NUMERIQUE " + article.getId());
        }
        soArticle.setTitle(article.getTitle());
        openArticle(soArticle, true);
    }
}
