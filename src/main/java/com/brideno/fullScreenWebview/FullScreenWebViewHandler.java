/*
 * Sets up the web view, installs a chrome client and loads the HTML wrapped in a styled page. When
 * the page asks for full screen, the chrome client calls showCustomView. It saves the two layouts'
 * visibilities and the window's system UI flags, then moves the player view into videoLayout and
 * hides the bars. hideCustomView puts back those saved values and then tells the WebView the view
 * is gone. customView and customViewCallback are the shared state: they are set only while a
 * full-screen view is showing, and both methods check them before doing anything.
 */
package com.brideno.fullScreenWebview;

import android.app.Activity;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.helper.GetPropertiesApp;

/**
 * Shows a piece of HTML in a VideoEnabledWebViewExtendNestedScrollView, in the theme's text
 * colours, and lets its HTML5 videos go full screen: the video is put into videoLayout, which
 * must lie outside nonVideoLayout, nonVideoLayout is hidden along with the system bars, and back
 * (or the player's own button) brings everything back.
 */
public class FullScreenWebViewHandler {

    private final Activity activity;
    private final VideoEnabledWebViewExtendNestedScrollView webView;
    /**
     * The full-screen player view is added here as a child, so this layout must not be inside
     * nonVideoLayout, which is hidden at the same time.
     */
    private final ViewGroup videoLayout;
    private final LinearLayout nonVideoLayout;

    /**
     * Non-null exactly while a full-screen view is showing; both show and hide use it as their
     * guard.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Saved when full screen starts and put back when it ends, so the layouts return to what they
     * were, not to fixed values.
     */
    private int videoLayoutVisibility;
    private int nonVideoLayoutVisibility;
    /**
     * The decor view's flags from before the immersive flags were set.
     */
    private int systemUiVisibility;

    public FullScreenWebViewHandler(Activity activity, VideoEnabledWebViewExtendNestedScrollView webView,
                                    ViewGroup videoLayout, LinearLayout nonVideoLayout, String html) {
        this.activity = activity;
        this.webView = webView;
        this.videoLayout = videoLayout;
        this.nonVideoLayout = nonVideoLayout;

        // The transparent background lets the layout behind the view show through under the page's
        // own transparent body.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT);

        LVADetailsViewWebClient client = new LVADetailsViewWebClient();
        client.setActivity(activity);
        webView.setWebViewClient(client);
        // Connects the WebView's full-screen requests to showCustomView and hideCustomView.
        webView.setWebChromeClient(new FullScreenChromeClient());

        // Relative references in the HTML resolve against the app's drawables.
        webView.loadDataWithBaseURL("file:///android_res/drawable/", page(html), "text/html", "UTF-8", null);
    }

    /**
     * The viewport tag makes the page lay out at the device width. The colours are read on each
     * call, so the page takes the theme current when the handler is built. A null fragment gives
     * an empty body.
     */
    private static String page(String html) {
        return "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<style>body{color:" + cssColor(GetPropertiesApp.getColorText())
                + ";background-color:transparent;font-family:Lato-Regular,HelveticaNeue,sans-serif;}"
                + "a{color:" + cssColor(GetPropertiesApp.getTextHighlight()) + ";}</style>"
                + "</head><body>" + (html == null ? "" : html) + "</body></html>";
    }

    /**
     * Drops the alpha byte and prints the low 24 bits as six uppercase hex digits, so 0x80FF0000
     * becomes "#FF0000" and loses its transparency.
     */
    private static String cssColor(int color) {
        return String.format("#%06X", 0xFFFFFF & color);
    }

    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        // A second request while one view is showing is declined at once, leaving the current one
        // in place.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        customView = view;
        customViewCallback = callback;

        videoLayoutVisibility = videoLayout.getVisibility();
        nonVideoLayoutVisibility = nonVideoLayout.getVisibility();
        videoLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoLayout.setVisibility(View.VISIBLE);
        nonVideoLayout.setVisibility(View.GONE);

        // With no activity or window, only the layouts change and the system bars stay as they
        // are.
        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            View decor = window.getDecorView();
            systemUiVisibility = decor.getSystemUiVisibility();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

        // Back leaves full screen before it reaches the screen behind.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back acts on its key-up; its key-down is also consumed, so neither reaches the
                // activity. Every other key returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    hideCustomView();
                    return true;
                }
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        // Focus is needed for the key listener to receive back presses.
        view.requestFocus();
    }

    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        // The fields are cleared before anything else, so any nested call made while this runs
        // returns at the guard.
        View view = customView;
        WebChromeClient.CustomViewCallback callback = customViewCallback;
        customView = null;
        customViewCallback = null;

        videoLayout.removeView(view);
        videoLayout.setVisibility(videoLayoutVisibility);
        nonVideoLayout.setVisibility(nonVideoLayoutVisibility);

        Window window = activity == null ? null : activity.getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(systemUiVisibility);
        }

        // The WebView is told last, after the layouts and the window are restored.
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    private class FullScreenChromeClient extends WebChromeClient {

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        /**
         * Called by the WebView when the page leaves full screen by itself, for example through
         * the player's own button.
         */
        @Override
        public void onHideCustomView() {
            hideCustomView();
        }

        /**
         * Shown by the WebView while a video loads.
         */
        @Override
        public View getVideoLoadingProgressView() {
            return new ProgressBar(webView.getContext());
        }
    }
}
