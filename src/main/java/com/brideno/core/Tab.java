/*
 * Holds one tab's metadata as strings and its child entries as a map of TabItem objects, and
 * builds the ordered list a screen shows. Readiness checks look children up in the static caches
 * LVATabUtilities.vidAppVideos and LVATabUtilities.vidAppTabs and in IntegrationPivotshare.
 * getItemList clears and refills the one shared itemList on each call. Depending on dataSource,
 * sourceId and tabId, it first adds generated TabItems to tabItems, can register a generated tab
 * in vidAppTabs, and usually sorts by numeric position. VHX type display copies entries from the
 * cached tabs "VHXMovies", "VHXSeries", "VHXCategory" and "VHXPlaylist", shifting each one's
 * positions past the previous one's.
 */
package com.brideno.core;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.brideno.helper.Config;

public class Tab {

	String tabId = "";
	String appId = "";
	String name = "";
	String templateId = "";
	String icon = "";
	/**
	 * Compared with "1" in getItemList to decide whether the VHX downloads list applies.
	 */
	String isMainTab = "";
	/**
	 * Read through getPosition, which turns an empty value into "0".
	 */
	String position = "";
	String thumbnailSource = "";
	String subtitle = "";
	String description = "";
	String previewVideoId = "";
	String type = "";
	String templateName = "";
	String hasSmall = "";
	String hasMedium = "";
	String hasLarge = "";
	/**
	 * Chooses the branch in getItemList and the readiness checks; the values compared are "VHX",
	 * "Pivotshare" and "VidApp".
	 */
	public String dataSource = "";
	String sourceType = "";
	/**
	 * For the "Pivotshare" source, "home", "author" and "category" select how getItemList builds
	 * entries.
	 */
	String sourceId = "";
	int mediaCount = 0;
	boolean isItems = false;
	boolean isContainVideo = false;
	boolean accessibleInApp = false;
	Map<String, String> properties = new HashMap<String, String>();
	/**
	 * Keys vary by source: playlist index, video or tab id, fixed names such as "FeatureMedia", or
	 * a type prefix plus position.
	 */
	Map<String, TabItem> tabItems = new HashMap<String, TabItem>();
	Map<String, String> thumbnails = new HashMap<String, String>();
	/**
	 * Has no default, so it can be null; getItemList copies it into generated TabItem positions.
	 */
	String tabItemPosition;
	/**
	 * Reused on every getItemList call, which clears it first, so a list a caller got earlier is
	 * emptied by the next call.
	 */
	private List<TabItem> itemList = new ArrayList<TabItem>();
    /**
     * Set by getItemList's "Pivotshare" home branch when feature media exist, and never reset in
     * this class.
     */
    private boolean isPivotshareCarousel =  false;
    private boolean isPivotshareFeatureCollection =  false;

    public boolean isPivotshareCarouselEnable() {
        return this.isPivotshareCarousel;
    }
    public boolean isPivotshareFeatureCollectionEnable() {
        return this.isPivotshareFeatureCollection;
    }
	
	/**
	 * Returns false at the first child whose target is not cached yet: a "video" child missing
	 * from vidAppVideos, or a "collection" or "tab" child missing from vidAppTabs. Other child
	 * types are not checked. Even when every child is found, an empty "Pivotshare" tab still
	 * counts as not loaded.
	 */
	public Boolean allVideosAreLoaded() {

		for(Map.Entry<String, TabItem> thisTabItem : tabItems.entrySet()) {
			if (thisTabItem.getValue().getType().equals("video") && LVATabUtilities.vidAppVideos.get(thisTabItem.getValue().getChildId()) == null) {
                Log.e("MEDIATABS", "Checking video - TabId - " + thisTabItem.getValue().getTabId());
                Log.e("MEDIATABS", "Checking video - ChildId - " + thisTabItem.getValue().getChildId());
                Log.e("MEDIATABS", "Checking video - Video Result - " + LVATabUtilities.vidAppVideos.get(thisTabItem.getValue().getChildId()));
                return false;
            }
            else if ((thisTabItem.getValue().getType().equals("collection") || thisTabItem.getValue().getType().equals("tab")) && LVATabUtilities.vidAppTabs.get(thisTabItem.getValue().getChildId()) == null) {
                Log.e("MEDIATABS", "Checking collection - ChildId - " + thisTabItem.getValue().getChildId());
                Log.e("MEDIATABS", "Checking collection - Tab Result - " + LVATabUtilities.vidAppTabs.get(thisTabItem.getValue().getChildId()));
                return false;
            }
		}
		
		if (isPivotshareTabWithVideosStillToBeLoaded()) {
			return false;
		}
		
		return true;
		
	}
	
	/**
	 * True when a VHX tab has no children yet. It is also true for template "3" under a global VHX
	 * source when a child reports a nonzero, non-empty VHX item count but its cached tab holds no
	 * items yet. A child tab missing from the cache does not count.
	 */
	public Boolean isVHXTabWithVideosStillToBeLoaded() {
		
		if (dataSource.equals("VHX") && tabItems.isEmpty()) {
			return true;
		}
		
		else if (templateId.equals("3") && LVATabUtilities.getDataSource().equals("VHX")) {
			for(Map.Entry<String, TabItem> thisTabItem : tabItems.entrySet()) {
				if ((!thisTabItem.getValue().getVhxItemsCount().equals("0")) && (!thisTabItem.getValue().getVhxItemsCount().equals(""))) {
					if (LVATabUtilities.vidAppTabs.get(thisTabItem.getValue().getChildId()) != null && LVATabUtilities.vidAppTabs.get(thisTabItem.getValue().getChildId()).getTabItems().size() == 0) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	public Boolean isPivotshareTabWithVideosStillToBeLoaded() {
		
		// The search screen is built from search results in getItemList, so an empty one is never
		// reported as waiting.
		if (dataSource.equals("Pivotshare") && tabId.equals("SearchScreen")) {
			return false;
		}
		else if (dataSource.equals("Pivotshare") && !templateName.equals("Videos (Horizontal Scroll)") && tabItems.isEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Only template "3" under the global "DAP" or "VidApp" source is checked; every other tab
	 * reports true.
	 */
	public Boolean allYouTubeInformationIsLoaded() {
		if (templateId.equals("3") && (LVATabUtilities.getDataSource().equals("DAP") || LVATabUtilities.getDataSource().equals("VidApp"))) {
			if (tabItems.isEmpty()) {
				return true;
			}
			// A HashMap has no defined order, so this samples one child collection, not
			// necessarily the one at position 1.
			Map.Entry<String, TabItem> firstTabItem = tabItems.entrySet().iterator().next();
			Tab collectionToCheck = LVATabUtilities.vidAppTabs.get(firstTabItem.getValue().getChildId());
			if (collectionToCheck == null) {
				return false;
			}
			// Likewise, one video of that collection is sampled; an empty collection passes.
			if (!collectionToCheck.getTabItems().isEmpty()) {
				Map.Entry<String, TabItem> thisTabItemToCheck = collectionToCheck.getTabItems().entrySet().iterator().next();
				Video tabItemToCheckVideoInfo = LVATabUtilities.vidAppVideos.get(thisTabItemToCheck.getValue().getChildId());
				if (tabItemToCheckVideoInfo == null) {
					return false;
				}
			}	
		}
		return true;
	}
	
	/**
	 * Recursive fill by position: it adds the child whose position string equals desiredPosition,
	 * then calls itself with the next number. It stops when itemList holds as many items as
	 * tabItems or the number passes tabItems.size(). For example, with three children at "1", "2"
	 * and "3" and a start of 1, it adds all three; with children at "1", "3" and "5", it adds only
	 * "1" and "3", because 5 exceeds the size of 3.
	 */
	private void loadItemsIntoList(int desiredPosition) {
		if (desiredPosition <= tabItems.size()) {
			for (Map.Entry<String, TabItem> thisTabItem : tabItems.entrySet()) {
				if (thisTabItem.getValue().getPosition().equals(String.valueOf(desiredPosition))) {
					if (itemList.size() < tabItems.size()) 
						itemList.add(thisTabItem.getValue());
					break;
				}
			}
			
			if (itemList.size() < tabItems.size()) {			
				loadItemsIntoList(desiredPosition + 1);
			}
		}
	}

	/**
	 * Appends to itemList without clearing it, so the caller must clear it first, as getItemList
	 * does.
	 */
	private void loadItemsIntoList() {
		if (tabItems.size() > 0) {
			for (TabItem thisTabItem : tabItems.values()) {
				itemList.add(thisTabItem);
			}


            // Positions are compared as integers, so "10" sorts after "9", and "03" equals "3".
            Collections.sort(itemList, new Comparator<TabItem>(){
                public int compare(TabItem one, TabItem two) {
                    int orderOne = Integer.MAX_VALUE;
                    int orderTwo = Integer.MAX_VALUE;
                    try {
                        orderOne = Integer.parseInt(one.getPosition());
                    } catch (NumberFormatException e) {
                        // When one is null or it can't be parsed it keeps MAX_VALUE, after every parsed position
                    }
                    try {
                        orderTwo = Integer.parseInt(two.getPosition());
                    } catch (NumberFormatException e) {
                        // The same for two; two unparsable positions compare equal
                    }
                    // Integer.compare is needed because MAX_VALUE minus a negative position such
                    // as -2 would overflow if the values were subtracted.
                    return Integer.compare(orderOne, orderTwo);
                }
            });
			
		}
		
	}
	
	/**
	 * Returns the shared itemList itself, not a copy. Most branches fall through to the final
	 * sort. The "VidApp" playlist, "Pivotshare" home and "Pivotshare" author branches return
	 * early.
	 */
	public ArrayList<TabItem> getItemList() {
		
		if (itemList != null && itemList.size() > 0) {
			itemList.clear();
		}
		if (templateId.equals("3") && dataSource.equals("VidApp")) {
            // Each comma-separated id becomes a collection child keyed by its index, with a
            // position one higher. For example, "a,b" gives key "0" (child "a", position 1) and
            // key "1" (child "b", position 2). Existing entries under other keys stay in tabItems
            // and are listed as well.
            if (properties.get("PlaylistIds") != null) {
                String[] playlistsForVidApp = properties.get("PlaylistIds").split(",");
                for(int n=0; n<playlistsForVidApp.length; n++) {
                    TabItem thisTabItem = new TabItem();
                    thisTabItem.setChildId(playlistsForVidApp[n]);
                    thisTabItem.setType("collection");
                    thisTabItem.setPosition(String.valueOf(n+1));
                    tabItems.put(String.valueOf(n), thisTabItem);
                }
            }

			loadItemsIntoList();
			return (ArrayList<TabItem>) itemList;

		}
		else if (dataSource.equals("Pivotshare") && sourceId.equals("home")) {

			// Position -2 makes the carousel sort ahead of every other entry built here.
			if (IntegrationPivotshare.featureMedia.size() > 0) {
				//TabItems are stored by VideoID, so if we want to pre-load this carousel - we
				//need to explicitly add it to the TabItems list, all other tabItems including the
				// other custom TabItems for this Custom Tab are created downstream from those records.
				TabItem carouselCustomTabItem = new TabItem();
				carouselCustomTabItem.setDataSource("Pivotshare");
				carouselCustomTabItem.setType("feature");
				carouselCustomTabItem.setTabId(tabId);
				carouselCustomTabItem.setPosition(String.valueOf(-2));
                carouselCustomTabItem.setChildId("featuredMediaTab");
                this.isPivotshareCarousel = true;
				tabItems.put("FeatureMedia",carouselCustomTabItem);
			}

			//Persist list of top collections to be downloaded to preloadItems.
			String show_top_collections = LVATabUtilities.appProperties.get("show_index_top_collections");
			// Requires both properties to be non-empty and not both "false"; one "false" alone
			// still builds the row.
			if (!TextUtils.isEmpty(LVATabUtilities.appProperties.get("show_index_collections")) && !TextUtils.isEmpty(show_top_collections) && !(LVATabUtilities.appProperties.get("show_index_top_collections").equals("false") && LVATabUtilities.appProperties.get("show_index_collections").equals("false"))) {
				Map<String, TabItem> itemsForFeaturedCollections = new HashMap<String, TabItem>();
				for (Map.Entry<String, Tab> thisTab : LVATabUtilities.vidAppTabs.entrySet()) {
					// getPivotshareType returns "" for a null type, so tabs without one are
					// skipped instead of failing here.
					if (thisTab.getValue().getPivotshareType().equals("collection")) {
						TabItem carouselCustomTabItem = new TabItem();
						carouselCustomTabItem.setDataSource("Pivotshare");
						carouselCustomTabItem.setType("collection");
						carouselCustomTabItem.setChildId(thisTab.getValue().getTabId());
						carouselCustomTabItem.setPosition(thisTab.getValue().getTabItemPosition());
						carouselCustomTabItem.setTemplate("horizontal");
						carouselCustomTabItem.setSectionHeader("Featured Collections");
						carouselCustomTabItem.mediaCount = thisTab.getValue().mediaCount;
						// Compares against the literal string "null", not a null reference, so
						// collections whose thumbnail source reads "null" are left out.
						if (!"null".equals(LVATabUtilities.vidAppTabs.get(thisTab.getValue().getTabId()).getThumbnailSource())) {
							itemsForFeaturedCollections.put(thisTab.getKey(),carouselCustomTabItem);
						}
					}
				}
				Tab newFeaturedCollectionsTab = new Tab();
				newFeaturedCollectionsTab.setDataSource("Pivotshare");
				newFeaturedCollectionsTab.setType("collection");
				newFeaturedCollectionsTab.setTabId("featuredCollectionsTab");
				newFeaturedCollectionsTab.setTabItems(itemsForFeaturedCollections);
				// Stored in the shared cache so that the "featuredCollectionsTab" child id below
				// resolves to this generated tab.
				LVATabUtilities.vidAppTabs.put(newFeaturedCollectionsTab.getTabId(), newFeaturedCollectionsTab);
				//TabItems are stored by VideoID, so if we want to pre-load this carousel - we
				//need to explicitly add it to the TabItems list, all other tabItems including the
				// other custom TabItems for this Custom Tab are created downstream from those records.
				TabItem carouselCustomTabItem = new TabItem();
				carouselCustomTabItem.setDataSource("Pivotshare");
				carouselCustomTabItem.setType("collection");
				// Position -1 puts this row between the carousel (-2) and the latest videos (1..n),
				// whose "Latest Videos" label it carries.
				carouselCustomTabItem.setPosition(String.valueOf(-1));
				carouselCustomTabItem.setChildId("featuredCollectionsTab");
                // The flag is raised even when no collection qualified, although the row is added
                // only when some did.
                this.isPivotshareFeatureCollection = true;
                if (!(itemsForFeaturedCollections.isEmpty())) {
                    tabItems.put("FeaturedCollections",carouselCustomTabItem);
                }

			}

			for(Map.Entry<String, Video> thisVideo : IntegrationPivotshare.latestMedia.entrySet()) {
				TabItem carouselVerticalCustomTabItem = new TabItem();
				carouselVerticalCustomTabItem.setDataSource("Pivotshare");
				carouselVerticalCustomTabItem.setType("video");
				carouselVerticalCustomTabItem.setTabId(tabId);
				carouselVerticalCustomTabItem.setChildId(thisVideo.getValue().getVideoId());
				// The leading "0" leaves the parsed value unchanged ("03" sorts as 3); a null
				// position gives "0null", which fails to parse and sorts last.
				carouselVerticalCustomTabItem.setPosition("0" + thisVideo.getValue().getTabItemPosition());
				carouselVerticalCustomTabItem.setTemplate("vertical");
				carouselVerticalCustomTabItem.setSectionHeader("Latest Videos");
				tabItems.put(thisVideo.getValue().getVideoId(),carouselVerticalCustomTabItem);
			}

			//Load all tabItems that were set earlier into ArrayList used to create layout instead of pre-loading these.
			for(Map.Entry<String, TabItem> thisTabItem : tabItems.entrySet()) {
				if (IntegrationPivotshare.latestMedia.containsKey(thisTabItem.getKey())) {
					itemList.add(thisTabItem.getValue());
				}
				else if (thisTabItem.getKey().equals("FeatureMedia")) {
					itemList.add(thisTabItem.getValue());
				}
				else if (thisTabItem.getKey().equals("FeaturedCollections")) {
					itemList.add(thisTabItem.getValue());
				}
			}
			// Resulting order: the carousel at -2, featured collections at -1, then the latest
			// videos by their own positions.
			Collections.sort(itemList, new Comparator<TabItem>(){
				public int compare(TabItem one, TabItem two) {
					int orderOne = Integer.MAX_VALUE;
					int orderTwo = Integer.MAX_VALUE;
					try {
						orderOne = Integer.parseInt(one.getPosition());
					} catch (NumberFormatException e) {
						// When one is null or it can't be parsed it keeps MAX_VALUE, after every parsed position
					}
					try {
						orderTwo = Integer.parseInt(two.getPosition());
					} catch (NumberFormatException e) {
						// The same for two; two unparsable positions compare equal
					}
					return Integer.compare(orderOne, orderTwo);
				}
			});
			return (ArrayList<TabItem>) itemList;

		}
		else if (dataSource.equals("Pivotshare") && sourceId.equals("author")) {
			// Each author tab goes into tabItems and straight into itemList, unsorted, in the
			// cache's iteration order.
			for (Map.Entry<String, Tab> thisTab : LVATabUtilities.vidAppTabs.entrySet()) {
				if (thisTab.getValue().getPivotshareType().equals("author")) {
					TabItem authorTabItem = new TabItem();
					authorTabItem.setDataSource("Pivotshare");
					authorTabItem.setType("collection");
					authorTabItem.setChildId(thisTab.getValue().getTabId());
					authorTabItem.setPosition(thisTab.getValue().getTabItemPosition());
					authorTabItem.mediaCount = thisTab.getValue().mediaCount;
					tabItems.put(thisTab.getValue().getTabId(), authorTabItem);
					itemList.add(authorTabItem);
				}
			}
			return (ArrayList<TabItem>) itemList;
		}
		else if (dataSource.equals("Pivotshare") && sourceId.equals("category")) {
			// Category children are only put in tabItems; the final loadItemsIntoList call further
			// down lists and sorts them.
			for (Map.Entry<String, Tab> thisTab : LVATabUtilities.vidAppTabs.entrySet()) {
				if (thisTab.getValue().getPivotshareType().equals("category")) {
					TabItem categoryTabItem = new TabItem();
					categoryTabItem.setDataSource("Pivotshare");
					categoryTabItem.setType("collection");
					categoryTabItem.setChildId(thisTab.getValue().getTabId());
					categoryTabItem.setPosition(thisTab.getValue().getTabItemPosition());
					categoryTabItem.mediaCount = thisTab.getValue().mediaCount;
					tabItems.put(thisTab.getValue().getTabId(), categoryTabItem);

				}
			}
		}
        // Search results replace all children. Tab results take positions 1..T and video results
        // follow from T+1. For example, 2 tabs and 3 videos give 1, 2, then 3, 4, 5. Results that
        // share an id collapse into one key.
        if (tabId.equals("SearchScreen")) {
            tabItems.clear();
            for (int i=0; i<LVATabUtilities.tabSearchResults.size(); i++) {
                TabItem thisTabItem = new TabItem();
                thisTabItem.setDataSource(LVATabUtilities.tabSearchResults.get(i).getDataSource());
                thisTabItem.setType("collection");
                thisTabItem.setTabId(tabId);
                thisTabItem.setChildId(LVATabUtilities.tabSearchResults.get(i).getTabId());
                thisTabItem.setPosition(String.valueOf(i+1));
                tabItems.put(LVATabUtilities.tabSearchResults.get(i).getTabId(), thisTabItem);
            }
            for (int i=0; i<LVATabUtilities.videoSearchResults.size(); i++) {
                TabItem thisVideoTabItem = new TabItem();
                thisVideoTabItem.setDataSource(LVATabUtilities.videoSearchResults.get(i).getDataSource());
                thisVideoTabItem.setType("video");
                thisVideoTabItem.setTabId(tabId);
                thisVideoTabItem.setChildId(LVATabUtilities.videoSearchResults.get(i).getVideoId());
                thisVideoTabItem.setPosition(String.valueOf(i+1+LVATabUtilities.tabSearchResults.size()));
                tabItems.put(LVATabUtilities.videoSearchResults.get(i).getVideoId(), thisVideoTabItem);
            }
        }
		//Load downloads for VHX main_tab where vhx tabtype is downloads
		if (dataSource.equals("VHX") && isMainTab.equals("1")) {
			// Matches either the VHXTabType property or a tab name of "downloads" in any letter
			// case.
			if ("Downloads".equals(properties.get("VHXTabType")) || name.toLowerCase().equals("downloads")) {
				// Positions count from 1 in the cache's iteration order, giving one per downloaded
				// video.
				int downloadedItemCount = 1;
				for(Map.Entry<String, Video> thisVideo : LVATabUtilities.vidAppVideos.entrySet()) {
					if (thisVideo.getValue().isDownloaded() == LVAConstants.VIDEO_DOWNLOADED) {
						TabItem downloadedTabItem = new TabItem();
						downloadedTabItem.setType("video");
						downloadedTabItem.setChildId(thisVideo.getValue().getVideoId());
						downloadedTabItem.setPosition(String.valueOf(downloadedItemCount));
						tabItems.put(thisVideo.getValue().getVideoId(),downloadedTabItem);
						downloadedItemCount++;
					}

				}
			}
		}
		if (dataSource.equals("VHX") && isVHXTypeDisplay()) {
            // Clearing here also drops any downloads added just above when both conditions hold.
            tabItems.clear();
			int mediaStartPosition = 0;
			int vhxItemCount = 0;
			Boolean shouldShowMovies = false;
			Boolean shouldShowSeries = false;
			Boolean shouldShowCategories = false;
			Boolean shouldShowPlaylists = false;
			// vhxItemCount ends up equal to the number of flags set, which is the depth
			// loadVHXTypeItems recurses to.
			if (properties.get("VHXShowCategories")!= null && properties.get("VHXShowCategories").equals("true")) {
				vhxItemCount++;
				shouldShowCategories = true;
			}
			if (properties.get("VHXShowSeries")!= null && properties.get("VHXShowSeries").equals("true")) {
				vhxItemCount++;
				shouldShowSeries = true;
			}
			if (properties.get("VHXShowMovies")!= null && properties.get("VHXShowMovies").equals("true")) {
				vhxItemCount++;
				shouldShowMovies = true;
			}
			if (properties.get("VHXShowPlaylists")!= null && properties.get("VHXShowPlaylists").equals("true")) {
				vhxItemCount++;
				shouldShowPlaylists = true;
			}
			loadVHXTypeItems(mediaStartPosition, shouldShowCategories, shouldShowSeries, shouldShowMovies, shouldShowPlaylists, vhxItemCount);
		}

		loadItemsIntoList();
		
		return (ArrayList<TabItem>) itemList;
	}
	
	/**
	 * Matches a direct child by type and child id. Otherwise, when recursiveSearch is true, it
	 * descends depth-first into "tab" or "collection" children found in vidAppTabs, and the nested
	 * searches are always recursive.
	 */
	boolean includesItem(String type, String childId, Boolean recursiveSearch) {
		for (Map.Entry<String, TabItem> thisTabItem : tabItems.entrySet()) {
			TabItem tempTabItem = thisTabItem.getValue();
			if (tempTabItem.getType().equals(type) && tempTabItem.getChildId().equals(childId)) {
				return true;
			} else if (tempTabItem.getType().matches("tab|collection") && recursiveSearch && LVATabUtilities.vidAppTabs.get(tempTabItem.getChildId()) != null && LVATabUtilities.vidAppTabs.get(tempTabItem.getChildId()).includesItem(type, childId, true)) {
				return true;
			}
		}
		return false;
	}
	
	public String getTabId() {
		return tabId;
	}
	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTemplateId() {
		return templateId;
	}
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public String getIsMainTab() {
		return isMainTab;
	}
	public void setIsMainTab(String isMainTab) {
		this.isMainTab = isMainTab;
	}
	public String getPosition() {
		
		if (position.isEmpty()) {
			return "0";
		} else {
			return position;
		}
		
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getThumbnailSource() {
		return thumbnailSource;
	}
	public void setThumbnailSource(String thumbnailSource) {
		this.thumbnailSource = thumbnailSource;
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
	public String getPreviewVideoId() {
		return previewVideoId;
	}
	public void setPreviewVideoId(String previewVideoId) {
		this.previewVideoId = previewVideoId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTemplateName() {
		return templateName;
	}
	/**
	 * Storing "" instead of null keeps the equals comparison in
	 * isPivotshareTabWithVideosStillToBeLoaded from failing.
	 */
	public void setTemplateName(String value) {
		if (value == null) {
			value = "";
		}
		templateName = value;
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
	public Map<String, TabItem> getTabItems() {
		return tabItems;
	}
	public void setTabItems(Map<String, TabItem> tabItems) {
		this.tabItems = tabItems;
	}
	public Map<String, String> getProperties() {
		return properties;
	}
	public void setProperties(Map<String, String> properties) {
		this.properties = properties;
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
	public boolean isItems() {
		return isItems;
	}
	public void setItems(boolean isItems) {
		this.isItems = isItems;
	}
	public boolean isContainVideo() {
		return isContainVideo;
	}
	public void setContainVideo(boolean isContainVideo) {
		this.isContainVideo = isContainVideo;
	}
	String pivotShareType;
	public String getPivotshareType() {
		if (pivotShareType == null) {
			return "";
		}
		return pivotShareType;
	}
	public void setPivotshareType(String pivotShareType) {
		this.pivotShareType = pivotShareType;
	}
	public String getTabItemPosition() {
		return tabItemPosition;
	}
	public void setTabItemPosition(String tabItemPosition) {
		this.tabItemPosition = tabItemPosition;
	}
	/**
	 * Uses the thumbnails entry for thumbnailKey when there is one, else thumbnailSource. A value
	 * without "http" in it is treated as a file name: it is put under the app id's images path on
	 * the image host and passed through Config.url.
	 */
	public String getThumbnailURI(String thumbnailKey) {
		String thumbnailSourceFileName;
		if (thumbnails.get(thumbnailKey) != null) {
			thumbnailSourceFileName = thumbnails.get(thumbnailKey);
		} else {
			thumbnailSourceFileName = thumbnailSource;
		}
		if (!thumbnailSourceFileName.contains("http")) {
			thumbnailSourceFileName = Config.url("http://images.example/" + LVATabUtilities.getAppId() + "/images/" + thumbnailSourceFileName);
		}
		return thumbnailSourceFileName;
	}
	public Boolean isPurchased() {

		// Purchase state is looked up by the kind "tab" and this tab's id.
		return Utilities.isItemPurchased("tab", tabId);
		
	}
	public Video getPreviewVideo() {
		// Returns null when the preview id is not in the video cache.
		return LVATabUtilities.vidAppVideos.get(previewVideoId);
	}
	public String getSourceType() {
		return sourceType;
	}
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}
	public String getSourceId() {
		return sourceId;
	}
	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}
	public boolean isAccessibleInApp() {
		return accessibleInApp;
	}
	public void setAccessibleInApp(boolean accessibleInApp) {
		this.accessibleInApp = accessibleInApp;
	}
	
	/**
	 * Only checks whether any of the four keys is present, not its value. A tab whose flags are
	 * all "false" still counts, so getItemList clears its children and loads no types, giving an
	 * empty list.
	 */
	public boolean isVHXTypeDisplay() {
		return (properties.get("VHXShowPlaylists") != null || properties.get("VHXShowCategories") != null || properties.get("VHXShowSeries") != null || properties.get("VHXShowMovies") != null);
	}
	
	/**
	 * Each call copies one source tab's children and recurses with that flag turned off, in the
	 * order movies, series, categories, playlists. listOffset grows by each source tab's size, so
	 * the numbers continue across sources: with 3 movies at 1..3 and 2 series at 1..2, the series
	 * become 4..5. The named tabs must be cached and their positions numeric.
	 */
	public void loadVHXTypeItems(int listOffset, boolean shouldShowCategories, boolean shouldShowSeries, boolean shouldShowMovies, boolean shouldShowPlaylists, int typesToShow) {
		if (typesToShow > 0) {
			if (shouldShowMovies) {
				for (Map.Entry<String, TabItem> thisTabItem : LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().entrySet()) {
					TabItem thisTabItemCopy = new TabItem();
					thisTabItemCopy.setTabId(thisTabItem.getValue().getTabId());
					thisTabItemCopy.setPosition(String.valueOf(Integer.parseInt(thisTabItem.getValue().getPosition()) + listOffset));
					thisTabItemCopy.setChildId(thisTabItem.getValue().getChildId());
					thisTabItemCopy.setType("collection");
					thisTabItemCopy.setVhxItemsCount(thisTabItem.getValue().getVhxItemsCount());
					// Keys combine the type prefix and the original position, so children with the
					// same position from different sources do not overwrite each other.
					tabItems.put("VHXMovies" + thisTabItem.getValue().getPosition(),thisTabItemCopy);
				}
				typesToShow = typesToShow-1;
				listOffset = listOffset + LVATabUtilities.vidAppTabs.get("VHXMovies").getTabItems().size();
				loadVHXTypeItems(listOffset, shouldShowCategories, shouldShowSeries, false, shouldShowPlaylists, typesToShow);
			}
			else if (shouldShowSeries) {
				for (Map.Entry<String, TabItem> thisTabItem : LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().entrySet()) {
					TabItem thisTabItemCopy = new TabItem();
					thisTabItemCopy.setTabId(thisTabItem.getValue().getTabId());
					thisTabItemCopy.setPosition(String.valueOf(Integer.parseInt(thisTabItem.getValue().getPosition()) + listOffset));
					thisTabItemCopy.setChildId(thisTabItem.getValue().getChildId());
					thisTabItemCopy.setType("collection");
					thisTabItemCopy.setVhxItemsCount(thisTabItem.getValue().getVhxItemsCount());
					tabItems.put("VHXSeries" + thisTabItem.getValue().getPosition(),thisTabItemCopy);
				}
				typesToShow = typesToShow-1;
				listOffset = listOffset + LVATabUtilities.vidAppTabs.get("VHXSeries").getTabItems().size();
				loadVHXTypeItems(listOffset, shouldShowCategories, false, false, shouldShowPlaylists, typesToShow);
			}
			else if (shouldShowCategories) {
				for (Map.Entry<String, TabItem> thisTabItem : LVATabUtilities.vidAppTabs.get("VHXCategory").getTabItems().entrySet()) {
					TabItem thisTabItemCopy = new TabItem();
					thisTabItemCopy.setTabId(thisTabItem.getValue().getTabId());
					thisTabItemCopy.setPosition(String.valueOf(Integer.parseInt(thisTabItem.getValue().getPosition()) + listOffset));
					thisTabItemCopy.setChildId(thisTabItem.getValue().getChildId());
					thisTabItemCopy.setType("collection");
					thisTabItemCopy.setVhxItemsCount(thisTabItem.getValue().getVhxItemsCount());
					tabItems.put("VHXCategory" + thisTabItem.getValue().getPosition(),thisTabItemCopy);
				}
				typesToShow = typesToShow-1;
				listOffset = listOffset + LVATabUtilities.vidAppTabs.get("VHXCategory").getTabItems().size();
				loadVHXTypeItems(listOffset, false, false, false, shouldShowPlaylists, typesToShow);
			}
			else if (shouldShowPlaylists) {
				// Playlists come last, so this step does not recurse or decrement typesToShow.
				for (Map.Entry<String, TabItem> thisTabItem : LVATabUtilities.vidAppTabs.get("VHXPlaylist").getTabItems().entrySet()) {
					TabItem thisTabItemCopy = new TabItem();
					thisTabItemCopy.setTabId(thisTabItem.getValue().getTabId());
					thisTabItemCopy.setPosition(String.valueOf(Integer.parseInt(thisTabItem.getValue().getPosition()) + listOffset));
					thisTabItemCopy.setChildId(thisTabItem.getValue().getChildId());
					thisTabItemCopy.setType("collection");
					thisTabItemCopy.setVhxItemsCount(thisTabItem.getValue().getVhxItemsCount());
					tabItems.put("VHXPlaylist" + thisTabItem.getValue().getPosition(),thisTabItemCopy);
				}
			}
		}
	}

	public Boolean hasPreviewVideo() {
		// "0", "" and "-1" all mean the tab has no preview video.
		if (previewVideoId.equals("0") || previewVideoId.equals("") || previewVideoId.equals("-1")) {
			return false;
		}
		else {
			return true;
		}
	}
}
