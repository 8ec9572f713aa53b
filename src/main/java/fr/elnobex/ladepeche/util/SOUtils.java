package fr.elnobex.ladepeche.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.manager.RealmManager;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOUser;

import java.net.URI;

/**
 * Static helpers of the SSO side: the reader's status, the topic paths and in-app links.
 */
public final class SOUtils {

    /**
     * Subscriber: no ads.
     */
    public static final String STATUS_MEMBER = "member";
    public static final String STATUS_REGISTERED = "registered";
    public static final String STATUS_VISITOR = "visitor";

    private static final String ARTICLE_SCHEME = "article";
    private static final String NEWS_DETAIL_ACTIVITY = "fr.elnobex.ladepeche.ui.article.NewsDetailActivity";

    private SOUtils() {
    }

    /**
     * "member" for a subscriber (an SSO user whose category is not "free", or a running in-app
     * renewal), "registered" for another SSO user, else "visitor". Never null.
     */
    public static String getUserStatus() {
        if (Utils.hasRenewal(LaDepecheApplication.getAppContext())) {
            return STATUS_MEMBER;
        }
        SOUser user = RealmManager.getSOConnectedUser();
        if (user == null) {
            return STATUS_VISITOR;
        }
        return user.getCategory() != null && !user.getCategory().equalsIgnoreCase("free") ? STATUS_MEMBER : STATUS_REGISTERED;
    }

    /**
     * Topic path of the home page list.
     */
    public static String getHomeTopicPath(Context context) {
        return context.getString(R.string.home_topic_path);
    }

    /**
     * Topic path of the town shown before the reader picks one.
     */
    public static String getDefaultCityPath(Context context) {
        return context.getString(R.string.default_city_path);
    }

    /**
     * Opens an in-app link of an article page: "article://id/&lt;id&gt;" (links of the "top" articles)
     * or a link of the website, whose id the article screen reads from the URL.
     */
    public static void loadViewForScheme(Activity activity, Fragment fragment, URI uri, WebView webView) {
        Log.v("LOG", "SCHEME " + uri);
        SOArticle soArticle = new SOArticle();
        soArticle.setUrl(uri.toString());
        soArticle.setArticleId(0);
        if (ARTICLE_SCHEME.equals(uri.getScheme()) && "id".equals(uri.getHost()) && uri.getPath() != null) {
            try {
                soArticle.setArticleId(Integer.parseInt(uri.getPath().replace("/", "")));
            } catch (NumberFormatException e) {
                Log.v("LOG", "SCHEME NO ID " + uri);
                return;
            }
        }
        DataManager.getInstance().setSelectedSOArticle(soArticle);
        Intent intent = new Intent();
        intent.setClassName(activity, NEWS_DETAIL_ACTIVITY);
        intent.putExtra("articleUrl", soArticle.getUrl());
        activity.startActivity(intent);
    }
}
