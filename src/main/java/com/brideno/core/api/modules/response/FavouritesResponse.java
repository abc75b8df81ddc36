package com.brideno.core.api.modules.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's favourites, as the app's server returns them.
 */
public class FavouritesResponse {
    public List<BrowseResponse> responses = new ArrayList<>();
}
