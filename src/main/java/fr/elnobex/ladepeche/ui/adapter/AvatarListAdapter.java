/*
 * Shows a list of avatar image URLs in an AdapterView, one image per row, with Picasso fetching
 * each URL into that row's ImageView. A ViewHolder stored as the row's tag lets recycled rows skip
 * inflation and view lookup. The list is kept by reference, so its size at each getCount call sets
 * the row count.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import fr.elnobex.ladepeche.R;

import java.util.List;

public class AvatarListAdapter extends BaseAdapter {

    private Context mContext;
    private List<String> avatarList;

    public AvatarListAdapter(Context context, List<String> avatars) {
        mContext = context;
        avatarList = avatars;
    }

    private class ViewHolder {
        ImageView avatarImage;
        ViewGroup avatarItem;
    }

    @Override
    public View getView(int pos, View inView, ViewGroup parent) {

        final ViewHolder holder;

        final String avatarUrl = avatarList.get(pos);

        // Only a fresh row is inflated and given a holder; a recycled row must already carry the
        // holder set as its tag, or the cast below fails.
        if (inView == null) {
            holder = new ViewHolder();
            inView = LayoutInflater.from(mContext).inflate(R.layout.avatar_item, parent, false);
            holder.avatarImage = inView.findViewById(R.id.avatar_item_image);
            inView.setTag(holder);
        } else {
            holder = (ViewHolder) inView.getTag();
        }

        // Loading into a reused ImageView replaces any request Picasso still had pending for it,
        // so a recycled row does not end up showing an older avatar.
        Picasso.get()
                .load(avatarUrl)
                .into(holder.avatarImage);

        return inView;
    }

    @Override
    public int getCount() {
        return avatarList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
