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
 * Liste verticale des articles recommandés sous un article ; un clic ouvre l'article.
 * (NewsDetailActivity.fetchRecommendations ne charge encore aucune recommandation.)
 */
public class RecommendationAdapter extends RecyclerView.Adapter<RecommendationAdapter.ViewHolder> {

    private final Context context;
    private final List<SOArticle> articles;

    public RecommendationAdapter(Context context, List<SOArticle> articles) {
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
        final SOArticle article = articles.get(position);
        holder.title.setText(article.getTitle());
        if (article.getFirstPictureUrl() != null && !article.getFirstPictureUrl().isEmpty()) {
            Picasso.get().load(article.getFirstPictureUrl()).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            DataManager.getInstance().setSelectedSOArticle(article);
            context.startActivity(new Intent(context, NewsDetailActivity.class));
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
