package fr.elnobex.ladepeche.ui.article;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.manager.DataManager;
import fr.elnobex.ladepeche.retrofit.model.SOArticle;
import fr.elnobex.ladepeche.ui.adapter.SOSlideshowAdapter;
import fr.elnobex.ladepeche.util.BatchActivity;

/**
 * Écran diaporama d'un article "diapo" de plus de deux photos (ouvert par NewsDetailActivity avec
 * l'url de l'article) : les photos défilent une par une avec leur légende. L'article est celui
 * choisi dans DataManager.
 */
public class SlideshowActivity extends BatchActivity {

    public static final String SLIDESHOW_URL = "slideshowUrl";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slideshow);

        SOArticle soArticle = DataManager.getInstance().getSelectedSOArticle();
        Log.v("LOG", "DIAPO : " + getIntent().getStringExtra(SLIDESHOW_URL));

        TextView title = findViewById(R.id.slideshow_title);
        TextView caption = findViewById(R.id.slideshow_caption);
        ViewPager pager = findViewById(R.id.slideshow_pager);
        findViewById(R.id.slideshow_close).setOnClickListener(v -> finish());

        if (soArticle != null) {
            title.setText(soArticle.getTitle());
            pager.setAdapter(new SOSlideshowAdapter(this, soArticle.getPictures(), caption));
        }
    }
}
