package com.brideno.core.api.modules.response;

/**
 * One saved entry of the user's favourites or watch list: the app's video id and the id the
 * video has at its source (Vimeo, VHX, Kajabi...).
 */
public class BrowseResponse {
    public int videoId;
    public String sourceVideoId;
}
