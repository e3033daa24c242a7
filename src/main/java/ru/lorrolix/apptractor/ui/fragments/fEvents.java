/*
 * Fragment that loads the events page into a WebView and marks itself as the Events menu type. Its
 * client loads every link in that same view and returns true, so navigation stays in the app and
 * builds up the view's back history. The view is exposed through a public field so its history can
 * be reached from outside.
 */
package ru.lorrolix.apptractor.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ru.lorrolix.apptractor.R;
import ru.lorrolix.apptractor.ui.lists.menu.MenuItem;
import ru.lorrolix.apptractor.util.BaseFragment;

/**
 * Events screen: the site's events page in a WebView. Links open inside it, so aMain's Back steps
 * through its history.
 */
public class fEvents extends BaseFragment {
    public static final String EVENTS_URL = "http://news-site.example/organizatsiya-it-meropriyatiy";

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // type is inherited from BaseFragment and is set in onCreate, before any view exists.
        type = MenuItem.Type.Events;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.f_main_events, container, false);
        webView = (WebView) rootView.findViewById(R.id.wv_main_events);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps the page in this WebView instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });
        // A new WebView is inflated with each onCreateView, so the page starts over at EVENTS_URL
        // with empty history.
        webView.loadUrl(EVENTS_URL);
        return rootView;
    }
}
