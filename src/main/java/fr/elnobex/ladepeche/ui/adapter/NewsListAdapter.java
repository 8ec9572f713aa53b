/*
 * Drives a topic's article list in a RecyclerView, in this row order: an optional header row, one
 * row per article, then an optional loading row. The header is fixed when the adapter is built.
 * The loading row follows the loading and lastPage flags that loadList sets as pages arrive. Rows
 * start the article screen, the topic screen or the city search, and subclasses may change only
 * the article layout.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.model.LDTown;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOArticleTopic;
import fr.elnobex.ladepeche.retrofit.model.SODfp;
import fr.elnobex.ladepeche.retrofit.response.ResponseWeather;
import fr.elnobex.ladepeche.ui.adapter.viewholder.ViewHolderCityChange;
import fr.elnobex.ladepeche.ui.adapter.viewholder.ViewHolderWeather;
import fr.elnobex.ladepeche.ui.article.ChannelActivity;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;
import fr.elnobex.ladepeche.ui.search.SearchCityActivity;

import java.util.List;

/**
 * The articles of a topic, one card with its picture per article. In the city list (a town or a
 * weather is given) the first row is the weather, or the change-city row when no weather is known.
 * While more pages may come, the last row is a loading row. A tap on an article opens it; on the
 * home list a tap on an article's topic opens that topic's list.
 */
public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * There is one view type per row kind: getItemViewType picks it and onCreateViewHolder
     * inflates the matching layout.
     */
    private static final int TYPE_WEATHER = 0;
    private static final int TYPE_CITY_CHANGE = 1;
    private static final int TYPE_ARTICLE = 2;
    private static final int TYPE_LOADING = 3;
    /**
     * Articles in a full page of the topic API: a shorter first page is the whole list.
     */
    private static final int PAGE_SIZE = 20;

    protected final Context context;
    private List<SOArticle> articles;
    private final boolean isHome;
    /**
     * This is fixed at construction, and no setter changes it, so the header row can neither
     * appear nor go away later.
     */
    private final boolean hasHeader;
    private final ResponseWeather weather;
    private boolean loading;
    /**
     * lastPage false means more pages may follow, and that keeps the loading row after the
     * articles.
     */
    private boolean lastPage;

    public NewsListAdapter(Context context, List<SOArticle> articles, boolean isHome, LDTown town, SODfp dfp, ResponseWeather weather) {
        this(context, articles, isHome, town, dfp, weather, null);
    }

    public NewsListAdapter(Context context, List<SOArticle> articles, boolean isHome, LDTown town, SODfp dfp, ResponseWeather weather, String topicPath) {
        this.context = context;
        this.articles = articles;
        this.isHome = isHome;
        this.weather = weather;
        this.hasHeader = town != null || weather != null;
        // A first page shorter than PAGE_SIZE is the whole topic. With 12 articles lastPage is
        // set, so there is no loading row; with exactly 20 it stays false and the row shows.
        this.lastPage = articles.size() < PAGE_SIZE;
    }

    /**
     * Swaps the list without notifying, so the rows change only when loadList or another notify
     * runs afterwards.
     */
    public void setArticlesSO(List<SOArticle> articles) {
        this.articles = articles;
    }

    /**
     * Shows the list again after a page was added: the loading row stays while a page is being
     * loaded or until the last page has come.
     */
    public void loadList(boolean loading, boolean lastPage) {
        this.loading = loading;
        this.lastPage = lastPage;
        notifyDataSetChanged();
    }

    /**
     * The layout of an article row: it holds the views ArticleViewHolder looks up.
     */
    protected int getArticleLayout() {
        return R.layout.news_list_item;
    }

    private int getHeaderCount() {
        return hasHeader ? 1 : 0;
    }

    private boolean hasLoadingRow() {
        // An empty list never shows the loading row, even while loading; otherwise the row shows
        // while a page loads or while more pages may come.
        return !articles.isEmpty() && (loading || !lastPage);
    }

    @Override
    public int getItemCount() {
        // With a header, 20 articles and lastPage false, the count is 1 + 20 + 1 = 22: position 0
        // is the header, positions 1 to 20 are articles and 21 is the loading row.
        return getHeaderCount() + articles.size() + (hasLoadingRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            // TYPE_WEATHER is chosen only when weather data exists, so the weather binding can
            // read getData() without a null check; a town with no weather data gives the
            // change-city row.
            return weather != null && weather.getData() != null ? TYPE_WEATHER : TYPE_CITY_CHANGE;
        }
        // A position past the articles can only be the loading row, since getItemCount adds at
        // most one.
        return position - getHeaderCount() < articles.size() ? TYPE_ARTICLE : TYPE_LOADING;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_WEATHER:
                return new ViewHolderWeather(inflater.inflate(R.layout.weather_item, parent, false));
            case TYPE_CITY_CHANGE:
                return new ViewHolderCityChange(inflater.inflate(R.layout.city_change_item, parent, false));
            case TYPE_ARTICLE:
                return new ArticleViewHolder(inflater.inflate(getArticleLayout(), parent, false));
            default:
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass; the
                // loading row needs no binding.
                return new RecyclerView.ViewHolder(inflater.inflate(R.layout.news_list_loading_item, parent, false)) {
                };
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding dispatches on the holder class; the loading holder matches none and stays as
        // inflated.
        if (holder instanceof ViewHolderWeather) {
            ViewHolderWeather weatherHolder = (ViewHolderWeather) holder;
            ResponseWeather.WeatherData data = weather.getData();
            weatherHolder.cityName.setText(data.getCity());
            // Only the first forecast is used, as today's; with no forecasts the today text is not
            // set.
            if (data.getForecasts() != null && data.getForecasts().size() > 0) {
                ResponseWeather.WeatherForecast today = data.getForecasts().get(0);
                weatherHolder.today.setText(context.getString(R.string.weather_today, today.getLabel(),
                        today.getTemperatureMin(), today.getTemperatureMax()));
            }
            weatherHolder.cityButton.setOnClickListener(v -> openCitySearch());
        } else if (holder instanceof ViewHolderCityChange) {
            ViewHolderCityChange cityHolder = (ViewHolderCityChange) holder;
            cityHolder.cityName.setText(R.string.change_city_button);
            cityHolder.cityChangeIcon.setOnClickListener(v -> openCitySearch());
        } else if (holder instanceof ArticleViewHolder) {
            // The article index is the position minus the header, so with a header, position 1
            // binds articles.get(0).
            bindArticle((ArticleViewHolder) holder, articles.get(position - getHeaderCount()));
        }
    }

    private void bindArticle(ArticleViewHolder holder, SOArticle article) {
        holder.title.setText(article.getTitle());
        holder.topic.setText(article.getThemaTopic());
        holder.date.setText(article.getReleaseDateArticleDisplay(context));
        // A free value of 0 marks a paid article and shows the premium label; any other value
        // hides it.
        holder.premium.setVisibility(article.getFree() == 0 ? View.VISIBLE : View.GONE);

        String pictureUrl = article.getFirstPictureUrl();
        if (pictureUrl != null && !pictureUrl.isEmpty()) {
            Picasso.get().load(pictureUrl).placeholder(R.drawable.news_placeholder).into(holder.picture);
        } else {
            // Cancelling first keeps a pending load for an earlier article of this recycled view
            // from replacing the placeholder later.
            Picasso.get().cancelRequest(holder.picture);
            holder.picture.setImageResource(R.drawable.news_placeholder);
        }

        holder.itemView.setOnClickListener(v -> openArticle(article));
        // Topic links work only on the home list and use the article's first topic; other rows get
        // no link.
        if (isHome && article.getTopics() != null && article.getTopics().size() > 0) {
            SOArticleTopic topic = article.getTopics().get(0);
            holder.topic.setOnClickListener(v -> openChannel(topic));
        } else {
            holder.topic.setOnClickListener(null);
            // setOnClickListener(null) leaves the view clickable, so clickable is reset too; the
            // touch then goes to the row, which opens the article.
            holder.topic.setClickable(false);
        }
    }

    /**
     * The article screen reads the selected article, so it is set before the screen starts.
     */
    private void openArticle(SOArticle article) {
        Log.v("LOG", "OPEN ARTICLE " + article.getArticleId());
        DataManager.getInstance().setSelectedSOArticle(article);
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // The article's URL travels as the "articleUrl" extra, alongside the selection held in
        // DataManager.
        intent.putExtra("articleUrl", article.getUrl());
        context.startActivity(intent);
    }

    private void openChannel(SOArticleTopic topic) {
        Intent intent = new Intent(context, ChannelActivity.class);
        // The topic screen gets the path and name of the tapped topic through its extras.
        intent.putExtra(ChannelActivity.CHANNEL_URL, topic.getPath());
        intent.putExtra(ChannelActivity.CHANNEL_NAME, topic.getName());
        context.startActivity(intent);
    }

    private void openCitySearch() {
        Intent intent = new Intent(context, SearchCityActivity.class);
        // Both header rows open the search in my-city mode.
        intent.putExtra(SearchCityActivity.SEARCH_MODE, SearchCityActivity.SEARCH_MODE_MY_CITY);
        context.startActivity(intent);
    }

    static class ArticleViewHolder extends RecyclerView.ViewHolder {

        final ImageView picture;
        final TextView topic;
        final TextView title;
        final TextView date;
        final TextView premium;

        ArticleViewHolder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.news_item_picture);
            topic = itemView.findViewById(R.id.news_item_topic);
            title = itemView.findViewById(R.id.news_item_title);
            date = itemView.findViewById(R.id.news_item_date);
            premium = itemView.findViewById(R.id.news_item_premium);
        }
    }
}
