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
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.retrofit.model.SOToRead;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;

import java.util.List;

/**
 * Carrousel des articles "à lire aussi" sous un article : photo et titre ; un clic ouvre l'article.
 */
public class LinkedSOArticleAdapter extends RecyclerView.Adapter<LinkedSOArticleAdapter.ViewHolder> {

    private final Context context;
    private final List<SOToRead> toReadList;

    public LinkedSOArticleAdapter(Context context, List<SOToRead> toReadList) {
        this.context = context;
        this.toReadList = toReadList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.linked_article_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SOToRead toRead = toReadList.get(position);
        holder.title.setText(toRead.getTitle());
        if (toRead.getPicture_url() != null && !toRead.getPicture_url().isEmpty()) {
            Picasso.get().load(toRead.getPicture_url()).into(holder.image);
        }
        holder.itemView.setOnClickListener(v -> {
            Log.v("LOG", "LINKED ARTICLE " + toRead.getArticle_id());
            // L'écran d'article lit l'article choisi dans DataManager
            SOArticle soArticle = new SOArticle();
            soArticle.setArticleId(toRead.getArticle_id());
            soArticle.setTitle(toRead.getTitle());
            DataManager.getInstance().setSelectedSOArticle(soArticle);
            Intent intent = new Intent(context, NewsDetailActivity.class);
            intent.putExtra(NewsDetailActivity.FROM_MENU, true);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return toReadList != null ? toReadList.size() : 0;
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
