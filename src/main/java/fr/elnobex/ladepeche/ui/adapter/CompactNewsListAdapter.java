package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.model.LDTown;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.response.ResponseWeather;

import java.util.List;

/**
 * The compact display of a topic's list (preference "compactDisplay"): the rows of
 * NewsListAdapter, an article as a small picture beside its title.
 */
public class CompactNewsListAdapter extends NewsListAdapter {

    public CompactNewsListAdapter(Context context, List<SOArticle> articles, boolean isHome, LDTown town, SODfp dfp, ResponseWeather weather) {
        super(context, articles, isHome, town, dfp, weather);
    }

    public CompactNewsListAdapter(Context context, List<SOArticle> articles, boolean isHome, LDTown town, SODfp dfp, ResponseWeather weather, String topicPath) {
        super(context, articles, isHome, town, dfp, weather, topicPath);
    }

    @Override
    protected int getArticleLayout() {
        return R.layout.compact_news_list_item;
    }
}
