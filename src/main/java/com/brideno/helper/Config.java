package com.brideno.helper;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brideno.core.LVATabUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * App-wide settings. Every server address the code names goes through url(), so that one
 * setting, the system property "vidapp.server" (e.g. http://127.0.0.1:8080), sends them all to
 * one server on this machine, each host under its own path: http://app.example/a.php becomes
 * http://127.0.0.1:8080/app.example/a.php.
 */
public class Config {

    /**
     * Request code of the storage permission asked for before a web page's file is downloaded.
     */
    public static final int fileDownloadRequestCode = 100;

    /**
     * Date forms a comment date may come in, tried in this order.
     */
    private static final String[] COMMENT_DATE_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd"
    };

    public static String url(String address) {
        String server = System.getProperty("vidapp.server");
        int hostStart = address.indexOf("://");
        if (server == null || server.isEmpty() || hostStart < 0) {
            return address;
        }
        return server + "/" + address.substring(hostStart + 3);
    }

    public static String getUrlPDF(String filename) {
        return LVATabUtilities.getUrlPDF(filename);
    }

    /**
     * The page of the app's own terms (the CustomTermsURL property), or "" when the app has none.
     */
    public static String getShowTermsLink() {
        return GetPropertiesApp.property("CustomTermsURL");
    }

    /**
     * A comment's date as text relative to now ("5 min. ago", "2 days ago", or the date itself
     * for older ones). Accepts ISO 8601 dates with or without a zone (a trailing "Z" is UTC),
     * "yyyy-MM-dd HH:mm:ss", or a Unix time in seconds or milliseconds. Any other text is shown
     * as it is.
     */
    public static String getStringCommentDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        Date parsed = parseCommentDate(date.trim());
        if (parsed == null) {
            return date;
        }
        return DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    private static Date parseCommentDate(String text) {
        if (text.matches("\\d+")) {
            try {
                long time = Long.parseLong(text);
                // Ten digits or fewer is a count of seconds.
                return new Date(text.length() <= 10 ? time * 1000L : time);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        String normalized = text;
        if (normalized.endsWith("Z")) {
            normalized = normalized.substring(0, normalized.length() - 1) + "+0000";
        }
        // "+01:00" becomes "+0100", which the Z pattern letter reads.
        normalized = normalized.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        for (String pattern : COMMENT_DATE_PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            if (!pattern.endsWith("Z")) {
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                return format.parse(normalized);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
