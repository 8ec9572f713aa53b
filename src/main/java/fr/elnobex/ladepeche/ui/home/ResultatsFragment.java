/*
 * Shows a sports results web page in a WebView with JavaScript enabled, and sends a tracking event
 * when the results screen becomes visible. onCreateView inflates the layout and calls initUI.
 * initUI sets up back-key handling and page logging, wipes the cache and history, then loads the
 * page. refreshData loads the same address again later, so it depends on initUI having set
 * resultatsWV. onResume sends the tracker only when the hosting MainActivity reports its current
 * fragment as 3, so the event fires on each resume while that entry stays selected.
 */
package fr.elnobex.ladepeche.ui.home;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import fr.elnobex.ladepeche.R;
import fr.elnobex.ladepeche.util.Utils;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

public class ResultatsFragment extends Fragment {

    private View mainView;

    private SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    private SimpleDateFormat formatterSO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault());


    /**
     * Assigned in initUI, so it is null until onCreateView has run; refreshData must not be called
     * before the view exists.
     */
    private WebView resultatsWV;

    public ResultatsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_resultats, container, false);

        initUI();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stays 0 when the host is not MainActivity, which makes the check below fail and skips
        // the event.
        int menuCategory = 0;
        if (getActivity() instanceof MainActivity) {
            menuCategory = ((MainActivity)getActivity()).getCurrentFragment();
        }

        if (menuCategory == 3) {
            HashMap<String, String> tagValues = new HashMap<>();
            tagValues.put("PageFormat", "topic");
            tagValues.put("Topic", "resultats");
            Utils.sendSOTracker(getActivity(), 20, "topics::thema::resultats", "", tagValues);
        }
    }

    private void initUI() {
        resultatsWV = mainView.findViewById(R.id.resultats_content);



        WebSettings webSettings = resultatsWV.getSettings();

        webSettings.setJavaScriptEnabled(true);


        resultatsWV.getSettings().supportMultipleWindows();
        // Lets the back key move through the page's own history before the host handles it.
        resultatsWV.setOnKeyListener(new View.OnKeyListener(){
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-down half of a press is handled; the matching key-up event falls
                // through to return false.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    WebView webView = (WebView) view;

                    switch(keyCode) {
                        case KeyEvent.KEYCODE_BACK:

                            Log.v("LOG", "WEBVIEW BACK");

                            // With no earlier page, the event is not consumed and the back press
                            // reaches the host, for example to leave the screen.
                            if (webView.canGoBack()) {
                                webView.goBack();
                                return true;
                            }
                    }
                }

                return false;
            }
        });



        resultatsWV.setWebViewClient(new WebViewClient() {

            // Page start and finish are only logged; loading behaviour stays the WebViewClient
            // default.
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                Log.v("LOG", ">> URLS > " + url);
            }

            private void injectCSSForMidol()  {

                Log.v("LOG", ">> INJECT " );
                try {
                    InputStream inputStream = getActivity().getApplicationContext().getAssets().open("style-midol.css");
                    // available() is used as the file size, and one read is expected to fill the
                    // buffer.
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    // NO_WRAP keeps the encoded text on one line, so it cannot break the
                    // single-quoted JavaScript string it is placed in.
                    String encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                    resultatsWV.loadUrl("javascript:(function() {" +
                            "var parent = document.getElementsByTagName('head').item(0);" +
                            "var style = document.createElement('style');" +
                            "style.type = 'text/css';" +
                            // The browser decodes the Base64 stylesheet itself
                            "style.innerHTML = window.atob('" + encoded + "');" +
                            "parent.appendChild(style)" +
                            "})()");
                } catch (Exception e) {
                // Any failure while reading the asset or injecting the script is logged, and the
                // page stays as loaded.
                e.printStackTrace();

                Log.v("LOG", ">> ERR INJECT " );
                }
            }

            public void onPageFinished(WebView view, String url) {
                Log.v("LOG", ">> URLF > " + url);
                super.onPageFinished(view, url);

                            }

        });

        // Passing true also clears disk files, so each new view fetches the page fresh.
        resultatsWV.clearCache(true);
        resultatsWV.stopLoading();
        // Clearing history here means the back key cannot return to pages from an earlier load.
        resultatsWV.clearHistory();
        resultatsWV.loadUrl("https://www.sports-news.example/sports/resultats-sportifs/?webview=1");

        Log.v("LOG", ">> LOAD URL");
    }

    /**
     * Unlike initUI this keeps the cache; clearing history again limits back navigation to pages
     * reached after this reload.
     */
    public void refreshData() {
        resultatsWV.stopLoading();
        resultatsWV.clearHistory();
        resultatsWV.loadUrl("https://www.sports-news.example/sports/resultats-sportifs/?webview=1");

        Log.v("LOG", ">> REFRESH URL");
    }

}
