// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adapty.errors.AdaptyError;
import com.adapty.errors.AdaptyErrorCode;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyProfile;
import com.adapty.utils.AdaptyResult;
import com.adapty.utils.ResultCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the billing SDK. Paywalls come from the fallback paywalls JSON, in this form:
 * <pre>
 * {"paywalls":[{"id":"bible_products","products":[{"vendor_product_id":"bible_remove_ads",
 *   "price":"1.99","localized_price":"$1.99","subscription_period":""}]}]}
 * </pre>
 * Nothing can be paid, so the user is premium only once a test calls
 * {@link #setPremiumForTest(boolean)}. Every callback is answered on the main thread.
 */
public final class Adapty {

    private static volatile String fallbackPaywalls;
    private static volatile boolean premium;

    private Adapty() {
    }

    /**
     * There is no server to connect to, so the key is accepted and not used.
     */
    public static void activate(Context context, String key) {
    }

    /**
     * Keeps the fallback paywalls JSON that {@link #getPaywall} serves; each call replaces the
     * last one. It is read at each getPaywall, so a JSON that is not valid fails there.
     */
    public static void setFallbackPaywalls(String json) {
        fallbackPaywalls = json;
    }

    /**
     * Answers the paywall with this id from the fallback paywalls, or an error with
     * {@link AdaptyErrorCode#PAYWALL_NOT_FOUND} when they hold no such paywall or are missing or
     * not valid. The locale is not used.
     */
    public static void getPaywall(String id, String locale, ResultCallback<AdaptyPaywall> callback) {
        // Unlike the real SDK, which asks its server and turns to the fallback paywalls only when
        // that fails, the fallback JSON is the only source here.
        answer(callback, findPaywall(fallbackPaywalls, id));
    }

    /**
     * Answers the products of the paywall.
     */
    public static void getPaywallProducts(AdaptyPaywall paywall,
                                          ResultCallback<List<AdaptyPaywallProduct>> callback) {
        answer(callback, new AdaptyResult.Success<>(paywall.getProducts()));
    }

    /**
     * Answers a profile with an active "premium" access level if a test set premium, otherwise an
     * error with {@link AdaptyErrorCode#NO_PURCHASES_TO_RESTORE}.
     */
    public static void restorePurchases(ResultCallback<AdaptyProfile> callback) {
        if (premium) {
            answer(callback, new AdaptyResult.Success<>(premiumProfile()));
        } else {
            answer(callback, error(AdaptyErrorCode.NO_PURCHASES_TO_RESTORE,
                    "There are no purchases to restore."));
        }
    }

    /**
     * Answers a profile with an active "premium" access level if a test set premium, otherwise an
     * error with {@link AdaptyErrorCode#BILLING_UNAVAILABLE}: there is no store to pay in.
     */
    public static void makePurchase(Activity activity, AdaptyPaywallProduct product,
                                    ResultCallback<AdaptyProfile> callback) {
        if (premium) {
            answer(callback, new AdaptyResult.Success<>(premiumProfile()));
        } else {
            answer(callback, error(AdaptyErrorCode.BILLING_UNAVAILABLE,
                    "The purchase was not made: there is no store here, so nothing was paid."));
        }
    }

    /**
     * Sets whether the user has bought premium. Only tests call this; it stays set until the next
     * call.
     */
    public static void setPremiumForTest(boolean premium) {
        Adapty.premium = premium;
    }

    private static AdaptyResult<AdaptyPaywall> findPaywall(String json, String id) {
        if (json == null || json.trim().isEmpty()) {
            return error(AdaptyErrorCode.PAYWALL_NOT_FOUND, "No fallback paywalls were set.");
        }
        try {
            JSONArray paywalls = new JSONObject(json).getJSONArray("paywalls");
            for (int i = 0; i < paywalls.length(); i++) {
                JSONObject paywall = paywalls.getJSONObject(i);
                if (paywall.getString("id").equals(id)) {
                    return new AdaptyResult.Success<>(readPaywall(paywall));
                }
            }
            return error(AdaptyErrorCode.PAYWALL_NOT_FOUND,
                    "The fallback paywalls hold no paywall \"" + id + "\".");
        } catch (JSONException | NumberFormatException e) {
            return error(AdaptyErrorCode.PAYWALL_NOT_FOUND,
                    "The fallback paywalls are not valid: " + e.getMessage());
        }
    }

    private static AdaptyPaywall readPaywall(JSONObject paywall) throws JSONException {
        JSONArray products = paywall.getJSONArray("products");
        List<AdaptyPaywallProduct> list = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            String price = product.getString("price");
            list.add(new AdaptyPaywallProduct(
                    product.getString("vendor_product_id"),
                    new BigDecimal(price),
                    product.optString("localized_price", price),
                    product.optString("subscription_period", "")));
        }
        return new AdaptyPaywall(list);
    }

    private static AdaptyProfile premiumProfile() {
        return new AdaptyProfile(Map.of("premium", new AdaptyProfile.AccessLevel(true)));
    }

    private static <T> AdaptyResult<T> error(AdaptyErrorCode code, String message) {
        return new AdaptyResult.Error<>(new AdaptyError(code, message));
    }

    private static <T> void answer(ResultCallback<T> callback, AdaptyResult<T> result) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(result));
    }
}
