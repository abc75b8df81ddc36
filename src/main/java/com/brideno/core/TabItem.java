/*
 * Each entry of a tab points through childId at either a video, when type is "video", or another
 * tab, and most getters look that child up in the shared vidAppVideos or vidAppTabs maps and pass
 * the call on. When the child is not loaded, each getter falls back to a fixed value ("", "0",
 * false or null) instead of failing. The maps must already be filled and type and childId set
 * before these getters return real data. getRunningTimeOrNumberOfItemsInSubTabs builds the caption
 * for the item, using the child's duration or the number of entries in the child tab.
 */
package com.brideno.core;

import com.brideno.helper.TextResourceProvider;

import java.util.Map;

import static com.brideno.core.LVATabUtilities.vidAppTabs;
import static com.brideno.core.LVATabUtilities.vidAppVideos;

public class TabItem {

    String tabItemId = "";
    String appId = "";
    String tabId = "";
    public String childId = "";
    /**
     * Only the exact value "video" selects the video map; every other value, including "", is
     * treated as a tab id.
     */
    String type = "";
    String position = "";
    String category = "";
    String dataSource = "";
    public int mediaCount = 0;
    /**
     * Kept as text and read raw by the caption builder, so "" there means no caption, while
     * getVhxItemsCount reports it as "0".
     */
    private String vhxItemsCount = "";
    private String template = "";
    private String sectionHeader = "";



    /**
     * Both branches look up childId and return "" when nothing is loaded, so callers never get
     * null for a title.
     */
    public String getItemNameOrTitle(){
        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.getTitle();
            }else{
                return "";
            }
        } else {
            Tab tab = vidAppTabs.get(childId);
            if (tab!=null) {
                return vidAppTabs.get(childId).getName();
            } else {
                return "";
            }
        }

    }

    public String getThumbnailSource(){
        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.getThumbnailSource();
            }else{
                return "";
            }
        } else {
            Tab tab = vidAppTabs.get(childId);
            if (tab!=null) {
                return tab.getThumbnailSource();
            } else {
                return "";
            }
        }

    }

    public Boolean hasPreviewVideo() {
        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.hasPreviewVideo();
            }else{
                return false;
            }
        } else {
            Tab tab  = vidAppTabs.get(childId);
            if (tab != null) {
                return tab.hasPreviewVideo();
            } else {
                return false;
            }
        }
    }

    /**
     * The fallback here is "0" rather than "", so callers that treat the id as a number still get
     * a value when the child is missing.
     */
    public String getPreviewVideoId() {

        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.getPreviewVideoId();
            }else{
                return "0";
            }
        } else {
            Tab tab = vidAppTabs.get(childId);
            if (tab!=null) {
                return tab.getPreviewVideoId();
            } else {
                return "0";
            }
        }

    }

    /**
     * a preview video can be video or a child tab
     */
    public Video getPreviewVideo() {
        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.getPreviewVideo();
            }else{
                return null;
            }
        } else {
            Tab tab  = vidAppTabs.get(childId);
            if (tab != null) {
                return tab.getPreviewVideo();
            } else {
                return null;
            }
        }

    }


    /**
     * Unlike the string getters, a missing child yields null here, so callers must check before
     * reading the map.
     */
    public Map<String, String> getThumbnails(){
        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.getThumbnails();
            }else{
                return null;
            }
        } else {
            Tab tab = vidAppTabs.get(childId);
            if (tab!=null) {
                return tab.getThumbnails();
            } else {
                return null;
            }
        }
    }

    public String getThumbnailURI(String key){
        if (type.equals("video")) {
            Video video = vidAppVideos.get(childId);
            if (video != null) {
                return video.getThumbnailURI(key);
            }else{
                return "";
            }
        } else {
            Tab tab = vidAppTabs.get(childId);
            if (tab!=null) {
                return tab.getThumbnailURI(key);
            } else {
                return "";
            }
        }

    }



    /**
     * Video items give a minute count, PDF, MP3 or post items give "", and tab items give a count
     * of their entries with a label chosen by data source and content. A missing child video gives
     * "0 MINS" and a missing child tab gives "".
     */
    public String getRunningTimeOrNumberOfItemsInSubTabs(){
        if (type.equals("video")) {
            if (isPdfFile()) {
                return "";
            } else {
                if (vidAppVideos.get(childId) != null) {
                    //now duration is in seconds
                    // Only a whole number of seconds is read; "", "blank" or other text gives 0 MINS.
                    if (vidAppVideos.get(childId).getDurationSeconds().matches("\\d+")) {
                        int minutes = 0;

                        // Minutes are rounded up by adding one after integer division: 59 seconds
                        // gives 0 + 1 = "1 MIN", 60 gives 1 + 1 = "2 MINS", and 0 gives "1 MIN".
                        minutes = (Integer.parseInt(vidAppVideos.get(childId).getDurationSeconds()) / 60) + 1;

                        if (minutes == 1) {
                            return minutes + " MIN";
                        } else {
                            return minutes + " MINS";
                        }
                    } else {
                        return "0 MINS";
                    }
                } else {
                    return "0 MINS";
                }
            }
        } else {
            if (vidAppTabs.get(childId) != null && vidAppTabs.get(childId).getTabItems() != null) {
                int size = vidAppTabs.get(childId).getTabItems().size();

                // For VHX tabs the local size of the child's items is ignored and the count stored
                // on this item is shown instead.
                if (vidAppTabs.get(childId).getDataSource().equals("VHX")) {

                    // The raw field is switched on, so "" gives no caption, "1" gives "1 ITEM" and
                    // "12" gives "12 ITEMS".
                    switch (this.vhxItemsCount) {
                        case "":
                            return "";
                        case "1":
                            return this.vhxItemsCount + " ITEM";
                        default:
                            return this.vhxItemsCount + " ITEMS";
                    }
                } else {
                    // When the child tab lists items, the word depends on whether it contains a
                    // video: 3 entries give "3 COLLECTIONS" without video and "3 ITEMS" with one.
                    if (vidAppTabs.get(childId).isItems()) {
                        if (!vidAppTabs.get(childId).isContainVideo()) {
                            if (size > 1) {
                                return size + " COLLECTIONS";
                            } else{
                                if (size == 0) {
                                    return "";
                                } else {
                                    return size + " COLLECTION";
                                }
                            }
                        } else {
                            if (size > 1) {
                                return size + " ITEMS";
                            } else {
                                if (size == 0) {
                                    return "";
                                } else {
                                    return size + " ITEM";
                                }
                            }
                        }
                    } else if (containsPdfFile(childId)) {
                        // A tab holding at least one PDF, MP3 or post entry is counted as items
                        // rather than videos; 0 entries gives "".
                        if (size > 1) {
                            return size + " ITEMS";
                        } else {
                            if(size==0){
                                return "";
                            }else{
                                return size + " ITEM";
                            }

                        }
                    } else {
                        // The video label text comes from TextResourceProvider, true asking for
                        // the plural form, so 4 entries give "4" followed by the plural label.
                        if (size > 1) {
                            return size + TextResourceProvider.getLabelCollectionVideos(true);
                        } else{
                            if(size ==0) {
                                return "";
                            }else{
                                return size + TextResourceProvider.getLabelCollectionVideos(false);
                            }
                        }
                    }
                }
            } else {
                return "";
            }
        }
    }

    /**
     * The shared video object is changed in place: its tab id becomes this item's tab id with
     * "VHXCollection" removed, so "VHXCollection42" becomes "42". Returns null when the video is
     * not loaded.
     */
    public Video getVideo() {
        Video video = vidAppVideos.get(childId);
        if (video != null) {
            video.setTabId(tabId.replace("VHXCollection",""));
        }
        return video;
    }

    /**
     * Looks childId up as a video whatever type holds, returning "" when it is not loaded.
     */
    public String getProductId() {
        Video video  = vidAppVideos.get(childId);
        if (video == null) {return "";}
        return video.getProductId();
    }

    public String getTabItemId() {
        return tabItemId;
    }

    public void setTabItemId(String tabItemId) {
        this.tabItemId = tabItemId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getTabId() {
        return tabId;
    }

    public void setTabId(String tabId) {
        this.tabId = tabId;
    }

    public String getChildId() {
        return childId;
    }

    /**
     * A video id when type is "video", otherwise a tab id.
     */
    public void setChildId(String childId) {
        this.childId = childId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * An empty position is reported as "0" so callers can parse it as a number.
     */
    public String getPosition() {
        return (position.isEmpty())?"0":position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVhxItemsCount() {
        // Maps "" to "0" for callers; the caption builder bypasses this and reads the field
        // directly.
        return (vhxItemsCount.isEmpty())?"0":vhxItemsCount;
    }

    public void setVhxItemsCount(String vhxItemsCount) {
        this.vhxItemsCount = vhxItemsCount;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getSectionHeader() {
        return sectionHeader;
    }

    public void setSectionHeader(String sectionHeader) {
        this.sectionHeader = sectionHeader;
    }

    /**
     * The purchase check depends only on the item's type and child id, both passed to Utilities.
     */
    public boolean isPurchased() {
        return Utilities.isItemPurchased(this.type,this.childId);
    }

    public boolean isPdfFile() {
        Video video = vidAppVideos.get(childId);
        // The file name is lower-cased before the suffix test, so "Notes.PDF" and "Song.MP3" both
        // count, and a video whose type is "post" counts too.
        return ((video != null) && (video.getOriginalFilename().toLowerCase().endsWith(".pdf")
                || video.getOriginalFilename().toLowerCase().endsWith(".mp3")
                || video.getType().equals("post")
                ));
    }

    public boolean isWebViewCollection() {
        Tab tab = vidAppTabs.get(childId);
        // The template name is read only when type is "tab" or "collection" and the tab is
        // loaded, because || and && short-circuit. The result is true for the "About" and
        // "Website" templates.
        return (this.type.equals("tab")
                || this.type.equals("collection"))
                && tab != null && (tab.getTemplateName().equals("About") || tab.getTemplateName().equals("Website"));
    }


    /**
     * Checks the entries of the tab whose id is passed in, not this item's own tab, and returns on
     * the first entry whose child is a PDF, MP3 or post. A missing tab or item map gives false.
     */
    public boolean containsPdfFile(String tabId) {
        if (vidAppTabs.get(tabId) != null && vidAppTabs.get(tabId).getTabItems() != null) {
            for (Map.Entry<String, TabItem> entry : vidAppTabs.get(tabId).getTabItems().entrySet()) {
                TabItem tabItem = entry.getValue();
                if (tabItem.isPdfFile()) {
                    return true;
                }
            }
        }
        return false;
    }


}
