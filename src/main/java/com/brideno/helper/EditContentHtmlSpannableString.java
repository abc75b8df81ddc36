package com.brideno.helper;

import android.text.SpannableString;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Prepares a video description's HTML for a narrow WebView: media fit the width, embedded players
 * may go full screen, and plain text keeps its line breaks.
 */
public class EditContentHtmlSpannableString {

    private static final String STYLE = "<style>"
            + "body{margin:0;padding:8px;word-wrap:break-word;}"
            + "img,video{max-width:100%;height:auto;}"
            + "iframe{max-width:100%;}"
            + "</style>";

    private static final Pattern IFRAME_TAG = Pattern.compile("<iframe\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ANY_TAG = Pattern.compile("<[a-zA-Z/][^>]*>");

    public static SpannableString finalHtml(String html) {
        if (TextUtils.isEmpty(html)) {
            return new SpannableString("");
        }
        String content = html.trim();

        // Plain text: its line breaks would otherwise collapse into spaces.
        if (!ANY_TAG.matcher(content).find()) {
            content = TextUtils.htmlEncode(content).replace("\r\n", "\n").replace("\n", "<br>");
        }

        // Protocol-relative sources would resolve against the WebView's file base URL.
        content = content.replaceAll("(?i)(src|href)=([\"'])//", "$1=$2https://");

        // Embedded players need allowfullscreen to offer their full-screen button.
        Matcher matcher = IFRAME_TAG.matcher(content);
        StringBuffer edited = new StringBuffer();
        while (matcher.find()) {
            String tag = matcher.group();
            if (!tag.toLowerCase().contains("allowfullscreen")) {
                int end = tag.endsWith("/>") ? tag.length() - 2 : tag.length() - 1;
                tag = tag.substring(0, end) + " allowfullscreen" + tag.substring(end);
            }
            matcher.appendReplacement(edited, Matcher.quoteReplacement(tag));
        }
        matcher.appendTail(edited);

        return new SpannableString(STYLE + edited.toString());
    }
}
