package com.brideno.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one video URL into internal storage on a background thread. doInBackground returns
 * null on success or cancellation, and an error text otherwise.
 */
class VideoDownloadTask extends AsyncTask<String, Integer, String>
{
	private int progress = 0;
	/**
	 * Set when the download starts. Progress updates and cancelVideoDownload compare it with the
	 * task's video's "&download=1" https URL, so it must be passed in that exact form.
	 */
	public String urlBeingDownloaded;
	/**
	 * The video of the detail screen that started the download.
	 */
	private final Video video;

	public VideoDownloadTask(Context context, Video video)
	{
		this.video = video;
	}

	@Override
	protected String doInBackground(String... sUrl)
	{
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;

		// Take CPU lock to prevent CPU from going off if the user
		// presses the power button during download
		PowerManager pm = (PowerManager) LVATabUtilities.context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off. The outer finally
		// releases it on every return path, including error strings.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wl.acquire();

		try
		{
			try
			{
				Log.d("BRIDENO", "VideoDetailScreen doInBackground(" + sUrl[0] + ")");
				URL url = new URL(sUrl[0]);
				urlBeingDownloaded = sUrl[0];
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();

				// expect HTTP 200 OK, so we don't mistakenly save error report
				// instead of the file
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "Server returned HTTP " + connection.getResponseCode() + " "
							+ connection.getResponseMessage();

				// this will be useful to display download percentage
				// might be -1: server did not report the length
				int fileLength = connection.getContentLength();

				// download the file
				input = connection.getInputStream();
				video.setFileSize(fileLength);
				// The file is named by video id under getFilesDir(), so downloading the same video
				// again overwrites it.
				output = new FileOutputStream(LVATabUtilities.context.getFilesDir() + "/" + video.getVideoId());
				Log.e("BRIDENO", "Saving to filename - " + video.getVideoId());

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				while ((count = input.read(data)) != -1)
				{
					// stop when the task has been cancelled
					if (isCancelled())
					{
						// Returning early still runs both finally blocks. A cancelled task gets no
						// onPostExecute, so this null never shows "Download complete!".
						return null;
					}
					total += count;
					// publishing the progress....
					if (fileLength > 0) // only if total length is known
						publishProgress((int) (total * 100 / fileLength));
					output.write(data, 0, count);
				}
			}
			catch (Exception e)
			{
				// Any failure becomes text. onPostExecute shows a dialog only when it contains "No
				// space" and otherwise just logs it.
				return e.toString();
			}
			finally
			{
				try
				{
					if (output != null)
						output.close();
					if (input != null)
						input.close();
				}
				catch (IOException ignored)
				{
				}

				if (connection != null)
					connection.disconnect();
			}
		}
		finally
		{
			wl.release();
		}
		return null;
	}
	
	public void hideVideoTitleAndRunningTime()
	{
		TextView fullScreenRunningTimeTV = (TextView) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewRunningTime);
		fullScreenRunningTimeTV.setTextColor(Color.TRANSPARENT);
		
		TextView fullScreenVideoTitleTV = (TextView) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewVideoTitle);
		fullScreenVideoTitleTV.setTextColor(Color.TRANSPARENT);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void cancelVideoDownload()
	{
		Log.e("BRIDENO", "CANCEL VIDEO DOWNLOADED");
		for (int i = 0; i < VideoDetailScreen.videoDownloadTasks.size(); i++)
		{
			String videoUrl = video.getDownloadFileUrl() + "&download=1";
			videoUrl = videoUrl.replace("http:", "https:");

			// Only tasks for this task's video are cancelled. cancel(true) interrupts the
			// thread, and the read loop stops at its next isCancelled check.
			if (VideoDetailScreen.videoDownloadTasks.get(i).urlBeingDownloaded.equals(videoUrl))
			{
				VideoDetailScreen.videoDownloadTasks.get(i).cancel(true);
			}
		}

		video.deleteVideo(LVATabUtilities.context);

		LVATabUtilities.detachAndAttachFragment(LVATabUtilities.viewPager.getCurrentItem());
	}

	@SuppressWarnings("deprecation")
	public void changeRoundButtonToCancelButton()
	{
		ViewGroup titleRow = (ViewGroup) LVATabUtilities.mainActivity.findViewById(R.id.titleRunningTimeAndButtonsRL);
		ImageButton roundButton = (ImageButton) titleRow.findViewWithTag("RoundButton");
		roundButton.setImageResource(R.drawable.delete_filled);
		// The icon is inset by a quarter of the button width on each side, so a 120 px wide button
		// gets 30 px of padding.
		int padding = roundButton.getLayoutParams().width / 4;
		roundButton.setPadding(padding, padding, padding, padding);
		roundButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancelVideoDownload();
			}
		});
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		Log.e("BRIDENO", "VideoDetailScreen DownloadTask PreExecute");

		ProgressBar progressBar = (ProgressBar) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewProgressBar);
		progressBar.setVisibility(View.VISIBLE);
		progressBar.setProgress(0);
		
		hideVideoTitleAndRunningTime();
		changeRoundButtonToCancelButton();

	}

	@SuppressLint("RtlHardcoded")
	@Override
	protected void onProgressUpdate(Integer... progressInteger)
	{
		super.onProgressUpdate(progressInteger);

		// Logs only when the percentage rises, so a repeated value is logged once.
		if (progressInteger[0] > progress)
		{
			Log.e("BRIDENO", "Progress - " + progressInteger[0]);
			progress = progressInteger[0];
		}

		String videoUrl = video.getDownloadFileUrl() + "&download=1";
		videoUrl = videoUrl.replace("http:", "https:");

		// Only a task downloading its own video's address changes the UI.
		if (urlBeingDownloaded.equals(videoUrl))
		{
			try
			{
				if (isCancelled() == false)
				{
					ProgressBar progressBar = (ProgressBar) LVATabUtilities.mainActivity.findViewById(R.id.fullScreenPreviewProgressBar);
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(progressInteger[0]);
					
					hideVideoTitleAndRunningTime();
					changeRoundButtonToCancelButton();
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		try
		{
			if (result != null)
			{
				Log.d("BRIDENO", "LVAGridViewTab4 Download error: " + result);

				// Error has been handled by this point, just display an error
				// dialog for awareness
				if (result.contains("No space"))
				{
					new AlertDialog.Builder(LVATabUtilities.mainActivity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle("Download error").setMessage("No space left on device.")
							.setPositiveButton("OK", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
								}
							}).show();
				}
			}
			else
			{
				Toast.makeText(LVATabUtilities.context, "Download complete!", Toast.LENGTH_LONG).show();
			}

			// The current page is rebuilt after both success and failure so it shows the new
			// download state.
			LVATabUtilities.detachAndAttachFragment(LVATabUtilities.viewPager.getCurrentItem());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
