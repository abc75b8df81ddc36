/*
 * Abstract terms fragment that inflates a subclass-chosen layout and wires accept and decline
 * buttons, a title, and a web view loading Config.getShowTermsLink(). Both buttons notify an
 * optional listener with classNameParent, then close the screen through the activity's back press.
 * Accept also records acceptance in SharedPreferences. When the fragment is destroyed without
 * accepted terms, it issues one more back press unless the ONCE_CLOSE argument is true.
 */
package com.brideno.refactor.terms;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVAFragment;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.ListenerTermActions;
import com.brideno.helper.SetupViewApp;
import com.brideno.helper.SharedPreferences;

public abstract class BaseTermsScreen extends LVAFragment implements View.OnClickListener {

    /**
     * Assigned in onCreateView before setupView runs, so setupWebView overrides can use it.
     */
    protected ProgressBar progressBar;
    /**
     * Argument key; when true, onDestroy skips the extra back press.
     */
    public static final String ONCE_CLOSE = "close_one";
    public static final String TAG = "TermsScreen";

    /**
     * Passed unchanged to both listener callbacks.
     */
    public String classNameParent;
    public ListenerTermActions listenerTermActions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(getCreateView(), container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.loading);

        setupView(view);

        return view;
    }

    @LayoutRes
    protected abstract int getCreateView();

    protected void setupView(View view) {
        // Every layout from getCreateView must contain the decline, accept, title, webView,
        // contain_bottom_button and toolbar ids that setupView looks up.
        setupDeclineBottom((Button) view.findViewById(R.id.decline));
        setupAcceptBottom((Button) view.findViewById(R.id.accept));
        setupToolbar((TextView) view.findViewById(R.id.title));

        setupWebView(view);
        setupContent();

        view.findViewById(R.id.contain_bottom_button).setBackgroundColor(GetPropertiesApp.getBackground());
        ((Toolbar) view.findViewById(R.id.toolbar)).setBackgroundColor(GetPropertiesApp.getBackground());
    }

    protected void setupWebView(View view) {
        setupWebview((WebView) view.findViewById(R.id.webView));
    }

    protected void setupContent() {

    }

    private void setupAcceptBottom(Button accept) {
        SetupViewApp.setupBottomButton(accept, true);
        accept.setOnClickListener(this);
    }

    private void setupDeclineBottom(Button decline) {
        SetupViewApp.setupBottomButton(decline, false);
        decline.setOnClickListener(this);
    }

    private void setupWebview(WebView webView) {
        SetupViewApp.setupWebView(webView, Config.getShowTermsLink());

        // The spinner stays visible until onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Bundle bundle = getArguments();
        boolean isClosedOnce = false;
        if(bundle != null) {
            isClosedOnce = bundle.getBoolean(ONCE_CLOSE);
        }

        // Trace for decline: the back press closes this screen, onDestroy finds the terms not
        // accepted, and a second back press follows. Accept sets the flag first, so only one back
        // press happens.
        if(! SharedPreferences.isCustomTermsAccepted() && ! isClosedOnce) {
            getActivity().onBackPressed();
        }
    }

    private void setupToolbar(TextView title) {
        SetupViewApp.setupTitleToolbar(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Decline records nothing; the listener, if set, is called before the screen closes.
            case R.id.decline:
                if(listenerTermActions != null)
                    listenerTermActions.onClickDecline(classNameParent);
                getActivity().onBackPressed();
                break;
            case R.id.accept:
                if(listenerTermActions != null)
                    listenerTermActions.onClickAccept(classNameParent);
                handleClickOnAccept();
                break;
        }
    }

    private void handleClickOnAccept() {
        // Set before the back press so that onDestroy sees the acceptance and does not press back
        // again.
        SharedPreferences.setCustomTermAccepted(true);
        getActivity().onBackPressed();
    }
}
