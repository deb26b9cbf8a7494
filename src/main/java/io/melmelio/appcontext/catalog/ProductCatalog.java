/*
 * Holds static constant SKU strings for pro-level and donation products, a map from each SKU to a
 * display price, and three arrays grouping those SKUs. Pro and donation tiers come in matching
 * pairs with identical prices; for example, SKU_ADFREE_5 and SKU_INAPP_5 both map to "$ 5.49".
 * Every member is static, so the class is used only through its fields. The map and arrays are
 * still mutable, so a caller that writes to one changes it for every reader.
 */
package io.melmelio.appcontext.catalog;

import java.util.HashMap;

public final class ProductCatalog {

    // pro level products
    public static final String SKU_ADFREE = "appcontext.iap.pro";

    // in-app purchases
    public static final String SKU_INAPP_1 = "appcontext.iap.donation.one";
    /**
     * Each donation string ends in the word for the number in its constant name; for example,
     * SKU_INAPP_25 ends in "twentyfive".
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
     * Every higher tier string starts with the SKU_ADFREE string followed by a dot, so a plain
     * prefix test on "appcontext.iap.pro" would match all nine pro SKUs.
     */
    public static final String SKU_ADFREE_5 = "appcontext.iap.pro.five";
    public static final String SKU_ADFREE_10 = "appcontext.iap.pro.ten";
    public static final String SKU_ADFREE_15 = "appcontext.iap.pro.fifteen";
    public static final String SKU_ADFREE_20 = "appcontext.iap.pro.twenty";
    public static final String SKU_ADFREE_25 = "appcontext.iap.pro.twentyfive";
    public static final String SKU_ADFREE_30 = "appcontext.iap.pro.thirty";
    public static final String SKU_ADFREE_100 = "appcontext.iap.pro.hundred";

    // Map of skus and their respective prices
    public static final HashMap<String, String> prices = new HashMap<String, String>(18) {{
        // The map is filled by an instance initializer of an anonymous HashMap subclass, and its
        // capacity of 18 equals the number of entries put.
        put(SKU_ADFREE, "$ 0.99");
        put(SKU_ADFREE_2, "$ 1.99");
        put(SKU_ADFREE_5, "$ 5.49");
        put(SKU_ADFREE_10, "$ 10.99");
        put(SKU_ADFREE_15, "$ 15.99");
        put(SKU_ADFREE_20, "$ 20.99");
        put(SKU_ADFREE_25, "$ 26.99");
        put(SKU_ADFREE_30, "$ 31.99");
        put(SKU_ADFREE_100, "$ 109.99");

        // Donation prices repeat the pro price of the same tier number, so the two halves of the
        // map must be kept in step when a price changes.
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
    public static final String[] proSkus = {
            SKU_ADFREE,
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
     * allSkus is proSkus followed by donationSkus, 18 SKUs in total. A new SKU has to be added
     * here, to its group and to prices, or these collections disagree.
     */
    public static final String[] allSkus = {
            SKU_ADFREE,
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
     * Only SKU_INAPP_ constants appear here and none of them is in proSkus, so the donation and
     * pro groups do not overlap.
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
