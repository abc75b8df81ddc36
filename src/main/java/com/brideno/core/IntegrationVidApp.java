/*
 * Starts the app from its server data. getAppProperties installs the bundled properties, then
 * requests the app data through AppDataRequest, which parses it off the main thread and caches the
 * raw answer as an already-expired entry. loadAppData refills the shared LVATabUtilities stores in
 * order (basic info, properties, fonts, videos, tabs, products, preview items and in-app purchase
 * data), starts billing, and calls showApp, which builds the screen on the main thread. If the
 * request fails, the cached copy is loaded instead; with no copy, a dialog offers to try again.
 * loadAppData, showApp and showLoadingError each first check that the requesting activity is still
 * the current one.
 */
package com.brideno.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.helper.Config;
import com.brideno.helper.SetupToolbarHandler;
import com.brideno.refactor.navigator.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Loads the app's data (app properties, tabs, videos, products) from the app's server into
 * LVATabUtilities, then builds the main screen. The last answer is kept in the Volley cache and
 * used when the server cannot be reached.
 */
public class IntegrationVidApp {

    /**
     * The app data document; each key is named after the LVATabUtilities field it fills.
     */
    static class AppData {
        Map<String, String> appBasicInfo;
        Map<String, String> appProperties;
        List<Tab> tabs;
        List<Video> videos;
        List<Product> products;
        List<String> previewItems;
    }

    public static void getAppProperties() {
        // Captured now so that later callbacks can tell whether the activity has been replaced or
        // is finishing since the request went out.
        final MainActivity activity = LVATabUtilities.mainActivity;
        // The bundled properties stand until the server's arrive.
        LVATabUtilities.setAppProperties(LVATabUtilities.readPropertiesFile("properties_app"));

        // Volley caches the answer under this full URL, so readCachedAppData must be given the
        // same string.
        final String url = Config.url("http://app.example/manage_your_apps_dev/get_app_data.php?app_id=" + Uri.encode(LVATabUtilities.getAppId()));
        Log.d("BRIDENO", "getAppProperties - " + url);

        AppDataRequest request = new AppDataRequest(url, new Response.Listener<AppData>() {
            @Override
            public void onResponse(AppData appData) {
                loadAppData(appData, activity);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("BRIDENO", "getAppProperties - request failed, trying the cached app data");
                error.printStackTrace();
                // An expired entry stays in Volley's cache, so a failed start can fall back on the
                // last good answer. Parse failures arrive here too, as a ParseError.
                AppData cachedAppData = readCachedAppData(url);
                if (cachedAppData != null) {
                    loadAppData(cachedAppData, activity);
                } else {
                    showLoadingError(activity);
                }
            }
        });
        // A 20-second timeout with one retry: a slow server gets two attempts before the cached
        // copy is used.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LVATabUtilities.volleyRequestQueue.add(request);
    }

    /**
     * Gson returns null for empty input. Turning that into an exception makes both the network
     * path and the cache path treat an empty answer as a failure.
     */
    static AppData parseAppData(String json) {
        AppData appData = new Gson().fromJson(json, AppData.class);
        if (appData == null) {
            throw new JsonParseException("Empty app data");
        }
        return appData;
    }

    private static AppData readCachedAppData(String url) {
        try {
            Cache.Entry entry = LVATabUtilities.volleyRequestQueue.getCache().get(url);
            if (entry != null && entry.data != null) {
                // The cached bytes are the server's answer as received, decoded here as UTF-8.
                return parseAppData(new String(entry.data, "UTF-8"));
            }
        } catch (Exception e) {
            Log.e("BRIDENO", "Error reading the cached app data");
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills LVATabUtilities from the app data, then shows the app (for Pivotshare once the
     * channel's own data has arrived too).
     */
    private static void loadAppData(AppData appData, final MainActivity activity) {
        // A newer MainActivity may have started its own load in the meantime. Data meant for an
        // old or closing activity is dropped before any store is touched.
        if (activity != LVATabUtilities.mainActivity || activity.isFinishing()) {
            return;
        }
        LVATabUtilities.appBasicInfo.clear();
        if (appData.appBasicInfo != null) {
            LVATabUtilities.appBasicInfo.putAll(appData.appBasicInfo);
        }
        // When the server sends no DataSource, the value LVATabUtilities.getDataSource() returns
        // at this point is stored in its place.
        if (LVATabUtilities.appBasicInfo.get("DataSource") == null) {
            LVATabUtilities.appBasicInfo.put("DataSource", LVATabUtilities.getDataSource());
        }

        // The bundled file is read again and the server's keys are laid over it, so any key the
        // server omits keeps its bundled value.
        Map<String, String> properties = LVATabUtilities.readPropertiesFile("properties_app");
        if (appData.appProperties != null) {
            properties.putAll(appData.appProperties);
        }
        LVATabUtilities.setAppProperties(properties);
        LVATabUtilities.readLocalizedStringsFile();
        loadFonts();

        // Videos and the requested YouTube ids are cleared together, so none of the earlier
        // YouTube requests counts as made for the new catalogue.
        LVATabUtilities.vidAppVideos.clear();
        IntegrationYouTube.requestedIds.clear();
        if (appData.videos != null) {
            for (Video video : appData.videos) {
                if (video == null) {
                    continue;
                }
                // Videos and tabs without a data source of their own take the app's.
                if (video.getDataSource().equals("")) {
                    video.setDataSource(LVATabUtilities.getDataSource());
                }
                LVATabUtilities.vidAppVideos.put(video.getVideoId(), video);
            }
        }

        LVATabUtilities.vidAppTabs.clear();
        ArrayList<Tab> appMainTabs = new ArrayList<Tab>();
        if (appData.tabs != null) {
            for (Tab tab : appData.tabs) {
                if (tab == null) {
                    continue;
                }
                if (tab.getDataSource().equals("")) {
                    tab.setDataSource(LVATabUtilities.getDataSource());
                }
                if (tab.getTabItems() != null) {
                    for (TabItem tabItem : tab.getTabItems().values()) {
                        // Items inside a tab may omit their tab id; they are given the id of the
                        // tab that holds them.
                        if (tabItem.getTabId().equals("")) {
                            tabItem.setTabId(tab.getTabId());
                        }
                    }
                }
                LVATabUtilities.vidAppTabs.put(tab.getTabId(), tab);
                // Only tabs whose isMainTab is "1" become main tabs. The rest are reachable only
                // through vidAppTabs.
                if (tab.getIsMainTab().equals("1")) {
                    appMainTabs.add(tab);
                }
            }
        }
        // The search tab is added after the server's tabs, so it replaces any server tab with the
        // id SearchScreen.
        LVATabUtilities.vidAppTabs.put("SearchScreen", newSearchTab());
        ArrayList<Tab> mainTabs = new ArrayList<Tab>();
        // The list is filled separately and then assigned, so mainTabs is never seen partly
        // filled.
        LVATabUtilities.loadMainTabsIntoList(1, appMainTabs, mainTabs);
        LVATabUtilities.mainTabs = mainTabs;

        LVATabUtilities.vidAppProducts.clear();
        if (appData.products != null) {
            for (Product product : appData.products) {
                if (product != null) {
                    LVATabUtilities.vidAppProducts.add(product);
                }
            }
        }

        LVATabUtilities.previewItems.clear();
        if (appData.previewItems != null) {
            LVATabUtilities.previewItems.addAll(appData.previewItems);
        }

        LVATabUtilities.readIap();
        LVATabUtilities.readIapBundles();
        LVATabUtilities.readIapUpgrades();
        startBillingService();

        // VHX apps also request their products from VHX, and showing the screen does not wait for
        // that answer.
        if (LVATabUtilities.getDataSource().equals("VHX")) {
            IntegrationVHX.getVHXData("products");
        }

        // Pivotshare apps show the screen only once all four channel requests have answered, and
        // they show it even when some of them failed.
        if (LVATabUtilities.getDataSource().equals(IntegrationPivotshare.PIVOT_SHARE)) {
            IntegrationPivotshare.getChannelData(new IntegrationPivotshare.ListenerResponse() {
                @Override
                public void success(String response) {
                    showApp(activity);
                }

                @Override
                public void fail(String response) {
                    showApp(activity);
                }
            });
        } else {
            showApp(activity);
        }
    }

    /**
     * The tab that the toolbar's search opens; its items are the search results (Tab.getItemList).
     */
    private static Tab newSearchTab() {
        Tab searchTab = new Tab();
        searchTab.setTabId("SearchScreen");
        searchTab.setAppId(LVATabUtilities.getAppId());
        searchTab.setName("Search");
        searchTab.setTemplateName("Videos (Small Thumbnails)");
        searchTab.setIsMainTab("0");
        searchTab.setDataSource(LVATabUtilities.getDataSource());
        return searchTab;
    }

    /**
     * Connects to the billing service for this start (the app has no licence key of its own to
     * give it); billingServiceReady tells whether purchases can be made.
     */
    private static void startBillingService() {
        // The previous helper is disposed first, so a reload does not leave it connected.
        // billingServiceReady stays false until the new setup reports success.
        if (LVATabUtilities.iabHelper != null) {
            LVATabUtilities.iabHelper.dispose();
        }
        LVATabUtilities.billingServiceReady = false;
        LVATabUtilities.iabHelper = new IabHelper(LVATabUtilities.context, "");
        LVATabUtilities.iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LVATabUtilities.billingServiceReady = result.isSuccess();
            }
        });
    }

    /**
     * Lato Regular comes from res/raw/latoregular.ttf (copied to a file, which Typeface needs),
     * Lato Bold from the assets' lato_bold.ttf. They don't depend on the app data, so they are
     * loaded once, at the first data load.
     */
    private static void loadFonts() {
        // Both typefaces must be set for the load to be skipped; a fallback to a system typeface
        // also counts as loaded.
        if (LVATabUtilities.latoRegular != null && LVATabUtilities.latoBold != null) {
            return;
        }
        Context context = LVATabUtilities.context;
        try {
            // The raw resource is looked up by name at run time, and the copy in the cache folder
            // is overwritten on each load.
            int fontResourceId = context.getResources().getIdentifier("latoregular", "raw", context.getPackageName());
            java.io.File fontFile = new java.io.File(context.getCacheDir(), "latoregular.ttf");
            InputStream inputStream = context.getResources().openRawResource(fontResourceId);
            OutputStream outputStream = new FileOutputStream(fontFile);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            outputStream.close();
            inputStream.close();
            LVATabUtilities.latoRegular = Typeface.createFromFile(fontFile);
        } catch (Exception e) {
            Log.e("BRIDENO", "Error loading latoregular.ttf");
            e.printStackTrace();
            // Each failure falls back to a system typeface, so later text is never given a null
            // Typeface.
            LVATabUtilities.latoRegular = Typeface.DEFAULT;
        }
        try {
            LVATabUtilities.latoBold = Typeface.createFromAsset(context.getAssets(), "lato_bold.ttf");
        } catch (Exception e) {
            Log.e("BRIDENO", "Error loading lato_bold.ttf");
            e.printStackTrace();
            LVATabUtilities.latoBold = Typeface.DEFAULT_BOLD;
        }
    }

    /**
     * Builds the main screen, then the toolbar, on the main thread, unless the activity that asked
     * for the data has gone.
     */
    private static void showApp(final MainActivity activity) {
        // Posting to the main looper runs the UI work on the main thread whichever thread calls
        // showApp, after the current callback returns. The activity is checked again when the post
        // runs, since it may close while waiting.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (activity != LVATabUtilities.mainActivity || activity.isFinishing()) {
                    return;
                }
                activity.displayApp();
                SetupToolbarHandler.setUpActionBar();
            }
        });
    }

    private static void showLoadingError(final MainActivity activity) {
        if (activity != LVATabUtilities.mainActivity || activity.isFinishing()) {
            return;
        }
        // Set while the dialog is up. Try again clears it and starts the whole load over, bundled
        // properties included.
        LVATabUtilities.videoLoadingErrorAlreadyDisplayed = true;
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle("Sorry, we couldn't load your video information.")
                .setMessage("Please check your internet connection and try again later.")
                .setPositiveButton("Try again", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        LVATabUtilities.videoLoadingErrorAlreadyDisplayed = false;
                        getAppProperties();
                    }
                })
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Do nothing.
                    }
                }).show();
    }

    /**
     * GET request whose answer is parsed off the main thread. The answer is cached already
     * expired, so every start asks the server again and the copy serves only when it fails.
     */
    static class AppDataRequest extends Request<AppData> {

        private final Response.Listener<AppData> listener;

        AppDataRequest(String url, Response.Listener<AppData> listener, Response.ErrorListener errorListener) {
            super(Method.GET, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<AppData> parseNetworkResponse(NetworkResponse response) {
            try {
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                AppData appData = parseAppData(json);
                // Cache headers from the server are used when present; without them, an entry is
                // built from the raw answer and headers.
                Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                if (entry == null) {
                    entry = new Cache.Entry();
                    entry.data = response.data;
                    entry.responseHeaders = response.headers;
                }
                // A ttl and softTtl of 0 mark the entry expired at once, so Volley always goes to
                // the network but keeps the data for readCachedAppData.
                entry.ttl = 0;
                entry.softTtl = 0;
                return Response.success(appData, entry);
            } catch (Exception e) {
                // Any read or parse error becomes a ParseError, which Volley hands to the error
                // listener, and that listener then tries the cached copy.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(AppData appData) {
            // Runs on Volley's delivery thread, with the parsing already done in
            // parseNetworkResponse.
            listener.onResponse(appData);
        }
    }
}
