/*
 * Fills the fragment with a web view built in code that loads one fixed page when the view is
 * created; nothing goes through the base class's request queue.
 */
package com.elvinex.attendance.ucheckplusstud_nodong.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvinex.attendance.ucheckplusstud_nodong.Custom.CustomConst;

/**
 * CustomConst.HOME_URL in a web view; links open in the same view.
 */
public class SitinWebViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getContext());
        // With no client set, a tapped link would be handed to another app; a plain client keeps
        // it in this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(CustomConst.HOME_URL);
        return webView;
    }
}
