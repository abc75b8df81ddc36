package com.brideno.core;

import java.util.HashMap;
import java.util.Map;

/**
 * The sub-chapter list screen of the older tabs; its properties (properties_tab files) are shared
 * with its rows, which read their colour ("ButtonContentHEX") from them.
 */
public class LVAListViewSubChapterTab {

    public static Map<String, String> viewProperties = new HashMap<String, String>();
}
