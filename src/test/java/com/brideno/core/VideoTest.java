/*
 * Checks Video's rules, each on a video read from the server's JSON through Models: running time
 * and entry time text from a number of seconds or an ISO duration, chapters sorted by position,
 * the choice of download file among the resolutions, and the download state taken from the
 * recorded size and the file on disk. Set-up clears the app-wide maps before each test. The
 * download tests write the file with Models.writeDownload, so the state follows from the recorded
 * size set beforehand and from the bytes actually written.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.IOException;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Video's rules: running time, entry time text, chapter order, download file and download state. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    @Before
    public void setUp() {
        Models.reset();
    }

    /**
     * Every video here has id 1001, so the download file written for "1001" belongs to whichever
     * instance the test asks.
     */
    private static Video withDuration(String durationSeconds) {
        return Models.video("{'videoId': '1001', 'durationSeconds': '" + durationSeconds + "'}");
    }

    @Test
    public void runningTimeIsWholeMinutesPlusOne() {
        // 125 seconds is 2 whole minutes, plus one gives "3".
        assertEquals("3", withDuration("125").getRunningTime());
    }

    @Test
    public void runningTimeOfAnIsoDurationIsClockText() {
        // 1 hour, 5 minutes and 3 seconds becomes "01:05:03", each field two digits wide.
        assertEquals("01:05:03", withDuration("PT1H5M3S").getRunningTime());
    }

    @Test
    public void entryTimeTextUnderAnHourIsMinutesAndSeconds() {
        // 125 seconds is 2 minutes and 5 seconds, giving "02:05".
        assertEquals("02:05", withDuration("125").getVideoEntryTimeText());
    }

    @Test
    public void entryTimeTextFromAnHourShowsHours() {
        // 3725 is 3600 + 120 + 5 seconds, so the hours field appears: "01:02:05".
        assertEquals("01:02:05", withDuration("3725").getVideoEntryTimeText());
    }

    @Test
    public void entryTimeTextIsEmptyWithoutADuration() {
        assertEquals("", withDuration("blank").getVideoEntryTimeText());
    }

    @Test
    public void anUnreadableDurationIsAbsent() {
        assertEquals("0", withDuration("blank").getRunningTime());
        // A fractional second in the ISO text makes the whole duration unreadable, giving "0" and
        // an empty text.
        assertEquals("0", withDuration("PT1M3.5S").getRunningTime());
        assertEquals("", withDuration("PT1M3.5S").getVideoEntryTimeText());
    }

    @Test
    public void chaptersComeInPositionOrderAndKnowTheirVideo() {
        // The map keys c9, c1, c5 are out of order; positions 3, 1 and 2 sort the chapters to
        // entry times 0, 60, 120.
        Video video = Models.video("{'videoId': '1001', 'chapters': {"
                + "'c9': {'title': 'Part 3', 'position': '3', 'videoEntryTime': '120'},"
                + "'c1': {'title': 'Intro', 'position': '1', 'videoEntryTime': '0'},"
                + "'c5': {'title': 'Part 2', 'position': '2', 'videoEntryTime': '60'}}}");

        List<Chapter> chapters = video.getChapterList();

        assertEquals(3, chapters.size());
        assertEquals("0", chapters.get(0).getVideoEntryTime());
        assertEquals("60", chapters.get(1).getVideoEntryTime());
        assertEquals("120", chapters.get(2).getVideoEntryTime());
        // The chapter refers back to this same Video object, not to a copy of it.
        assertSame(video, chapters.get(2).getVideo());
    }

    @Test
    public void downloadFileIsThe360pOne() {
        Video video = Models.video("{'videoId': '1001', 'files': {"
                + "'1': {'type': '720', 'url': 'http://cdn.example/v_720.mp4'},"
                + "'2': {'type': '360', 'url': 'http://cdn.example/v_360.mp4'},"
                + "'3': {'type': '240', 'url': 'http://cdn.example/v_240.mp4'}}}");

        // 360p is chosen even though a lower 240p file exists.
        assertEquals("http://cdn.example/v_360.mp4", video.getDownloadFileUrl());
    }

    @Test
    public void downloadFileWithout360pIsTheLowestResolutionNeverHls() {
        Video video = Models.video("{'videoId': '1001', 'files': {"
                + "'1': {'type': 'HLS', 'url': 'http://cdn.example/v.m3u8'},"
                + "'2': {'type': '1080', 'url': 'http://cdn.example/v_1080.mp4'},"
                + "'3': {'type': '540', 'url': 'http://cdn.example/v_540.mp4'}}}");

        // With no 360p file, HLS is passed over and 540 is the lowest of the numbered resolutions.
        assertEquals("http://cdn.example/v_540.mp4", video.getDownloadFileUrl());
    }

    @Test
    public void aFileOfTheRecordedSizeIsDownloadedAfterARestart() throws IOException {
        // The size recorded on this instance has to be kept outside the object, because the
        // instance read again below is built from JSON that has no size.
        withDuration("125").setFileSize(1000);
        Models.writeDownload("1001", 1000);

        // The app reads the video again from the server's data at its next start.
        assertEquals(LVAConstants.VIDEO_DOWNLOADED, withDuration("125").isDownloaded());
    }

    @Test
    public void aFileShortOfTheRecordedSizeIsPartlyDownloaded() throws IOException {
        Video video = withDuration("125");
        video.setFileSize(1000);
        // 400 of the recorded 1000 bytes are on disk, which counts as downloading.
        Models.writeDownload("1001", 400);

        assertEquals(LVAConstants.VIDEO_DOWNLOADING, video.isDownloaded());
    }

    @Test
    public void aFileWithNoRecordedSizeIsNotDownloaded() throws IOException {
        // A full-looking file without a recorded size still counts as never downloaded.
        Models.writeDownload("1001", 1000);

        assertEquals(LVAConstants.VIDEO_NEVER_DOWNLOADED, withDuration("125").isDownloaded());
    }

    @Test
    public void aDeletedDownloadIsNotDownloaded() throws IOException {
        Video video = withDuration("125");
        video.setFileSize(1000);
        Models.writeDownload("1001", 1000);

        // After the delete, the state is the same as if the file had never been written.
        video.deleteVideo(LVATabUtilities.context);

        assertEquals(LVAConstants.VIDEO_NEVER_DOWNLOADED, video.isDownloaded());
    }
}
