package com.brideno.helper;

import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the signed-in user's items that are "coming soon": owned but not yet released to
 * them. Nothing in this code fills the set, so it stays empty and no item shows as coming soon;
 * signing out clears it.
 */
public class ComingSoonItems {

    private static final Set<String> comingSoonItemIds = new HashSet<String>();

    public static synchronized boolean contains(String itemId) {
        return itemId != null && comingSoonItemIds.contains(itemId);
    }

    public static synchronized boolean isEmpty() {
        return comingSoonItemIds.isEmpty();
    }

    public static synchronized void clear() {
        comingSoonItemIds.clear();
    }
}
