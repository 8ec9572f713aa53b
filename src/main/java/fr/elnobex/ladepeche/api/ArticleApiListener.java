/*
 * Callbacks of an article load: the parsed article, or an error message.
 */
package fr.elnobex.ladepeche.api;

import fr.elnobex.ladepeche.model.LDArticle;

public interface ArticleApiListener {

    void onArticleLoaded(LDArticle article);

    void onFailedToLoadArticle(String message);
}
