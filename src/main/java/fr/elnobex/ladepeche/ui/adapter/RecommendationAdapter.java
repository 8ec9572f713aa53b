package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;

import fr.elnobex.ladepeche.retrofit.model.SOArticle;

import java.util.List;

/**
 * Liste verticale des articles recommandés sous un article ; un clic ouvre l'article.
 * (NewsDetailActivity.fetchRecommendations ne charge encore aucune recommandation.)
 */
public class RecommendationAdapter extends ArticleCardAdapter<SOArticle> {

    public RecommendationAdapter(Context context, List<SOArticle> articles) {
        super(context, articles);
    }

    @Override
    String getTitle(SOArticle article) {
        return article.getTitle();
    }

    @Override
    String getPictureUrl(SOArticle article) {
        return article.getFirstPictureUrl();
    }

    @Override
    void onItemClick(SOArticle article) {
        openArticle(article, false);
    }
}
