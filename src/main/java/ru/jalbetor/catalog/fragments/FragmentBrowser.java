/*
 * A fragment that builds a JavaScript-enabled WebView in code and loads the URL passed to create.
 * It reports the passed title as the screen title. Both values are read only from the arguments
 * bundle, so they come back when the fragment is re-created.
 */
package ru.jalbetor.catalog.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import ru.jalbetor.catalog.wigets.WebView;

/**
 * Shows one web page inside the app, with the given title.
 */
public class FragmentBrowser extends BaseFragment {

    private static final String KEY_URL = "key_url";
    private static final String KEY_TITLE = "key_title";

    /**
     * Use this factory: onCreateView and getTitle read getArguments(), which is null for a
     * fragment made with the bare constructor.
     */
    public static FragmentBrowser create(String url, String title) {
        FragmentBrowser fragment = new FragmentBrowser();
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in the same view rather than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        // Each onCreateView builds a new WebView and loads the URL again from the start.
        webView.loadUrl(getArguments().getString(KEY_URL));
        return webView;
    }

    @Override
    protected String getTitle() {
        return getArguments().getString(KEY_TITLE);
    }
}
