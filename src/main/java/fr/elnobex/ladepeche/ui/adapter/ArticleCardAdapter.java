/*
 * Binds a list of items of any type to cards of one layout, each showing a picture and a title.
 * Subclasses say how to read an item's title and picture URL and what a tap does. Each subclass
 * here ends a tap in openArticle, which stores an SOArticle in DataManager and starts the article
 * screen. The list is kept as given, so changes to it show only after the adapter is notified.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;

import java.util.List;

/**
 * Base commune des listes d'articles sous un article (photo et titre, linked_article_item) ;
 * un clic ouvre l'article.
 */
abstract class ArticleCardAdapter<T> extends RecyclerView.Adapter<ArticleCardAdapter.ViewHolder> {

    protected final Context context;
    private final List<T> items;

    ArticleCardAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String getTitle(T item);

    abstract String getPictureUrl(T item);

    abstract void onItemClick(T item);

    /** L'écran d'article lit l'article choisi dans DataManager. */
    void openArticle(SOArticle article, boolean fromMenu) {
        // The order matters: the selection is stored before startActivity, so the new screen does
        // not read the article that was selected before.
        DataManager.getInstance().setSelectedSOArticle(article);
        Intent intent = new Intent(context, NewsDetailActivity.class);
        // The FROM_MENU extra is added only when it is true, so for recommendations the screen
        // finds it absent rather than false.
        if (fromMenu) {
            intent.putExtra(NewsDetailActivity.FROM_MENU, true);
        }
        context.startActivity(intent);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.linked_article_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final T item = items.get(position);
        holder.title.setText(getTitle(item));
        String url = getPictureUrl(item);
        // A null or empty URL skips Picasso and leaves the image view as it was.
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).into(holder.image);
        }
        // The item is captured at each bind, so a recycled holder's click acts on the item bound
        // to it last.
        holder.itemView.setOnClickListener(v -> onItemClick(item));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter shows no card instead of failing.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView title;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.linked_article_image);
            title = view.findViewById(R.id.linked_article_title);
        }
    }
}
