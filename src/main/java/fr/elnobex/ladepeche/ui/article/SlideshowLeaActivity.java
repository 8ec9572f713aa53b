package fr.elnobex.ladepeche.ui.article;

/**
 * Le même diaporama, ouvert par NewsDetailFragment une fois l'article chargé (sans extra : il lit
 * l'article choisi dans DataManager).
 */
public class SlideshowLeaActivity extends SlideshowActivity {
}
