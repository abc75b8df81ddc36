/*
 * Holds one video's metadata, mostly as strings, and derives display text, file choices and
 * download state from it. Chapters are ordered by their numeric position string, and file URLs are
 * picked by treating each file's type as a vertical resolution, with "HLS" looked up separately.
 * Download state compares the length of a file named after videoId in the app's files directory
 * with a size kept in shared preferences. Several methods read shared static state in
 * LVATabUtilities (context, products, videos, current-month events), so that state must be filled
 * before they are called.
 */
package com.brideno.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.brideno.event.Event;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;
import com.brideno.helper.Config;

public class Video {

    String videoId = "";

    String tabId = "";

    String appId = "";
    String originalFilename = "";
    String title = "";
    String subtitle = "";
    String description = "";
    String thumbnailSource = "";

    String previewVideoId = "";

    String durationSeconds = "";
    String productId = "";
    String vimeoId = "";
    String dateUploaded = "";
    String hasSmall = "";
    String hasMedium = "";
    String hasLarge = "";
    String status = "";

    String dataSource = "";
    String sourceId = "";
    String publisherId = "";
    String streamSessionId = "";
    String type = "";
    boolean accessibleInApp = false;

    public boolean isLoadData = false;

    /**
     * Chapters keyed by an id; their order comes only from each chapter's position string, read by
     * loadChaptersIntoList.
     */
    Map<String, Chapter> chapters = new HashMap<>();
    /**
     * File here resolves to this package's own type, not java.io.File, which is why disk access
     * below spells out java.io.File in full.
     */
    Map<String, File> files = new HashMap<>();
    Map<String, String> thumbnails = new HashMap<>();

    ArrayList<ViewOptions> viewOptions;

    /**
     * In-memory fallback size; -1 means unknown, and getFileSize prefers the value stored in
     * preferences.
     */
    private int fileSize = -1;

    public Comments comments;

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    private List<Chapter> chapterList = new ArrayList<>();

    // Adds chapters ordered by their position, starting at the given position
    private void loadChaptersIntoList(int indexPos) {
        // Walks positions indexPos, indexPos+1, ... up to chapters.size(), adding the first
        // chapter whose position equals that number as a decimal string. With positions "1", "2",
        // "3" the list is built in that order; with "1" and "3" in a map of size 2, position 2
        // finds nothing and position 3 exceeds the size, so only one chapter is listed. A position
        // such as "01" never matches.
        if (indexPos <= chapters.size()) {
            for (Map.Entry<String, Chapter> entry : chapters.entrySet()) {
                if (entry.getValue().getPosition().equals(String.valueOf(indexPos))) {
                    if (chapterList.size() < chapters.size()) {
                        // Gives each listed chapter a back-reference to this video.
                        entry.getValue().video = this;
                        chapterList.add(entry.getValue());
                    }
                    break;
                }
            }
            indexPos++;
            // Recursion stops once every chapter is listed or the position passes the map size, so
            // the depth is at most the chapter count.
            if (chapterList.size() < chapters.size()) {
                loadChaptersIntoList(indexPos);
            }
        }
    }

    private List<Resource> resources = new ArrayList<>();

    @Deprecated
    public List<Resource> getResources() {
        return resources;
    }

    private List<Resource> resourcesWithoutZipType;

    public List<Resource> getResourcesWithoutZipType() {
        // The filtered list is built on the first call and kept; a later setResources does not
        // rebuild it.
        if (resourcesWithoutZipType == null) {
            resourcesWithoutZipType = new ArrayList<>(resources.size());
            for (Resource resource : resources) {
                if (!resource.getType().equals("zip")) {
                    resourcesWithoutZipType.add(resource);
                }
            }
        }
        return resourcesWithoutZipType;
    }

    public void setResources(List<Resource> resources) {
        this.resources = resources;
    }

    /**
     * Returns the first resource with that id, or null when none matches.
     */
    public Resource getResourceFromId(String resourceId) {
        for (Resource resource : resources) {
            if (resource.getResourceId().equals(resourceId)) {
                return resource;
            }
        }
        return null;
    }

    public ArrayList<Chapter> getChapterList() {
        // The same list instance is cleared and refilled on every call, so a list a caller got
        // earlier changes too. The cast holds because chapterList is created as an ArrayList.
        chapterList.clear();
        loadChaptersIntoList(1);
        return (ArrayList<Chapter>) chapterList;
    }

    public String getRunningTime() {
        // A duration that is neither ISO ("PT...") nor whole seconds, such as "blank", is absent.
        if (durationSeconds.contains("PT") || durationSeconds.matches("\\d+")) {
            if (durationSeconds.contains("PT")) {
                HashMap<String, String> iso8601Timeconversion = new HashMap<>();
                iso8601Timeconversion.put("PT(\\d\\d)S", "00:$1");
                iso8601Timeconversion.put("PT(\\d\\d)M", "$1:00");
                iso8601Timeconversion.put("PT(\\d\\d)H", "$1:00:00");
                iso8601Timeconversion.put("PT(\\d\\d)M(\\d\\d)S", "$1:$2");
                iso8601Timeconversion.put("PT(\\d\\d)H(\\d\\d)S", "$1:00:$2");
                iso8601Timeconversion.put("PT(\\d\\d)H(\\d\\d)M", "$1:$2:00");
                iso8601Timeconversion.put("PT(\\d\\d)H(\\d\\d)M(\\d\\d)S", "$1:$2:$3");

                // Pads each lone digit between non-digits to two digits so the keys' \d\d groups
                // fit: "PT1M5S" becomes "PT01M05S", which matches the minutes-and-seconds key and
                // gives "01:05"; "PT5M" becomes "PT05M" and gives "05:00".
                String paddedValue = durationSeconds.replaceAll("(?<=[^\\d])(\\d)(?=[^\\d])", "0$1");
                // Pattern.matches must match the whole string, so at most one key fits a value and
                // the HashMap iteration order does not change the result. A value no key fits,
                // such as "PT125M" or "PT1M3.5S", is treated as absent.
                String regex = getRegex(paddedValue, iso8601Timeconversion);

                return regex == null ? "0" : paddedValue.replaceAll(regex, iso8601Timeconversion.get(regex));

            } else {
                // Whole seconds give a minute count, not a clock string: "125" gives 125/60 = 2,
                // plus 1, so "3"; "59" gives "1". A digit string beyond int range makes parseInt
                // throw.
                int duration = (Integer.parseInt(durationSeconds) / 60) + 1;
                // round up
                if (duration == 1) {
                    return "" + duration;
                } else {
                    return "" + duration;
                }
            }
        } else {
            return "0";
        }
    }

    public String getVideoEntryTimeText() {
        // "blank", or any other text that is not whole seconds, is treated as an absent duration.
        if (TextUtils.isEmpty(durationSeconds) || !durationSeconds.matches("\\d+")) {
            return "";
        }
        // Splits seconds into hours, minutes and seconds: "3725" gives 1 h, 125 s left, 2 min and
        // 5 s, so "01:02:05"; "125" has no hours and gives "02:05". A digit string beyond long
        // range makes parseLong throw.
        int duration = (int) Long.parseLong(durationSeconds);

        int hrs = duration / 3600;
        int dif = duration - hrs * 3600;
        int min = dif / 60;
        int sec = dif - min * 60;

        if (hrs == 0) {
            return String.format("%02d", min) + ":" + String.format("%02d", sec);
        } else {
            return String.format("%02d", hrs) + ":" + String.format("%02d", min) + ":" + String.format("%02d", sec);
        }
    }

    @Nullable
    private static String getRegex(String paddedValue, HashMap<String, String> iso8601Timeconversion) {
        // Returns the first key whose pattern matches the whole value, or null so the caller can
        // fall back to "0".
        for (String key : iso8601Timeconversion.keySet()) {
            if (Pattern.matches(key, paddedValue)) {
                return key;
            }
        }
        return null;
    }

    public Product getProduct() {
        // Returns the product whose id matches this video's productId, else the first product in
        // the list, else null when the list is empty.
        for (int i = 0; i < LVATabUtilities.vidAppProducts.size(); i++) {
            if (LVATabUtilities.vidAppProducts.get(i).getProductId().equals(productId)) {
                return LVATabUtilities.vidAppProducts.get(i);
            }
        }
        if (LVATabUtilities.vidAppProducts.size() > 0) {
            return LVATabUtilities.vidAppProducts.get(0);
        } else {
            return null;
        }
    }

    public Video getPreviewVideo() {
        // Falls back to this video itself when previewVideoId is not a key in the shared video
        // map.
        return LVATabUtilities.vidAppVideos.get(previewVideoId) == null ? this : LVATabUtilities.vidAppVideos.get(previewVideoId);
    }

    public Boolean hasPreviewVideo() {
        // "0", "" and "-1" all mean no preview video.
        if (
                previewVideoId.equals("0") ||
                        previewVideoId.equals("") ||
                        previewVideoId.equals("-1")
                ) {
            return false;
        } else {
            return true;
        }
    }

    // Prefers the 360p file, otherwise the first non-empty one by ascending resolution
    public String getDownloadFileUrl() {
        // A TreeMap keeps resolutions in ascending order for the fallback loop; two files with the
        // same resolution leave only the one seen last in the HashMap's order.
        Map<Integer, String> fileData = new TreeMap<>();
        Log.d("FILE DOWNLOAD", "" + files);
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // Types that are not whole numbers, such as "HLS", give -1 and are skipped.
            int videoResolution = getResolutionVideo(entry.getValue().getType());
            if (videoResolution != -1) {
                fileData.put(videoResolution, entry.getValue().getUrl());
            }
        }
        // Example: types "240", "360", "720" give the 360 URL; "720" and "240" alone give the 240
        // URL. With no numeric types the map is empty and null is returned.
        String filePath = fileData.get(360);

        if (TextUtils.isEmpty(filePath)) {
            for (Map.Entry<Integer, String> entry : fileData.entrySet()) {
                filePath = entry.getValue();
                if (!TextUtils.isEmpty(filePath)) {
                    break;
                }
            }
        }
        return filePath;
    }

    public int getResolutionVideo(String type) {
        int result;
        try {
            // A null or non-numeric type makes parseInt throw, which is caught and reported as -1
            // after printing the stack trace.
            result = Integer.parseInt(type);
        } catch (Exception e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    public String getHlsFileUrl() {
        String filePath = "";
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // Returns the first "HLS" file in HashMap iteration order, or "" when there is none.
            if (entry.getValue().getType().equals("HLS")) {
                filePath = entry.getValue().getUrl();
                break;
            }
        }
        return filePath;
    }

    public String getLDFileUrl() {
        String filePath = "";
        for (Map.Entry<String, File> entry : files.entrySet()) {
            int videoResolution = getResolutionVideo(entry.getValue().getType());
            // Any resolution below 360 counts; with several, the one seen last in HashMap order
            // wins, as in the SD and HD methods below.
            if (videoResolution != -1 && videoResolution < 360) {
                filePath = entry.getValue().getUrl();
            }
        }
        return filePath;
    }

    public String getSDFileUrl() {
        String filePath = "";
        for (Map.Entry<String, File> entry : files.entrySet()) {
            int videoResolution = getResolutionVideo(entry.getValue().getType());
            // 360 through 540 inclusive counts as SD.
            if (360 <= videoResolution && videoResolution <= 540) {
                filePath = entry.getValue().getUrl();
            }
        }
        return filePath;
    }

    public String getHDFileUrl() {
        String filePath = "";
        for (Map.Entry<String, File> entry : files.entrySet()) {
            // No explicit -1 check is needed here, since -1 is never above 540.
            if (540 < getResolutionVideo(entry.getValue().getType())) {
                filePath = entry.getValue().getUrl();
            }
        }
        return filePath;
    }

    public int isDownloaded() {
        // Uses the shared context, so it must be set before this overload is called.
        return isDownloaded(LVATabUtilities.context);
    }

    public int isDownloaded(Context context) {
        // A negative stored size means no size was recorded, and that is reported as
        // VIDEO_NEVER_DOWNLOADED, the same as an absent file.
        if (getFileSize() < 0) {
            //checking file size failed
            return LVAConstants.VIDEO_NEVER_DOWNLOADED;
        }
        try {
            // The download lives at filesDir/videoId, the same path deleteVideo removes.
            java.io.File file = new java.io.File(context.getFilesDir() + "/" + videoId);
            long fileSize = file.length();
            // File.length() is also 0 for a file that does not exist, so a missing file and an
            // empty file both give VIDEO_NEVER_DOWNLOADED.
            if (fileSize == 0) {
                return LVAConstants.VIDEO_NEVER_DOWNLOADED;
            } else if (fileSize < .9999 * getFileSize()) { //status: partially downloaded
                return LVAConstants.VIDEO_DOWNLOADING;
            } else { //status: is downloaded
                return LVAConstants.VIDEO_DOWNLOADED;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public void deleteVideo(Context context) {
        java.io.File file = new java.io.File(context.getFilesDir() + "/" + videoId);
        // The boolean result of delete is ignored, so a missing file is not reported.
        file.delete();
    }

    public void deletePDF(Context context, String fileName) {
        java.io.File file = new java.io.File(context.getFilesDir() + "/" + fileName);
        file.delete();
    }

    public void setFileSize(int fs) {
        fileSize = fs;
        SharedPreferences prefs = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
        // Stored under videoId + "FILESIZE" in preferences named after the package, so the size
        // outlives this object; apply() writes it asynchronously.
        prefs.edit().putInt(videoId + "FILESIZE", fs).apply();
    }

    public int getFileSize() {
        SharedPreferences prefs = LVATabUtilities.context.getSharedPreferences(LVATabUtilities.context.getPackageName(), Context.MODE_PRIVATE);
        // -1 doubles as "not stored", so storing -1 through setFileSize reads back the same as
        // never storing a size.
        int prefFileSize = prefs.getInt(videoId + "FILESIZE", -1);
        if (prefFileSize != -1) {
            return prefFileSize;
        } else {
            return fileSize;
        }
    }

    public Boolean isPurchased() {
        return Utilities.isItemPurchased("video", videoId);
    }

    public Boolean hasDescription() {
        // The literal text "null" is treated as no description, as is an empty string.
        if (description.length() > 0 && !description.equals("null")) {
            return true;
        } else {
            return false;
        }
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getOriginalFilename() {
        return originalFilename;
    }

    public void setOriginalFilename(String originalFilename) {
        this.originalFilename = originalFilename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailSource() {
        return thumbnailSource;
    }

    public void setThumbnailSource(String thumbnailSource) {
        this.thumbnailSource = thumbnailSource;
    }

    public String getPreviewVideoId() {
        return previewVideoId;
    }

    public void setPreviewVideoId(String previewVideoId) {
        this.previewVideoId = previewVideoId;
    }

    public String getDurationSeconds() {
        // Null is reported as "", matching the setter, which also stores null as "".
        return durationSeconds == null ? "" : durationSeconds;
    }

    public void setDurationSeconds(String durationSeconds) {
        this.durationSeconds = durationSeconds == null ? "" : durationSeconds;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getVimeoId() {
        return vimeoId;
    }

    public void setVimeoId(String vimeoId) {
        this.vimeoId = vimeoId;
    }

    public String getDateUploaded() {
        return dateUploaded;
    }

    public void setDateUploaded(String dateUploaded) {
        this.dateUploaded = dateUploaded;
    }

    public String getHasSmall() {
        return hasSmall;
    }

    public void setHasSmall(String hasSmall) {
        this.hasSmall = hasSmall;
    }

    public String getHasMedium() {
        return hasMedium;
    }

    public void setHasMedium(String hasMedium) {
        this.hasMedium = hasMedium;
    }

    public String getHasLarge() {
        return hasLarge;
    }

    public void setHasLarge(String hasLarge) {
        this.hasLarge = hasLarge;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Map<String, Chapter> getChapters() {
        return chapters;
    }

    public void setChapters(Map<String, Chapter> chapters) {
        this.chapters = chapters;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public void setFiles(Map<String, File> files) {
        this.files = files;
    }

    public Map<String, String> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(Map<String, String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * The id by which the source (VHX, Pivotshare, Kajabi) knows the app's video videoId: the
     * video's sourceId, or videoId when the video is unknown or has none.
     */
    public static String sourceIdOf(String videoId) {
        Video video = LVATabUtilities.vidAppVideos.get(videoId);
        return video != null && !TextUtils.isEmpty(video.getSourceId()) ? video.getSourceId() : videoId;
    }

    private String pivotSharePreviewVideoUrl = "";

    public String getPivotsharePreviewVideoUrl() {
        return pivotSharePreviewVideoUrl;
    }

    public void setPivotsharePreviewVideoUrl(String pivotsharePreviewVideoUrl) {
        this.pivotSharePreviewVideoUrl = pivotsharePreviewVideoUrl;
    }

    public String getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    public String getStreamSessionId() {
        return streamSessionId;
    }

    public void setStreamSessionId(String streamSessionId) {
        this.streamSessionId = streamSessionId;
    }

    private String tabItemPosition = "";

    public String getTabItemPosition() {
        return tabItemPosition;
    }

    public void setTabItemPosition(String tabItemPosition) {
        this.tabItemPosition = tabItemPosition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isAccessibleInApp() {
        return accessibleInApp;
    }

    public void setAccessibleInApp(boolean accessibleInApp) {
        this.accessibleInApp = accessibleInApp;
    }

    public String getThumbnailURI(String key) {
        String thumbnail;
        // Looks up the size or style key first and falls back to thumbnailSource when the map has
        // no entry for it.
        if (thumbnails.get(key) != null) {
            thumbnail = thumbnails.get(key);
        } else {
            thumbnail = thumbnailSource;
        }
        // A bare file name, one without "http", is turned into a full media URL under the app's
        // images path via Config.url; an empty name stays empty.
        if (!thumbnail.contains("http") && !thumbnail.equals("")) {
            thumbnail = Config.url("http://media-cdn.example/" + LVATabUtilities.getAppId() + "/images/" + thumbnail);
        }
        return thumbnail;
    }

    public Boolean markedAsComplete() {
        for (Event event : LVATabUtilities.currentMonthEvents) {
            // Today's date as yyyy-MM-dd; an event counts only if its date text contains it, so a
            // video watched on an earlier day is not marked complete.
            String entryCompletedDate = DateFormat.format("yyyy-MM-dd", new Date()).toString();
            // The event must match this video's id (compared as text), item type "video", the same
            // data source and event type "watched". Only the shared current-month event list is
            // searched.
            if (
                    Integer.toString(event.getItemId()).equals(videoId) &&
                            event.getItemType().equals("video") &&
                            event.getDataSource().equals(dataSource) &&
                            event.getEventType().equals("watched") &&
                            event.getEventDate().contains(entryCompletedDate)
                    ) {
                return true;
            }
        }
        return false;
    }
}
