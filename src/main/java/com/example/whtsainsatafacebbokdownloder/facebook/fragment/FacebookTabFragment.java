/*
 * Hosts a WebView built in code that shows whatever URL loadLink picks. onCreateView creates the
 * view and loads once, and setUserVisibleHint loads again each time the tab becomes visible after
 * the view exists. The link comes from the static search field on FacebookMainActivity.
 */
package com.example.whtsainsatafacebbokdownloder.facebook.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.example.whtsainsatafacebbokdownloder.facebook.activity.FacebookMainActivity;

/**
 * The "Facebook" tab, where the link check sends private posts and story links: the Facebook
 * mobile site in a WebView, or the link in the search field when there is one, so the user can
 * log in and see it. The page is (re)loaded each time the tab is shown.
 */
public class FacebookTabFragment extends Fragment {

    static final String FACEBOOK_MOBILE_URL = "https://m.facebook.com/";

    /**
     * Stays null until onCreateView runs; the visibility hook checks it because a pager can call
     * setUserVisibleHint before the view is created.
     */
    WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages open inside the tab rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        loadLink();
        return webView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && webView != null) {
            loadLink();
        }
    }

    private void loadLink() {
        String link = FacebookMainActivity.searchEditText.getText().toString().trim();
        // A blank field such as "  " trims to empty and falls back to the mobile site. Any other
        // text is loaded exactly as typed.
        webView.loadUrl(link.isEmpty() ? FACEBOOK_MOBILE_URL : link);
    }
}
