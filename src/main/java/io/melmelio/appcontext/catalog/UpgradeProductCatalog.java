/*
 * Defines SKU strings, default prices and SKU groups for a catalog that adds SKU_UPGRADE_TO_PRO to
 * the base pro SKU, the higher pro tiers and the donation tiers. PurchaseStore.getPrices returns
 * this prices map when no prices are stored. PurchaseStore.getProLevel2 compares purchase ids
 * against SKU_ADFREE and SKU_UPGRADE_TO_PRO. A valid purchased SKU_ADFREE alone yields level 1,
 * and together with the upgrade it yields level 2.
 */
package io.melmelio.appcontext.catalog;

import java.util.HashMap;

public final class UpgradeProductCatalog {

    // pro level products
    public static final String SKU_ADFREE = "appcontext.iap.pro";
    /**
     * prices has no key for this SKU, so looking it up in the default map returns null.
     */
    public static final String SKU_UPGRADE_TO_PRO = "appcontext.iap.upgrade.one";       // upgrade from adfree to pro

    // in-app purchases
    public static final String SKU_INAPP_1 = "appcontext.iap.donation.one";
    /**
     * The donation strings are identical to those in ProductCatalog, so a purchase id matches the
     * same constant in either catalog.
     */
    public static final String SKU_INAPP_2 = "appcontext.iap.donation.two";
    public static final String SKU_INAPP_5 = "appcontext.iap.donation.five";
    public static final String SKU_INAPP_10 = "appcontext.iap.donation.ten";
    public static final String SKU_INAPP_15 = "appcontext.iap.donation.fifteen";
    public static final String SKU_INAPP_20 = "appcontext.iap.donation.twenty";

    public static final String SKU_INAPP_25 = "appcontext.iap.donation.twentyfive";
    public static final String SKU_INAPP_30 = "appcontext.iap.donation.thirty";
    public static final String SKU_INAPP_100 = "appcontext.iap.donation.hundred";

    // higher priced pro level products
    public static final String SKU_ADFREE_2 = "appcontext.iap.pro.two";
    /**
     * Each higher tier string begins with the SKU_ADFREE string plus a dot, so only an exact
     * equals check tells SKU_ADFREE apart from them.
     */
    public static final String SKU_ADFREE_5 = "appcontext.iap.pro.five";
    public static final String SKU_ADFREE_10 = "appcontext.iap.pro.ten";
    public static final String SKU_ADFREE_15 = "appcontext.iap.pro.fifteen";
    public static final String SKU_ADFREE_20 = "appcontext.iap.pro.twenty";
    public static final String SKU_ADFREE_25 = "appcontext.iap.pro.twentyfive";
    public static final String SKU_ADFREE_30 = "appcontext.iap.pro.thirty";
    public static final String SKU_ADFREE_100 = "appcontext.iap.pro.hundred";

    // Map of skus and their default prices, used when no prices are stored
    public static final HashMap<String, String> prices = new HashMap<String, String>(18) {{
        // These are the same 18 entries and price strings as ProductCatalog.prices.
        // SKU_UPGRADE_TO_PRO is the only SKU in allSkusWithUpgrade without an entry.
        put(SKU_ADFREE, "$ 0.99");
        put(SKU_ADFREE_2, "$ 1.99");
        put(SKU_ADFREE_5, "$ 5.49");
        put(SKU_ADFREE_10, "$ 10.99");
        put(SKU_ADFREE_15, "$ 15.99");
        put(SKU_ADFREE_20, "$ 20.99");
        put(SKU_ADFREE_25, "$ 26.99");
        put(SKU_ADFREE_30, "$ 31.99");
        put(SKU_ADFREE_100, "$ 109.99");

        // Each donation tier repeats the price of the pro tier with the same number.
        put(SKU_INAPP_1, "$ 0.99");
        put(SKU_INAPP_2, "$ 1.99");
        put(SKU_INAPP_5, "$ 5.49");
        put(SKU_INAPP_10, "$ 10.99");
        put(SKU_INAPP_15, "$ 15.99");
        put(SKU_INAPP_20, "$ 20.99");
        put(SKU_INAPP_25, "$ 26.99");
        put(SKU_INAPP_30, "$ 31.99");
        put(SKU_INAPP_100, "$ 109.99");
    }};

    // SKU groups
    public static final String[] proSubSkus = {
            SKU_ADFREE_2,
            SKU_ADFREE_5,
            SKU_ADFREE_10,
            SKU_ADFREE_15,
            SKU_ADFREE_20,
            SKU_ADFREE_25,
            SKU_ADFREE_30,
            SKU_ADFREE_100,
    };

    /**
     * This holds 19 SKUs: SKU_ADFREE, the upgrade SKU, the eight higher pro tiers from proSubSkus
     * and the nine donation tiers. proSubSkus leaves out SKU_ADFREE, but this array includes it.
     */
    public static final String[] allSkusWithUpgrade = {
            SKU_ADFREE,
            SKU_UPGRADE_TO_PRO,
            SKU_ADFREE_2,
            SKU_ADFREE_5,
            SKU_ADFREE_10,
            SKU_ADFREE_15,
            SKU_ADFREE_20,
            SKU_ADFREE_25,
            SKU_ADFREE_30,
            SKU_ADFREE_100,

            SKU_INAPP_1,
            SKU_INAPP_2,
            SKU_INAPP_5,
            SKU_INAPP_10,
            SKU_INAPP_15,
            SKU_INAPP_20,
            SKU_INAPP_25,
            SKU_INAPP_30,
            SKU_INAPP_100,
    };

    /**
     * These are the same nine donation SKUs as ProductCatalog.donationSkus, in the same order.
     */
    public static final String[] donationSkus = {
            SKU_INAPP_1,
            SKU_INAPP_2,
            SKU_INAPP_5,
            SKU_INAPP_10,
            SKU_INAPP_15,
            SKU_INAPP_20,
            SKU_INAPP_25,
            SKU_INAPP_30,
            SKU_INAPP_100,
    };

}
