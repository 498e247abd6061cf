/*
 * Holds in-app purchase details in mutable static fields; IAPType tells iap products apart from
 * sub ones.
 */
package holy.bible.verses.app.helpers.configs;

public class IAP {

    public static String removeAdsPrice = "";
    public static String removeAdsOriginalPrice = "";
    public static String subDuration = "";
    public static String paywallId, productId, trialInfo, desc, offer;
    public static IAPType productType;
    public static int discount;

    public enum IAPType {
        iap,
        sub
    }
}
