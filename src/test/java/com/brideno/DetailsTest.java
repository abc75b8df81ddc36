/*
 * Robolectric tests that start the app, tap from its main screen into the video details screen and
 * check what that screen shows and does: tabs, locked videos, downloads, resources, audio,
 * schedule and complete. The helpers at the end share one view of the app: details() casts
 * whatever fragment FullScreenNavigator has on top, so openDetails or tapToDetails must run before
 * the others. Background work is followed through static collections in LVATabUtilities
 * (videoDownloadTasks, currentMonthEvents), which the tests poll with TestApp.waitUntil.
 * Downloaded bytes are compared with the files under StubServer.dataDir()'s "files" folder.
 */
package com.brideno;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.NWChurch.NWChurch.R;
import com.brideno.audio.AudioPlayer;
import com.brideno.audio.AudioPlayerImpl;
import com.brideno.audio.Mp3Downloader;
import com.brideno.core.LVAConstants;
import com.brideno.core.LVATabUtilities;
import com.brideno.core.Utilities;
import com.brideno.core.VidAppAudioPlayer;
import com.brideno.core.Video;
import com.brideno.core.details_video.VideoDetailScreen2;
import com.brideno.core.purchase_screen.PurchaseScreen2;
import com.brideno.event.Event;
import com.brideno.helper.FileDownloader;
import com.brideno.helper.GetPropertiesApp;
import com.brideno.masterproject.PDFViewerActivity;
import com.brideno.masterproject.PngViewerActivity;
import com.brideno.refactor.navigator.FullScreenNavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The details screen as the app opens it from a tap on a video in a tab: what it shows, playback,
 * purchase, downloads, resources, the mini audio player, schedule and track.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The user's events of the month live as long as the app's process, which a test stands for.
     */
    @Before
    public void newProcess() {
        // The list is static, so events left by an earlier test in the same JVM would stay in it;
        // waitForEvents compares its size exactly and would never match.
        LVATabUtilities.currentMonthEvents.clear();
    }

    @Test
    public void showsTitleRunningTimeDescriptionChaptersResourcesAndUpNext() {
        // Welcome is opened from the home tab, so CHAPTERS is the selected tab when the checks
        // start.
        View screen = openDetails("Welcome");

        assertEquals("Welcome", text(screen, R.id.fullScreenPreviewVideoTitle));
        assertEquals("Running Time: 3 minutes", text(screen, R.id.fullScreenPreviewRunningTime));
        assertEquals("02:05", text(screen, R.id.labelRunningTime));
        assertEquals(Arrays.asList("CHAPTERS", "ABOUT", "RESOURCES", "UP NEXT"), tabs(screen));
        // No WebView exists while CHAPTERS is selected; one is found only after ABOUT is chosen
        // below.
        assertNull(TestApp.find(screen, WebView.class));
        // onScreen also needs a non-empty visible rectangle, so the first chapter row must lie
        // inside the visible area, not merely be attached.
        assertTrue(onScreen(((RecyclerView) list(screen)).getChildAt(0)));
        assertEquals(Arrays.asList("Intro", "The app"), TestApp.listedTexts(list(screen)));

        selectTab(screen, "ABOUT");
        WebView about = TestApp.find(screen, WebView.class);
        // The description reaches the WebView as HTML through loadDataWithBaseURL, so only a
        // contains check on the paragraph is made.
        assertTrue(shadowOf(about).getLastLoadDataWithBaseURL().data.contains("<p>A short welcome to the sample app.</p>"));

        selectTab(screen, "RESOURCES");
        // Each resource gives two listed texts, its title and its type label, so six texts stand
        // for three rows: Notes, Poster and Theme song.
        assertEquals(Arrays.asList("Notes", "PDF", "Poster", "PNG", "Theme song", "AUDIO"), TestApp.listedTexts(list(screen)));

        selectTab(screen, "UP NEXT");
        // An Up Next row lists its running time before its title.
        assertEquals(Arrays.asList("01:35", "Morning Talk"), TestApp.listedTexts(list(screen)));
    }

    @Test
    public void lockedVideoOffersThePurchaseInsteadOfPlayAndItsPreviewPlays() {
        // Two taps: the series on the home tab, then its episode.
        View screen = openDetails("First Series", "Episode One");

        // For a locked video the thumbnail pushes the purchase screen instead of starting a
        // player, so no activity may have been started.
        TestApp.click(screen.findViewById(R.id.thumbnailLayout));
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof PurchaseScreen2);
        assertNull(shadowOf(TestApp.main()).getNextStartedActivity());
        TestApp.main().onBackPressed();
        // The pause lets the back transition end before details() reads the top fragment again.
        TestApp.idle(500);

        // A chapter of a locked video leads to the purchase screen as well.
        TestApp.tapText(details().getView(), "Part two");
        assertTrue(FullScreenNavigator.getCurrentFragment() instanceof PurchaseScreen2);
        TestApp.main().onBackPressed();
        TestApp.idle(500);

        TestApp.tapText(details().getView(), "Watch preview");
        Intent play = shadowOf(TestApp.main()).getNextStartedActivity();
        // The preview's address travels in the EXTRA_VIDEO_TITLE extra, and the id is that of the
        // video the preview belongs to.
        assertEquals(TestApp.server().url() + "/cdn.example/sampleapp/talk_360.mp4", play.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE));
        assertEquals("1003", play.getStringExtra(LVAConstants.EXTRA_VIDEO_ID));
    }

    @Test
    public void downloadSavesTheFileThenTheVideoPlaysFromItAndDeleteRemovesIt() throws Exception {
        openDetails("Welcome");
        Video video = LVATabUtilities.vidAppVideos.get("1001");

        downloadVideo();
        // A downloaded video is stored in the app's files folder under its id as the file name.
        File file = new File(TestApp.main().getFilesDir(), "1001");
        assertArrayEquals(serverFile("cdn.example/sampleapp/welcome_360.mp4"), Files.readAllBytes(file.toPath()));
        assertEquals(LVAConstants.VIDEO_DOWNLOADED, video.isDownloaded());
        // imageOf returns the resource the drawable was built from, so the button showing delete
        // proves the screen saw the finished download.
        assertEquals(R.drawable.ic_delete_download, imageOf(details().getView(), R.id.ivDownload));

        TestApp.tapText(details().getView(), "The app");
        Intent play = shadowOf(TestApp.main()).getNextStartedActivity();
        assertEquals(file.getPath(), play.getStringExtra(LVAConstants.EXTRA_VIDEO_TITLE_LD));
        // Playing a chapter passes its start, "60" here, as a string extra next to the local file
        // path.
        assertEquals("60", play.getStringExtra(LVAConstants.EXTRA_VIDEO_IN_TIME));
        // Starting the captured intent runs the player, whose VideoView must point at the
        // downloaded file rather than the server.
        VideoView player = TestApp.startActivity(play).findViewById(R.id.watch_video_view);
        assertEquals(Uri.fromFile(file).toString(), shadowOf(player).getVideoURIString());

        TestApp.click(details().getView().findViewById(R.id.ivDownload));
        AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(TestApp.findByText(question.getWindow().getDecorView(), "Are you sure you would like to delete this video?"));
        // In this confirmation the negative button is the one that deletes.
        TestApp.click(question.getButton(DialogInterface.BUTTON_NEGATIVE));
        // The pause lets the deletion and the icon change finish before the checks.
        TestApp.idle(300);
        assertFalse(file.exists());
        assertNotEquals(LVAConstants.VIDEO_DOWNLOADED, video.isDownloaded());
        assertEquals(R.drawable.ic_download, imageOf(details().getView(), R.id.ivDownload));
    }

    @Test
    public void aFinishedMp3DownloadSaysSoAndItsRowOffersDeleteWhichRemovesTheFile() throws Exception {
        View screen = openDetails("Welcome");
        selectTab(screen, "RESOURCES");
        // Row 2 of the resource list is Theme song, whose resource id is r3 in the mp3 lookup
        // below.
        final View row = TestApp.row((RecyclerView) list(screen), 2);

        TestApp.click(row.findViewById(R.id.img_download_mp3));
        // The delete icon replaces the download icon only once the file is complete, so its
        // appearance marks the end of the download.
        TestApp.waitUntil("the finished download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row.findViewById(R.id.img_delete_mp3).isShown();
            }
        });
        assertEquals("Download complete!\nTheme song", ShadowToast.getTextOfLatestToast());
        File mp3 = Mp3Downloader.getDownloadedMp3("r3");
        assertArrayEquals(serverFile("s3.amazonaws.com/vidapp-bucket/sampleapp/theme.mp3"), Files.readAllBytes(mp3.toPath()));

        TestApp.click(row.findViewById(R.id.img_delete_mp3));
        // As with videos, the negative button of the confirmation deletes.
        TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(mp3.exists());
        assertTrue(row.findViewById(R.id.img_download_mp3).isShown());
    }

    @Test
    public void anMp3DownloadThatFailsOrIsCancelledKeepsNoFileAndOffersDownloadAgain() throws Exception {
        View screen = openDetails("Welcome");
        selectTab(screen, "RESOURCES");
        final View row = TestApp.row((RecyclerView) list(screen), 2);
        String path = "/s3.amazonaws.com/vidapp-bucket/sampleapp/theme.mp3";
        File mp3 = Mp3Downloader.getDownloadedMp3("r3");

        // From here the server answers 500 for the song's address, so the next download fails.
        TestApp.server().handle(path, new TestApp.Failing(500));
        TestApp.click(row.findViewById(R.id.img_download_mp3));
        TestApp.waitUntil("the failed download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The progress view hides when the download stops, which after a failure is the
                // only sign polled for.
                return !row.findViewById(R.id.custom_download_progress).isShown();
            }
        });
        assertEquals("Download failed!\nTheme song", ShadowToast.getTextOfLatestToast());
        assertFalse(mp3.exists());
        assertTrue(row.findViewById(R.id.img_download_mp3).isShown());

        // The server answers once the user has cancelled the running download.
        final TestApp.Held held = new TestApp.Held(new StubServer.Response(200, "audio/mpeg", serverFile(path.substring(1))));
        TestApp.server().handle(path, held);
        // The download's AsyncTask is sent to a real worker thread so it can block on the held
        // response while the test thread taps cancel.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(worker);
        TestApp.click(row.findViewById(R.id.img_download_mp3));
        // The override is undone right after the click, so only this download's task runs on the
        // worker.
        ShadowPausedAsyncTask.overrideExecutor(null);
        TestApp.waitUntil("the download asked for", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return held.asked();
            }
        });
        // Tapping the progress view cancels the running download.
        TestApp.click(row.findViewById(R.id.custom_download_progress));
        held.release();
        worker.shutdown();
        // The released request lets the task end; the bounded wait fails the test instead of
        // hanging if the task never finishes.
        assertTrue(worker.awaitTermination(30, TimeUnit.SECONDS));
        TestApp.idle(300);
        // Even though the server then sends the whole file, a cancelled download must keep
        // nothing.
        assertFalse(mp3.exists());
    }

    @Test
    public void pdfResourceDownloadsAndOpensInItsViewer() throws Exception {
        openDetails("Welcome");

        // openResource returns once the viewer's loading title is hidden, that is, once the file
        // has loaded.
        Activity viewer = openResource("Notes");
        assertTrue(viewer instanceof PDFViewerActivity);
        assertTrue(viewer.findViewById(R.id.pdfView).isShown());
        assertFalse(viewer.findViewById(R.id.percent_loading).isShown());
        // Resource files of video 1001 are kept in their own folder from FileDownloader, named as
        // on the server.
        assertArrayEquals(serverFile("s3.amazonaws.com/vidapp-bucket/sampleapp/notes.pdf"), Files.readAllBytes(storedResource("notes.pdf").toPath()));
    }

    @Test
    public void pngResourceOpensInItsViewer() {
        openDetails("Welcome");

        Activity viewer = openResource("Poster");
        assertTrue(viewer instanceof PngViewerActivity);
        Bitmap shown = ((BitmapDrawable) ((ImageView) viewer.findViewById(R.id.main_image)).getDrawable()).getBitmap();
        Bitmap served = BitmapFactory.decodeFile(new File(StubServer.dataDir(), "files/s3.amazonaws.com/vidapp-bucket/sampleapp/poster.png").getPath());
        // Only width and height are compared, since the shown bitmap is decoded anew and is not
        // the same object.
        assertEquals(served.getWidth(), shown.getWidth());
        assertEquals(served.getHeight(), shown.getHeight());
    }

    @Test
    public void mp3ResourcePlaysWithTheMiniControllerShownAndPauses() {
        // Every source opened by the media player reports 60000 ms of length and 0 ms of
        // preparation, so playback starts at once.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
        View screen = openDetails("Welcome");
        selectTab(screen, "RESOURCES");

        TestApp.tapText(list(screen), "Theme song");
        TestApp.idle(300);
        // The player is a singleton shared by the resource list and the mini controller.
        AudioPlayer player = AudioPlayerImpl.getInstance();
        assertTrue(player.isPlaying("r3"));
        assertEquals(TestApp.server().url() + "/s3.amazonaws.com/vidapp-bucket/sampleapp/theme.mp3", player.getAudio().urlAudio);
        View mini = TestApp.main().getSupportFragmentManager().findFragmentById(R.id.mini_audio_controller).getView();
        // The mini controller stays hidden while the details screen covers the main screen.
        assertFalse(mini.isShown());

        // Closing the details screen while audio plays shows the mini controller with the playing
        // title.
        TestApp.click(screen.findViewById(R.id.ivClose));
        TestApp.idle(500);
        assertTrue(mini.isShown());
        assertEquals("Theme song", text(mini, R.id.title));

        TestApp.click(mini.findViewById(R.id.play));
        assertFalse(player.isPlaying());
        // After pause the button shows the play image, so a second tap would resume.
        assertEquals(R.drawable.ic_play_media, imageOf(mini, R.id.play));
    }

    @Test
    public void anMp3PlaysAgainAfterAStopAndAPauseWhileItLoadsHoldsUntilPlay() {
        // The song is given 1000 ms of preparation, so a pause tapped right after the start lands
        // while it still loads.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestApp.server().url() + "/s3.amazonaws.com/vidapp-bucket/sampleapp/theme.mp3"),
                new ShadowMediaPlayer.MediaInfo(60000, 1000));
        View screen = openDetails("Welcome");
        selectTab(screen, "RESOURCES");
        AudioPlayer player = AudioPlayerImpl.getInstance();
        TestApp.tapText(list(screen), "Theme song");
        // Waiting longer than the 1000 ms lets the first play finish preparing before stop.
        TestApp.idle(1500);
        player.stop();

        TestApp.tapText(list(screen), "Theme song");
        View pause = TestApp.row((RecyclerView) list(screen), 2).findViewById(R.id.img_play_pause_audio);
        // This pause is tapped while the second play is still preparing.
        TestApp.click(pause);
        // After preparation ends the player must hold the pause, not start on its own.
        TestApp.idle(1500);
        // The MediaPlayer is read from the private field mediaPlayer by reflection.
        MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
        assertFalse(media.isPlaying());
        TestApp.click(pause);
        assertTrue(media.isPlaying());
    }

    @Test
    public void theResourceAudioPlayerPlaysEachNewSourceAfterAPauseOrAFailedOne() {
        // The three addresses are given to the media player directly; this test touches no screen.
        String song = "https://s3.amazonaws.com/vidapp-bucket/sampleapp/theme.mp3";
        String talk = "https://cdn.example/sampleapp/talk.mp3";
        String missing = "https://cdn.example/sampleapp/missing.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Opening the missing address throws IOException, which stands for a failed source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException("Not found"));
        // The Handler is made on the test thread, whose looper Robolectric drives.
        VidAppAudioPlayer player = new VidAppAudioPlayer(new Handler());
        assertFalse(player.isAudioPlaying());

        player.playOnline(song);
        player.pause();
        player.playOnline(missing);
        player.resume();
        // A resume after the failed source must not bring back the paused song.
        assertFalse(player.isAudioPlaying());
        player.playOnline(talk);
        // A good source played after the failure must start, so the failure leaves the player
        // usable.
        assertTrue(player.isAudioPlaying());
        player.stop();
    }

    @Test
    public void scheduleAndCompleteGoToTheServerAndComeBackWithTheEvents() {
        View screen = openDetails("Welcome");
        // A saved customer email counts as being signed in; without it both buttons ask for
        // sign-in instead, as the last test shows.
        Utilities.saveCustomerEmail("ann@example.com");
        Video video = LVATabUtilities.vidAppVideos.get("1001");
        ImageView complete = screen.findViewById(R.id.ivMarkAsComplete);
        ImageView schedule = screen.findViewById(R.id.ivAddToSchedule);

        TestApp.click(complete);
        // The events return from the server into currentMonthEvents, so their count shows each
        // round trip is done.
        waitForEvents(1);
        assertTrue(video.markedAsComplete());
        assertTrue(lit(complete));

        TestApp.click(schedule);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button takes the picker's preset date, which the final check expects to be
        // today.
        TestApp.click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        waitForEvents(2);
        assertTrue(lit(schedule));

        TestApp.click(complete);
        // A second tap on complete removes that event, so the count drops back to 1.
        waitForEvents(1);
        assertFalse(video.markedAsComplete());
        assertFalse(lit(complete));

        LVATabUtilities.currentMonthEvents.clear();
        // Clearing the list and restarting the main activity with its intent makes the app fetch
        // the month's events again from the server.
        TestApp.startActivity(TestApp.main().getIntent());
        waitForEvents(1);
        Event scheduled = LVATabUtilities.currentMonthEvents.get(0);
        // The item id comes back as the Integer 1001 and the date as today in yyyy-MM-dd form.
        assertEquals(Arrays.asList(1001, "scheduled", DateFormat.format("yyyy-MM-dd", new Date()).toString()),
                Arrays.<Object>asList(scheduled.getItemId(), scheduled.getEventType(), scheduled.getEventDate()));
    }

    // ------------------------------------------------------------------ rules and error paths

    @Test
    public void aPlainTextDescriptionShowsAsTextAndTabSwitchesKeepOneDividerBetweenRows() {
        TestApp.startMainScreen();
        // Removing ItemDetailsView after start makes the description show as plain text and drops
        // the ABOUT and RESOURCES tabs.
        LVATabUtilities.appProperties.remove("ItemDetailsView");
        View screen = tapToDetails("Welcome");

        assertEquals("A short welcome to the sample app.", text(screen, R.id.tvExpandDescription));
        assertEquals(Arrays.asList("CHAPTERS", "UP NEXT"), tabs(screen));
        // Expected divider in pixels: density rounded, at least 1; density 1.5 gives 2, density
        // 0.75 gives 1.
        int divider = Math.max(1, Math.round(TestApp.main().getResources().getDisplayMetrics().density));
        assertEquals(divider, gapBetweenFirstRows(screen));
        selectTab(screen, "UP NEXT");
        // Switching away and back must not add a second divider between the same rows.
        selectTab(screen, "CHAPTERS");
        assertEquals(divider, gapBetweenFirstRows(screen));
    }

    @Test
    public void aVideosDownloadAndItsResourcesKeepApart() throws Exception {
        openDetails("Welcome");
        // Finishing the viewer returns to the details screen so the video download can follow.
        openResource("Poster").finish();
        assertTrue(storedResource("poster.png").isFile());

        downloadVideo();
        File video = new File(TestApp.main().getFilesDir(), "1001");
        assertArrayEquals(serverFile("cdn.example/sampleapp/welcome_360.mp4"), Files.readAllBytes(video.toPath()));

        assertTrue(openResource("Notes").findViewById(R.id.pdfView).isShown());
        assertArrayEquals(serverFile("s3.amazonaws.com/vidapp-bucket/sampleapp/notes.pdf"), Files.readAllBytes(storedResource("notes.pdf").toPath()));
        // A resource downloaded after the video must leave the video's file unchanged.
        assertArrayEquals(serverFile("cdn.example/sampleapp/welcome_360.mp4"), Files.readAllBytes(video.toPath()));
    }

    @Test
    public void aDownloadThatFailsOrThatThePdfViewerTakesOverLeavesNothingRunningOrDownloaded() {
        // The server holds no file at Morning Talk's download address.
        openDetails("Morning Talk");
        // downloadVideo returns once no download task remains, whether the download ended or
        // failed.
        downloadVideo();
        assertNotEquals(LVAConstants.VIDEO_DOWNLOADED, LVATabUtilities.vidAppVideos.get("1003").isDownloaded());
        assertFalse(new File(TestApp.main().getFilesDir(), "1003").exists());
        assertEquals(R.drawable.ic_download, imageOf(details().getView(), R.id.ivDownload));

        // Back leaves the details screen; the MORE tab's Notes list holds Study Notes.
        TestApp.main().onBackPressed();
        TestApp.tapText(TestApp.tabBar(), "MORE");
        TestApp.tapText(TestApp.currentTabScreen(), "Notes");
        View screen = tapToDetails("Study Notes");
        // Two taps, because a first tap that left a download behind would keep the second from
        // opening the viewer.
        for (int tap = 0; tap < 2; tap++) {
            TestApp.click(screen.findViewById(R.id.ivDownload));
            Intent viewer = shadowOf(TestApp.main()).getNextStartedActivity();
            assertNotNull("no viewer at tap " + tap, viewer);
            assertEquals(PDFViewerActivity.class.getName(), viewer.getComponent().getClassName());
            // Each tap must open the PDF viewer with the server address instead of downloading the
            // item.
            assertEquals(TestApp.server().url() + "/s3.amazonaws.com/vidapp-bucket/sampleapp/notes.pdf",
                    viewer.getStringExtra(PDFViewerActivity.URL_DOWNLOAD_PDF_FILE));
        }
        // Neither tap may leave a download task registered.
        assertTrue(LVATabUtilities.videoDownloadTasks.isEmpty());
    }

    @Test
    public void anItemWithNothingBelowItsTitleOpensAndUpNextRowsShowTheirOwnRunningTime() {
        TestApp.startMainScreen();
        TestApp.tapText(TestApp.tabBar(), "MORE");
        TestApp.tapText(TestApp.currentTabScreen(), "Music");
        // Opening Theme Song proves a details screen works with nothing below its title.
        assertEquals("Theme Song", text(tapToDetails("Theme Song"), R.id.fullScreenPreviewVideoTitle));

        TestApp.main().onBackPressed();
        TestApp.tapText(TestApp.tabBar(), "SERIES");
        View screen = tapToDetails("Second Series", "Lesson 1");
        // Six rows show their own 01:00; the last five have no running time and show an empty
        // text.
        assertEquals(Arrays.asList("01:00", "01:00", "01:00", "01:00", "01:00", "01:00", "", "", "", "", ""),
                BrowseTest.rowTexts(screen, R.id.tvDuration));
    }

    @Test
    public void aDetailsScreenReopenedWhileItsVideoDownloadsShowsTheFinishedDownload() throws Exception {
        openDetails("Welcome");
        // The held response keeps the download running while the screen is closed and opened
        // again.
        TestApp.Held held = new TestApp.Held(new StubServer.Response(200, "video/mp4", serverFile("cdn.example/sampleapp/welcome_360.mp4")));
        TestApp.server().handle("/cdn.example/sampleapp/welcome_360.mp4", held);
        TestApp.click(details().getView().findViewById(R.id.ivDownload));
        TestApp.main().onBackPressed();
        tapToDetails("Welcome");

        // The download finishes only after the reopen, so the new screen must learn of it.
        held.release();
        waitForDownload();
        assertEquals(R.drawable.ic_delete_download, imageOf(details().getView(), R.id.ivDownload));
        // Finishing the download must not start any activity.
        assertNull(shadowOf(TestApp.main()).getNextStartedActivity());
    }

    @Test
    public void scheduleAndCompleteAskASignedOutUserToSignIn() {
        View screen = openDetails("Welcome");

        // Both buttons follow the same sign-in rule.
        for (int id : new int[]{R.id.ivMarkAsComplete, R.id.ivAddToSchedule}) {
            TestApp.click(screen.findViewById(id));
            assertEquals("Sorry, you're not signed in!", TestApp.dialogTitle());
            // The negative button dismisses the prompt, and the button must stay unlit.
            TestApp.click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
            assertFalse(lit((ImageView) screen.findViewById(id)));
        }
        // The pause gives any stray request time to come back before checking that no event
        // arrived.
        TestApp.idle(500);
        assertTrue(LVATabUtilities.currentMonthEvents.isEmpty());
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Starts the app and taps the titles in turn from the home tab, the last one a video; returns
     * the details screen's view.
     */
    static View openDetails(String... path) {
        // The main screen is started fresh, so every title path begins on the home tab.
        TestApp.startMainScreen();
        return tapToDetails(path);
    }

    /**
     * Taps the titles in turn on the shown main screen, the last one a video; returns the details
     * screen's view.
     */
    static View tapToDetails(String... path) {
        for (String title : path) {
            // A pause before each tap lets the previous screen settle.
            TestApp.idle(TestApp.TAP_PAUSE_MS);
            // The row must be bound before tapText can find its text.
            scrollToRow(TestApp.currentTabScreen(), title);
            TestApp.tapText(TestApp.currentTabScreen(), title);
        }
        TestApp.waitUntil("the details screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return details().getView() != null && details().getView().isShown();
            }
        });
        // The extra pause lets the screen's own start work finish.
        TestApp.idle(700);
        // Activities started while the screen opened are drained, so later getNextStartedActivity
        // checks see only those started by the test's taps.
        while (shadowOf(TestApp.main()).getNextStartedActivity() != null) {
            // what the start opened
        }
        return details().getView();
    }

    /**
     * Scrolls the first list under the root until a row with the text shows.
     */
    static void scrollToRow(View root, String text) {
        RecyclerView list = TestApp.find(root, RecyclerView.class);
        // The loop stops as soon as the text is found or after every position has been bound once,
        // so a title never found ends without error here.
        for (int position = 0; TestApp.findByText(root, text) == null && position < list.getAdapter().getItemCount(); position++) {
            TestApp.row(list, position);
        }
    }

    static VideoDetailScreen2 details() {
        // Whatever fragment is on top is cast, so this only holds while a details screen is the
        // current fragment.
        return (VideoDetailScreen2) FullScreenNavigator.getCurrentFragment();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View list(View screen) {
        return screen.findViewById(R.id.recyclerView);
    }

    static List<String> tabs(View screen) {
        return TestApp.texts(screen.findViewById(R.id.tabLayout));
    }

    /**
     * Taps the tab of the details screen whose label is the text.
     */
    static void selectTab(View screen, String label) {
        View view = TestApp.waitForText(screen.findViewById(R.id.tabLayout), label);
        // The tab's label is not clickable itself, so the loop climbs to the nearest clickable
        // parent.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        TestApp.click(view);
        TestApp.idle(200);
    }

    /**
     * Opens the resource from the details screen's Resources tab and waits until its viewer has
     * loaded it.
     */
    static Activity openResource(String title) {
        View screen = details().getView();
        selectTab(screen, "RESOURCES");
        TestApp.tapText(list(screen), title);
        // The viewer is the activity the main activity asked to start, now started for real.
        final Activity viewer = TestApp.startNextActivity(TestApp.main());
        TestApp.waitUntil(title + " loaded", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The loading title hides once the viewer has its file.
                return !viewer.findViewById(R.id.title_loading_image).isShown();
            }
        });
        return viewer;
    }

    /**
     * Taps download on the details screen and waits until the screen shows the finished download.
     */
    static void downloadVideo() {
        TestApp.click(details().getView().findViewById(R.id.ivDownload));
        waitForDownload();
    }

    /**
     * Waits until no download runs and the details screen shows.
     */
    static void waitForDownload() {
        TestApp.waitUntil("the download", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both are needed: no running download, and a details screen in place, which
                // matters when the screen was closed and reopened meanwhile.
                return LVATabUtilities.videoDownloadTasks.isEmpty() && details().getView() != null;
            }
        });
        // The pause lets the screen redraw its download button after the task ends.
        TestApp.idle(300);
    }

    static byte[] serverFile(String path) throws IOException {
        // The path is relative to the files folder, without a leading slash.
        return Files.readAllBytes(new File(StubServer.dataDir(), "files/" + path).toPath());
    }

    /**
     * Where the resource downloads of video 1001 are kept.
     */
    static File storedResource(String name) {
        // The folder is fixed to video 1001, so this only fits the Welcome screen.
        return new File(FileDownloader.folderOf("1001"), name);
    }

    static int imageOf(View root, int id) {
        // Yields the drawable resource id the image was built from, not a drawable object.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static boolean lit(ImageView button) {
        // Lit means the button's colour filter equals one made from the app's highlight colour in
        // SRC_ATOP mode; no filter means unlit.
        return new PorterDuffColorFilter(GetPropertiesApp.getTextHighlight(), PorterDuff.Mode.SRC_ATOP).equals(button.getColorFilter());
    }

    /**
     * The space between the first two rows of the details screen's list.
     */
    static int gapBetweenFirstRows(View screen) {
        RecyclerView list = (RecyclerView) list(screen);
        // Scrolling to the top and idling lays out the first two rows; their gap is the second's
        // top minus the first's bottom, 2 px for a 2 px divider.
        list.scrollToPosition(0);
        TestApp.idle(100);
        return list.findViewHolderForAdapterPosition(1).itemView.getTop() - list.findViewHolderForAdapterPosition(0).itemView.getBottom();
    }

    static boolean onScreen(View view) {
        // isShown alone is true for an attached view scrolled out of sight, so the visible
        // rectangle is checked as well.
        return view.isShown() && view.getGlobalVisibleRect(new Rect());
    }

    static void waitForEvents(final int count) {
        TestApp.waitUntil(count + " events", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The size must equal the count exactly, so a wait for 1 after 2 events passes
                // only once one is removed.
                return LVATabUtilities.currentMonthEvents.size() == count;
            }
        });
    }
}
