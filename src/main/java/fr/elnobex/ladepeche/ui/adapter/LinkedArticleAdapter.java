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
import fr.elnobex.ladepeche.model.LDArticle;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;

import java.util.List;

/**
 * Carrousel des articles liés d'un article de l'ancienne API : photo et titre ; un clic ouvre
 * l'article.
 */
public class LinkedArticleAdapter extends RecyclerView.Adapter<LinkedArticleAdapter.ViewHolder> {

    private final Context context;
    private final List<LDArticle> articles;

    public LinkedArticleAdapter(Context context, List<LDArticle> articles) {
        this.context = context;
        this.articles = articles;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.linked_article_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final LDArticle article = articles.get(position);
        holder.title.setText(article.getTitle());
        if (article.getPhotos() != null && article.getPhotos().size() > 0 && article.getPhotos().get(0).getUrl() != null
                && !article.getPhotos().get(0).getUrl().isEmpty()) {
            Picasso.get().load(article.getPhotos().get(0).getUrl()).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            Log.v("LOG", "LINKED ARTICLE " + article.getId());
            DataManager.getInstance().setSelectedArticle(article);
            SOArticle soArticle = new SOArticle();
            try {
                soArticle.setArticleId(Integer.parseInt(article.getId()));
            } catch (NumberFormatException e) {
                Log.v("LOG", "LINKED ARTICLE SANS ID NUMERIQUE " + article.getId());
            }
            soArticle.setTitle(article.getTitle());
            DataManager.getInstance().setSelectedSOArticle(soArticle);
            Intent intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra(NewsDetailActivity.FROM_MENU, true);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return articles != null ? articles.size() : 0;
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
