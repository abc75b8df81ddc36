package com.brideno.refactor.webview;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brideno.core.LVADetailsWebViewFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.GetPropertiesApp;

/**
 * The drawer's built-in FAQ page, shown from the address GetPropertiesApp gives. The WebView keeps
 * a cache, so a page seen once still opens without a connection.
 */
public class ShowCachingSupportAndFagsFragment extends LVADetailsWebViewFragment {

    public static ShowCachingSupportAndFagsFragment newInstanceFaqs() {
        ShowCachingSupportAndFagsFragment fragment = new ShowCachingSupportAndFagsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, GetPropertiesApp.getUrlFAQ());
        args.putString(ARG_TITLE, GetPropertiesApp.getFAQLabel());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Online the page is fetched as usual and cached; offline the cached copy is used.
     */
    @Override
    protected void configureWebView(WebView webView) {
        webView.getSettings().setCacheMode(LVATabUtilities.isConnected()
                ? WebSettings.LOAD_DEFAULT
                : WebSettings.LOAD_CACHE_ELSE_NETWORK);
    }
}
