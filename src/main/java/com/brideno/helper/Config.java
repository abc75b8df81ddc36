package com.brideno.helper;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.brideno.core.LVATabUtilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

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
     * A comment's date, ISO 8601 as VHX and Kajabi send it, as text relative to now ("5 min. ago",
     * "2 days ago", or the date itself for older ones). Any other text is shown as it is.
     */
    public static String getStringCommentDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return "";
        }
        try {
            Date parsed = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.US).parse(date);
            return DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                    DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
        } catch (ParseException e) {
            return date;
        }
    }
}
