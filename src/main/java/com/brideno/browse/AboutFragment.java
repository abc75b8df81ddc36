/*
 * Builds the About screen, all in onCreateView: the app's short and long descriptions are rendered
 * as centred HTML in a WebView, colours follow GetPropertiesApp.isDark, and a header image and
 * back button are coloured from the NavBarBackgroundHEX property. A tap on the back button returns
 * through FullScreenNavigator.
 */
package com.brideno.browse;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.NWChurch.NWChurch.R;
import com.brideno.core.LVADetailsViewWebClient;
import com.brideno.core.LVAFragment;
import com.brideno.core.LVATabUtilities;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.helper.SetUrlImageIntoImageView;
import com.brideno.refactor.navigator.FullScreenNavigator;

public class AboutFragment extends LVAFragment implements View.OnClickListener{
    /**
     * These strings are pasted into the HTML as pixel values, so "17" becomes font-size: 17px for
     * the short description and "13" gives 13px for the long one.
     */
    public static final String SIZE_HEADER_CONTENT_WEB = "17";
    public static final String SIZE_CONTENT_WEB ="13";

    public static AboutFragment newInstance() {
        Bundle args = new Bundle();
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        String color;
        int backgroundColor;
        WebView webView = (WebView) view.findViewById(R.id.web_about);
        webView.setWebViewClient(new LVADetailsViewWebClient());
        // The dark theme pairs a black background with white text (#ffffff), and the light theme
        // pairs white with black; the chosen background goes on both the root view and the WebView
        // below.
        if (GetPropertiesApp.isDark) {
            backgroundColor = Color.BLACK;
            color = "#ffffff";
        } else {
            backgroundColor = Color.WHITE;
            color = "#000000";
        }
        view.setBackgroundColor(backgroundColor);
        // The doubled %% escapes a literal percent sign for String.format, yielding
        // -webkit-text-size-adjust: 100%; the %s slots take, in order, text colour, header size,
        // short description, body size and long description.
        String summaryHtml = String.format("<div style =' -webkit-text-size-adjust: 100%%; color: %s;font-family: Lato-Regular, HelveticaNeue; text-align: center; margin:20dp'><span style =' font-size: %spx;'>%s</span></br></br><span style =' font-size: %spx;'> %s </span></div>",
                color,
                SIZE_HEADER_CONTENT_WEB,
                LVATabUtilities.appProperties.get("description_short"),
                SIZE_CONTENT_WEB,
                LVATabUtilities.appProperties.get("description_long"));
        webView.loadDataWithBaseURL("file:///android_res/drawable/",
                "<body>" + summaryHtml + "</body>", "text/html", "UTF-8", null);
        webView.setBackgroundColor(backgroundColor);
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setVerticalScrollBarEnabled(false);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_view);
        String title = LVATabUtilities.appProperties.get("NavBarTitleImage");
        Log.d("titleImage", "setupPropertiesLeftMenu: " + title);
        String hex = LVATabUtilities.getAppProperty("NavBarBackgroundHEX");
        // The property is stored without a leading hash, so "1A2B3C" is parsed as "#1A2B3C"; a
        // value Color.parseColor cannot read throws IllegalArgumentException and no view is
        // returned.
        int headerColor = Color.parseColor("#" + hex);
        imageView.setBackgroundColor(headerColor);
        SetUrlImageIntoImageView.setUrlImageIntoWithoutFitCenter(imageView, title);
        ImageView back = (ImageView) view.findViewById(R.id.about_back);
        back.setBackgroundColor(headerColor);
        back.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.about_back){
            FullScreenNavigator.back();
        }
    }
}
