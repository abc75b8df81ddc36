/*
 * Shows one web address full-screen, in a layout built in code rather than inflated. At the top is
 * a 56dp bar with a Close button on the left and a centred title, then a separator, then a WebView
 * with a centred spinner over it filling the rest. The address comes from the fragment arguments.
 * The title is either fixed by ARG_TITLE or follows the page's own title through a
 * WebChromeClient. Back steps through the WebView's history, while Close pops the fragment off the
 * back stack. The pause, resume and destroy lifecycle calls are forwarded to the WebView, and the
 * view fields are cleared once the view is gone.
 */
package com.brideno.core;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.helper.GetPropertiesApp;

/**
 * A full-screen page that shows one web address in a WebView, under a bar with a Close button and
 * the page's title. Back goes back through the pages opened inside it first.
 */
public class LVADetailsWebViewFragment extends LVAFragment {

    /**
     * newInstance sets only this key, so its pages always show the page's own title unless
     * ARG_TITLE is added to the arguments elsewhere.
     */
    protected static final String ARG_URL = "url";
    /**
     * A fixed bar title; without it the bar shows the page's own title.
     */
    protected static final String ARG_TITLE = "title";

    /**
     * Both fields are set in onCreateView and nulled in onDestroyView, which is why every later
     * use checks for null first.
     */
    private WebView webView;
    private TextView titleView;

    public static LVADetailsWebViewFragment newInstance(String url) {
        LVADetailsWebViewFragment fragment = new LVADetailsWebViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Missing arguments act as an empty bundle: the url is then null, nothing loads and the
        // spinner is hidden.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String url = args.getString(ARG_URL);
        final String fixedTitle = args.getString(ARG_TITLE);

        int background = GetPropertiesApp.getBackground();
        int textColor = GetPropertiesApp.getColorText();

        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(background);
        // The page covers the screen below it and takes its touches.
        root.setClickable(true);

        RelativeLayout bar = new RelativeLayout(inflater.getContext());
        bar.setBackgroundColor(background);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LVATabUtilities.dpToPx(56)));

        TextView close = new TextView(inflater.getContext());
        close.setText(LVATabUtilities.getLocalizedString("Close"));
        close.setTextColor(GetPropertiesApp.getTextHighlight());
        close.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        close.setTypeface(LVATabUtilities.latoRegular);
        close.setGravity(Gravity.CENTER_VERTICAL);
        close.setPadding(LVATabUtilities.dpToPx(16), 0, LVATabUtilities.dpToPx(16), 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        bar.addView(close, closeParams);

        titleView = new TextView(inflater.getContext());
        titleView.setTextColor(textColor);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        titleView.setTypeface(LVATabUtilities.latoRegular);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setGravity(Gravity.CENTER);
        // The 80dp padding on both sides keeps the centred title clear of the Close button, which
        // sits under it on the left of the same bar.
        titleView.setPadding(LVATabUtilities.dpToPx(80), 0, LVATabUtilities.dpToPx(80), 0);
        titleView.setText(fixedTitle != null ? fixedTitle : "");
        bar.addView(titleView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        View line = new View(inflater.getContext());
        line.setBackgroundColor(GetPropertiesApp.getSeparatorColor());
        // At least one pixel, so the line stays visible where 1dp would round down to 0.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, LVATabUtilities.dpToPx(1))));

        FrameLayout content = new FrameLayout(inflater.getContext());
        // Height 0 with weight 1 makes the content take all the height left below the bar and the
        // line.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        webView = new WebView(inflater.getContext());
        webView.setBackgroundColor(background);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Runs after the defaults above, so a subclass can override them before the client is set
        // and the page loads.
        configureWebView(webView);
        LVAWebViewClient client = new LVAWebViewClient();
        client.setActivity(getActivity());
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // fixedTitle keeps a set title in place. The titleView check covers a title that
                // arrives after onDestroyView has cleared the field.
                if (fixedTitle == null && titleView != null && title != null) {
                    titleView.setText(title);
                }
            }
        });
        content.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ProgressBar loading = new ProgressBar(inflater.getContext());
        // The spinner gets the shared PROGRESS_BAR id so it can be looked up by id. This fragment
        // hides it only when there is no url.
        loading.setId(LVAConstants.PROGRESS_BAR);
        content.addView(loading, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        } else {
            loading.setVisibility(View.GONE);
        }
        return root;
    }

    /**
     * Hook for subclasses to change the WebView's settings before the page loads.
     */
    protected void configureWebView(WebView webView) {
    }

    /**
     * Back goes to the previous page inside the WebView while there is one.
     */
    @Override
    public boolean onBackPressed() {
        // Returning false leaves Back to the caller once the WebView has no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Close leaves at once, whatever pages were opened inside the WebView.
     */
    private void close() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView stops its work while the fragment is not in front.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        // Destroying and nulling the WebView here means a late onPause, onResume or onBackPressed
        // finds null and does nothing.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        titleView = null;
        super.onDestroyView();
    }
}
