/*
 * Checks LVATabUtilities' purchase rules against the catalogues it reads from raw resources. Each
 * test starts from empty app properties and freshly read catalogues, then either marks products
 * owned through own() or feeds it a row from the server's purchase list, and asks whether a
 * product, bundle or upgrade counts as bought or is still offered. own() saves and rereads the
 * catalogues, so the assertions see what a later start would read back. Ids handed back by the
 * parent, rental and upgrade lookups are lower case, so those assertions use lower-case ids while
 * the inputs keep the server's mixed case.
 */
package com.brideno.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brideno.TestApp;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * LVATabUtilities' purchase, bundle, upgrade and rental checks on the raw catalogues iap,
 * iap_bundles and iap_upgrades. Product ids are written as the server sends them (mixed case).
 */
@RunWith(RobolectricTestRunner.class)
public class LVATabUtilitiesPurchaseTest {

    /**
     * The rental id below is this product's id with ".3d" appended; the tests expect owning or
     * renting it to unlock this product.
     */
    private static final String FILM = "com.NWChurch.Film";
    private static final String FILM_RENTAL = "com.NWChurch.Film.3d";
    private static final String SERIES = "com.NWChurch.Series";
    private static final String EPISODE1 = "com.NWChurch.Episode1";
    private static final String EPISODE2 = "com.NWChurch.Episode2";
    private static final String ALL_ACCESS = "com.NWChurch.AllAccess";

    @Before
    public void setUp() {
        // A fresh empty map, so no property set by an earlier test stays in place for this one.
        LVATabUtilities.appProperties = new HashMap<String, String>();
        readCatalogues();
    }

    /**
     * All three catalogues are read here at set-up, and own() calls this again after saving.
     */
    private static void readCatalogues() {
        LVATabUtilities.readIap();
        LVATabUtilities.readIapBundles();
        LVATabUtilities.readIapUpgrades();
    }

    /** Marks the products bought as the billing does, saves that, and reads the catalogues again as at the next start. */
    private static void own(String... productIds) {
        for (String productId : productIds) {
            // getIAP takes the mixed-case id here, while the lookups further down are checked
            // against lower-case ids.
            LVATabUtilities.getIAP(productId).setPurchased(true);
        }
        // Saving comes before the reread, so the ownership asserted afterwards is what was saved,
        // as at the next start.
        LVATabUtilities.saveIAPPurchasedValues();
        readCatalogues();
    }

    /** A row of the server's purchase list (get_purchase_details.php): id|purchase time|rental days. */
    private static String purchaseRow(String productId, int daysAgo, int rentalDays) {
        // The 24L makes the product a long, so the milliseconds cannot overflow int, which tops
        // out at 2,147,483,647 ms, about 24.8 days; 10 days is 864,000,000 ms.
        Date bought = new Date(System.currentTimeMillis() - daysAgo * 24L * 3600 * 1000);
        // The row is the id, the purchase time in this pattern and the rental days, separated by
        // bars; for example, FILM_RENTAL bought a day ago for 3 days.
        return productId + "|" + new SimpleDateFormat("yyyy-M-dd hh:mm:ss").format(bought) + "|" + rentalDays;
    }

    @Test
    public void withNothingBoughtOnlyFreeIsOpen() {
        assertFalse(LVATabUtilities.isIAPPurchased(FILM));
        assertFalse(LVATabUtilities.isIAPPurchased(EPISODE1));
        // The "free" id counts as bought even though nothing has been bought.
        assertTrue(LVATabUtilities.isIAPPurchased("free"));
    }

    @Test
    public void aPurchaseIsStillOwnedAfterARestart() {
        own(FILM);

        assertTrue(LVATabUtilities.isIAPPurchased(FILM));
        assertFalse(LVATabUtilities.isIAPPurchased(EPISODE1));
    }

    @Test
    public void anOwnedRentalUnlocksItsProduct() {
        own(FILM_RENTAL);

        assertTrue(LVATabUtilities.isIAPPurchased(FILM));
    }

    @Test
    public void anOwnedBundleUnlocksTheProductsInItOnly() {
        own(SERIES);

        assertTrue(LVATabUtilities.isBundlePurchased(SERIES));
        assertTrue(LVATabUtilities.isIAPPurchased(EPISODE2));
        assertFalse(LVATabUtilities.isIAPPurchased(FILM));
    }

    @Test
    public void anAllVideosBundleUnlocksEveryProduct() {
        own(ALL_ACCESS);

        assertTrue(LVATabUtilities.isIAPPurchased(FILM));
    }

    @Test
    public void aProductsRentalOptionsAreTheIdsThatExtendIt() {
        assertTrue(LVATabUtilities.productHasRentalOptions(FILM));
        assertFalse(LVATabUtilities.productHasRentalOptions(EPISODE1));
        // The only rental option is the ".3d" id, and it comes back in lower case.
        assertEquals(Arrays.asList("com.nwchurch.film.3d"), LVATabUtilities.rentalOptionsForProductID(FILM));
    }

    @Test
    public void aProductsParentsAreTheBundlesHoldingIt() {
        // The series bundle comes before the all-access one, and the two ids are joined by a comma
        // without spaces.
        assertEquals("com.nwchurch.series,com.nwchurch.allaccess",
                LVATabUtilities.returnParentProductIDsForGivenProductID("com.nwchurch.episode1"));
        assertEquals("com.nwchurch.allaccess", LVATabUtilities.returnParentProductIDsForGivenProductID("com.nwchurch.film"));
    }

    @Test
    public void anOwnerOfPartOfABundleIsOfferedItsUpgrade() {
        // Owning one episode of the series is what switches the series bundle over to its upgrade
        // product.
        own(EPISODE1);

        assertEquals("com.nwchurch.seriesupgrade", LVATabUtilities.replaceBundleWithUpgradeProductIfNecessary(SERIES));
        // The upgrade also replaces the series among episode 2's parents, while all-access stays.
        assertEquals("com.nwchurch.seriesupgrade,com.nwchurch.allaccess",
                LVATabUtilities.returnParentProductIDsForGivenProductID("com.nwchurch.episode2"));
    }

    @Test
    public void anOwnedBundleIsNotOfferedAgain() {
        assertTrue(LVATabUtilities.bundleAvailableForPurchase("com.nwchurch.series"));

        own(SERIES);

        assertFalse(LVATabUtilities.bundleAvailableForPurchase("com.nwchurch.series"));
        assertTrue(LVATabUtilities.bundleAvailableForPurchase("com.nwchurch.allaccess"));
    }

    @Test
    public void aBundleAmongThePurchasesAlreadyMadeIsNotOffered() {
        // commit() writes synchronously, so the saved list is in place before
        // bundleAvailableForPurchase reads the preferences.
        TestApp.preferences().edit()
                .putString("PurchasesAlreadyMade", "com.nwchurch.film,com.nwchurch.series").commit();

        assertFalse(LVATabUtilities.bundleAvailableForPurchase("com.nwchurch.series"));
    }

    @Test
    public void aRentalTheServerListsUnlocksWhileItsDaysRun() {
        // The rental was bought 1 day ago for 3 days, so 2 days remain and the film is open
        // without a call to own().
        LVATabUtilities.updatePurchasesAlreadyMadeWithRentalInfo(purchaseRow(FILM_RENTAL, 1, 3));

        assertTrue(LVATabUtilities.isIAPPurchased(FILM));
    }

    @Test
    public void aRentalPastItsDaysLocksAgain() {
        own(FILM_RENTAL);

        // The rental was bought 10 days ago for 3 days, so it ran out 7 days ago; this server row
        // outweighs the ownership saved by own() above.
        LVATabUtilities.updatePurchasesAlreadyMadeWithRentalInfo(purchaseRow(FILM_RENTAL, 10, 3));

        assertFalse(LVATabUtilities.isIAPPurchased(FILM));
    }
}
