/*
 * Lets an article's WebView play a video in fullscreen and come back from it. onShowCustomView
 * keeps the video view and the WebView's callback in fields and sets isVideoFullscreen.
 * onHideCustomView undoes the same steps, but only while that flag is set. The optional
 * ToggledFullscreenCallback is told at the end of each switch, once the views are already in
 * place.
 */
package fr.elnobex.ladepeche.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

import java.util.List;

/**
 * Client des WebViews d'article : quand une vidéo demande le plein écran, les vues de l'écran
 * (nonVideoViews) sont cachées et la vue de la vidéo est placée dans videoLayout. La sortie du plein
 * écran remet tout en place. Le callback prévient l'écran pour qu'il change les drapeaux de sa fenêtre.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    /**
     * Called with true after the video is shown, and with false after the other views are visible
     * again.
     */
    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private final List<View> nonVideoViews;
    private final ViewGroup videoLayout;
    private final View loadingView;

    /**
     * Set only by a successful onShowCustomView; videoView and videoViewCallback are non-null only
     * while it is true.
     */
    private boolean isVideoFullscreen;
    private View videoView;
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(List<View> nonVideoViews, ViewGroup videoLayout, View loadingView, VideoEnabledWebView webView) {
        this.nonVideoViews = nonVideoViews;
        this.videoLayout = videoLayout;
        this.loadingView = loadingView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        Log.v("LOG", "VIDEO PLEIN ECRAN");
        // Without a layout, the WebView is told at once that the view is hidden, and no state
        // changes.
        if (videoLayout == null) {
            callback.onCustomViewHidden();
            return;
        }
        videoView = view;
        videoViewCallback = callback;
        isVideoFullscreen = true;
        if (nonVideoViews != null) {
            for (View nonVideoView : nonVideoViews) {
                // INVISIBLE keeps their layout space; on exit each becomes VISIBLE again, whatever
                // it was before.
                nonVideoView.setVisibility(View.INVISIBLE);
            }
        }
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        // A second hide, or a hide after the no-layout path, does nothing.
        if (!isVideoFullscreen) {
            return;
        }
        Log.v("LOG", "VIDEO FIN PLEIN ECRAN");
        isVideoFullscreen = false;
        videoLayout.setVisibility(View.INVISIBLE);
        videoLayout.removeView(videoView);
        if (nonVideoViews != null) {
            for (View nonVideoView : nonVideoViews) {
                nonVideoView.setVisibility(View.VISIBLE);
            }
        }
        // The WebView is told only once the page's views are back.
        if (videoViewCallback != null) {
            videoViewCallback.onCustomViewHidden();
        }
        videoView = null;
        videoViewCallback = null;
        if (toggledFullscreenCallback != null) {
            toggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The same loadingView is made visible and returned on every call; without one, the
        // platform default applies.
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return loadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
