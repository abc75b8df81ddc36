/*
 * Shows a tab's web page in a WebView, or hands some addresses to an outside app instead.
 * onCreateView takes the address from the tab's "Website" property, falling back to the app-wide
 * one, and either loads it at once or starts a thread that waits for a connection and then loads
 * it. When a page starts a download, its URL, content disposition and MIME type go into static
 * fields, and checkPermissionsAndDownloadFile either queues the file with DownloadManager or asks
 * for storage permission. mIsWebViewAvailable is true from view creation until onDestroyView, and
 * it gates loadUrl, getWebView and the waiting thread.
 */
package com.brideno.core;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v13.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brideno.helper.SignInState;
import com.brideno.helper.Config;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.refactor.navigator.TabLayoutNavigator;

public class WebTab extends LVAFragment
{
	private static final String LOGTAG = "OLDLVAWebViewFragment";

	private WebView mWebView;
	private RelativeLayout webViewRL;
	/**
	 * Set true in onCreateView and false in onDestroyView; while it is false, getWebView returns
	 * null and loadUrl only logs a warning.
	 */
	private boolean mIsWebViewAvailable;
	private String mUrl;
	private View lockedOverlay;

	ProgressBar progressBar;

	private Tab tab;

	public String tabId;

	public WebTab()
	{
		// This WebView is destroyed at the start of onCreateView and replaced by the one built
		// there.
		mWebView = new WebView(LVATabUtilities.context);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		tab = LVATabUtilities.vidAppTabs.get(tabId);
		
		// Destroys the WebView left from the constructor or from an earlier view before a new one
		// is made below.
		if (mWebView != null)
		{
			mWebView.destroy();
		}

		if (tab != null && tab.getProperties() != null)
		{
			mUrl = tab.getProperties().get("Website");
		}

		// isEmpty covers both null and "", so a tab with no Website property, or an empty one,
		// uses the app-wide address.
		if (TextUtils.isEmpty(mUrl))
		{
			mUrl = LVATabUtilities.appProperties.get("Website");
		}

		Log.d("URL_WEB", mUrl);

		webViewRL = new RelativeLayout(LVATabUtilities.context);
		webViewRL.setId(getId());
		webViewRL.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		webViewRL.setBackgroundColor(Color.WHITE);

		progressBar = new ProgressBar(LVATabUtilities.context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressBar.setLayoutParams(params);
		progressBar.setIndeterminateDrawable(getResources().getDrawable(R.drawable.white_indeterminate_loading_icon));
		progressBar.setId(LVAConstants.PROGRESS_BAR);
		progressBar.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

		webViewRL.setPadding(0, 0, 0, LVATabUtilities.getTabBarHeight());

		mWebView = new WebView(LVATabUtilities.context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.getSettings().setUseWideViewPort(true);

		LVAWebViewClient webClient = new LVAWebViewClient();
		webClient.setActivity(LVATabUtilities.mainActivity);
		mWebView.setWebViewClient(webClient);

		// Set before the thread below starts; otherwise its loop would end at once and load the
		// page while still offline.
		mIsWebViewAvailable = true;

		if (LVATabUtilities.isConnected())
		{
			mWebView.loadUrl(mUrl);
		}
		else
		{
			Thread checkWhenConnectToUrl = new Thread()
			{
				@Override
				public void run()
				{
					// Polls once a second, and the thread ends once a connection is seen or the
					// view is destroyed; a new view starts its own.
					while (LVATabUtilities.isConnected() == false && mIsWebViewAvailable)
					{
						Log.d("BRIDENO", "WebTab - Still not connected to the internet!");

						try
						{
							sleep(1000);
						}
						catch (Exception e)
						{
							Log.d("BRIDENO", "WebTabFragment ERROR", e);
						}
					}
					Log.d("BRIDENO", "WebTabFragment - Connected!");

					try
					{
						// post runs loadUrl on the WebView's own thread, since this code runs on
						// the background thread.
						mWebView.post(new Runnable()
						{
							public void run()
							{
								mWebView.loadUrl(mUrl);
							}
						});

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			checkWhenConnectToUrl.start();
		}

		mWebView.setDownloadListener(new DownloadListener()
		{
			@SuppressLint("NewApi")
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
			{
				// The fields are static so the static downloadFileAfterPemissionGranted can read
				// them without a reference to this fragment.
				fileDownloadURL = url;
				fileDownloadContentDisposition = contentDisposition;
				fileDownloadMimeType = mimetype;

				checkPermissionsAndDownloadFile();
			}
		});

		mWebView.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// On key down, Back first steps back through the page history and only goes to the
				// activity's back handling when there is none; other keys return false so the
				// WebView still gets them.
				if (event.getAction() == KeyEvent.ACTION_DOWN)
				{
					if (keyCode == KeyEvent.KEYCODE_BACK)
					{
						if (mWebView.canGoBack()) 
						{
							mWebView.goBack();
						} 
						else 
						{
							LVATabUtilities.mainActivity.onBackPressed();
						}
						return true;
					}
					return false;
				}
				// every event other than a key press is consumed
				return true;
			}

		});

		// A matching address, for example one containing "tryinteract.com", is sent to an outside
		// app, and the method then returns null, so the fragment has no view.
		if (mUrl.contains("zoom.us") || mUrl.contains("//m.me/") || mUrl.contains("tryinteract.com"))
		{
			// 1. open 3p apps
			Log.e("BRIDENO", "Open in external browser.");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setPackage("com.android.chrome"); // prefer Chrome
			// With the package set to Chrome, startActivity throws ActivityNotFoundException when
			// Chrome is absent. The catch clears the package so any app can handle the intent, and
			// for an m.me address it opens the support URL instead.
			try
			{
				LVATabUtilities.context.startActivity(intent);
			}
			catch(ActivityNotFoundException ex)
			{
				if (mUrl.contains("//m.me/"))
				{
					String urlSupport = GetPropertiesApp.getUrlSupport();
					intent.setPackage(null);
					intent.setData(Uri.parse(urlSupport));
					LVATabUtilities.context.startActivity(intent);
				}
				else
				{					
					intent.setPackage(null);
					LVATabUtilities.context.startActivity(intent);
				}
			}
		}
		else
		{	
			Log.d("BRIDENO", "NORMAL PROCEDURE!");
			// 2. normal procedure
			webViewRL.addView(progressBar);
			webViewRL.addView(mWebView);

			return webViewRL;
		}

		return null;
	}

	public void loadUrl(String url)
	{
		// Because the same flag is checked, getWebView cannot return null here.
		if (mIsWebViewAvailable)
		{
			getWebView().loadUrl(mUrl = url);
		}
		else
		{
			Log.w(LOGTAG, "WebView cannot be found. Check the view and fragment have been loaded.");
		}
	}

	/**
	 * The value outlasts onCreateView only when the tab is null or has no properties; otherwise
	 * the tab's Website property, or the app-wide one, replaces it.
	 */
	public void setUrl(String url)
	{
		this.mUrl = url;
	}

	public void onPause()
	{
		super.onPause();
		mWebView.onPause();
	}

	public void onResume()
	{
		super.onResume();
		try
		{
			mWebView.onResume();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroyView()
	{
		// Clearing the flag also ends the connection-waiting loop at its next check, which happens
		// at most about a second later.
		mIsWebViewAvailable = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		if (mWebView != null)
		{
			mWebView.destroy();
			mWebView = null;
		}
		super.onDestroy();
	}

	public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Gets the WebView.
	 */
	public WebView getWebView()
	{
		return mIsWebViewAvailable ? mWebView : null;
	}

	public String getTabId()
	{
		return tabId;
	}

	public void setTabId(String tabId)
	{
		this.tabId = tabId;
	}

	public static String fileDownloadURL = null;
	public static String fileDownloadContentDisposition = null;
	public static String fileDownloadMimeType = null;

	public void checkPermissionsAndDownloadFile()
	{
		// When permission is missing, this only sends the request with
		// Config.fileDownloadRequestCode; no download starts here.
		if (ContextCompat.checkSelfPermission(LVATabUtilities.mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
		{
			Log.e("VIDAPP", "Permission is granted");
			downloadFileAfterPemissionGranted();
		}
		else
		{
			Log.e("VIDAPP", "Permission is revoked");
			ActivityCompat.requestPermissions(LVATabUtilities.mainActivity, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, Config.fileDownloadRequestCode);
		}
	}

	@SuppressLint("NewApi")
	public static void downloadFileAfterPemissionGranted()
	{
		// guessFileName builds the name from the URL, content disposition and MIME type. The file
		// is saved in the public Downloads directory, and the notification stays visible during
		// the download and after it completes.
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileDownloadURL));
		String fileName = URLUtil.guessFileName(fileDownloadURL, fileDownloadContentDisposition, fileDownloadMimeType);
		request.allowScanningByMediaScanner();
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		// Getting download service and enqueue file.
		DownloadManager dm = (DownloadManager) LVATabUtilities.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		dm.enqueue(request);

		Toast.makeText(LVATabUtilities.context, "Downloading File", Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean isShowLoginScreen()
	{
		// The login screen is shown only when signed out, on a main tab ("1") whose
		// LockedUntilSignIn property is "1". Checking for null before equals keeps a missing
		// property from throwing.
		return !SignInState.loggedIn() 
				&& tab != null 
				&& tab.getIsMainTab().equals("1") 
				&& tab.getProperties() != null 
				&& tab.getProperties().get("LockedUntilSignIn") != null
				&& tab.getProperties().get("LockedUntilSignIn").equals("1");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The lock check runs here, after onCreateView, so the web view has already been built
		// when the login screen is shown over it.
		if (isShowLoginScreen())
		{
			TabLayoutNavigator.showLoginScreen(WebTab.this);
		}
	}
}
