package fr.elnobex.ladepeche.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * Animations du sélecteur de réactions (J'aime / Je n'aime pas) de l'article. Le sélecteur
 * apparaît en grandissant depuis sa gauche et disparaît en rétrécissant, puis redevient INVISIBLE
 * (l'écran teste cette visibilité pour savoir s'il doit l'ouvrir).
 */
public class AnimationUtils {

    private static final long DURATION = 200;

    private final ViewGroup picker;

    public AnimationUtils(ViewGroup picker) {
        this.picker = picker;
    }

    public void showReactionPicker() {
        // NewsDetailActivity construit aussi cet objet avant de connaître le sélecteur
        if (picker == null) {
            return;
        }
        picker.animate().cancel();
        picker.setPivotX(0);
        picker.setScaleX(0f);
        picker.setAlpha(0f);
        picker.setVisibility(View.VISIBLE);
        picker.animate().scaleX(1f).alpha(1f).setDuration(DURATION).withEndAction(null).start();
    }

    public void hideReactionsPicker() {
        if (picker == null) {
            return;
        }
        picker.animate().cancel();
        picker.setPivotX(0);
        picker.animate().scaleX(0f).alpha(0f).setDuration(DURATION)
                .withEndAction(() -> picker.setVisibility(View.INVISIBLE)).start();
    }
}
