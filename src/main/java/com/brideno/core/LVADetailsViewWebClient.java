package com.brideno.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient for WebViews that show a description or other HTML loaded in place. A link the
 * user taps opens in the app that handles it (browser, mail, phone...), so the description itself
 * stays on screen.
 */
public class LVADetailsViewWebClient extends WebViewClient {

    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || url.startsWith("about:") || url.startsWith("javascript:")) {
            return false;
        }
        if (!open(view, new Intent(Intent.ACTION_VIEW, Uri.parse(url)))) {
            Log.e("BRIDENO", "No app opens " + url);
        }
        return true;
    }

    /**
     * Starts the intent from the activity set, else from the view's context; false when no app
     * handles it.
     */
    protected boolean open(WebView view, Intent intent) {
        Context context = activity != null ? activity : view.getContext();
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
