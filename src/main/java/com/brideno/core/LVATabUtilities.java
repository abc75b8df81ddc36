/*
 * Holds the app's shared static state and helpers. It reads configuration from raw text resources:
 * app properties, localized strings, tab data, in-app purchase catalogues, bundles, upgrades and
 * video URL maps. It answers purchase-status questions over those catalogues, launches video
 * playback, builds backgrounds and round buttons for tab views, and fetches catalogue data from
 * the VHX API through a Volley queue. Callers must set context, mainActivity and appProperties,
 * and call setupVolley, before most of these methods run. Purchase flags live in inAppPurchases
 * and are mirrored to SharedPreferences under "StoredPurchasedValue" keys, while rentals are
 * tracked in the comma-joined "PurchasesAlreadyMade" string. VHX loading is a chain in which each
 * response handler starts the next request: products, then collections page by page, then items
 * per product.
 */
package com.brideno.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bugsense.trace.BugSenseHandler;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.brideno.core.inappbilling.util.IabHelper;
import com.brideno.core.inappbilling.util.IabResult;
import com.brideno.core.inappbilling.util.Purchase;
import com.brideno.core.purchase_screen.PurchaseScreen;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.core.video_tab.CollectionOrVideoTab;
import com.brideno.event.Event;
import com.brideno.helper.ComingSoonItems;
import com.brideno.masterproject.OnBoardingActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;
import com.brideno.refactor.navigator.MainActivity;
import com.brideno.refactor.navigator.TabLayoutNavigator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.Security;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.jets3t.service.CloudFrontService;
import org.jets3t.service.utils.ServiceUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.brideno.helper.Config;

public class LVATabUtilities {

	/**
	 * Cap on retries after NoConnectionError in getVHXData. numberOfVHXDataRetries is one counter
	 * shared by all VHX requests, and any successful response resets it to zero, so several
	 * failing requests draw on the same allowance of 30.
	 */
	static private int MAXnumberOfVHXDATARetries = 30;
	static private int numberOfVHXDataRetries = 0;

	// App-wide properties
	static public String appId = "";
	/**
	 * appId, dataSource and sourceChannelId start empty and are filled lazily by their getters
	 * from the first line of a raw resource. An empty value means the resource has not been read
	 * yet.
	 */
	static public String dataSource = "";
	static public String sourceChannelId = "";
	public static String vidappCustomerId = "";
	public static String userEmailAddress = "", userName = "", userPassword = "";
	/**
	 * Used to start activities, reach system services and resolve resources. It must be assigned
	 * before playVideo, isConnected, setupVolley or the keyboard helpers run.
	 */
	static public MainActivity mainActivity;
	static public OnBoardingActivity onBoardingActivity;

	static public int indexOfVideoToPlay;
	/**
	 * Tells clickOnMenuIcon whether the toolbar button goes back or opens the drawer.
	 * showBackIconAndTitle sets it true and showAndHideSearchIcon sets it false.
	 */
	static public boolean isBackMenu;
	static public Class LoginScreenClass;
	/**
	 * Activity classes supplied by the app at start-up. WatchVideoClass is the target of the
	 * playback intents built by playVideo and playVideoFromFile, and SecondaryScreenClass receives
	 * the mailing-list sign-up intent.
	 */
	static public Class WatchVideoClass;
	static public Class SecondaryScreenClass;

	// IAB & VHX
	static public Boolean billingServiceReady;
	static public IabHelper iabHelper;
	static public String productBeingPurchased = "";

	static public Typeface latoRegular, latoBold;

	static public Map<String, Tab> vidAppTabs = new HashMap<String, Tab>();
	static public Map<String, Video> vidAppVideos = new HashMap<String, Video>();
	/**
	 * Searched by getProduct and changed in place by the Pivotshare unlock and clear methods.
	 */
	static public ArrayList<Product> vidAppProducts = new ArrayList<Product>();
	static public Map<String, String> appBasicInfo = new HashMap<String, String>();
	static public ArrayList<Event> currentMonthEvents = new ArrayList<Event>();

	static public ArrayList<Tab> mainTabs = new ArrayList<Tab>();
	/**
	 * Filled from VHX responses: vhxTitles by updateIAPFromVHXRequest, while vhxCollections and
	 * vhxCategories grow page by page in updateCollectionsFromVHXRequest.
	 */
	static public LVAVideo[] vhxTitles, vhxCollections, vhxCategories;
	/**
	 * Filled either by readIap from the raw "iap" file or replaced wholesale by
	 * updateIAPFromVHXRequest. The purchase helpers loop over it, so they need it to be non-null.
	 */
	static public LVAInAppPurchase[] inAppPurchases;
	/**
	 * Maps a bundle product id to a lowercased, comma-separated list of the product ids it
	 * contains, or to the literal "all videos". Built by readIapBundles.
	 */
	static public Map<String, String> iapBundles;
	static public LVAInAppPurchaseUpgrade[] inAppPurchaseUpgrades;
	/**
	 * Keyed by the name getVimeoFilename produces, optionally with "-PROCESSED" before "-VAP".
	 * Each map gives the https URL for one quality, and readVimeo fills all three.
	 */
	static public Map<String, String> vimeoHD, vimeoSD, vimeoLD;
	static public ArrayList<Video> videoSearchResults = new ArrayList<>();
	static public ArrayList<Tab> tabSearchResults = new ArrayList<>();

	static public ArrayList<String> previewItems = new ArrayList<String>();

	// Volley
	public static Cache volleyCache;
	public static Network volleyNetwork;
	/**
	 * Set by setupVolley. getVHXData and downloadVHXVideo add requests to this queue, and
	 * getVHXData also reads its cache when offline.
	 */
	public static RequestQueue volleyRequestQueue;

	public static int lastSavedOrientation, subSubTabBeingDisplayed, subTabBeingDisplayed;

	/**
	 * Must be set before any raw-resource reader here runs, because resource names are resolved
	 * against this context's package.
	 */
	static public Context context;
	public static ViewPager viewPager;
	/**
	 * appProperties is installed through setAppProperties and read through getAppProperty.
	 * localizedStrings is rebuilt from scratch by readLocalizedStringsFile.
	 */
	static public Map<String, String> appProperties, currentViewProperties, localizedStrings;

	static public Boolean videoLoadingErrorAlreadyDisplayed = false;

	/**
	 * Maps a key to the videos under it. Keys are "VHXProduct"+id or "VHXCollection"+id from
	 * updateItemsFromVHXProductRequest, and plain product ids from updateIAPFromVHXRequest.
	 * getVHXItem and getVHXDownloadedVideos search all of its arrays.
	 */
	static public Map<String, LVAVideo[]> vhxItems = new HashMap<String, LVAVideo[]>();

	static public HashMap<String, com.brideno.core.details_video.VideoDownloadTask> videoDownloadTasks = new HashMap<String, com.brideno.core.details_video.VideoDownloadTask>();

	static public IabHelper.OnConsumeFinishedListener consumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			result.isSuccess();
		}
	};

	static public void setAppProperties(Map<String, String> appProperties) {
		LVATabUtilities.appProperties = appProperties;
	}

	/**
	 * Returns "" rather than null for an absent key, so callers can call equals on the result
	 * directly. appProperties must already be set, or the lookup throws a NullPointerException.
	 */
	static public String getAppProperty(String propertyValue) {
		if (LVATabUtilities.appProperties.get(propertyValue) != null) {
			return LVATabUtilities.appProperties.get(propertyValue);
		}
		return "";
	}

	/**
	 * Reads the named raw resource as lines of "key|value", so "ColorScheme|Dark" maps ColorScheme
	 * to Dark. Text after a second '|' is dropped, and a line without '|' is skipped by the inner
	 * catch. If the resource cannot be opened, the outer catch returns an empty map instead of
	 * letting the exception reach the caller.
	 */
	static public Map<String, String> readPropertiesFile(String propertyFileName) {
		Map<String, String> properties = new HashMap<String, String>();
		try {
			InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(propertyFileName, "raw", context.getPackageName()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			String line;
			while ((line = reader.readLine()) != null) {
				try {
					String[] rowData = line.split("\\|");
					properties.put(rowData[0], rowData[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * Reads once and caches. After the first non-empty read the cached appId is returned without
	 * touching the resource again, and only the first line of the raw "appid" file is used.
	 */
	static public String getAppId() {
		if (!appId.equals(""))
			return appId;
		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("appid", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			line = reader.readLine();
			appId = line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appId;
	}

	/**
	 * Same lazy one-line read as getAppId, for the raw "datasource" file. The value "Pivotshare"
	 * is what getTabBarHeight and openWelcomeScreen test for.
	 */
	static public String getDataSource() {
		if (!dataSource.equals(""))
			return dataSource;
		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("datasource", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			line = reader.readLine();
			dataSource = line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataSource;
	}

	/**
	 * Same lazy one-line read as getAppId, for the raw "sourcechannelid" file.
	 */
	static public String getSourceChannelId() {
		if (!sourceChannelId.equals(""))
			return sourceChannelId;

		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("sourcechannelid", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		String line;
		try {
			line = reader.readLine();
			sourceChannelId = line;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceChannelId;
	}

	/**
	 * Builds the localized-strings map from the raw file "localizable_strings_" plus the
	 * AppLanguage property in lower case. Each line is split on double quotes, and part 1 becomes
	 * the key and part 3 the value, so a line "Play" = "Jouer"; maps Play to Jouer. Lines with
	 * fewer quoted parts are skipped. The map is replaced before reading, so a failed read leaves
	 * it empty rather than stale.
	 */
	static public void readLocalizedStringsFile() {
		LVATabUtilities.localizedStrings = new HashMap<String, String>();
		try {
			String appLanguage = LVATabUtilities.getAppProperty("AppLanguage");
			if (appLanguage == null)
				appLanguage = "english";
			InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("localizable_strings_" + appLanguage.toLowerCase(), "raw", context.getPackageName()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			String line;
			while ((line = reader.readLine()) != null) {
				try {
					String[] rowData = line.split("\"");
					LVATabUtilities.localizedStrings.put(rowData[1], rowData[3]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Falls back to the key itself, so an untranslated label is shown as written. It also works
	 * before readLocalizedStringsFile has run, because a null map is checked.
	 */
	static public String getLocalizedString(String buttonValue)
	{
		Log.e("BRIDENO", "getLocalizedString - " + buttonValue);
		if (localizedStrings != null && localizedStrings.get(buttonValue) != null)
		{
			return localizedStrings.get(buttonValue);
		}
		return buttonValue;
	}

	/**
	 * Applies one background to the RelativeLayout with id backgroundImage, taking the first
	 * source present in this order: view BackgroundImage, view BackgroundHEX, app BackgroundImage,
	 * app BackgroundPattern, view BackgroundImageiPad, app BackgroundHEX. Image names lose their
	 * extension before the drawable lookup, so "bg.jpg" resolves the drawable "bg". If the root
	 * has no backgroundImage view, only the pattern branch still has an effect, through
	 * mainScrollView.
	 */
	static public void setUpTabBackground(ViewGroup rootView, Map<String, String> viewProperties) {
		DisplayMetrics metrics = mainActivity.getResources().getDisplayMetrics();
		int screenWidth = metrics.widthPixels;
		if (viewProperties.get("BackgroundImage") != null) {
			Log.d("BRIDENO", "Adding background image from view properties - " + viewProperties.get("BackgroundImage").split("\\.")[0]);
			int currentBackgroundImageResourceID = mainActivity.getResources().getIdentifier(viewProperties.get("BackgroundImage").split("\\.")[0], "drawable", context.getPackageName());
			if (rootView.findViewById(R.id.backgroundImage) != null) {
				Log.d("BRIDENO", "Background Image RL has been found");
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundColor(Color.WHITE);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Glide.with(context).load(currentBackgroundImageResourceID).fitCenter().into(imageView);
				((RelativeLayout) rootView.findViewById(R.id.backgroundImage)).addView(imageView);
			}
		} else if (viewProperties.get("BackgroundHEX") != null) {
			// The view-level colour goes to Color.parseColor exactly as stored, so it must carry
			// its own leading '#'. The app-level BackgroundHEX branch adds the '#' itself.
			Log.d("BRIDENO", "Adding background colour from view properties");
			if (rootView.findViewById(R.id.backgroundImage) != null) {
				((RelativeLayout) rootView.findViewById(R.id.backgroundImage)).setBackgroundColor(Color.parseColor(viewProperties.get("BackgroundHEX")));
			}
		} else if (LVATabUtilities.appProperties.get("BackgroundImage") != null) {
			Log.d("BRIDENO", "Adding background image from app properties");

			int currentBackgroundImageResourceID = context.getResources().getIdentifier(LVATabUtilities.appProperties.get("BackgroundImage").split("\\.")[0], "drawable", context.getPackageName());

			if (rootView.findViewById(R.id.backgroundImage) != null) {
				Log.d("BRIDENO", "Background Image RL has been found");
				ImageView imageView = new ImageView(context);
				imageView.setBackgroundColor(Color.WHITE);

				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				Glide.with(context).load(currentBackgroundImageResourceID).fitCenter().into(imageView);

				((RelativeLayout) rootView.findViewById(R.id.backgroundImage)).addView(imageView);
			}
		} else if (!TextUtils.isEmpty(LVATabUtilities.getAppProperty("BackgroundPattern")) && !LVATabUtilities.getAppProperty("BackgroundPattern").equals("0")) {
			// The pattern applies only when the property is neither empty nor "0". The bitmap
			// tiles in both directions, and the same drawable becomes the background of a new
			// full-size child of backgroundImage and of mainScrollView.
			Log.d("BRIDENO", "Adding background pattern from app properties");

			String backgroundPattern = LVATabUtilities.getAppProperty("BackgroundPattern");
			Bitmap b = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("" + backgroundPattern.split("\\.")[0], "drawable", context.getPackageName()));

			BitmapDrawable bitmapDrawable = new BitmapDrawable(b);

			bitmapDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

			if (rootView.findViewById(R.id.backgroundImage) != null) {
				RelativeLayout childRelativeLayout = new RelativeLayout(context);
				RelativeLayout.LayoutParams rlparams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				childRelativeLayout.setLayoutParams(rlparams);

				childRelativeLayout.setBackgroundDrawable(bitmapDrawable);

				RelativeLayout backgroundImageRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.backgroundImage);
				backgroundImageRelativeLayout.setMinimumWidth(screenWidth);

				backgroundImageRelativeLayout.addView(childRelativeLayout);
			}
			if (rootView.findViewById(R.id.mainScrollView) != null) {
				((ScrollView) rootView.findViewById(R.id.mainScrollView)).setBackgroundDrawable(bitmapDrawable);
			}
		} else if (viewProperties.get("BackgroundImageiPad") != null) {
			// On devices that getDeviceSizeCategory calls "small", BackgroundImageiPhone4 replaces
			// the default in both orientations. On large devices, portrait uses
			// BackgroundImageiPadPortrait and landscape uses BackgroundImageiPad, each only if
			// that property is present.
			Log.d("BRIDENO", "Adding background FitXY image from view properties");
			if (rootView.findViewById(R.id.backgroundImage) != null) {

				int imageResourceID = context.getResources().getIdentifier(viewProperties.get("BackgroundImageiPad").split("\\.")[0], "drawable", context.getPackageName());
				if (getDeviceSizeCategory().equals("small")) {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						if (viewProperties.get("BackgroundImageiPhone4") != null)
							imageResourceID = context.getResources().getIdentifier(viewProperties.get("BackgroundImageiPhone4").split("\\.")[0], "drawable", context.getPackageName());
					} else {
						if (viewProperties.get("BackgroundImageiPhone4") != null)
							imageResourceID = context.getResources().getIdentifier(viewProperties.get("BackgroundImageiPhone4").split("\\.")[0], "drawable", context.getPackageName());
					}
				} else {
					if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
						// Portrait tablet image
						if (viewProperties.get("BackgroundImageiPadPortrait") != null)
							imageResourceID = context.getResources().getIdentifier(viewProperties.get("BackgroundImageiPadPortrait").split("\\.")[0], "drawable", context.getPackageName());
					} else {
						if (viewProperties.get("BackgroundImageiPad") != null)
							imageResourceID = context.getResources().getIdentifier(viewProperties.get("BackgroundImageiPad").split("\\.")[0], "drawable", context.getPackageName());
					}
				}

				// The image gets the id LVAConstants.BACKGROUND_IMAGE and is added only when no
				// view with that id exists yet, so calling this again on the same root adds no
				// second image in this branch.
				if (rootView.findViewById(LVAConstants.BACKGROUND_IMAGE) == null) {
					ImageView imageView = new ImageView(context);
					imageView.setBackgroundColor(Color.TRANSPARENT);

					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setId(LVAConstants.BACKGROUND_IMAGE);
					Glide.with(context).load(imageResourceID).fitCenter().into(imageView);
					((RelativeLayout) rootView.findViewById(R.id.backgroundImage)).addView(imageView);
				}
			}
		} else if (LVATabUtilities.appProperties.get("BackgroundHEX") != null) {
			Log.d("BRIDENO", "Adding BackgroundColourHEX from app properties");
			// The app-level value is stored without '#', which is prepended here, so "FF0000"
			// becomes "#FF0000".
			if (rootView.findViewById(R.id.backgroundImage) != null) {
				((RelativeLayout) rootView.findViewById(R.id.backgroundImage)).setBackgroundColor(Color.parseColor("#" + LVATabUtilities.appProperties.get("BackgroundHEX")));
			}
		}
	}

	// Returns width and height of the screen, with the height adjusted for the status bar and action bar.
	static public int[] getScreenSize() {
		// Index 0 is the width and index 1 the height, in pixels for the current orientation. A
		// 1080x1920 screen with a 168 px action bar and a 72 px status bar gives {1080, 1680}.
		int[] screenSize = new int[2];
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenSize[0] = dm.widthPixels;
		screenSize[1] = dm.heightPixels;

		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			int actionBarHeight =
					TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
			screenSize[1] -= actionBarHeight;
		}

		// Subtract off the status bar height.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			screenSize[1] -= context.getResources().getDimensionPixelSize(resourceId);
		}
		return screenSize;
	}

	/**
	 * Stores the count under "numberOfVideos"+tag and each item under "video"+tag+index. Tag
	 * "Main" with two videos writes numberOfVideosMain, videoMain0 and videoMain1, and
	 * readVideosArrayFromBundle must be given the same tag.
	 */
	static public void writeVideosArrayToBundle(Bundle outState, LVAVideo[] currentVideos, String bundleTag) {
		outState.putInt("numberOfVideos" + bundleTag, currentVideos.length);
		for (int x = 0; x < currentVideos.length; x++) {
			outState.putParcelable("video" + bundleTag + x, currentVideos[x]);
		}
	}

	/**
	 * Reverses writeVideosArrayToBundle. A missing count reads as 0 and yields an empty array, and
	 * each slot ends up as whatever getParcelable returns for its key, which is null when the key
	 * was not written.
	 */
	static public LVAVideo[] readVideosArrayFromBundle(Bundle savedInstanceState, String bundleTag) {
		Log.d("BRIDENO", "readVideosArrayFromBundle() - " + bundleTag);
		LVAVideo returnVideosArray[] = new LVAVideo[savedInstanceState.getInt("numberOfVideos" + bundleTag)];
		for (int currentItem = 0; currentItem < returnVideosArray.length; currentItem++) {
			returnVideosArray[currentItem] = new LVAVideo();
			returnVideosArray[currentItem] = savedInstanceState.getParcelable("video" + bundleTag + currentItem);
		}
		return returnVideosArray;
	}

	/**
	 * Parses a tab-separated raw resource whose first line is a header. The file is opened twice:
	 * the first pass counts data lines to size the array and the second fills it. Columns used: 0
	 * name, 1 subtitle, 2 thumbnail, 3 preview, 4 filename, 5 product id, 6 description, 7 type, 8
	 * entry time, 9 parent product, 12 section header, 13 purchase-gated flag, 14 plain
	 * description, 16 running seconds, and 17 to 19 the sub-tab video, PDF and MP3 counts.
	 */
	static public LVAVideo[] readVideoVariables(String inputFilename) {

		Log.e("BRIDENO", "readVideoVariables - " + inputFilename);
		int numberOfVideos = 0;
		// Read the video variables from the corresponding .tab file
		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier(inputFilename, "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		InputStream inputStream2 = context.getResources().openRawResource(context.getResources().getIdentifier(inputFilename, "raw", context.getPackageName()));
		BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));
		LVAVideo v[] = null;
		try {
			// First counts how many videos are in it
			String line;
			// The header line is skipped in both passes so the count and the fill indexes line up.
			reader.readLine();
			while ((line = reader.readLine()) != null) {
				numberOfVideos++;
			}

			v = new LVAVideo[numberOfVideos];
			// Then extracts each datum field
			int videoNumber = 0;
			reader2.readLine();
			String previousSectionHeader = "";
			while ((line = reader2.readLine()) != null) {
				try {

					// A row that throws part way, for example with too few columns or a
					// non-numeric running time, leaves a partly filled object in its slot. The
					// index still advances, so later rows keep their positions.
					String videoData[] = line.split("\\t");
					v[videoNumber] = new LVAVideo();
					v[videoNumber].setDisplayName(videoData[0]);
					v[videoNumber].setSubtitle(videoData[1]);
					v[videoNumber].setThumbnail(context.getResources().getIdentifier(videoData[2].split("\\.")[0], "drawable", context.getPackageName()));
					v[videoNumber].setThumbnailName(videoData[2].split("\\.")[0]);

					v[videoNumber].setPreviewVideo(videoData[3]);
					v[videoNumber].setFilename(videoData[4]);

					String originalProductId = videoData[5];
					// Swaps in an upgrade product when the user already owns one of that upgrade's
					// qualifying products. This happens only if readIapUpgrades has already run.
					// The id is then lowercased to match the lowercased ids in inAppPurchases.
					String upgradedProductId = replaceBundleWithUpgradeProductIfNecessary(originalProductId);

					v[videoNumber].setProductId(upgradedProductId.toLowerCase());
					Log.d("BRIDENO", "Product ID set to " + v[videoNumber].getProductId());

					v[videoNumber].setDescription(videoData[6]);
					v[videoNumber].setVideoType(videoData[7]);

					v[videoNumber].setVideoEntryTime(videoData[8]);

					v[videoNumber].setParentProductId(videoData[9].toLowerCase());

					v[videoNumber].setSectionHeader(videoData[12]);

					// Only the first of consecutive rows sharing a header shows it: headers A, A,
					// B, A give the show flags true, false, true, true.
					if (videoData[12].equals(previousSectionHeader)) {
						v[videoNumber].setDisplaySectionHeader(false);
					} else {
						v[videoNumber].setDisplaySectionHeader(true);
						previousSectionHeader = videoData[12];
					}

					if (videoData[13].equals("1")) {
						v[videoNumber].setSubViewOnlyAccessibleAfterPurchase(true);
					}

					v[videoNumber].setUnformattedDescription(videoData[14]);

					v[videoNumber].setRunningTime(Integer.parseInt(videoData[16]));
					// Calculate the rounded hour, minute and second values for the run time
					int runningTimeHours = v[videoNumber].getRunningTime() / 3600;
					int runningTimeRemainingSeconds = v[videoNumber].getRunningTime() - (3600 * runningTimeHours);
					int runningTimeMinutes = (runningTimeRemainingSeconds / 60);
					int runningTimeSeconds = runningTimeRemainingSeconds - (60 * runningTimeMinutes);

					// Text version of the run time
					if (runningTimeHours == 0) {
						v[videoNumber].setRunningTimeText(String.format("%02d", runningTimeMinutes) + ":" + String.format("%02d", runningTimeSeconds));
					} else {
						v[videoNumber].setRunningTimeText(String.format("%02d", runningTimeHours) + ":" + String.format("%02d", runningTimeMinutes) + ":" + String.format("%02d", runningTimeSeconds));
					}

					v[videoNumber].setNumberOfVideosInSubTabs((videoData[17]));
					v[videoNumber].setNumberOfPDFsInSubTabs((videoData[18]));
					v[videoNumber].setNumberOfMP3sInSubTabs((videoData[19]));

				} catch (Exception e) {
					e.printStackTrace();
				}

				videoNumber++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;

	}

	/**
	 * Builds inAppPurchases from the tab-separated raw "iap" file after its header. Column 0 is
	 * the id, lowercased; column 1 is the title and also the description; column 3 the purchase
	 * type; column 4 the rental days, or "NA" for -1; column 5 the duration in words; column 6 the
	 * free trial period. Rows with too few columns are dropped. The whole array is replaced, so
	 * purchased flags not yet saved with saveIAPPurchasedValues are not carried over.
	 */
	static public void readIap() {
		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("iap", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		List<LVAInAppPurchase> inAppPurchasesList = new ArrayList<LVAInAppPurchase>();

		Log.e("BRIDENO", "LVATabUtilities readIap");
		try {
			String line;
			reader.readLine();
			while ((line = reader.readLine()) != null) {
				try {
					String productData[] = line.split("\\t");
					LVAInAppPurchase inAppPurchase = new LVAInAppPurchase();

					inAppPurchase.setProductId((productData[0]).toLowerCase());
					inAppPurchase.setTitle(productData[1]);
					inAppPurchase.setDescription(productData[1]);
					inAppPurchase.setPurchaseType(productData[3]);
					if (productData[4].equals("NA")) {
						inAppPurchase.setRentalDurationInDays(-1);
					} else {
						inAppPurchase.setRentalDurationInDays(Integer.parseInt(productData[4]));
					}
					inAppPurchase.setRentalDurationInWords(productData[5]);
					inAppPurchase.setFreeTrialPeriod(productData[6]);

					// Match up the product ID with the stored preference for that product
					inAppPurchase.setPurchased(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("StoredPurchasedValue" + inAppPurchase.getProductId(), false));

					inAppPurchasesList.add(inAppPurchase);
				} catch (ArrayIndexOutOfBoundsException e) {

				}
			}

			// Add a "dummy" product if the list has a length that is divisible by 20.
			if (inAppPurchasesList.size() % 20 == 0) {
				// An empty file also qualifies, since 0 % 20 is 0, and the array then holds only
				// the dummy entry.
				Log.e("BRIDENO", "Adding a dummy product ID.");
				LVAInAppPurchase dummyIap = new LVAInAppPurchase();
				dummyIap.setTitle("Dummy IAP");
				dummyIap.setProductId("com.vidapp.dummyproduct");
				inAppPurchasesList.add(dummyIap);
			} else {
				Log.e("BRIDENO", "NOT adding a dummy ID.");
			}

			LVATabUtilities.inAppPurchases = (LVAInAppPurchase[]) inAppPurchasesList.toArray(new LVAInAppPurchase[0]);

			Log.e("BRIDENO", "Product ID - " + inAppPurchases[5].getProductId());
			Log.e("BRIDENO", "Display Name - " + inAppPurchases[5].getTitle());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes each product's purchased flag back under "StoredPurchasedValue"+productId, which
	 * readIap and updateIAPFromVHXRequest read. It commits synchronously once per product.
	 */
	static public void saveIAPPurchasedValues() {
		for (int i = 0; i < LVATabUtilities.inAppPurchases.length; i++) {
			context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
					.putBoolean("StoredPurchasedValue" + LVATabUtilities.inAppPurchases[i].getProductId(), LVATabUtilities.inAppPurchases[i].getPurchased()).commit();

			Log.d("BRIDENO", "Purchased value for " + inAppPurchases[i].getProductId() + " saved as - " + inAppPurchases[i].getPurchased());
		}
	}

	/**
	 * Reads the raw "iap_bundles" file after its header as a bundle id, a tab and a comma list,
	 * both lowercased, into an insertion-ordered map. The try wraps the whole loop, so a line
	 * without a tab ends the read and keeps only the entries before it.
	 */
	static public void readIapBundles() {
		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("iap_bundles", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		try {
			LVATabUtilities.iapBundles = new LinkedHashMap<String, String>();

			String line;
			reader.readLine();
			while ((line = reader.readLine()) != null) {
				String productIDs[] = line.split("\\t");
				LVATabUtilities.iapBundles.put(productIDs[0].toLowerCase(), productIDs[1].toLowerCase());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads "iap_upgrades" twice: first to size the array from the number of data lines, then to
	 * fill it. Columns are the upgrade product id, the product it upgrades to, the comma list of
	 * qualifying already-purchased ids, the title and an integer price. A short row leaves a
	 * partly filled entry but keeps its index. A non-numeric price escapes the inner catch and
	 * stops the fill.
	 */
	static public void readIapUpgrades() {
		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("iap_upgrades", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		InputStream inputStream2 = context.getResources().openRawResource(context.getResources().getIdentifier("iap_upgrades", "raw", context.getPackageName()));
		BufferedReader reader2 = new BufferedReader(new InputStreamReader(inputStream2));

		try {
			int numberOfUpgradeLines = 0;
			String line;

			// Count how many lines there are
			reader.readLine();
			while ((line = reader.readLine()) != null) {
				numberOfUpgradeLines++;
			}
			LVATabUtilities.inAppPurchaseUpgrades = new LVAInAppPurchaseUpgrade[numberOfUpgradeLines];

			int currentItem = 0;
			reader2.readLine();
			while ((line = reader2.readLine()) != null) {
				try {
					String[] upgradesArray = line.split("\\t");
					LVATabUtilities.inAppPurchaseUpgrades[currentItem] = new LVAInAppPurchaseUpgrade();
					LVATabUtilities.inAppPurchaseUpgrades[currentItem].setUpgradeProductID(upgradesArray[0].toLowerCase());
					LVATabUtilities.inAppPurchaseUpgrades[currentItem].setUpgradeToProductID(upgradesArray[1].toLowerCase());
					LVATabUtilities.inAppPurchaseUpgrades[currentItem].setAlreadyPurchasedProductIDs(upgradesArray[2].toLowerCase());
					LVATabUtilities.inAppPurchaseUpgrades[currentItem].setTitle(upgradesArray[3]);
					LVATabUtilities.inAppPurchaseUpgrades[currentItem].setPrice(Integer.parseInt(upgradesArray[4]));
				} catch (ArrayIndexOutOfBoundsException e) {

				}

				currentItem++;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds three maps from the raw "vimeo" file after its header, all keyed by column 0: column
	 * 1 feeds HD, column 2 SD and column 3 LD, with "http:" rewritten to "https:". Rows with fewer
	 * than four columns are skipped. The maps are recreated first, so old entries do not survive a
	 * reload.
	 */
	static public void readVimeo() {

		InputStream inputStream = context.getResources().openRawResource(context.getResources().getIdentifier("vimeo", "raw", context.getPackageName()));
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

		LVATabUtilities.vimeoLD = new HashMap<String, String>();
		LVATabUtilities.vimeoSD = new HashMap<String, String>();
		LVATabUtilities.vimeoHD = new HashMap<String, String>();

		try {
			String line;
			reader.readLine();
			while ((line = reader.readLine()) != null) {
				try {
					String vimeoItemEntries[] = line.split("\\t");
					LVATabUtilities.vimeoLD.put(vimeoItemEntries[0], vimeoItemEntries[3].replace("http:", "https:"));
					LVATabUtilities.vimeoSD.put(vimeoItemEntries[0], vimeoItemEntries[2].replace("http:", "https:"));
					LVATabUtilities.vimeoHD.put(vimeoItemEntries[0], vimeoItemEntries[1].replace("http:", "https:"));
				} catch (ArrayIndexOutOfBoundsException e) {

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * "free" always counts as owned. Otherwise the result is true when a purchased IAP has this
	 * id, ignoring case, or contains the id followed by a dot, so owning "film.7d" unlocks "film".
	 * It is also true when a purchased bundle lists the id: "b" matches "a,b,c" through "b," and
	 * matches "a,b" through the ending, and "all videos" matches any id. Any exception, such as
	 * inAppPurchases still being null, yields false.
	 */
	static public Boolean isIAPPurchased(String productID) {

		if (productID.equals("free")) {
			return true;
		}

		try {

			for (int x = 0; x < LVATabUtilities.inAppPurchases.length; x++) {
				if (LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().equals(productID.toLowerCase()) && LVATabUtilities.inAppPurchases[x].getPurchased()) {
					return true;
				} else if (LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().contains(productID.toLowerCase() + ".") && LVATabUtilities.inAppPurchases[x].getPurchased()) {
					return true;
				}
			}

			if (LVATabUtilities.iapBundles != null) {
				for (Map.Entry<String, String> iapBundle : LVATabUtilities.iapBundles.entrySet()) {
					String bundleName = iapBundle.getKey();
					String bundleProducts = iapBundle.getValue();
					if (bundleProducts.contains(productID.toLowerCase() + ",") || bundleProducts.endsWith(productID.toLowerCase()) || bundleProducts.equals("all videos")) {
						// This bundle contains the desired product ID; check whether the user has purchased that bundle
						Boolean containingBundleIsPurchased = isBundlePurchased(bundleName);
						if (containingBundleIsPurchased) {
							return true;
						}
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return false;
	}

	/**
	 * Exact id match only, ignoring case. Unlike isIAPPurchased, it follows neither rental
	 * suffixes nor bundle membership.
	 */
	static public Boolean isBundlePurchased(String bundleProductId) {
		for (int x = 0; x < LVATabUtilities.inAppPurchases.length; x++) {
			if (LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().equals(bundleProductId.toLowerCase()) && LVATabUtilities.inAppPurchases[x].getPurchased()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Lookup ignoring case; returns null when no IAP has the id.
	 */
	static public LVAInAppPurchase getIAP(String productId) {
		for (int x = 0; x < LVATabUtilities.inAppPurchases.length; x++) {
			if (LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().equals(productId.toLowerCase())) {
				return LVATabUtilities.inAppPurchases[x];
			}
		}
		return null;
	}

	static public Boolean productHasRentalOptions(String productId) {
		// Returns true if any IAPs contain this product ID followed by a period (e.g., '.1d')
		for (int x = 0; x < LVATabUtilities.inAppPurchases.length; x++) {
			if (LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().contains(productId.toLowerCase() + ".")) {
				return true;
			}
		}
		return false;
	}

	static public String returnParentProductIDsForGivenProductID(String productID) {
		// This method runs through the iapBundles map. For every key/value entry, the value lists which product IDs the bundle contains.
		// Therefore if this productID appears in that value, add the corresponding key to the parent bundle list

		String parentProductIDs = "";

		if (iapBundles != null) {
			for (Map.Entry<String, String> iapBundle : LVATabUtilities.iapBundles.entrySet()) {

				String thisBundleID = iapBundle.getKey();
				Log.d("BRIDENO", "returnParentProductIDsForGivenProductID - thisBundleID - " + thisBundleID);

				String productsInThisBundle = iapBundle.getValue();
				Log.d("BRIDENO", "returnParentProductIDsForGivenProductID - productsInThisBundle - " + productsInThisBundle);

				// With bundles pack1 = "a,b" and pack2 = "a", the id "a" matches pack1 through
				// "a," and pack2 through its ending, giving "pack1,pack2" after upgrade
				// substitution. The id is not lowercased here while the bundle lists are, so
				// callers should pass lowercase ids.
				if (productsInThisBundle.contains(productID + ",") || productsInThisBundle.endsWith(productID) || productsInThisBundle.equals("all videos")) {
					String returnProductID = replaceBundleWithUpgradeProductIfNecessary(thisBundleID);
					if (parentProductIDs.equals("")) {
						parentProductIDs = returnProductID;
					} else {
						parentProductIDs += "," + returnProductID;
					}
				}
			}
		}

		return parentProductIDs;
	}

	/**
	 * Finds an upgrade whose upgrade-to id equals inputProductID. If the user has purchased any
	 * product in that upgrade's qualifying list, it returns the upgrade product id; otherwise it
	 * returns the input unchanged. With upgrade "bundle.up" targeting "bundle" and qualifying list
	 * "film1,film2", owning film2 turns "bundle" into "bundle.up". A list item matches as first,
	 * middle, last or the whole value.
	 */
	static public String replaceBundleWithUpgradeProductIfNecessary(String inputProductID) {
		Log.d("BRIDENO", "replaceBundleWithUpgradeProduct - " + inputProductID);
		if (inAppPurchaseUpgrades != null) {
			for (int x = 0; x < LVATabUtilities.inAppPurchaseUpgrades.length; x++) {

				if (LVATabUtilities.inAppPurchaseUpgrades[x].getUpgradeToProductID().equals(inputProductID.toLowerCase())) {

					for (int y = 0; y < LVATabUtilities.inAppPurchases.length; y++) {
						if (LVATabUtilities.inAppPurchases[y].getPurchased() && ((LVATabUtilities.inAppPurchaseUpgrades[x].getAlreadyPurchasedProductIDs().toLowerCase().startsWith(LVATabUtilities.inAppPurchases[y].getProductId() + ",")) || (LVATabUtilities.inAppPurchaseUpgrades[x].getAlreadyPurchasedProductIDs().toLowerCase().contains("," + LVATabUtilities.inAppPurchases[y].getProductId() + ",")) || (LVATabUtilities.inAppPurchaseUpgrades[x].getAlreadyPurchasedProductIDs().toLowerCase().endsWith(LVATabUtilities.inAppPurchases[y].getProductId())) || (LVATabUtilities.inAppPurchaseUpgrades[x].getAlreadyPurchasedProductIDs().toLowerCase().equals(LVATabUtilities.inAppPurchases[y].getProductId())))) {
							return LVATabUtilities.inAppPurchaseUpgrades[x].getUpgradeProductID();
						}
					}

				}
			}
		}
		Log.d("BRIDENO", "replaceBundleWithUpgradeProduct - NOT FOUND Returning " + inputProductID);
		return inputProductID;
	}

	/**
	 * Needs inAppPurchaseUpgrades already loaded by readIapUpgrades; compares ignoring case.
	 */
	static public Boolean iapIsUpgrade(String upgradeProductID) {
		for (int x = 0; x < LVATabUtilities.inAppPurchaseUpgrades.length; x++) {
			if (LVATabUtilities.inAppPurchaseUpgrades[x].getUpgradeProductID().toLowerCase().equals(upgradeProductID.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns "" when the id is not an upgrade product.
	 */
	static public String getUpgradeToProductId(String upgradeProductID) {
		for (int x = 0; x < LVATabUtilities.inAppPurchaseUpgrades.length; x++) {
			if (LVATabUtilities.inAppPurchaseUpgrades[x].getUpgradeProductID().toLowerCase().equals(upgradeProductID.toLowerCase())) {
				return LVATabUtilities.inAppPurchaseUpgrades[x].getUpgradeToProductID();
			}
		}
		return "";
	}

	/**
	 * Returns false when the bundle is already owned, or when its id is a whole item of the comma
	 * list "PurchasesAlreadyMade". In the further check, getAppProperty returns "" for a missing
	 * key, so the null test there never holds and the per-product scan needs AlwaysOfferBundles
	 * set to "yes". That scan returns false when any product in the bundle has been bought or
	 * rented.
	 */
	static public Boolean bundleAvailableForPurchase(String bundleProductID) {
		if (isIAPPurchased(bundleProductID)) {
			return false;
		}

		String purchasesAlreadyMade = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("PurchasesAlreadyMade", "");

		if (purchasesAlreadyMade.equals(bundleProductID) || purchasesAlreadyMade.startsWith(bundleProductID + ",") || purchasesAlreadyMade.endsWith("," + bundleProductID) || purchasesAlreadyMade.contains("," + bundleProductID + ",")) {
			return false;
		}

		// If the user has already purchased a product included in this bundle, then return false
		if (iapBundles != null && purchasesAlreadyMade.toLowerCase() != "" && (getAppProperty("AlwaysOfferBundles") == null || getAppProperty("AlwaysOfferBundles").equals("yes")) ) {

			String productIDs[] = LVATabUtilities.iapBundles.get(bundleProductID).split("\\,");
			for (int i = 0; i < productIDs.length; i++) {
				if (!productIDs[i].isEmpty() && purchasesAlreadyMade.toLowerCase().contains(productIDs[i].toLowerCase())) {
					return false;
				} else if (!productIDs[i].isEmpty() && isIAPPurchased(productIDs[i].toLowerCase())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Splits the comma list from returnParentProductIDsForGivenProductID and counts the parents
	 * that bundleAvailableForPurchase still allows. An id with no parents gives [""], which the
	 * empty check skips, so the result is false.
	 */
	static public Boolean productHasBundleOptions(String productID) {

		Log.d("BRIDENO", "isParentBundleAvailable");

		String parentProductIDs[] = LVATabUtilities.returnParentProductIDsForGivenProductID(productID).split("\\,");

		int parentsStillAvailableCounter = 0;
		for (int x = 0; x < parentProductIDs.length; x++) {
			Log.d("BRIDENO", "isParentBundleAvailable - parentProductIDs[" + x + "] - " + parentProductIDs[x]);
			if (!parentProductIDs[x].equals("")) {
				// Count the parent bundles that are still available for purchase
				if (bundleAvailableForPurchase(parentProductIDs[x])) {
					Log.d("BRIDENO", "isParentBundleAvailable - Parent isn't available, return FALSE");
					parentsStillAvailableCounter++;
				}
			}
		}

		if (parentsStillAvailableCounter > 0) {
			return true;
		}
		return false;
	}

	/**
	 * IAP ids "film", "film.1d" and "film.7d" with the input "Film" give ["film.1d", "film.7d"].
	 * The IAP ids themselves are not lowercased here, so this relies on readIap having lowercased
	 * them.
	 */
	static public List<String> rentalOptionsForProductID(String productID) {
		// Returns the in app purchase product IDs that extend a given main product ID.
		List<String> rentalOptions = new ArrayList<String>();

		Log.d("BRIDENO", "rentalOptionsForProductID - " + productID);

		for (int i = 0; i < LVATabUtilities.inAppPurchases.length; i++) {
			Log.d("BRIDENO", "Checking if (" + LVATabUtilities.inAppPurchases[i].getProductId() + ") contains - " + productID.toLowerCase() + ".");
			if (LVATabUtilities.inAppPurchases[i].getProductId().contains(productID.toLowerCase() + ".")) {
				rentalOptions.add(LVATabUtilities.inAppPurchases[i].getProductId());
			}
		}

		return rentalOptions;
	}

	/**
	 * Logged in means a non-empty "VHXCustomerEmail" is stored in the app's private preferences.
	 */
	static public boolean isVHXUserLoggedIn() {

		String vhxCustomerId = context
				.getSharedPreferences(
						context.getPackageName(),
						Context.MODE_PRIVATE
				)
				.getString("VHXCustomerEmail", "");

		return !vhxCustomerId.equals("");
	}

	static public boolean isPivotshareUserLoggedIn() {

		return !TextUtils.isEmpty(Utilities.getExternalCustomerID());
	}


	/**
	 * Exact, case-sensitive id match. When no IAP matches, a fixed message is returned instead of
	 * null; getProductDescription below does the same.
	 */
	static public String getProductTitle(String productID) {
		for (int i = 0; i < LVATabUtilities.inAppPurchases.length; i++) {
			if (LVATabUtilities.inAppPurchases[i].getProductId().equals(productID)) {
				return LVATabUtilities.inAppPurchases[i].getTitle();
			}
		}
		return "Product ID not found in IAP array";
	}

	static public String getProductDescription(String productID) {
		for (int i = 0; i < LVATabUtilities.inAppPurchases.length; i++) {
			if (LVATabUtilities.inAppPurchases[i].getProductId().equals(productID)) {
				return LVATabUtilities.inAppPurchases[i].getDescription();
			}
		}
		return "Product ID not found in IAP array";
	}

	/**
	 * Uses the bar-adjusted size from getScreenSize. A 1600x2560 px tablet at density 2 still
	 * exceeds 800 dp and gives "large". A 1080x1920 phone at density 3 gives about 560 dp and
	 * "small".
	 */
	static public String getDeviceSizeCategory() {

		int[] screenSize = LVATabUtilities.getScreenSize();
		float density = context.getResources().getDisplayMetrics().density;
		// Longest screen side in dp above 800 counts as a tablet
		Boolean isTablet = (int) (Math.max(screenSize[0], screenSize[1]) / density) > 800;


		if (isTablet) {
			return "large";

		} else {
			return "small";
		}
	}

	static public void printFileSizes(LVAVideo[] videoArray) {
		for (int y = 0; y < videoArray.length; y++) {
			Log.d("BRIDENO", videoArray[y].getDisplayName() + " filesize - " + videoArray[y].getFileSize());
		}
	}

	/**
	 * Downloaded videos play from local storage by their S3 filename with all whitespace removed,
	 * so "My Film.mp4" becomes "MyFilm.mp4". Anything else is streamed by filename through the URL
	 * maps.
	 */
	static public void playVideo(LVAVideo video) {
		Log.e("BRIDENO", "playVideo - Filename - " + video.getFilename());
		Log.e("BRIDENO", "playVideo - S3 Filename - " + video.getS3Filename());
		Log.e("BRIDENO", "isDownloaded - " + video.isDownloaded());
		Log.e("BRIDENO", "VIDEO_DOWNLOADED - 2");
		if (video.isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
			Log.e("BRIDENO", "Playing downloaded video.");
			LVATabUtilities.playVideoFromFile(video.getS3Filename().replaceAll("\\s+", ""), video.getVideoEntryTime());
		} else {
			Log.e("BRIDENO", "Streaming video.");
			LVATabUtilities.playVideo(video.getFilename(), video.getVideoEntryTime());
		}
	}

	/**
	 * Takes a comma list of filenames and builds three parallel comma lists, LD, SD and HD, for
	 * the player. Names starting "VHX" or containing "storage" pass through unchanged in the LD
	 * list, with empty SD and HD slots so positions stay aligned. Other names go through
	 * getVimeoFilename and the maps. A missing map entry is appended as the text "null", and the
	 * unavailable dialog appears only when all three lists contain that text.
	 */
	static public void playVideo(String videoFilename, String videoEntryTime) {

		Intent playVideoIntent = new Intent(mainActivity, WatchVideoClass);
		String vimeoVideosLD = "", vimeoVideosSD = "", vimeoVideosHD = "";
		Log.d("BRIDENO", "playVideo - " + videoFilename);
		String videoArray[] = videoFilename.split("\\,");

		for (int i = 0; i < videoArray.length; i++) {

			if (videoArray[i].startsWith("VHX")) {
				vimeoVideosLD += "," + videoArray[i];
				vimeoVideosSD += ",";
				vimeoVideosHD += ",";
			} else if (!videoArray[i].contains("storage")) {
				Log.d("BRIDENO", "playVideo WITH special characters - " + videoArray[i]);
				String vimeoVideoNameWithoutSpecialCharacters = LVATabUtilities.getVimeoFilename(videoArray[i]);
				Log.d("BRIDENO", "playVideo without special characters - " + vimeoVideoNameWithoutSpecialCharacters);

				// A "-PROCESSED-VAP" variant of the video is preferred when it exists.
				String newVimeoVideoNameWithoutSpecialCharacters = vimeoVideoNameWithoutSpecialCharacters.split("-VAP")[0] + "-PROCESSED-VAP";
				Log.d("BRIDENO", "playVideo with PROCESSED - " + newVimeoVideoNameWithoutSpecialCharacters);
				// The processed key is used only if it has an SD entry. For example, "MyFilm-VAP"
				// is first tried as "MyFilm-PROCESSED-VAP" and otherwise falls back to the plain
				// key.
				if (LVATabUtilities.vimeoSD.get(newVimeoVideoNameWithoutSpecialCharacters) != null) {
					Log.d("BRIDENO", "Vimeo LD (PROCESSED) - " + LVATabUtilities.vimeoLD.get(newVimeoVideoNameWithoutSpecialCharacters));
					Log.d("BRIDENO", "Vimeo SD (PROCESSED) - " + LVATabUtilities.vimeoSD.get(newVimeoVideoNameWithoutSpecialCharacters));
					Log.d("BRIDENO", "Vimeo HD (PROCESSED) - " + LVATabUtilities.vimeoHD.get(newVimeoVideoNameWithoutSpecialCharacters));
					vimeoVideosLD += "," + LVATabUtilities.vimeoLD.get(newVimeoVideoNameWithoutSpecialCharacters);
					vimeoVideosSD += "," + LVATabUtilities.vimeoSD.get(newVimeoVideoNameWithoutSpecialCharacters);
					vimeoVideosHD += "," + LVATabUtilities.vimeoHD.get(newVimeoVideoNameWithoutSpecialCharacters);
				} else {
					Log.d("BRIDENO", "Vimeo LD - " + LVATabUtilities.vimeoLD.get(vimeoVideoNameWithoutSpecialCharacters));
					Log.d("BRIDENO", "Vimeo SD - " + LVATabUtilities.vimeoSD.get(vimeoVideoNameWithoutSpecialCharacters));
					Log.d("BRIDENO", "Vimeo HD - " + LVATabUtilities.vimeoHD.get(vimeoVideoNameWithoutSpecialCharacters));
					vimeoVideosLD += "," + LVATabUtilities.vimeoLD.get(vimeoVideoNameWithoutSpecialCharacters);
					vimeoVideosSD += "," + LVATabUtilities.vimeoSD.get(vimeoVideoNameWithoutSpecialCharacters);
					vimeoVideosHD += "," + LVATabUtilities.vimeoHD.get(vimeoVideoNameWithoutSpecialCharacters);
				}

			} else {
				vimeoVideosLD += "," + videoArray[i];
				vimeoVideosSD += ",";
				vimeoVideosHD += ",";
			}

		}

		Log.d("BRIDENO", "vimeoVideosLD - " + vimeoVideosLD);
		Log.d("BRIDENO", "vimeoVideosSD - " + vimeoVideosSD);
		Log.d("BRIDENO", "vimeoVideosHD - " + vimeoVideosHD);

		if (vimeoVideosLD.contains("null") && vimeoVideosSD.contains("null") && vimeoVideosHD.contains("null")) {

			new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Sorry, this video is temporarily unavailable.").setMessage("If the problem persists, please contact us at support@app.example.").setNegativeButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).show();

		} else {

			// substring(1) drops the comma that starts each list. Two mapped items give the LD
			// list "urlA,urlB", while a single "VHX12" item gives LD "VHX12" and empty SD and HD
			// lists.
			playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", vimeoVideosLD.substring(1));
			playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_SD", vimeoVideosSD.substring(1));
			playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_HD", vimeoVideosHD.substring(1));
			playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videoFilename);
			playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videoEntryTime);
			mainActivity.startActivity(playVideoIntent);

		}
	}

	/**
	 * Starts playback at entry time "0".
	 */
	static public void playVideoFromFile(String videoFilename) {
		LVATabUtilities.playVideoFromFile(videoFilename, "0");
	}

	/**
	 * The LD extra is the full path under the app's private files directory. No SD or HD extras
	 * are set for local playback.
	 */
	static public void playVideoFromFile(String videoFilename, String videoEntryTime) {
		Log.e("BRIDENO", "playVideoFromFile - videoFilename - " + videoFilename);
		Log.e("BRIDENO", "playVideoFromFile - videoEntryTime - " + videoEntryTime);
		Intent playVideoIntent = new Intent(mainActivity, WatchVideoClass);
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", mainActivity.getFilesDir() + "/" + videoFilename);
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", videoFilename);
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videoEntryTime);
		mainActivity.startActivity(playVideoIntent);


	}

	/**
	 * Same as the filename form, but the file is named by the video id, the id is also passed as
	 * an extra, and the title extra carries the display title.
	 */
	static public void playVideoFromFile(Video video, String videoEntryTime) {
		Log.e("BRIDENO", "playVideoFromFile - videoFilename - " + video.getVideoId());
		Log.e("BRIDENO", "playVideoFromFile - videoEntryTime - " + videoEntryTime);
		Intent playVideoIntent = new Intent(mainActivity, WatchVideoClass);
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", mainActivity.getFilesDir() + "/" + video.getVideoId());
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_TITLE", video.getTitle());
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", videoEntryTime);
		playVideoIntent.putExtra("com.brideno.EXTRA_VIDEO_ID", video.getVideoId());
		mainActivity.startActivity(playVideoIntent);


	}


	/**
	 * Returns a CloudFront canned-policy signed URL that expires one hour after the current time,
	 * or "" on any failure. An object name without "http" is turned into an https URL on the
	 * distribution named by the CloudFrontPrefix property. The signing key is read as DER bytes
	 * from a raw resource.
	 */
	static public String generateSignedUrl(String objectName) {
		String signedURL = "";
		try {
			// Add the Bouncy Castle Provider for .pem file processing
			Security.addProvider(new BouncyCastleProvider());

			// If the resource URL doesn't contain a scheme, assume it's an object on the CloudFront distribution.
			String resourceUrl = objectName;
			if (!(resourceUrl.contains("http"))) {
				resourceUrl = "https://" + LVATabUtilities.getAppProperty("CloudFrontPrefix") + ".cloudfront.net/" + objectName;
			}

			byte[] derPrivateKey = ServiceUtils.readInputStreamToBytes(context.getResources().openRawResource(context.getResources().getIdentifier("your_cloudfront_private_key", "raw", context.getPackageName())));

			String keyPairId = "YOUR_CLOUDFRONT_KEY_PAIR_ID";

			// Construct the URL (Timed Access, one hour)
			Calendar calendar = Calendar.getInstance();
			DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			calendar.setTime(new Date());
			calendar.add(Calendar.HOUR_OF_DAY, 1);

			System.out.println("");
			signedURL = CloudFrontService.signUrlCanned(resourceUrl, keyPairId, derPrivateKey, ServiceUtils.parseIso8601Date(formatter.format(calendar.getTime())));

		} catch (Exception e) {
			e.printStackTrace();
			signedURL = "";
		}
		Log.d("BRIDENO", "signedUrlCanned - " + signedURL);
		return signedURL;
	}

	/**** Returns the total height of all items of the list, so the list can be sized to show them all
	 **** when placed inside a ScrollView  ****/

	static public int getAbsListViewHeight(AbsListView listView) {
		// Each row is built with a null convertView and measured unconstrained. The sum is then
		// scaled by 1.18 and divided by the screen density, so three 100 px rows at density 2 give
		// 300 × 1.18 / 2 = 177. The adapter must already be set, and every row is inflated, so the
		// cost grows with the list.
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		View listItem;

		for (int i = 0; i < listAdapter.getCount(); i++) {
			listItem = listAdapter.getView(i, null, listView);
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		totalHeight = (int) (1.18 * totalHeight / listView.getContext().getResources().getDisplayMetrics().density);

		return totalHeight;
	}

	/**
	 * Decodes twice with the same options. The first pass reads only the dimensions, without
	 * allocating pixels, and the second decodes at the reduced size from calculateInSampleSize.
	 * That reuse is why inJustDecodeBounds has to be turned off before the second call.
	 */
	static public Bitmap decodeSampledBitmapFromResource(Resources res, int resID, int reqWidth, int reqHeight) {

		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resID, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

		// Now decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resID, options);
	}

	/**
	 * Takes the smaller of the rounded height and width ratios, so neither side falls much below
	 * the requested size. A 2000x1000 image asked for at 500x500 gives ratios 4 and 2 and a sample
	 * size of 2. The result is 1 when the image already fits.
	 */
	static public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * Returns a new array without the first element that contains searchTerm as a substring, or
	 * the same array when nothing matches. Removing "b" from ["a","bx","c"] gives ["a","c"], and
	 * only one element is removed even if several match.
	 */
	static public String[] removeString(String searchTerm, String[] stringArray) {
		for (int i = 0; i < stringArray.length; i++) {
			if (stringArray[i].contains(searchTerm)) {
				String temp[] = new String[stringArray.length - 1];
				Boolean searchTermRemoved = false;
				for (int j = 0; j < (stringArray.length - 1); j++) {
					if (!searchTermRemoved) {
						if (j != i) {
							temp[j] = stringArray[j];
						} else {
							temp[j] = stringArray[j + 1];
							searchTermRemoved = true;
						}
					} else {
						temp[j] = stringArray[j + 1];
					}
				}
				return temp;
			}
		}
		return stringArray;
	}

	/**
	 * Needs mainActivity. A null active network counts as not connected.
	 */
	static public Boolean isConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * Wi-Fi counts as fast. For mobile networks the listed subtypes, including UNKNOWN, count as
	 * fast, and any subtype not listed falls to the default and counts as slow.
	 */
	static public boolean isConnectionFast(NetworkInfo info) {
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		switch (info.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return true;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return true;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return true;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			case TelephonyManager.NETWORK_TYPE_GSM:
				return true;
			case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
				return true;
			case TelephonyManager.NETWORK_TYPE_IWLAN:
				return true;
			case TelephonyManager.NETWORK_TYPE_UNKNOWN:
				return true;
			default:
				return false;
		}
	}

	static public float getScreenDensity() {

		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Truncates the result: 10 dp at density 2.75 gives 27 px.
	 */
	static public int dpToPx(int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Tries the store app through the market scheme and falls back to the web listing when no
	 * activity handles it. Other failures are only printed.
	 */
	static void goToAppStore(String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The positive slot holds "No, thanks", which does nothing. "OK" sits in the negative slot; it
	 * opens the store listing and records "fiveStarBonus" = "justUnlocked" in the default
	 * preferences.
	 */
	static public void requestFiveStarReview(final String packageName, String rewardGettingNameForString) {
		new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Leave us a 5 star review?").setMessage("As a Thank You, We'll Unlock '" + rewardGettingNameForString + "' For You").setPositiveButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				goToAppStore(packageName);
				PreferenceManager.getDefaultSharedPreferences(context).edit().putString("fiveStarBonus", "justUnlocked").commit();
			}
		}).show();
	}

	/**
	 * Same button arrangement as requestFiveStarReview; "OK" opens SecondaryScreenClass with the
	 * extra "SignUpPage". The context is copied to a final local, so the later click uses the
	 * context that was current when the dialog was built.
	 */
	static public void requestMailingListSignUp() {
		final Context finalContext = context;
		new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Would you like to join our mailing list for exclusive updates?").setPositiveButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).setNegativeButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent signUpIntent = new Intent(finalContext, SecondaryScreenClass);
				signUpIntent.putExtra("com.brideno.EXTRA_TYPE_OF_SECONDAY_SCREEN", "SignUpPage");
				finalContext.startActivity(signUpIntent);

			}
		}).show();

	}

	/**
	 * Counts how many of the six supported social URL properties propertyExists finds non-empty.
	 * This matches the number of buttons socialMediaButtonLayout adds.
	 */
	public static int numberOfSocialMediaButtons(Map<String, String> viewProperties) {
		int numberOfSocialMediaButtons = 0;
		if (propertyExists("FacebookURL", viewProperties)) {
			Log.d("BRIDENO", "Has facebook button!");
			numberOfSocialMediaButtons++;
		}
		if (propertyExists("TwitterURL", viewProperties)) {
			numberOfSocialMediaButtons++;
		}
		if (propertyExists("YouTubeURL", viewProperties)) {
			numberOfSocialMediaButtons++;
		}
		if (propertyExists("InstagramURL", viewProperties)) {
			numberOfSocialMediaButtons++;
		}
		if (propertyExists("PinterestURL", viewProperties)) {
			numberOfSocialMediaButtons++;
		}
		if (propertyExists("HuffingtonPostURL", viewProperties)) {
			numberOfSocialMediaButtons++;
		}

		return numberOfSocialMediaButtons;
	}

	/**
	 * A missing value, "", and "No About Video" all mean there is no about video.
	 */
	public static Boolean hasAboutVideo(Map<String, String> viewProperties) {
		if (viewProperties.get("AboutVideo") != null && !viewProperties.get("AboutVideo").equals("") && !viewProperties.get("AboutVideo").equals("No About Video")) {
			return true;
		}
		return false;
	}

	/**
	 * Adds one round button per non-empty social URL in a fixed order, each followed by a 30 px
	 * spacer, after a leading zero-width spacer with weight 1 that takes up the leftover width.
	 * Facebook, Twitter and Instagram try their installed app first. When the package is missing
	 * or disabled, or starting it fails, the click opens the URL in a WebTab on the full-screen
	 * navigator. YouTube, Pinterest and Huffington Post always open that way.
	 */
	public static LinearLayout socialMediaButtonLayout(final Map<String, String> viewProperties, int aboutButtonDiameter) {
		Log.d("BRIDENO", "socialMediaButtonLayout");
		final AppCompatActivity activity = mainActivity;

		int screenWidth = mainActivity.getResources().getDisplayMetrics().widthPixels;

		LinearLayout socialMediaLayout = new LinearLayout(mainActivity);
		RelativeLayout.LayoutParams socialMediaLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		socialMediaLayout.setLayoutParams(socialMediaLayoutParams);

		String socialMediaUrls[] = new String[] { "FacebookURL", "TwitterURL", "YouTubeURL", "InstagramURL", "PinterestURL", "HuffingtonPostURL" };

		// One space to start
		Space leftSpace = new Space(context);
		LinearLayout.LayoutParams spaceParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
		leftSpace.setLayoutParams(spaceParams);
		socialMediaLayout.addView(leftSpace);

		for (int i = 0; i < socialMediaUrls.length; i++) {

			final ImageButton socialMediaButton;

			if (socialMediaUrls[i].equals("FacebookURL") && propertyExists("FacebookURL", viewProperties)) {

				socialMediaButton = createRoundButton("facebook", aboutButtonDiameter, Color.parseColor("#3b5998"), Color.WHITE);

				socialMediaButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						try {
							Uri facebookScheme = null;
							try {
								boolean facebookAppInstalled = activity.getPackageManager().getApplicationInfo("com.facebook.katana", 0).enabled;

								if (facebookAppInstalled) {
									// The Facebook app is opened through its facewebmodal link,
									// which wraps the page URL.
									facebookScheme = Uri.parse("fb://facewebmodal/f?href=" + viewProperties.get("FacebookURL"));
								}
							} catch (PackageManager.NameNotFoundException e) {

							}

							if (facebookScheme == null) { throw new Exception("Facebook App is not installed"); }

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, facebookScheme);
							activity.startActivity(browserIntent);
						} catch (Exception e) {
							WebTab webViewFragment = new WebTab();
							webViewFragment.setUrl(viewProperties.get("FacebookURL"));
							FullScreenNavigator.replace(webViewFragment, "Preview");
						}
					}

				});

			} else if (socialMediaUrls[i].equals("TwitterURL") && propertyExists("TwitterURL", viewProperties)) {

				socialMediaButton = createRoundButton("twitter", aboutButtonDiameter, Color.parseColor("#56a3d9"), Color.WHITE);

				socialMediaButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						try {
							Uri twitterScheme = null;
							try {
								boolean twitterAppInstalled = activity.getPackageManager().getApplicationInfo("com.twitter.android", 0).enabled;

								if (twitterAppInstalled) {
									twitterScheme = Uri.parse(viewProperties.get("TwitterURL"));
								}
							} catch (PackageManager.NameNotFoundException e) {

							}

							if (twitterScheme == null) { throw new Exception("Twitter App is not installed"); }

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, twitterScheme);
							activity.startActivity(browserIntent);

						} catch (Exception e) {

							WebTab webViewFragment = new WebTab();
							webViewFragment.setUrl(viewProperties.get("TwitterURL"));
							FullScreenNavigator.replace(webViewFragment, "Preview");
						}
					}

				});
			} else if (socialMediaUrls[i].equals("YouTubeURL") && propertyExists("YouTubeURL", viewProperties)) {
				socialMediaButton = createRoundButton("youtube", aboutButtonDiameter, Color.parseColor("#bf221f"), Color.WHITE);
				socialMediaButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						WebTab webViewFragment = new WebTab();
						webViewFragment.setUrl(viewProperties.get("YouTubeURL"));
						FullScreenNavigator.replace(webViewFragment, "Preview");
					}

				});

			} else if (socialMediaUrls[i].equals("InstagramURL") && propertyExists("InstagramURL", viewProperties)) {

				socialMediaButton = createRoundButton("instagram", aboutButtonDiameter, Color.parseColor("#cd5959"), Color.WHITE);
				socialMediaButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {
						try {
							Uri instagramScheme = null;
							try {
								boolean instagramAppInstalled = activity.getPackageManager().getApplicationInfo("com.instagram.android", 0).enabled;

								if (instagramAppInstalled) {
									String instagramUrl = viewProperties.get("InstagramURL");
									// A trailing slash is removed and the last path segment is
									// taken as the user name, so a URL ending "/someuser/" opens
									// "_u/someuser" in the app.
									if (instagramUrl.endsWith("/")) {
										instagramUrl = instagramUrl.substring(0, instagramUrl.length() - 1);
									}
									String username = instagramUrl.substring(instagramUrl.lastIndexOf("/") + 1);
									instagramScheme = Uri.parse("https://instagram.com/_u/" + username);
								}
							} catch (PackageManager.NameNotFoundException e) {

							}

							if (instagramScheme == null) { throw new Exception("Instagram App is not installed"); }

							Intent browserIntent = new Intent(Intent.ACTION_VIEW, instagramScheme);
							activity.startActivity(browserIntent);
						} catch (Exception e) {

							WebTab webViewFragment = new WebTab();
							webViewFragment.setUrl(viewProperties.get("InstagramURL"));
							FullScreenNavigator.replace(webViewFragment, "Preview");
						}
					}

				});

			} else if (socialMediaUrls[i].equals("PinterestURL") && propertyExists("PinterestURL", viewProperties)) {
				socialMediaButton = createRoundButton("pinterest", aboutButtonDiameter, Color.parseColor("#cb211d"), Color.WHITE);
				socialMediaButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						WebTab webViewFragment = new WebTab();
						webViewFragment.setUrl(viewProperties.get("PinterestURL"));
						FullScreenNavigator.replace(webViewFragment, "Preview");
					}

				});

			} else if (socialMediaUrls[i].equals("HuffingtonPostURL") && propertyExists("HuffingtonPostURL", viewProperties)) {
				socialMediaButton = createRoundButton("huffingtonpost", aboutButtonDiameter, Color.parseColor("#317160"), Color.WHITE);
				socialMediaButton.setOnClickListener(new View.OnClickListener() {

					public void onClick(View arg0) {

						WebTab webViewFragment = new WebTab();
						webViewFragment.setUrl(viewProperties.get("HuffingtonPostURL"));
						FullScreenNavigator.replace(webViewFragment, "Preview");
					}

				});

			} else {
				socialMediaButton = null;
			}

			if (socialMediaButton != null) {
				socialMediaLayout.addView(socialMediaButton);
				Space currentSpace = new Space(context);
				currentSpace.setLayoutParams(new LinearLayout.LayoutParams(30, ViewGroup.LayoutParams.WRAP_CONTENT));
				socialMediaLayout.addView(currentSpace);

			}
		}
		return socialMediaLayout;
	}

	/**
	 * Looks up file sizes under two keys, one from the display name and one from the S3 filename.
	 * Each is lowercased, with whitespace runs and hyphens turned into underscores, plus
	 * "FileSize", so "My Film - Part 1" gives "my_film___part_1FileSize". Absent keys read as -2,
	 * and the larger of the two values is stored. A null array is returned unchanged.
	 */
	static public LVAVideo[] updateVideosArrayFromSharedPreferences(LVAVideo[] currentArray, String videoType) {
		if (currentArray != null) {
			for (int i = 0; i < currentArray.length; i++) {
				// Load in stored file sizes
				int fileSize = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt(currentArray[i].getDisplayName().toLowerCase().replaceAll("\\s+", "_").replaceAll("-", "_") + "FileSize", -2);
				int fileSizeS3 = PreferenceManager.getDefaultSharedPreferences(mainActivity).getInt(currentArray[i].getS3Filename().toLowerCase().replaceAll("\\s+", "_").replaceAll("-", "_") + "FileSize", -2);

				currentArray[i].setFileSize(Math.max(fileSize, fileSizeS3));
			}
		}
		return currentArray;
	}

	/**
	 * Same as goToAppStore but starts from mainActivity, and its web fallback uses https.
	 */
	static public void goToAppInAppStore(String packageName) {
		try {
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes the file size only under the S3-filename key, which
	 * updateVideosArrayFromSharedPreferences reads alongside the display-name key. The purchased
	 * flag goes under videoType plus the normalised display name plus "Purchased". Each put
	 * commits on its own, and an exception skips the remaining videos.
	 */
	static public void writeVideosArrayToSharedPreferences(LVAVideo[] currentArray, String videoType) {
		try {
			for (LVAVideo v : currentArray) {

				// Store file sizes
				PreferenceManager.getDefaultSharedPreferences(mainActivity).edit().putInt(v.getS3Filename().toLowerCase().replaceAll("\\s+", "_").replaceAll("-", "_") + "FileSize", v.getFileSize()).commit();

				// Store video purchase values
				PreferenceManager.getDefaultSharedPreferences(mainActivity).edit().putBoolean(videoType + v.getDisplayName().toLowerCase().replaceAll("\\s+", "_").replaceAll("-", "_") + "Purchased", v.getPurchased()).commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the description HTML in a WebView inside a dialog. A description of "blank" means the
	 * view's FormattedVideoDescription is shown instead. In both cases "black" is replaced by
	 * "white" and the token htmlTitleTextSize by 24. Using the drawable folder as the base URL
	 * lets the HTML refer to images by their bare drawable names.
	 */
	static public void showDetailsAlert(LVAVideo video, Map<String, String> viewProperties) {

		WebView wv = new WebView(mainActivity);
		LVADetailsViewWebClient clientDetailsView = new LVADetailsViewWebClient();
		clientDetailsView.setActivity(mainActivity);
		wv.setWebViewClient(clientDetailsView);
		wv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (video.getDescription().equals("blank")) {
			wv.loadDataWithBaseURL("file:///android_res/drawable/", "<span style='color: #FFFFFF; '>" + viewProperties.get("FormattedVideoDescription").replace("black", "white").replace("htmlTitleTextSize", "24") + "</span>", "text/html", "UTF-8", null);

		} else {
			wv.loadDataWithBaseURL("file:///android_res/drawable/", video.getDescription().replace("black", "white").replace("htmlTitleTextSize", "24"), "text/html", "UTF-8", null);
		}

		wv.setBackgroundColor(Color.TRANSPARENT);
		wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

		wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setView(wv).setNegativeButton("Close", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * The "NONE" default tells a missing key apart from a stored one, so any stored
	 * "PurchasesAlreadyMade" value, even an empty string, counts as a purchase. Failing that, any
	 * purchased IAP counts.
	 */
	static public Boolean alreadyMadeAPurchase() {
		if (!context
				.getSharedPreferences(
						context.getPackageName(),
						Context.MODE_PRIVATE)
				.getString("PurchasesAlreadyMade", "NONE")
				.equals("NONE")) {
			return true;
		}

		for (int i = 0; i < LVATabUtilities.inAppPurchases.length; i++) {
			if (LVATabUtilities.inAppPurchases[i].getPurchased()) {

				return true;
			}
		}
		return false;
	}

	/**
	 * Tries three forms in order: a string containing "http" is parsed as a URL; one containing
	 * "Android/data" is parsed as a file path; otherwise the name without its extension is looked
	 * up as a raw resource and turned into an android.resource URI. Returns null when none
	 * applies.
	 */
	static public Uri getVideoUri(String videoResourceNameOrHTTP) {

		if (videoResourceNameOrHTTP.contains("http")) {
			return Uri.parse(videoResourceNameOrHTTP);
		} else if (videoResourceNameOrHTTP.contains("Android/data")) {

			return Uri.parse(videoResourceNameOrHTTP);
		}

		else if (mainActivity.getResources().getIdentifier(videoResourceNameOrHTTP.split("\\.")[0], "raw", mainActivity.getPackageName()) != 0) {
			Log.d("BRIDENO", "Playing video from within the package...");

			String videoPath = "android.resource://" + mainActivity.getPackageName() + "/raw/" + videoResourceNameOrHTTP.split("\\.")[0];
			Log.d("BRIDENO", "Video path - " + videoPath);
			return Uri.parse(videoPath);

		}
		return null;
	}

	/**
	 * True when every later non-null filename equals the first item's filename, so all items point
	 * at one video file.
	 */
	static public Boolean singleFullVideo(LVAVideo[] videoArray) {
		String lastUrl = videoArray[0].getFilename();
		for (int i = 1; i < videoArray.length; i++) {
			if (videoArray[i].getFilename() != null && !videoArray[i].getFilename().equals(lastUrl)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Decodes only the bounds, not the pixels. The image must be strictly taller than wide.
	 */
	public static Boolean imageIsPortrait(int resourceID) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resourceID, options);

			if (options.outHeight > options.outWidth) {
				return true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Square within a tolerance: the height must lie strictly between 0.9 and 1.15 times the
	 * width, so with width 100, heights 91 to 114 qualify.
	 */
	public static Boolean imageIsSquare(int resourceID) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resourceID, options);

			if (options.outHeight > (0.9 * (double) options.outWidth) && options.outHeight < (1.15 * (double) options.outWidth)) {
				return true;

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Height divided by width; a 1920-wide, 1080-high image gives 0.5625.
	 */
	public static double getImageAspectRatio(int resourceID) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(context.getResources(), resourceID, options);

			return ((float) options.outHeight / options.outWidth);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1.0;
	}

	/**
	 * Both null and "" count as absent. The map itself must not be null.
	 */
	public static Boolean propertyExists(String propertyName, Map<String, String> map) {
		if (map.get(propertyName) != null && !map.get(propertyName).equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Derives the key for the video URL maps. It drops the first 15 characters of the S3Bucket
	 * property, or 14 when the bucket name contains the literal checked here. It then appends the
	 * filename with everything except letters, digits, hyphen and dot removed, cut before its last
	 * dot, plus "-VAP", so "My Film!.mp4" contributes "MyFilm-VAP". A filename without a dot
	 * throws inside, is reported to BugSense, and "" is returned.
	 */
	public static String getVimeoFilename(String randomVideoFilename) {
		try {

			Log.d("BRIDENO", "getVimeoFilename ORIGINAL - " + randomVideoFilename);
			// Strip special characters and the extension, prefix with the bucket suffix and add "-VAP".

			int charactersFromBeginningOfS3BucketName = 15;
			if (LVATabUtilities.getAppProperty("S3Bucket").contains("vidapp-bucket")) {
				charactersFromBeginningOfS3BucketName = 14;
			}
			Log.d("BRIDENO", "getVimeoFilename getAppProperty(\"S3Bucket\") - " + LVATabUtilities.getAppProperty("S3Bucket"));
			Log.d("BRIDENO", "getVimeoFilename getAppProperty(\"S3Bucket\").substring(prefixLength) - " + LVATabUtilities.getAppProperty("S3Bucket").substring(charactersFromBeginningOfS3BucketName));

			return LVATabUtilities.getAppProperty("S3Bucket").substring(charactersFromBeginningOfS3BucketName) + randomVideoFilename.replaceAll("[^a-zA-Z0-9-.]", "").substring(0, randomVideoFilename.replaceAll("[^a-zA-Z0-9-.]", "").lastIndexOf(".")) + "-VAP";
		} catch (Exception e) {
			BugSenseHandler.sendExceptionMessage("Error in getVimeoFilename - " + randomVideoFilename, "Error in getVimeoFilename - " + randomVideoFilename, e);
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Sends the request only when a customer email is known. The email is URI-encoded into the
	 * query, and HTTPGetTask passes the response on to updatePurchasesAlreadyMadeWithRentalInfo.
	 */
	public static void updateRentalIAPStatusesFromVidappServer() {

		HTTPGetTask runner = new HTTPGetTask();
		String getPurchaseDetails = Config.url("http://app.example/manage_your_apps_dev/get_purchase_details.php?user_email=" + Uri.encode(Utilities.getCustomerEmail()));

		Log.d("BRIDENO", "updateRentalIAPStatusesFromVidappServer - " + getPurchaseDetails);

		if (!Utilities.getCustomerEmail().equals("") && !Utilities.getCustomerEmail().equals("No Email Address Found")) {
			runner.execute(getPurchaseDetails);
		}
	}

	/**
	 * Returns the text "No Email Address Found" when no email is stored; the rental update checks
	 * for that text before sending a request.
	 */
	static public String getEmail() {
		return mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).getString("UserEmailAddress", "No Email Address Found");
	}

	static public String getCustomerName() {
		return mainActivity.getSharedPreferences(mainActivity.getPackageName(), Context.MODE_PRIVATE).getString("CustomerName", "");

	}

	/**
	 * Wraps form pairs; the constructor is package-private, so only this package creates them.
	 */
	public static class HTTPGetParams {

		public List<NameValuePair> nameValuePairs;

		HTTPGetParams(List<NameValuePair> nameValuePairs) {
			this.nameValuePairs = nameValuePairs;
		}

		public List<NameValuePair> getNameValuePairs() {
			return nameValuePairs;
		}

	}

	/**
	 * Carries the script URL and the form pairs for HTTPPostTask, which reads only the first
	 * params element it is given.
	 */
	public static class HTTPPostParams {

		public String script;
		public List<NameValuePair> nameValuePairs;

		HTTPPostParams(String script, List<NameValuePair> nameValuePairs) {
			this.script = script;
			this.nameValuePairs = nameValuePairs;
		}

		public String getScript() {
			return script;
		}

		public List<NameValuePair> getNameValuePairs() {
			return nameValuePairs;
		}

	}

	/**
	 * Posts the pairs form-encoded to the script URL off the main thread. It returns "status code
	 * - reason", or null when the request fails, and onPostExecute only logs the result.
	 */
	static class HTTPPostTask extends AsyncTask<HTTPPostParams, Integer, String> {
		@Override
		protected String doInBackground(HTTPPostParams... params) {

			try {
				Log.d("BRIDENO", "postData - " + params[0].getScript());
				HttpClient httpclient = new DefaultHttpClient();

				HttpPost httppost = new HttpPost(params[0].getScript());

				try {
					httppost.setEntity(new UrlEncodedFormEntity(params[0].getNameValuePairs()));

					// Execute HTTP Post Request
					HttpResponse response = httpclient.execute(httppost);

					return (response.getStatusLine().getStatusCode() + " - " + response.getStatusLine().getReasonPhrase());

				} catch (ClientProtocolException e) {
				} catch (IOException e) {

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {

			Log.d("BRIDENO", "HTTP Post Finished - " + result);
		}
	}

	/**
	 * Runs the GET off the main thread and processes the body on that same background thread. It
	 * always returns null.
	 */
	static class HTTPGetTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urls) {

			try {
				Log.d("BRIDENO", "getData - " + urls[0]);
				HttpClient httpclient = new DefaultHttpClient();

				HttpGet httpget = new HttpGet(urls[0]);

				// Execute HTTP Get Request
				HttpResponse response;
				try {
					response = httpclient.execute(httpget);

					String getResponse = EntityUtils.toString(response.getEntity());
					Log.d("BRIDENO", getResponse);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("productID", "Test PRODUCT ID"));
					nameValuePairs.add(new BasicNameValuePair("rentalDuration", "Test DURATION"));

					new HTTPGetParams(nameValuePairs);

					// The body is expected as newline-separated rows of
					// "productId|purchaseDate|days".
					updatePurchasesAlreadyMadeWithRentalInfo(getResponse);

					if (purchaseScreenAlreadyLoaded()) {
						Log.d("BRIDENO", "Purchase screen is loaded!");

						TabLayoutNavigator.findFragmentByTag("PurchaseScreen");
					}

					return null;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}

	}

	/**
	 * A rental stays valid while the current time is before the purchase time plus the given days.
	 * Valid ids are appended to the comma list "PurchasesAlreadyMade" if not already there, and
	 * expired ones are removed from it by text replacement. The purchased flag is set on IAPs
	 * equal to the id or to the id without its last ".suffix", so "film.7d" updates both "film.7d"
	 * and "film". A row that fails to parse, including an id without a dot, is skipped before its
	 * list update is committed.
	 */
	@SuppressLint("DefaultLocale")
	static public void updatePurchasesAlreadyMadeWithRentalInfo(String pvsFile) {
		Log.d("BRIDENO", "updatePurchasesAlreadyMade - " + pvsFile);

		String rows[] = pvsFile.split("\n");
		Log.d("BRIDENO", "updatePurchasesAlreadyMade ROWS LENGTH - " + rows.length);
		for (int i = 0; i < rows.length; i++) {
			try {
				String currentRow[] = rows[i].split("\\|");
				String productID = currentRow[0].toLowerCase();
				String purchaseDate = currentRow[1];
				String rentalDuration = currentRow[2];

				Log.d("BRIDENO", "updatePurchasesAlreadyMade Product ID - " + productID);
				Log.d("BRIDENO", "updatePurchasesAlreadyMade Date - " + purchaseDate);
				Log.d("BRIDENO", "updatePurchasesAlreadyMade Rental Duration - " + rentalDuration);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss");
				GregorianCalendar c = new GregorianCalendar();
				c.setTime(sdf.parse(purchaseDate));
				c.add(Calendar.DATE, Integer.parseInt(rentalDuration.trim()));

				java.util.GregorianCalendar nowTime = new GregorianCalendar();
				nowTime.setTime(new Date());

				String purchasesAlreadyMade = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("PurchasesAlreadyMade", "");

				Boolean stillValid = false;
				if (nowTime.before(c)) {
					stillValid = true;

					if (!purchasesAlreadyMade.contains(productID)) {
						purchasesAlreadyMade += "," + productID;
					}
				} else {
					stillValid = false;
					purchasesAlreadyMade = purchasesAlreadyMade.replace(productID, "");
				}

				// Set the purchased value in the IAP array, for both the full product ID and the one without its last suffix
				String subStringProductId = productID.substring(0, productID.lastIndexOf('.'));

				for (int x = 0; x < LVATabUtilities.inAppPurchases.length; x++) {

					if (LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().equals(productID) || LVATabUtilities.inAppPurchases[x].getProductId().toLowerCase().equals(subStringProductId)) {
						LVATabUtilities.inAppPurchases[x].setPurchased(stillValid);

					}

				}

				context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("PurchasesAlreadyMade", purchasesAlreadyMade).commit();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * The tab property wins, then the app property, then fallbackValue. Empty strings count as
	 * missing at both levels.
	 */
	static public String getPropertyTabAppDefault(String propertyValue, Map<String, String> tabProperties, String fallbackValue) {
		if (tabProperties.get(propertyValue) != null && !tabProperties.get(propertyValue).equals("")) {
			return tabProperties.get(propertyValue);
		} else if (appProperties.get(propertyValue) != null && !appProperties.get(propertyValue).equals("")) {
			return appProperties.get(propertyValue);
		} else {
			return fallbackValue;
		}
	}

	/**
	 * The "Pivotshare" data source has no tab bar. Otherwise the container's measured height is
	 * used, or 50 dp while it is still unlaid-out at height 0, which is 150 px at density 3.
	 */
	public static int getTabBarHeight() {
		if (getDataSource().equals("Pivotshare")) {

			return 0;
		} else {
			RelativeLayout tabLayout = (RelativeLayout) mainActivity.findViewById(R.id.slidingTabLayoutContainer);
			if (tabLayout.getHeight() > 0) {
				return tabLayout.getHeight();
			} else {
				return (int) (50 * getScreenDensity());
			}
		}

	}

	/**
	 * -1 means "no submenu" or "no sub-submenu". (2, -1, x) reads "tab2data", (2, 1, -1) reads
	 * "tab2_submenu1_data", and (2, 1, 0) reads "tab2_submenu1_subsubmenu0_data".
	 */
	static public LVAVideo[] getTabData(int tabIndex, int submenuIndex, int subsubmenuIndex) {

		if (submenuIndex == -1) {
			return LVATabUtilities.readVideoVariables("tab" + tabIndex + "data");
		} else {
			if (subsubmenuIndex == -1) {
				return LVATabUtilities.readVideoVariables("tab" + tabIndex + "_submenu" + submenuIndex + "_data");
			} else {
				return LVATabUtilities.readVideoVariables("tab" + tabIndex + "_submenu" + submenuIndex + "_subsubmenu" + subsubmenuIndex + "_data");

			}
		}
	}

	/**
	 * Uses the same naming scheme for property files: (2, -1, x) reads "properties_tab2", (2, 1,
	 * -1) reads "properties_tab2_submenu1", and (2, 1, 0) reads
	 * "properties_tab2_submenu1_subsubmenu0".
	 */
	static public Map<String, String> getTabProperties(int tabIndex, int submenuIndex, int subsubmenuIndex) {

		Map<String, String> tabProperties = new HashMap<String, String>();

		if (submenuIndex == -1) {
			tabProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabIndex);
		} else {
			if (subsubmenuIndex == -1) {

				try {
					tabProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabIndex + "_submenu" + submenuIndex);
				} catch (Resources.NotFoundException e) {
					tabProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabIndex + "_submenu0");
				}

			} else {
				try {
					tabProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabIndex + "_submenu" + submenuIndex + "_subsubmenu" + subsubmenuIndex);
				} catch (Resources.NotFoundException e) {

					try {
						tabProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabIndex + "_submenu" + submenuIndex);
					} catch (Resources.NotFoundException e2) {

						try {
							tabProperties = LVATabUtilities.readPropertiesFile("properties_tab" + tabIndex + "_submenu0");
						} catch (Resources.NotFoundException e3) {
							e2.printStackTrace();
						}
					}
				}

			}
		}

		return tabProperties;
	}

	/**
	 * Builds a diameter × diameter ImageButton on an oval filled with color, with the glyph tinted
	 * glyphColor and aligned bottom-right in a RelativeLayout parent. "play2" and
	 * "goToAnotherView2" get a transparent oval, and "goToAnotherView2" is tinted white for the
	 * Dark colour scheme and black otherwise. Padding starts at a quarter of the diameter and some
	 * labels override it: at diameter 120 the default is 30, "stop" 40, "purchase" 34, "youtube"
	 * 20 and "play" 0. An unknown label gets the oval with no glyph.
	 */
	public static ImageButton createRoundButton(String label, int diameter, int color, int glyphColor) {

		ImageButton aboutButton = new ImageButton(context);
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(diameter, diameter);

		aboutButton.setLayoutParams(lParams);

		ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
		shapeDrawable.setIntrinsicHeight(diameter);
		shapeDrawable.setIntrinsicWidth(diameter);
		if (label.equals("goToAnotherView2") || label.equals("play2")) {
			if (label.equals("goToAnotherView2")) {
				if ("Dark".equals(LVATabUtilities.appProperties.get("ColorScheme")))
					aboutButton.setColorFilter(Color.WHITE);
				else aboutButton.setColorFilter(Color.BLACK);
			}
			shapeDrawable.getPaint().setColor(Color.TRANSPARENT);
		} else {
			shapeDrawable.getPaint().setColor(color);
			aboutButton.setColorFilter(glyphColor);
		}

		aboutButton.setBackground(shapeDrawable);
		aboutButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		aboutButton.setPadding((diameter / 4), (diameter / 4), (diameter / 4), (diameter / 4));
		((RelativeLayout.LayoutParams) aboutButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams) aboutButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		if (label.equals("play")) {
			aboutButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_play));
			aboutButton.setPadding(0, 0,0,0);
		} else if (label.equals("play2")) {
			aboutButton.setImageDrawable(context.getResources().getDrawable(R.drawable.white_play_symbol));
			aboutButton.setPadding(0, 0,0,0);
		} else if (label.equals("goToAnotherView") || label.equals("goToAnotherView2")) {
			Glide.with(context).load(R.drawable.open)
					.fitCenter()
					.into(aboutButton);
			if (!label.equals("goToAnotherView2")) {
				aboutButton.setPadding((diameter / 3), (diameter / 3), (diameter / 3), (diameter / 3));
			}
		} else if (label.equals("purchase")) {
			Glide.with(context).load(R.drawable.unlock_filled)
					.fitCenter()
					.into(aboutButton);

			aboutButton.setPadding((int) ((diameter / 3.5)), (int) (diameter / 3.5), (int) (diameter / 3.5), (int) (diameter / 3.5));
		} else if (label.equals("facebook")) {
			Glide.with(context).load(R.drawable.facebook_symbol)
					.fitCenter()
					.into(aboutButton);
		} else if (label.equals("twitter")) {
			Glide.with(context).load(R.drawable.twitter_symbol)
					.fitCenter()
					.into(aboutButton);
		} else if (label.equals("youtube")) {
			Glide.with(context).load(R.drawable.youtube_symbol3)
					.fitCenter()
					.into(aboutButton);
			aboutButton.setPadding((diameter / 6), (diameter / 6), (diameter / 6), (diameter / 6));

		} else if (label.equals("instagram")) {
			Glide.with(context).load(R.drawable.instagram_symbol)
					.fitCenter()
					.into(aboutButton);

		} else if (label.equals("pinterest")) {
			Glide.with(context).load(R.drawable.pinterest_symbol)
					.fitCenter()
					.into(aboutButton);

		} else if (label.equals("huffingtonpost")) {
			Glide.with(context).load(R.drawable.huffpost_symbol).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
					.fitCenter()
					.into(aboutButton);
			aboutButton.setPadding(diameter / 6, diameter / 6, diameter / 6, diameter / 6);
		} else if (label.equals("close")) {
			Glide.with(context).load(R.drawable.delete_filled)
					.fitCenter()
					.into(aboutButton);
		} else if (label.equals("details")) {
			Glide.with(context).load(R.drawable.details)
					.fitCenter()
					.into(aboutButton);
		} else if (label.equals("download")) {
			aboutButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_download));
			aboutButton.setPadding(0, 0, 0, 0);
		} else if (label.equals("lock")) {
			aboutButton.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_lock));
			aboutButton.setPadding(0, 0, 0, 0);
		}  else if (label.equals("downloadLine")) {
			Glide.with(context).load(R.drawable.download_icon)
					.fitCenter()
					.into(aboutButton);
			aboutButton.setPadding((int) ((diameter / 3.5)), (int) (diameter / 3.5), (int) (diameter / 3.5), (int) (diameter / 3.5));
		} else if (label.equals("stop")) {
			Glide.with(context).load(R.drawable.stop)
					.fitCenter()
					.into(aboutButton);

			aboutButton.setPadding((diameter / 3), (diameter / 3), (diameter / 3), (diameter / 3));
		} else if (label.equals("delete")) {
			Glide.with(context).load(R.drawable.delete_filled)
					.fitCenter()
					.into(aboutButton);

			aboutButton.setPadding((diameter / 3), (diameter / 3), (diameter / 3), (diameter / 3));
		} else if (label.equals("more")) {
			Glide.with(context).load(R.drawable.more)
					.fitCenter()
					.into(aboutButton);
		} else if (label.equals("crossInCircle")) {
			Glide.with(context).load(R.drawable.cross_in_circle)
					.fitCenter()
					.into(aboutButton);
		} else if (label.equals("forward")) {
			Glide.with(context).load(R.drawable.ic_action_forward2)
					.fitCenter()
					.into(aboutButton);
			aboutButton.setPadding((int) ((diameter / 3.5)), (diameter / 4), (diameter / 4), (diameter / 4));
		}

		return aboutButton;
	}

	/**
	 * Covers the current tab fragment's view with a white full-size layout holding a centred
	 * indeterminate spinner. A bottom padding equal to the tab bar height raises the spinner by
	 * half that amount. The fragment's view must be a RelativeLayout for the cast, and the
	 * spinner's PROGRESS_BAR id lets callers find it again.
	 */
	static public void addLoadingIcon() {
		RelativeLayout loadingLayout = new RelativeLayout(context);
		loadingLayout.setId(loadingLayout.getId());
		ViewGroup.LayoutParams lpNew = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		loadingLayout.setLayoutParams(lpNew);
		loadingLayout.setBackgroundColor(Color.WHITE);

		ProgressBar progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressBar.setLayoutParams(layoutParams);
		progressBar.setIndeterminate(true);
		progressBar.setIndeterminateDrawable(context.getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
		progressBar.setId(LVAConstants.PROGRESS_BAR);
		progressBar.setPadding(0, 0, 0, getTabBarHeight());

		loadingLayout.addView(progressBar);
		((RelativeLayout) TabLayoutNavigator.getCurrentViewFragment()).addView(loadingLayout);
	}

	/**
	 * Removes the tagged fragment if it is present, then always navigates back one step.
	 */
	static public void removeFragmentFromCurrentViewPagerTab(String fragmentTag) {
		Fragment fragment = TabLayoutNavigator.findFragmentByTag(fragmentTag);
		if (fragment != null) {
			TabLayoutNavigator.removeFragment(fragment);
		}
		TabLayoutNavigator.back();
	}

	static public void removeFragmentFromCurrentViewPagerTab() {

		TabLayoutNavigator.removeCurrentFragment();
	}

	static public void detachAndAttachCurrentFragment() {
		Log.d("BRIDENO", "detachAndAttachCurrentFragment");
		TabLayoutNavigator.refreshFragment();
	}

	static public void detachAndAttachFragment(int index) {
		Log.d("BRIDENO", "detachAndAttachFragment - " + index);
		TabLayoutNavigator.refreshFragment(index);
	}

	/**
	 * First closes a purchase screen on the full-screen navigator through its own exit().
	 * Otherwise, if the tab navigator holds a "PurchaseScreen" fragment, a login or sign-up child
	 * on the full-screen navigator is popped first and then a back press closes the screen.
	 * Returns true when something was closed, and false when nothing was found or an exception
	 * occurred.
	 */
	static public Boolean exitPurchaseScreenIfLoaded() {

		LVAFragment lvaFragment = FullScreenNavigator.getCurrentFragment();
		if (lvaFragment != null) {
			if (lvaFragment instanceof PurchaseScreen) {
				((PurchaseScreen) lvaFragment).exit();
				return true;
			} else
			if (lvaFragment instanceof PurchaseScreen2) {
				((PurchaseScreen2) lvaFragment).exit();
				return true;
			}
		}

		try {

			Fragment purchaseScreen = TabLayoutNavigator.findFragmentByTag("PurchaseScreen");
			if (purchaseScreen == null) {
				return false;
			}
			if (FullScreenNavigator.findFragmentByTag("PurchaseScreenChildFragmentLoginOrSignUp") != null) {
				FullScreenNavigator.back();
			}
			mainActivity.onBackPressed();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * True only when the tab navigator finds a "PurchaseScreen" fragment; an exception during the
	 * lookup counts as not loaded. The next three checks follow the same pattern with their own
	 * tags and navigators.
	 */
	static public Boolean purchaseScreenAlreadyLoaded() {
		Log.d("BRIDENO", "purchaseScreenAlreadyLoaded");
		try {

			Fragment purchaseScreen = TabLayoutNavigator.findFragmentByTag("PurchaseScreen");
			if (purchaseScreen == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	static public Boolean detailsScreenAlreadyLoaded() {
		Log.d("BRIDENO", "detailScreenAlreadyLoaded");
		try {

			if (FullScreenNavigator.findFragmentByTag("DetailsScreen") == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static Boolean welcomeScreenAlreadyLoaded() {
		Log.d("BRIDENO", "welcomeScreenAlreadyLoaded");
		try {

			if (FullScreenNavigator.findFragmentByTag("WelcomeScreen") == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	static public Boolean searchViewAlreadyLoaded() {
		Log.d("BRIDENO", "searchViewAlreadyLoaded");
		try {

			if (TabLayoutNavigator.findFragmentByTag("SearchView") == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * True as soon as any IAP has an empty title or an empty price.
	 */
	static public Boolean inAppPurchaseArrayNeedsUpdating() {
		Log.d("BRIDENO", "inAppPurchaseArrayNeedsUpdating");

		for (int a = 0; a < LVATabUtilities.inAppPurchases.length; a++) {
			if (LVATabUtilities.inAppPurchases[a].getTitle().equals("") || LVATabUtilities.inAppPurchases[a].getPrice().equals("")) {
				return true;
			}
		}

		return false;

	}

	/**
	 * Refreshes the stored file sizes of each vhxItems array before testing isDownloaded. It keeps
	 * only the first video for each filename, so a video listed under several products appears
	 * once.
	 */
	static public LVAVideo[] getVHXDownloadedVideos() {
		Log.d("BRIDENO", "getVHXDownloadedVideos");

		// Obtains all the videos that are currently downloaded.
		ArrayList<LVAVideo> downloadedVideos = new ArrayList<LVAVideo>();

		for (Map.Entry<String, LVAVideo[]> nextVideos : LVATabUtilities.vhxItems.entrySet()) {
			System.out.println(nextVideos.getKey() + " = " + nextVideos.getValue());

			LVAVideo[] videos = nextVideos.getValue();

			LVATabUtilities.updateVideosArrayFromSharedPreferences(videos, "");
			for (int i = 0; i < videos.length; i++) {
				if (videos[i].isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {

					Boolean alreadyIncluded = false;
					for (LVAVideo downloadedVideo : downloadedVideos) {
						if (downloadedVideo.getFilename().equals(videos[i].getFilename())) {
							alreadyIncluded = true;
						}
					}
					if (!alreadyIncluded) {
						downloadedVideos.add(videos[i]);
					}

				}
			}

		}

		return downloadedVideos.toArray(new LVAVideo[0]);
	}

	// Data queries from VHX
	static public void getVHXData(final String typeOfRequest) {
		// Maps typeOfRequest to a VHX API URL. "collections" alone asks for the collections of the
		// IAP with a monthly price, the last such IAP if there are several, while "collections"
		// followed by a URL uses that URL directly as the next page. Only the digits of product
		// ids are kept, so "VHXProduct123" becomes 123. "items" builds no URL itself and instead
		// recurses once per IAP as "itemsForProduct". When online, the response goes to
		// processVHXDataResponse; when offline, the cached response for the same URL is used if
		// one exists.
		Log.e("BRIDENO", "getVHXData - " + typeOfRequest);
		String url = "";
		if (typeOfRequest.equals("products")) {
			url = Config.url("https://api.vhx.tv/products");
		} else if (typeOfRequest.startsWith("collections")) {

			if (typeOfRequest.length() > "collections".length()) {
				url = typeOfRequest.substring("collections".length());
				Log.e("BRIDENO", "Collections URL - " + url);
			} else {
				// Request the collections of the subscription product (the one with a monthly price)
				for (int a = 0; a < LVATabUtilities.inAppPurchases.length; a++) {
					if (LVATabUtilities.inAppPurchases[a].getMonthlyPrice() != null) {

						url = Config.url("https://api.vhx.tv/collections?product=https://api.vhx.tv/products/" + LVATabUtilities.inAppPurchases[a].getProductId().replaceAll("[^\\d]", ""));
					}
				}

			}
		} else if (typeOfRequest.equals("items")) {

			Log.e("BRIDENO", "Collections length - " + LVATabUtilities.vhxCollections.length);
			Log.e("BRIDENO", "Purchases length - " + LVATabUtilities.inAppPurchases.length);
			for (int x = 0; x < LVATabUtilities.inAppPurchases.length; x++) {
				LVATabUtilities.getVHXData("itemsForProduct" + LVATabUtilities.inAppPurchases[x].getProductId().replaceAll("[^\\d]", ""));
			}
		} else if (typeOfRequest.startsWith("itemsForProduct")) {
			// Returns all videos for a certain product ID
			url = Config.url("https://api.vhx.tv/videos?page=1&per_page=100&product=https://api.vhx.tv/products/" + typeOfRequest.substring("itemsForProduct".length()).replaceAll("[^\\d]", ""));
		} else if (typeOfRequest.startsWith("itemsForCollection")) {
			url = Config.url("https://api.vhx.tv/collections/" + typeOfRequest.substring("itemsForCollection".length()) + "/items");
		} else if (typeOfRequest.startsWith("videosForItem")) {
			url = Config.url("https://api.vhx.tv/videos/" + typeOfRequest.substring("videosForItem".length()));
		} else if (typeOfRequest.startsWith("checkVHXPurchasedProducts")) {
			url = Config.url("https://api.vhx.tv/customers/" + Utilities.getExternalCustomerID() + "?product=" + LVATabUtilities.inAppPurchases[0].getProductId().replaceAll("[^\\d]", ""));
		}

		if (LVATabUtilities.isConnected()) {

			JsonObjectRequest objectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				public void onResponse(JSONObject resultJSON) {
					// Any success resets the shared retry counter.
					numberOfVHXDataRetries = 0;
					processVHXDataResponse(typeOfRequest, resultJSON);

				}
			}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError error) {
					// Only NoConnectionError is retried, by reissuing the same request at once
					// until the shared counter reaches 30. Other errors are only logged.
					if (error.getClass().equals(NoConnectionError.class) && (numberOfVHXDataRetries < MAXnumberOfVHXDATARetries)) {
						Log.d("BRIDENO", "getVHXData - Received NoConnectionError when there should be an internet connection. Trying again.");
						numberOfVHXDataRetries++;
						getVHXData(typeOfRequest);
					} else {
						Log.d("BRIDENO", "getVHXData JSON Request Error");
						error.printStackTrace();
					}
				}

			}) {

				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					HashMap<String, String> headers = new HashMap<String, String>();
					// The Authorization header is sent exactly as stored in the
					// VHXHttpBasicAuthCredentials property, with no prefix or encoding added here.
					headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
					return headers;
				}

				// Caches the response so it can be used when offline.
				@Override
				protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

					try {
						// Builds the cache entry by hand, storing the body with its ETag, server
						// date, headers and an expiry relative to now; the offline branch later
						// reads this entry back. The body is decoded with the platform default
						// charset, and a body that is not a JSON object fails the request.
						Cache.Entry entry = new Cache.Entry();
						String jsonString = new String(response.data);
						JSONObject jsonResponse = new JSONObject(jsonString);

						Map<String, String> headers = response.headers;
						long now = System.currentTimeMillis();

						entry.data = response.data;
						entry.etag = headers.get("ETag");
						entry.ttl = now + 118719488L;
						entry.serverDate = HttpHeaderParser.parseDateAsEpoch(headers.get("Date"));
						entry.responseHeaders = headers;

						return Response.success(jsonResponse, entry);

					} catch (JSONException e) {
						e.printStackTrace();
						return Response.error(new VolleyError("Error parsing network response"));
					}
				}

			};
			// The empty URL left by "items" never reaches the queue. Removing the cached entry
			// first makes Volley go to the network instead of answering from the cache, and
			// parseNetworkResponse then stores the fresh copy.
			if (!url.equals("")) {
				volleyRequestQueue.getCache().remove(url);

				volleyRequestQueue.add(objectRequest);
			}
		} else {

			Log.d("BRIDENO", "No internet connection, getting cached result");

			try {
				// An offline read relies on an entry that parseNetworkResponse wrote earlier. When
				// there is none, nothing is processed and the chain stops here.
				Cache.Entry entry = volleyRequestQueue.getCache().get(url);
				if (entry != null) {
					String jsonLocation = new String(entry.data, "UTF-8");
					processVHXDataResponse(typeOfRequest, new JSONObject(jsonLocation));
				}
			} catch (Exception e) {
				Log.d("BRIDENO", "Error loading cached result");
				e.printStackTrace();
			}
		}

	}

	/**
	 * Routes a response by request type and drives the chain. "products" stores IAPs and then
	 * requests collections. Each collections page is merged and triggers either the next page or
	 * the items fetch. Item responses are stored under "VHXProduct"+id or "VHXCollection"+id, and
	 * other types are ignored.
	 */
	static public void processVHXDataResponse(final String typeOfRequest, JSONObject typeOfResponse) {
		if (typeOfRequest.equals("products")) {
			updateIAPFromVHXRequest(typeOfResponse);
			getVHXData("collections");
		} else if (typeOfRequest.startsWith("collections")) {
			updateCollectionsFromVHXRequest(typeOfResponse);
		} else if (typeOfRequest.startsWith("itemsForProduct")) {
			updateItemsFromVHXProductRequest("VHXProduct" + typeOfRequest.substring("itemsForProduct".length()), typeOfResponse);
		} else if (typeOfRequest.startsWith("itemsForCollection")) {
			updateItemsFromVHXProductRequest("VHXCollection" + typeOfRequest.substring("itemsForCollection".length()), typeOfResponse);
		} else if (typeOfRequest.startsWith("checkVHXPurchasedProducts")) {
			updatePurchasedProductsFromVHXRequest(typeOfResponse);
		}
	}

	/**
	 * Rebuilds inAppPurchases from the active VHX products, with ids "VHXProduct"+id and purchased
	 * flags from stored preferences. A product without a one-off "purchase" price is a
	 * subscription: its monthly and yearly prices are kept and its id is saved as
	 * VHXSubscriptionProductID for later collection items. Prices are cents rounded to whole
	 * units, so 999 becomes 10 and 450 becomes 5. A parse error leaves inAppPurchases and
	 * vhxTitles as they were.
	 */
	static public void updateIAPFromVHXRequest(JSONObject productsJSON) {
		Log.d("BRIDENO", "updateIAPFromVHXRequest - " + productsJSON);

		try {
			int numberOfProducts = productsJSON.getInt("total");

			JSONObject embeddedJSON;
			ArrayList<LVAInAppPurchase> inAppPurchasesAsList = new ArrayList<LVAInAppPurchase>();
			ArrayList<LVAVideo> titlesAsList = new ArrayList<LVAVideo>();
			embeddedJSON = productsJSON.getJSONObject("_embedded");
			JSONArray productArray = embeddedJSON.getJSONArray("products");

			for (int currentProduct = 0; currentProduct < numberOfProducts; currentProduct++) {
				JSONObject currentProductJSON = productArray.getJSONObject(currentProduct);

				if (currentProductJSON.getBoolean("is_active")) {
					LVAInAppPurchase inAppPurchase = new LVAInAppPurchase();
					inAppPurchase.setTitle(currentProductJSON.getString("name"));
					inAppPurchase.setDescription(currentProductJSON.getString("description"));
					inAppPurchase.setProductId("VHXProduct" + currentProductJSON.getString("id"));
					inAppPurchase.setPurchased(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getBoolean("StoredPurchasedValue" + inAppPurchase.getProductId(), false));

					JSONObject priceJSON = currentProductJSON.getJSONObject("price");
					if (!priceJSON.has("purchase")) {
						// Subscription product
						JSONObject monthlyPriceJSON = priceJSON.getJSONObject("monthly");
						JSONObject yearlyPriceJSON = priceJSON.getJSONObject("yearly");

						inAppPurchase.setMonthlyPrice("" + Math.round(monthlyPriceJSON.getInt("cents") / 100.00));
						inAppPurchase.setAnnualPrice("" + Math.round(yearlyPriceJSON.getInt("cents") / 100.00));
						appProperties.put("VHXSubscriptionProductID", "" + currentProductJSON.getString("id"));
					} else {
						JSONObject purchasePriceJSON = priceJSON.getJSONObject("purchase");
						inAppPurchase.setPrice("" + Math.round(purchasePriceJSON.getInt("cents") / 100.00));

						LVAVideo title = new LVAVideo();
						title.setVideoType("goToAnotherView");
						title.setFilename("VHX Product");
						title.setDisplayName(currentProductJSON.getString("name"));
						title.setUnformattedDescription(currentProductJSON.getString("description"));

						title.setProductId(currentProductJSON.getString("id"));
						title.setID(currentProductJSON.getString("id"));

						try {
							title.setThumbnailSmall(currentProductJSON.getJSONObject("thumbnail").getString("small"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							title.setThumbnailMedium(currentProductJSON.getJSONObject("thumbnail").getString("medium"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							title.setThumbnailLarge(currentProductJSON.getJSONObject("thumbnail").getString("large"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						titlesAsList.add(title);
						// The array stored under this product's plain id is a snapshot of all
						// titles gathered so far, ending with this one.
						LVATabUtilities.vhxItems.put(currentProductJSON.getString("id"), titlesAsList.toArray(new LVAVideo[0]));

					}

					inAppPurchasesAsList.add(inAppPurchase);

				}
			}
			LVATabUtilities.inAppPurchases = (LVAInAppPurchase[]) inAppPurchasesAsList.toArray(new LVAInAppPurchase[0]);
			LVATabUtilities.vhxTitles = titlesAsList.toArray(new LVAVideo[0]);

		} catch (Exception e) {
			Log.d("BRIDENO", "updateIAPFromVHXRequest ERROR");
			e.printStackTrace();
		}
	}

	/**
	 * Appends one page of collections to vhxCollections, and its category-type entries to
	 * vhxCategories, growing each array by copying the old contents. The entries are free,
	 * navigable "VHX Collection" items. When the next link's href is the text "null" the items
	 * fetch starts; otherwise the next page is requested as "collections"+href. A missing
	 * thumbnail field aborts the rest of this page and stops the chain.
	 */
	static public void updateCollectionsFromVHXRequest(JSONObject collectionsJSON) {
		Log.d("BRIDENO", "updateCollectionsFromVHXRequest - " + collectionsJSON);
		int numberOfCollections = 0;
		try {

			JSONArray collectionArray;
			collectionArray = collectionsJSON.getJSONObject("_embedded").getJSONArray("collections");

			int offset = 0;
			if (vhxCollections == null) {
				vhxCollections = new LVAVideo[collectionArray.length()];
			} else {
				LVAVideo[] previousCollections = vhxCollections.clone();
				vhxCollections = new LVAVideo[previousCollections.length + collectionArray.length()];
				System.arraycopy(previousCollections, 0, vhxCollections, 0, previousCollections.length);
				offset = previousCollections.length;
			}
			for (int currentCollection = 0; currentCollection < collectionArray.length(); currentCollection++) {
				JSONObject currentCollectionJSON = collectionArray.getJSONObject(currentCollection);

				vhxCollections[currentCollection + offset] = new LVAVideo();
				vhxCollections[currentCollection + offset].setVideoType("goToAnotherView");
				vhxCollections[currentCollection + offset].setProductId("free");
				vhxCollections[currentCollection + offset].setFilename("VHX Collection");
				vhxCollections[currentCollection + offset].setDisplayName(currentCollectionJSON.getString("name"));
				vhxCollections[currentCollection + offset].setUnformattedDescription(currentCollectionJSON.getString("description"));
				vhxCollections[currentCollection + offset].setID(currentCollectionJSON.getString("id"));

				vhxCollections[currentCollection + offset].setThumbnailBlurred(currentCollectionJSON.getJSONObject("thumbnail").getString("blurred"));
				vhxCollections[currentCollection + offset].setThumbnailSmall(currentCollectionJSON.getJSONObject("thumbnail").getString("small"));
				vhxCollections[currentCollection + offset].setThumbnailMedium(currentCollectionJSON.getJSONObject("thumbnail").getString("medium"));
				vhxCollections[currentCollection + offset].setThumbnailLarge(currentCollectionJSON.getJSONObject("thumbnail").getString("large"));

				if (currentCollectionJSON.getString("type").equals("category")) {
					numberOfCollections++;
				}

			}

			int categoryOffset = 0;
			if (vhxCategories == null) {
				vhxCategories = new LVAVideo[numberOfCollections];
			} else {
				LVAVideo[] previousCategories = vhxCategories.clone();
				vhxCategories = new LVAVideo[previousCategories.length + numberOfCollections];
				System.arraycopy(previousCategories, 0, vhxCategories, 0, previousCategories.length);
				categoryOffset = previousCategories.length;
			}

			// New categories are appended after the ones already loaded
			int categoryIndex = categoryOffset;
			for (int currentCategory = 0; currentCategory < collectionArray.length(); currentCategory++) {
				JSONObject currentCategoryJSON = collectionArray.getJSONObject(currentCategory);

				if (currentCategoryJSON.getString("type").equals("category")) {
					vhxCategories[categoryIndex] = new LVAVideo();
					vhxCategories[categoryIndex].setVideoType("goToAnotherView");
					vhxCategories[categoryIndex].setProductId("free");
					vhxCategories[categoryIndex].setFilename("VHX Collection");
					vhxCategories[categoryIndex].setDisplayName(currentCategoryJSON.getString("name"));
					vhxCategories[categoryIndex].setUnformattedDescription(currentCategoryJSON.getString("description"));
					vhxCategories[categoryIndex].setID(currentCategoryJSON.getString("id"));

					vhxCategories[categoryIndex].setThumbnailBlurred(currentCategoryJSON.getJSONObject("thumbnail").getString("blurred"));
					vhxCategories[categoryIndex].setThumbnailSmall(currentCategoryJSON.getJSONObject("thumbnail").getString("small"));
					vhxCategories[categoryIndex].setThumbnailMedium(currentCategoryJSON.getJSONObject("thumbnail").getString("medium"));
					vhxCategories[categoryIndex].setThumbnailLarge(currentCategoryJSON.getJSONObject("thumbnail").getString("large"));
					categoryIndex++;
				}

			}

			String nextLink = collectionsJSON.getJSONObject("_links").getJSONObject("next").getString("href");
			Log.e("BRIDENO", "nextLink - " + nextLink);

			if (!nextLink.equals("null")) {
				Log.e("BRIDENO", "There's another page of collection results, so pulling those.");
				LVATabUtilities.getVHXData("collections" + nextLink);
			} else {
				Log.e("BRIDENO", "This was the last page of collections, so now get all items for the collections.");
				LVATabUtilities.getVHXData("items");
			}

		} catch (Exception e) {
			Log.d("BRIDENO", "updateVideosFromVHXCollectionsRequest ERROR");
			e.printStackTrace();
		}
	}

	/**
	 * Collects the customer's product ids into ",id1,id2," so each IAP is matched as a whole item.
	 * ",12,34," matches "VHXProduct12" through ",12," but not "VHXProduct1". Every IAP not listed
	 * is marked unpurchased, and the flags are saved even when parsing fails.
	 */
	static public void updatePurchasedProductsFromVHXRequest(JSONObject collectionsJSON) {
		Log.d("BRIDENO", "updatePurchasedProductsFromVHXRequest - " + collectionsJSON);

		try {
			// Builds a string of purchased product IDs, each surrounded by commas, then checks each IAP against it.

			JSONArray customerArray;
			customerArray = collectionsJSON.getJSONObject("_embedded").getJSONArray("products");

			String productIDList = ",";

			for (int currentProduct = 0; currentProduct < customerArray.length(); currentProduct++) {
				JSONObject currentProductJSON = customerArray.getJSONObject(currentProduct);
				productIDList += currentProductJSON.getString("id") + ",";

			}

			for (int currentProduct = 0; currentProduct < LVATabUtilities.inAppPurchases.length; currentProduct++) {
				if (productIDList.contains("," + LVATabUtilities.inAppPurchases[currentProduct].getProductId().replace("VHXProduct", "") + ",")) {
					LVATabUtilities.inAppPurchases[currentProduct].setPurchased(true);
				} else {
					LVATabUtilities.inAppPurchases[currentProduct].setPurchased(false);
				}
			}

			// Re-open the view with the updated purchased values
			LVATabUtilities.detachAndAttachCurrentFragment();

		} catch (Exception e) {
			Log.d("BRIDENO", "updatePurchasedProductsFromVHXRequest ERROR");
			e.printStackTrace();
		}
		saveIAPPurchasedValues();
	}

	/**
	 * Builds the video list for one product or collection key. The array comes from
	 * "_embedded.videos", or else "_embedded.items", and names come from "title", or else "name".
	 * Free items get "free"; paid items in a collection take the subscription product id and the
	 * rest take the given key. "video" entries get the type playVideo, the filename "VHX"+id and
	 * the running time in whole minutes, so 125 s gives 2. Only video and playlist entries go into
	 * the stored list, which replaces any earlier list under the key.
	 */
	static public void updateItemsFromVHXProductRequest(String productId, JSONObject videosJSON) {
		try {

			int numberOfVideos = videosJSON.getInt("total");
			JSONObject embeddedJSON;
			JSONArray videosArray;
			ArrayList<LVAVideo> vhxvideos = new ArrayList<LVAVideo>();
			try {
				embeddedJSON = videosJSON.getJSONObject("_embedded");
				videosArray = embeddedJSON.getJSONArray("videos");
			} catch (JSONException e) {

				videosArray = videosJSON.getJSONObject("_embedded").getJSONArray("items");
			}
			for (int currentVideo = 0; currentVideo < videosArray.length(); currentVideo++) {
				JSONObject currentVideoArrayJSON = videosArray.getJSONObject(currentVideo);

				LVAVideo video = new LVAVideo();

				try {
					video.setDisplayName(currentVideoArrayJSON.getString("title"));
				} catch (JSONException e) {
					video.setDisplayName(currentVideoArrayJSON.getString("name"));
				}
				video.setUnformattedDescription(currentVideoArrayJSON.getString("description"));

				try {
					video.setThumbnailSmall(currentVideoArrayJSON.getJSONObject("thumbnail").getString("small"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setThumbnailMedium(currentVideoArrayJSON.getJSONObject("thumbnail").getString("medium"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					video.setThumbnailLarge(currentVideoArrayJSON.getJSONObject("thumbnail").getString("large"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					if (currentVideoArrayJSON.getBoolean("is_free")) {
						video.setProductId("free");
					} else {
						if (productId.contains("VHXCollection")) {

							video.setProductId("VHXProduct" + getAppProperty("VHXSubscriptionProductID"));
						} else {

							video.setProductId(productId);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					if (productId.contains("VHXCollection")) {
						video.setProductId("VHXProduct" + getAppProperty("VHXSubscriptionProductID"));
					} else {
						video.setProductId(productId);
					}
				}

				if (currentVideoArrayJSON.getString("type").equals("video")) {
					video.setVideoType("playVideo");

					video.setFilename("VHX" + currentVideoArrayJSON.getString("id"));

					video.setRunningTime(currentVideoArrayJSON.getJSONObject("duration").getInt("seconds") / 60);
					video.setCommentingEnabled(currentVideoArrayJSON.getBoolean("is_commenting_enabled"));

					vhxvideos.add(video);
				} else if (currentVideoArrayJSON.getString("type").equals("file")) {
					video.setVideoType("open" + currentVideoArrayJSON.getString("format").toUpperCase());
					video.setFilename(currentVideoArrayJSON.getJSONObject("_links").getJSONObject("source").getString("href"));
					video.setProductId(productId);

				} else if (currentVideoArrayJSON.getString("type").equals("playlist")) {
					video.setVideoType("goToAnotherView");
					video.setFilename("VHX Collection");
					video.setID(currentVideoArrayJSON.getString("id"));
					Log.e("BRIDENO", "Setting filename to VHX" + currentVideoArrayJSON.getString("id"));
					vhxvideos.add(video);
				}
			}
			vhxItems.put(productId, vhxvideos.toArray(new LVAVideo[0]));

		} catch (Exception e) {
			Log.d("BRIDENO", "updateVideosFromVHXCollectionsRequest ERROR - " + e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Searches every vhxItems array for a matching ID. The first hit wins, and null is returned
	 * when there is none.
	 */
	static LVAVideo getVHXItem(String productId) {

		for (Map.Entry<String, LVAVideo[]> nextVideos : LVATabUtilities.vhxItems.entrySet()) {

			LVAVideo[] videos = nextVideos.getValue();

			for (int i = 0; i < videos.length; i++) {

				if (videos[i].getID().equals(productId)) {
					return videos[i];
				}
			}
		}
		return null;
	}

	/**
	 * Focus is requested first so the input method attaches to this field.
	 */
	public static void showKeyboard(final EditText searchEditText) {
		searchEditText.requestFocus();
		InputMethodManager methodManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		methodManager.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * A throwaway View stands in when nothing has focus, so there is always a view to take the
	 * window token from.
	 */
	static public void hideKeyboard() {
		// Check if no view has focus:
		InputMethodManager inputManager = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

		View v = mainActivity.getCurrentFocus();
		if (v == null)
			v = new View(mainActivity);
		inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	static public String getDownloadFilename(LVAVideo[] videos, int x) {
		return getDownloadFilename(videos[x]);
	}

	/**
	 * PDF and MP3 entries get a direct S3 URL, using the regionless host for us-east-1 and the
	 * regional host otherwise. Video entries go through getVimeoFilename, preferring the
	 * "-PROCESSED-VAP" key when it has an LD entry. The LD, SD or HD URL is then picked by the
	 * "videoDefinition" preference, which defaults to SD, and a missing map entry yields null.
	 */
	static public String getDownloadFilename(LVAVideo v) {

		String filename = "";

		if (v.getVideoType().equals("openPDF") || v.getVideoType().equals("openMP3")) {
			Log.d("BRIDENO", "Downloading PDF - " + "https://s3-" + getAppProperty("S3BucketLocation") + ".amazonaws.com/" + getAppProperty("S3Bucket") + "/" + v.getFilename());
			if (getAppProperty("S3BucketLocation").equals("us-east-1")) {

				return Config.url("https://s3.amazonaws.com/" + getAppProperty("S3Bucket") + "/" + v.getFilename());
			} else {
				return Config.url("https://s3-" + getAppProperty("S3BucketLocation") + ".amazonaws.com/" + getAppProperty("S3Bucket") + "/" + v.getFilename());
			}

		} else {
			filename = getVimeoFilename(v.getFilename());

			// A "-PROCESSED-VAP" variant of the video is preferred when it exists.
			String newFilename = filename.split("-VAP")[0] + "-PROCESSED-VAP";
			if (LVATabUtilities.vimeoLD.get(newFilename) != null) {
				filename = newFilename;
			}

			String videoDefinitionToDownload = PreferenceManager.getDefaultSharedPreferences(mainActivity).getString("videoDefinition", "SD");

			if (videoDefinitionToDownload.equals("LD")) {
				filename = LVATabUtilities.vimeoLD.get(filename);
			} else if (videoDefinitionToDownload.equals("SD")) {
				filename = LVATabUtilities.vimeoSD.get(filename);
			} else if (videoDefinitionToDownload.equals("HD")) {
				filename = LVATabUtilities.vimeoHD.get(filename);
			} else {
				filename = "No download filename found.";
			}
		}
		return filename;
	}

	/**
	 * Keeps only the digits of url as the VHX video id and requests its mp4 540p file list. The
	 * first file's source href is given to asyncTask on the thread pool, so it can run alongside
	 * other AsyncTasks instead of queueing behind them. An empty array or unexpected JSON is only
	 * logged, and setupVolley must have run.
	 */
	public static void downloadVHXVideo(String url, final AsyncTask<String, Integer, String> asyncTask) {

		String videoFilesURL = Config.url("https://api.vhx.tv/videos/" + url.replaceAll("[^\\d]", "") + "/files?format=mp4&quality=540p");
		JsonArrayRequest videoFilesRequest = new JsonArrayRequest(Request.Method.GET, videoFilesURL, null, new Response.Listener<JSONArray>() {
			@SuppressLint("NewApi")
			public void onResponse(JSONArray resultJSON) {

				Log.d("BRIDENO", "downloadVHXVideo Response - " + resultJSON.toString());
				try {
					JSONObject contents = resultJSON.getJSONObject(0);
					String vhxVideoURL = contents.getJSONObject("_links").getJSONObject("source").getString("href");
					asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vhxVideoURL);
				} catch (JSONException e) {
					Log.d("BRIDENO", "updateVideosFromVHXCollectionsRequest ERROR");
					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				Log.d("BRIDENO", "playVHXVideo JSON Request Error");
				error.printStackTrace();
			}

		}) {

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", LVATabUtilities.getAppProperty("VHXHttpBasicAuthCredentials"));
				return headers;
			}
		};
		volleyRequestQueue.add(videoFilesRequest);
	}

	/**
	 * Free PDF and "open" items have no description. Otherwise && binds tighter than ||, so the
	 * result is true when the plain description is longer than 5 characters or there is a preview
	 * other than "No Preview Video" and "". A 5-character description with no preview gives false.
	 */
	static public Boolean videoHasDescription(LVAVideo video) {
		if ((video.getVideoType().equals("openPDF") || video.getVideoType().equals("open")) && video.getProductId().equals("free")) {
			return false;
		}

		if (video.getUnformattedDescription().length() > 5 || !video.getPreviewVideo().equals("No Preview Video") && !video.getPreviewVideo().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Tapping the icon hides it, shows the search bar layout and raises the keyboard;
	 * clickOnCancelButton reverses this.
	 */
	static public void clickOnSearchIcon(final ImageButton imageButton, final LinearLayout linearLayout, final EditText searchEditText) {


		imageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				imageButton.setVisibility(View.GONE);
				linearLayout.setVisibility(View.VISIBLE);
				showKeyboard(searchEditText);
			}
		});
	}

	/**
	 * isBackMenu, kept up to date by showBackIconAndTitle and showAndHideSearchIcon, decides
	 * between going back and opening the drawer.
	 */
	static public void clickOnMenuIcon(final ImageButton spinningImageButton) {
		spinningImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LVATabUtilities.hideKeyboard();
				if (!LVATabUtilities.isBackMenu)
					LVATabUtilities.mainActivity.openDrawerLayout();
				else {
					LVATabUtilities.mainActivity.onBackPressed();
				}
			}
		});
	}

	/**
	 * Restores the icon, hides and clears the search bar, then closes the search fragment if it is
	 * shown, or else the details screen.
	 */
	static public void clickOnCancelButton(final Button cancelButton, final ImageButton imageButton, final LinearLayout linearLayout, final EditText searchEditText) {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imageButton.setVisibility(View.VISIBLE);
				linearLayout.setVisibility(View.GONE);
				searchEditText.setText("");
				if (LVATabUtilities.searchViewAlreadyLoaded()) {
					LVATabUtilities.removeFragmentFromCurrentViewPagerTab("SearchView");
				}
				else if (LVATabUtilities.detailsScreenAlreadyLoaded()) {
					LVATabUtilities.removeFragmentFromCurrentViewPagerTab("DetailsScreen");
				}
				hideSoftKeyboard(cancelButton);
			}
		});
	}

	static public void hideSoftKeyboard(Button cancelButton) {
		InputMethodManager imm = (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(cancelButton.getWindowToken(), 0);
	}

	/**
	 * Returns the toolbar to its top-level state. The title image is shown and the text title
	 * hidden. The search button is visible only when the current tab fragment is a
	 * CollectionOrVideoTab; otherwise search is hidden and an open search view is closed. The menu
	 * button and isBackMenu are reset even if the header lookups fail, because the two blocks are
	 * handled separately.
	 */
	static public void showAndHideSearchIcon() {
		try {
			View rlHeader = LVATabUtilities.mainActivity.toolbar.getChildAt(0);
			View navBarTitleImage = rlHeader.findViewWithTag("NavBarTitleImage");
			if (navBarTitleImage != null) {
				navBarTitleImage.setVisibility(View.VISIBLE);
			}
			rlHeader.findViewWithTag("AppTitle").setVisibility(View.GONE);
			if(!TabLayoutNavigator.compareIndexFragmentIsTheSameClass(CollectionOrVideoTab.class)) {
				View searchButton = rlHeader.findViewWithTag("SearchButton");
				if (searchButton != null) {
					searchButton.setVisibility(View.INVISIBLE);
				}
				View searchHeader = rlHeader.findViewWithTag("SearchHeader");
				if (searchHeader != null) {
					searchHeader.setVisibility(View.INVISIBLE);
				}
				if (searchViewAlreadyLoaded()) {
					removeFragmentFromCurrentViewPagerTab("SearchView");
				}
			}else{
				View searchButton = rlHeader.findViewWithTag("SearchButton");
				if (searchButton != null) {
					searchButton.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			Log.e("BRIDENO", "showAndHideSearchIcon ERROR");
			e.printStackTrace();
		}
		try {

			ImageButton menuButton = (ImageButton) LVATabUtilities.mainActivity.toolbar.getChildAt(0).findViewWithTag("MenuButton");
			menuButton.setVisibility(View.VISIBLE);
			menuButton.setImageResource(R.drawable.ic_action_menu);

		} catch (Exception e) {
			Log.e("BRIDENO", "showAndHideSearchIcon ERROR");
			e.printStackTrace();
		}
		isBackMenu = false;

	}

	/**
	 * Shows the title, parsed as HTML, in place of the title image, and turns the menu button into
	 * a back arrow only when it was not one already. The search button stays hidden while the
	 * current fragment is tagged "SearchView". isBackMenu becomes true even if a view lookup
	 * fails.
	 */
	static public void showBackIconAndTitle(String title) {
		try {

			View rlHeader = LVATabUtilities.mainActivity.toolbar.getChildAt(0);
			View searchButton = rlHeader.findViewWithTag("SearchButton");
			// Not to show search button when Search fragment shows
			Fragment searchScreen = TabLayoutNavigator.getCurrentFragment();
			if (searchScreen != null && searchScreen.getTag() != null && searchScreen.getTag().equals("SearchView")) {
				if (searchButton != null) {
					searchButton.setVisibility(View.INVISIBLE);
				}
			} else {
				if (searchButton != null) {
					searchButton.setVisibility(View.VISIBLE);
				}
			}

			View searchHeader = rlHeader.findViewWithTag("SearchHeader");
			if (searchHeader != null) {
				searchHeader.setVisibility(View.INVISIBLE);
			}

			View navBarTitleImage = rlHeader.findViewWithTag("NavBarTitleImage");
			if (navBarTitleImage != null) {
				navBarTitleImage.setVisibility(View.INVISIBLE);
			}
			TextView titleView = (TextView) rlHeader.findViewWithTag("AppTitle");
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(Html.fromHtml(title));

			ImageButton menuButton = (ImageButton) rlHeader.findViewWithTag("MenuButton"); 
			menuButton.setVisibility(View.VISIBLE);
			if (!LVATabUtilities.isBackMenu)
				menuButton.setImageResource(R.drawable.ic_action_backward);

		} catch (Exception e) {
			Log.e("BRIDENO", "showAndHideSearchIcon ERROR");
			e.printStackTrace();
		}
		isBackMenu = true;
	}

	/**
	 * Must run before any VHX request. It creates a 10 MB disk cache in the activity's cache
	 * directory and an HttpURLConnection-based network, then starts the queue's dispatcher
	 * threads. Calling it again creates a new queue without stopping the old one.
	 */
	static public void setupVolley() {
		LVATabUtilities.volleyCache = new DiskBasedCache(mainActivity.getCacheDir(), 10 * 1024 * 1024);
		LVATabUtilities.volleyNetwork = new BasicNetwork(new HurlStack());
		LVATabUtilities.volleyRequestQueue = new RequestQueue(LVATabUtilities.volleyCache, LVATabUtilities.volleyNetwork);
		LVATabUtilities.volleyRequestQueue.start();
	}

	/**
	 * Orders tabs by their position string, starting from i: for i = 1 it adds the tab with
	 * position "1", then "2", and so on, taking the first match each time. Recursion stops once
	 * newAppTabs is as large as appTabs or i exceeds appTabs.size(). With three tabs at positions
	 * 1, 2 and 4, the tab at 4 is therefore never reached.
	 */
	public static void loadMainTabsIntoList(final int i, final ArrayList<Tab> appTabs, final ArrayList<Tab> newAppTabs) {
		if (i <= appTabs.size()) {
			for(int j=0;j< appTabs.size();j++) {
				if(appTabs.get(j).getPosition().equals(String.valueOf(i))) {
					if (newAppTabs.size() < appTabs.size())
						newAppTabs.add(appTabs.get(j));

					break;
				}
			}
			if (newAppTabs.size() < appTabs.size())
				loadMainTabsIntoList(i + 1, appTabs, newAppTabs);
		}
	}


    /**
     * Matches the product id ignoring case and skips products without an id; returns null when
     * none match.
     */
    static public Product getProduct(String productID) {
        for (int a = 0; a < LVATabUtilities.vidAppProducts.size(); a++) {
            if(LVATabUtilities.vidAppProducts.get(a).getProductId()!= null && LVATabUtilities.vidAppProducts.get(a).getProductId().toLowerCase().equals(productID.toLowerCase())) {
                return LVATabUtilities.vidAppProducts.get(a);
            }
        }
        return null;
    }

	static public void showSearchAlert() {
		new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("No search results found!").setMessage("Please try again with a different term.").setNegativeButton("OK", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		}).show();
	}

	/**
	 * A color of -1 leaves the status bar alone, and nothing happens below Lollipop. Clearing the
	 * translucent flag and enabling system-bar drawing are what let setStatusBarColor take effect.
	 */
	static public void setStatusBarColor(Activity activity, int color) {
		if (-1 != color && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}

	// Recursively enables or disables every child view of the group
	static public void disableEnableControls(boolean enable, ViewGroup viewGroup) {
		// Only the descendants are changed; the group itself keeps its state.
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			View child = viewGroup.getChildAt(i);
			child.setEnabled(enable);
			if (child instanceof ViewGroup) {
				disableEnableControls(enable, (ViewGroup) child);
			}
		}
	}

	/**
	 * The PDF is addressed inside a folder named by getAppId in a fixed S3 bucket.
	 */
	static public String getUrlPDF(String filename) {
		return Config.url(String.format("https://s3.amazonaws.com/vidapp-bucket/%s/%s", getAppId(), filename));
	}

	/**
	 * Pivotshare apps open WelcomeScreen on the full-screen navigator; other data sources start
	 * OnBoardingActivity.
	 */
	static public void openWelcomeScreen() {
		if (getDataSource().equals("Pivotshare")) {
			FullScreenNavigator.open(new WelcomeScreen(), "WelcomeScreen");
		} else {
			Intent onBoardingIntent = new Intent(mainActivity, OnBoardingActivity.class);
			mainActivity.startActivity(onBoardingIntent);
		}
	}

	/**
	 * Marks Pivotshare subscription products as purchased. The flag is set on whatever getProduct
	 * returns for that id, which is the first product with that id ignoring case.
	 */
	static public void unlockProductsForPivotshare() {
		for (Product product : vidAppProducts) {
			if (product.getDataSource().equals(IntegrationPivotshare.PIVOT_SHARE)
					&& product.getProductType().equals(IntegrationPivotshare.SUBSCRIPTION)) {
				Log.e("BRIDENO", "Unlock products for Pivotshare - " + product.getProductId());
				getProduct(product.getProductId()).setPurchased(true);
			}
		}
	}

	/**
	 * Clears the flag directly on each Pivotshare subscription product, whereas
	 * clearUnlockProducts clears every product regardless of source.
	 */
	static public void clearUnlockProductsForPivotshare() {
		for (Product product : vidAppProducts) {
			if (product.getDataSource().equals(IntegrationPivotshare.PIVOT_SHARE)
					&& product.getProductType().equals(IntegrationPivotshare.SUBSCRIPTION)) {
				product.setPurchased(false);
			}
		}
	}

	static public void clearUnlockProducts() {
		for (Product product : vidAppProducts) {
			product.setPurchased(false);
		}
	}

	static public boolean isEmailValid(CharSequence email) {
		return Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * A null view does nothing. When ComingSoonItems contains itemId, the view is shown in the
	 * regular Lato typeface and a tap opens the coming-soon dialog; otherwise the view is hidden.
	 * The view must be a TextView for the cast.
	 */
	static public void showOrHideComingSoon(View comingSoonView, String itemId, View parentView) {
		if (comingSoonView == null) {
			return;
		}
		if (ComingSoonItems.contains(itemId) && !ComingSoonItems.isEmpty()) {
			comingSoonView.setVisibility(View.VISIBLE);
			((TextView) comingSoonView).setTypeface(latoRegular);
			comingSoonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					new AlertDialog.Builder(mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
							.setTitle(view.getResources().getString(R.string.dialog_coming_soon_title))
							.setMessage(view.getResources().getString(R.string.dialog_coming_soon_content))
							.setNegativeButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.cancel();
								}
							}).show();
				}
			});
		} else {
			comingSoonView.setVisibility(View.GONE);
		}
	}

}
