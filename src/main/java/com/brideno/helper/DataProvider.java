package com.brideno.helper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Ids of the signed-in user's items that are "coming soon": owned but not yet released to
 * them. The sign-in data fills it and signing out clears it.
 */
public class DataProvider {

    private static final Set<String> comingSoonItemIds = new HashSet<String>();

    public static synchronized void addComingSoonItemIds(Collection<String> itemIds) {
        if (itemIds == null) {
            return;
        }
        for (String itemId : itemIds) {
            if (itemId != null) {
                comingSoonItemIds.add(itemId);
            }
        }
    }

    public static synchronized boolean isSetContainItemId(String itemId) {
        return itemId != null && comingSoonItemIds.contains(itemId);
    }

    public static synchronized boolean isEmptySet() {
        return comingSoonItemIds.isEmpty();
    }

    public static synchronized void clearData() {
        comingSoonItemIds.clear();
    }
}
