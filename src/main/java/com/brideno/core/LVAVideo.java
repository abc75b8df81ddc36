package com.brideno.core;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the older screens: a video, PDF, MP3 or link to another view, read from a raw tab data
 * file (LVATabUtilities.readVideoVariables) or from VHX. It is Parcelable so that the screens can
 * keep their rows in a saved state.
 */
public class LVAVideo implements Parcelable {

    private String displayName = "";
    private String subtitle = "";
    /**
     * Drawable id of a local thumbnail, 0 when there is none; thumbnailName is its name.
     */
    private int thumbnail;
    private String thumbnailName = "";
    private String thumbnailSmall = "";
    private String thumbnailMedium = "";
    private String thumbnailLarge = "";
    private String thumbnailBlurred = "";
    /**
     * The file name of the preview video, "" or "No Preview Video" when there is none.
     */
    private String previewVideo = "";
    /**
     * One or more comma-separated file names, a VHX id ("VHX" + id) or an address.
     */
    private String filename = "";
    private String productId = "";
    private String parentProductId = "";
    private String description = "";
    private String unformattedDescription = "";
    /**
     * What a tap does: "playVideo", "openPDF", "openMP3", "goToAnotherView" ...
     */
    private String videoType = "";
    /**
     * Start time of the row in the video, in milliseconds, or "blank".
     */
    private String videoEntryTime = "0";
    private String sectionHeader = "";
    private boolean displaySectionHeader = false;
    private boolean subViewOnlyAccessibleAfterPurchase = false;
    private int runningTime;
    private String runningTimeText = "";
    private String numberOfVideosInSubTabs = "";
    private String numberOfPDFsInSubTabs = "";
    private String numberOfMP3sInSubTabs = "";
    private String id = "";
    private boolean commentingEnabled = false;
    /**
     * Size in bytes of the downloaded file; negative when unknown.
     */
    private int fileSize = -1;

    public LVAVideo() {
    }

    protected LVAVideo(Parcel in) {
        displayName = in.readString();
        subtitle = in.readString();
        thumbnail = in.readInt();
        thumbnailName = in.readString();
        thumbnailSmall = in.readString();
        thumbnailMedium = in.readString();
        thumbnailLarge = in.readString();
        thumbnailBlurred = in.readString();
        previewVideo = in.readString();
        filename = in.readString();
        productId = in.readString();
        parentProductId = in.readString();
        description = in.readString();
        unformattedDescription = in.readString();
        videoType = in.readString();
        videoEntryTime = in.readString();
        sectionHeader = in.readString();
        displaySectionHeader = in.readInt() != 0;
        subViewOnlyAccessibleAfterPurchase = in.readInt() != 0;
        runningTime = in.readInt();
        runningTimeText = in.readString();
        numberOfVideosInSubTabs = in.readString();
        numberOfPDFsInSubTabs = in.readString();
        numberOfMP3sInSubTabs = in.readString();
        id = in.readString();
        commentingEnabled = in.readInt() != 0;
        fileSize = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(subtitle);
        dest.writeInt(thumbnail);
        dest.writeString(thumbnailName);
        dest.writeString(thumbnailSmall);
        dest.writeString(thumbnailMedium);
        dest.writeString(thumbnailLarge);
        dest.writeString(thumbnailBlurred);
        dest.writeString(previewVideo);
        dest.writeString(filename);
        dest.writeString(productId);
        dest.writeString(parentProductId);
        dest.writeString(description);
        dest.writeString(unformattedDescription);
        dest.writeString(videoType);
        dest.writeString(videoEntryTime);
        dest.writeString(sectionHeader);
        dest.writeInt(displaySectionHeader ? 1 : 0);
        dest.writeInt(subViewOnlyAccessibleAfterPurchase ? 1 : 0);
        dest.writeInt(runningTime);
        dest.writeString(runningTimeText);
        dest.writeString(numberOfVideosInSubTabs);
        dest.writeString(numberOfPDFsInSubTabs);
        dest.writeString(numberOfMP3sInSubTabs);
        dest.writeString(id);
        dest.writeInt(commentingEnabled ? 1 : 0);
        dest.writeInt(fileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LVAVideo> CREATOR = new Creator<LVAVideo>() {
        @Override
        public LVAVideo createFromParcel(Parcel in) {
            return new LVAVideo(in);
        }

        @Override
        public LVAVideo[] newArray(int size) {
            return new LVAVideo[size];
        }
    };

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * The drawable id of the local thumbnail, looked up by its name in the given context's package
     * (so it stays right after the row went through a saved state); the stored id when the name
     * finds none.
     */
    public int getThumbnail(Context context) {
        if (thumbnailName != null && !thumbnailName.isEmpty()) {
            int resourceId = context.getResources().getIdentifier(thumbnailName, "drawable", context.getPackageName());
            if (resourceId != 0) {
                return resourceId;
            }
        }
        return thumbnail;
    }

    public void setThumbnail(int thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getThumbnailName() {
        return thumbnailName;
    }

    public void setThumbnailName(String thumbnailName) {
        this.thumbnailName = thumbnailName;
    }

    /**
     * True when the thumbnail is a drawable of the app rather than an address (VHX rows).
     */
    public boolean thumbnailIsLocal() {
        return thumbnail != 0 || (thumbnailName != null && !thumbnailName.isEmpty());
    }

    public void setThumbnailSmall(String thumbnailSmall) {
        this.thumbnailSmall = thumbnailSmall;
    }

    public String getThumbnailMedium() {
        return thumbnailMedium;
    }

    public void setThumbnailMedium(String thumbnailMedium) {
        this.thumbnailMedium = thumbnailMedium;
    }

    public void setThumbnailLarge(String thumbnailLarge) {
        this.thumbnailLarge = thumbnailLarge;
    }

    public void setThumbnailBlurred(String thumbnailBlurred) {
        this.thumbnailBlurred = thumbnailBlurred;
    }

    public String getPreviewVideo() {
        return previewVideo;
    }

    public void setPreviewVideo(String previewVideo) {
        this.previewVideo = previewVideo;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    /**
     * The name of the video's file in the storage bucket, which is also the name a download is
     * kept under: the first of the comma-separated file names, without any folder or address part.
     */
    public String getS3Filename() {
        String first = filename.split(",")[0].trim();
        return first.substring(first.lastIndexOf('/') + 1);
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setParentProductId(String parentProductId) {
        this.parentProductId = parentProductId;
    }

    /**
     * Whether the user owns the row's product (a "free" product always counts as owned).
     */
    public Boolean getPurchased() {
        return LVATabUtilities.isIAPPurchased(productId);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnformattedDescription() {
        return unformattedDescription;
    }

    public void setUnformattedDescription(String unformattedDescription) {
        this.unformattedDescription = unformattedDescription;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoEntryTime() {
        return videoEntryTime;
    }

    public void setVideoEntryTime(String videoEntryTime) {
        this.videoEntryTime = videoEntryTime;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    public boolean getDisplaySectionHeader() {
        return displaySectionHeader;
    }

    public void setDisplaySectionHeader(boolean displaySectionHeader) {
        this.displaySectionHeader = displaySectionHeader;
    }

    public void setSubViewOnlyAccessibleAfterPurchase(boolean subViewOnlyAccessibleAfterPurchase) {
        this.subViewOnlyAccessibleAfterPurchase = subViewOnlyAccessibleAfterPurchase;
    }

    /**
     * Running time in seconds for a row from a tab data file, in minutes for a VHX video.
     */
    public int getRunningTime() {
        return runningTime;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    public String getRunningTimeText() {
        return runningTimeText;
    }

    public void setRunningTimeText(String runningTimeText) {
        this.runningTimeText = runningTimeText;
    }

    public void setNumberOfVideosInSubTabs(String numberOfVideosInSubTabs) {
        this.numberOfVideosInSubTabs = numberOfVideosInSubTabs;
    }

    public void setNumberOfPDFsInSubTabs(String numberOfPDFsInSubTabs) {
        this.numberOfPDFsInSubTabs = numberOfPDFsInSubTabs;
    }

    public void setNumberOfMP3sInSubTabs(String numberOfMP3sInSubTabs) {
        this.numberOfMP3sInSubTabs = numberOfMP3sInSubTabs;
    }

    public String getID() {
        return id;
    }

    public void setID(String id) {
        this.id = id;
    }

    public void setCommentingEnabled(boolean commentingEnabled) {
        this.commentingEnabled = commentingEnabled;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int isDownloaded() {
        return isDownloaded(LVATabUtilities.context);
    }

    /**
     * The download state, as in LVAConstants: VIDEO_DOWNLOADED when the file under the app's files
     * folder (named by getS3Filename() without spaces, as playing from file reads it) has the
     * whole size, VIDEO_DOWNLOADING when it has less, VIDEO_NEVER_DOWNLOADED when it is absent or
     * empty, or when the size is unknown.
     */
    public int isDownloaded(Context context) {
        if (fileSize < 0) {
            return LVAConstants.VIDEO_NEVER_DOWNLOADED;
        }
        java.io.File file = new java.io.File(context.getFilesDir() + "/" + getS3Filename().replaceAll("\\s+", ""));
        long length = file.length();
        if (length == 0) {
            return LVAConstants.VIDEO_NEVER_DOWNLOADED;
        } else if (length < .9999 * fileSize) {
            return LVAConstants.VIDEO_DOWNLOADING;
        } else {
            return LVAConstants.VIDEO_DOWNLOADED;
        }
    }
}
