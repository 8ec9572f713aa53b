/*
 * Binds article comments into a RecyclerView, with replies to each row bound by a new
 * CommentAdapter on the row's inner list, so deeper replies repeat the same steps. Rows come from
 * SOComment data when BuildConfig.IS_WEST_SIDE is false and from LDComment data otherwise, and
 * each constructor fills only the matching list. Every row shows a Picasso-loaded avatar, a pseudo
 * or a fallback label, the text with line-break tags turned into newlines, and a date label.
 * canAnswer decides whether the reply button appears, and canLoadMore decides whether the last row
 * keeps its bottom separator.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import fr.elnobex.ladepeche.BuildConfig;
import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.model.LDComment;
import fr.elnobex.ladepeche.retrofit.model.SOComment;
import fr.elnobex.ladepeche.ui.article.NewsDetailActivity;
import fr.elnobex.ladepeche.util.Utils;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.ViewHolder> {

    private List<LDComment> comments;
    private List<SOComment> soComments;
    private Context context;
    private boolean canLoadMore;
    private boolean canAnswer;
    /**
     * Selects which list getItemCount counts; it must be true exactly when rows are bound from
     * soComments, that is when IS_WEST_SIDE is false, or the count and the bound list disagree.
     */
    private boolean isLDP;

    /**
     * isLDP stays false here, so this adapter counts the LDComment list.
     */
    public CommentAdapter(Context context, List<LDComment> comments, boolean canLoadMore, boolean canAnswer) {
        this.comments = comments;
        this.context = context;
        this.canLoadMore = canLoadMore;
        this.canAnswer = canAnswer;
    }

    public CommentAdapter(Context context, List<SOComment> comments, boolean canLoadMore, boolean isLDP, boolean canAnswer) {
        this.soComments = comments;
        this.context = context;
        this.canLoadMore = canLoadMore;
        this.isLDP = isLDP;
        this.canAnswer = canAnswer;
    }

    /**
     * Inflated with attachToRoot false because RecyclerView adds the item view to the parent
     * itself.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item_layout, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        if (!BuildConfig.IS_WEST_SIDE) {

            final SOComment comment = soComments.get(position);

            Picasso.get()
                    .load(comment.getAvatar().getUrl())
                    .into(holder.customerPicture);

            if (comment.getPseudo() != null) {
                holder.username.setText(comment.getPseudo());
            } else {
                holder.username.setText(context.getString(R.string.la_depeche_reader));
            }

            // The match is literal for "<br />" only, so "Oui<br />Non" becomes two lines while
            // "<br>" or "<br/>" stay in the text.
            String commentText = comment.getText().replaceAll("<br />", "\n");

            holder.content.setText(commentText);

            holder.date.setText(Utils.getReleaseDateLabelFromDate(context, comment.getDepositDate()));

            if (comment.getChildren() != null && comment.getChildren().size() > 0) {

                Log.v("LOG", " >>> comments >> " + comment.getChildren().size());

                // Each bind builds a new adapter for the replies; with canAnswer false, reply rows
                // get no answer button and show the top separator, and isLDP true makes the child
                // count its SOComment list.
                CommentAdapter commentAdapter =new CommentAdapter(context, comment.getChildren(), true, true, false);
                holder.children.setVisibility(View.VISIBLE);
                holder.children.setAdapter(commentAdapter);
            } else {
                // A recycled holder that showed replies must not show them under this comment.
                holder.children.setVisibility(View.GONE);
            }

            if (canAnswer) {

                holder.repondre.setVisibility(View.VISIBLE);

                // The click handler casts the context to NewsDetailActivity, so this adapter only
                // works inside that activity; it passes the pseudo, which may be null, and the
                // comment id.
                holder.repondre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("LOG", "comments repondre : " + comment.getCommentId());
                        ((NewsDetailActivity) context).scrollToComment(comment.getPseudo(), comment.getCommentId());
                    }
                });

                holder.separatorTop.setVisibility(View.GONE);

                // With canLoadMore false only the last row drops its bottom separator: for five
                // comments, position 4 hides it and positions 0 to 3 show it; with canLoadMore
                // true every row keeps one.
                if (!canLoadMore && position == soComments.size() - 1) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }
            } else {
                holder.repondre.setVisibility(View.GONE);

                holder.separator.setVisibility(View.GONE);
                holder.separatorTop.setVisibility(View.VISIBLE);
            }
        } else {
            final LDComment comment = comments.get(position);

            Picasso.get()
                    .load(comment.getCustomer().getPictureLink())
                    .into(holder.customerPicture);

            if (comment.getCustomer().getPseudo() != null) {
                holder.username.setText(comment.getCustomer().getPseudo());
            } else {
                holder.username.setText(context.getString(R.string.la_depeche_reader));
            }

            String commentText = comment.getContent().replaceAll("<br />", "\n");

            holder.content.setText(commentText);

            holder.date.setText(Utils.getReleaseDateLabelFromDate(context, comment.getCreatedAt()));

            if (!canLoadMore && position == comments.size() - 1) {
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

            if (comment.getResponses() != null && comment.getResponses().size() > 0) {

                Log.v("LOG", " >>> comments >> " + comment.getResponses().size());

                // The four-argument constructor leaves isLDP false, so the child adapter counts
                // its LDComment list, and replies again get no answer button.
                CommentAdapter commentAdapter =new CommentAdapter(context, comment.getResponses(), true, false);
                holder.children.setVisibility(View.VISIBLE);
                holder.children.setAdapter(commentAdapter);
            } else {
                holder.children.setVisibility(View.GONE);
            }

            if (canAnswer) {

                holder.repondre.setVisibility(View.VISIBLE);

                holder.repondre.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("LOG", "comments repondre : " + comment.getId());
                        ((NewsDetailActivity) context).scrollToComment(comment.getCustomer().getPseudo(), Integer.parseInt(comment.getId()));
                    }
                });

                holder.separatorTop.setVisibility(View.GONE);

                if (!canLoadMore && position == comments.size() - 1) {
                    holder.separator.setVisibility(View.GONE);
                } else {
                    holder.separator.setVisibility(View.VISIBLE);
                }
            } else {
                holder.repondre.setVisibility(View.GONE);

                holder.separator.setVisibility(View.GONE);
                holder.separatorTop.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A list left null by the other constructor counts as zero rows instead of throwing.
     */
    @Override
    public int getItemCount() {
        if (isLDP) {
            return soComments != null ? soComments.size() : 0;
        } else {
            return comments != null ? comments.size() : 0;
        }
    }

    /**
     * Does not notify the adapter, so rows already bound keep their separator until they are bound
     * again.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * Inner class, so it can use the adapter's context to build a layout manager for the nested
     * list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView customerPicture;
        TextView username;
        TextView content;
        TextView date;
        View separator;
        View separatorTop;
        RecyclerView children;
        TextView repondre;

        ViewHolder(View view) {
            super(view);

            customerPicture = view.findViewById(R.id.comment_user_image);
            username = view.findViewById(R.id.comment_user_name);
            content = view.findViewById(R.id.comment_content);
            date = view.findViewById(R.id.comment_date);
            separator = view.findViewById(R.id.comment_separator);
            separatorTop = view.findViewById(R.id.comment_separator_top);

            children = view.findViewById(R.id.recyclerview_children_comments);
            // With nested scrolling off, the inner reply list scrolls together with the outer list
            // instead of on its own.
            children.setNestedScrollingEnabled(false);
            // Each holder needs its own layout manager because one cannot be attached to two
            // RecyclerViews at once.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
            children.setLayoutManager(layoutManager);

            repondre = view.findViewById(R.id.comment_repondre);
        }
    }
}
