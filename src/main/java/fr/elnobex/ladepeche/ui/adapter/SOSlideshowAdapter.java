/*
 * Feeds a ViewPager one ImageView page per picture; each page is created when the pager asks for
 * it and removed when the pager drops it. The pager reports its current page through
 * setPrimaryItem. There the caption TextView, shared with the screen, gets that picture's text,
 * and the pages themselves carry no caption.
 */
package fr.elnobex.ladepeche.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import fr.elnobex.ladepeche.retrofit.model.SOArticlePicture;

import java.util.List;

/**
 * Pages d'un diaporama : une image par photo de l'article. La légende de la photo affichée
 * (légende / crédit - auteur) est écrite dans le TextView donné.
 */
public class SOSlideshowAdapter extends PagerAdapter {

    private final Context context;
    private final List<SOArticlePicture> pictures;
    private final TextView caption;
    /**
     * Starts at -1, which is no valid position, so the first setPrimaryItem call always writes the
     * caption.
     */
    private int captionPosition = -1;

    public SOSlideshowAdapter(Context context, List<SOArticlePicture> pictures, TextView caption) {
        this.context = context;
        this.pictures = pictures;
        this.caption = caption;
    }

    @Override
    public int getCount() {
        return pictures != null ? pictures.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is the ImageView itself, as instantiateItem returns it.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        SOArticlePicture picture = pictures.get(position);
        // The best-resolution URL is used when present, otherwise the plain URL; a null or empty
        // one leaves the page blank.
        String url = picture.getBestResolutionPictureUrl() != null ? picture.getBestResolutionPictureUrl() : picture.getUrl();
        if (url != null && !url.isEmpty()) {
            Picasso.get().load(url).into(imageView);
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the ImageView that instantiateItem returned as this page's object.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        // Appelé à chaque mise en page : la légende n'est réécrite que quand la page change
        if (caption != null && position != captionPosition) {
            captionPosition = position;
            caption.setText(getCaption(pictures.get(position)));
        }
    }

    private static String getCaption(SOArticlePicture picture) {
        // Legend "Pont", credit "C" and author "A" give "Pont / C - A". With no credit the author
        // is dropped too, giving just "Pont". A null legend starts from "", so a credit alone
        // gives " / C".
        String text = picture.getLegend() != null ? picture.getLegend() : "";
        if (picture.getCredit() != null && !picture.getCredit().equals("")) {
            text += " / " + picture.getCredit();
            if (picture.getAuthor() != null && !picture.getAuthor().equals("")) {
                text += " - " + picture.getAuthor();
            }
        }
        return text;
    }
}
