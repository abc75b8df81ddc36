package com.brideno.helper;

import android.text.SpannableString;
import android.text.TextUtils;

/**
 * Prepares a video description's HTML for a narrow WebView: images and videos fit its width.
 */
public class EditContentHtmlSpannableString {

    private static final String STYLE = "<style>"
            + "body{margin:0;padding:8px;word-wrap:break-word;}"
            + "img,video{max-width:100%;height:auto;}"
            + "</style>";

    public static SpannableString finalHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return new SpannableString("");
        }
        return new SpannableString(STYLE + html.trim());
    }
}
