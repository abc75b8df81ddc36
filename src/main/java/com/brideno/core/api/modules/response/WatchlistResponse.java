package com.brideno.core.api.modules.response;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's watch list, as the app's server returns it.
 */
public class WatchlistResponse {
    public List<BrowseResponse> responses = new ArrayList<>();
}
