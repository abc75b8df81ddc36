package com.brideno.core;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.net.URISyntaxException;

/**
 * WebViewClient for WebViews that browse a website. Web links stay in the WebView; other links
 * (mail, phone, store, app intents) open in the app that handles them. While a page loads, the
 * loading spinner next to the WebView (id LVAConstants.PROGRESS_BAR in the same parent) shows.
 */
public class LVAWebViewClient extends LVADetailsViewWebClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null || scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")
                || scheme.equalsIgnoreCase("about") || scheme.equalsIgnoreCase("javascript")) {
            return false;
        }
        Intent intent;
        try {
            intent = scheme.equalsIgnoreCase("intent")
                    ? Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } catch (URISyntaxException e) {
            Log.e("BRIDENO", "Bad link " + url, e);
            return true;
        }
        if (!open(view, intent)) {
            // An intent link may name a web page to show when its app is missing.
            String fallback = intent.getStringExtra("browser_fallback_url");
            if (!TextUtils.isEmpty(fallback)) {
                view.loadUrl(fallback);
            } else {
                Log.e("BRIDENO", "No app opens " + url);
            }
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        showLoading(view, true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        showLoading(view, false);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (request == null || request.isForMainFrame()) {
            showLoading(view, false);
        }
    }

    private void showLoading(WebView view, boolean show) {
        if (!(view.getParent() instanceof ViewGroup)) {
            return;
        }
        View loading = ((ViewGroup) view.getParent()).findViewById(LVAConstants.PROGRESS_BAR);
        if (loading == null) {
            return;
        }
        loading.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            loading.bringToFront();
        }
    }
}
