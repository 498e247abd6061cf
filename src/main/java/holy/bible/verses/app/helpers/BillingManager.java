/*
 * Wraps the Adapty SDK to load purchasable products, learn whether the premium access level is
 * active and run purchases. Construction starts two asynchronous requests: restoring purchases,
 * which sets premiumPurchased, and loading the paywall and its products, which fills skuDetails
 * and then sets billingOn. Results reach the screen through the single OnBilling listener. The
 * price getters and buyProduct read the map those callbacks fill, so they give real values only
 * once loading has finished.
 */
package holy.bible.verses.app.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.adapty.Adapty;
import com.adapty.errors.AdaptyError;
import com.adapty.errors.AdaptyErrorCode;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyProfile;
import com.adapty.utils.AdaptyResult;

import holy.bible.verses.app.R;
import holy.bible.verses.app.helpers.configs.IAP;
import holy.bible.verses.app.interfaces.OnBilling;

import java.util.HashMap;
import java.util.List;

public class BillingManager {

    String TAG = "TAG::" + getClass().getName();
    /**
     * Products keyed by vendor product id; empty until the paywall products arrive, and until then
     * the price getters return "err".
     */
    HashMap<String, AdaptyPaywallProduct> skuDetails;
    Prefs prefs;
    /**
     * Set true only after the product list is stored; stays false if either paywall request fails,
     * so buyProduct then reports a connection error.
     */
    boolean billingOn;
    boolean premiumPurchased;
    /**
     * Listener for all callbacks; it may be null, and events that fire before it is set are not
     * replayed, though the flags stay readable.
     */
    OnBilling onBilling;

    public BillingManager(Context context) {
        prefs = new Prefs(context);
        skuDetails = new HashMap<>();
        fetchPaywall();
    }

    void fetchPaywall() {

        // Restore is started first, but both requests are asynchronous, so their callbacks may
        // arrive in either order.
        checkAlreadyPurchased();

        // Fetches the paywall for the configured id with the "en" locale, then loads its products
        // in a nested request.
        Adapty.getPaywall(IAP.paywallId, "en", result -> {
            if (result instanceof AdaptyResult.Success) {
                AdaptyPaywall paywall = ((AdaptyResult.Success<AdaptyPaywall>) result).getValue();
                Adapty.getPaywallProducts(
                        paywall,
                        productsResult -> {
                            if (productsResult instanceof AdaptyResult.Success) {
                                List<AdaptyPaywallProduct> productList = ((AdaptyResult.Success<List<AdaptyPaywallProduct>>) productsResult).getValue();
                                for (AdaptyPaywallProduct product : productList) {
                                    skuDetails.put(product.getVendorProductId(), product);
                                }
                                // the requested product list is received

                                billingOn = true;
                                if (onBilling != null) {
                                    onBilling.onBillingInitialized();
                                }

                            } else if (productsResult instanceof AdaptyResult.Error) {
                                AdaptyError error = ((AdaptyResult.Error) productsResult).getError();
                            }
                        }
                );

            } else if (result instanceof AdaptyResult.Error) {
                AdaptyError error = ((AdaptyResult.Error) result).getError();
            }
        });
    }

    /**
     * Asks Adapty to restore purchases and reads the "premium" access level from the returned
     * profile. If the profile has no such level, premiumPurchased keeps its current value and the
     * listener is not called.
     */
    void checkAlreadyPurchased() {

        Adapty.restorePurchases(result -> {
            if (result instanceof AdaptyResult.Success) {
                AdaptyProfile profile = ((AdaptyResult.Success<AdaptyProfile>) result).getValue();
                AdaptyProfile.AccessLevel accessLevel = profile.getAccessLevels().get("premium");
                if (accessLevel != null) {
                    premiumPurchased = accessLevel.isActive();
                    if (onBilling != null) {
                        onBilling.onQueryAlreadyPurchased(premiumPurchased);
                    }
                }
            } else if (result instanceof AdaptyResult.Error) {
                AdaptyError error = ((AdaptyResult.Error) result).getError();
                Log.e(TAG, "adapty error: " + error.getAdaptyErrorCode());

                // failed to restore purchases
                if (error.getAdaptyErrorCode() == AdaptyErrorCode.NO_PURCHASES_TO_RESTORE) {
                    premiumPurchased = false;
                    if (onBilling != null) {
                        onBilling.onQueryAlreadyPurchased(premiumPurchased);
                    }
                    return;
                }
            }
        });
    }

    /**
     * Returns the store's localized price text, or "err" when the sku is unknown or products have
     * not loaded yet.
     */
    public String getProductPrice(String sku) {
        if (!skuDetails.containsKey(sku)) {
            return "err";
        }
        if (skuDetails.get(sku) == null) {
            return "err";
        }
        return skuDetails.get(sku).getLocalizedPrice();
    }

    /**
     * Same lookup as getProductPrice, returning the localized subscription period instead.
     */
    public String getSubDuration(String sku) {
        if (!skuDetails.containsKey(sku)) {
            return "err";
        }
        if (skuDetails.get(sku) == null) {
            return "err";
        }
        return skuDetails.get(sku).getLocalizedSubscriptionPeriod();
    }

    public String getNonOfferPrice(String sku) {
        if (!skuDetails.containsKey(sku)) {
            return "err";
        }
        if (skuDetails.get(sku) == null) {
            return "err";
        }
        // Derives a pre-discount price from the discount percent: with IAP.discount 40 the factor
        // is 0.4, so a 4.99 price gives 4.99 / 0.4 = 12.475.
        float discount = IAP.discount / 100.0f;
        // To avoid infinity
        if (discount == 0) {
            // A zero factor falls back to 0.5, which shows twice the real price.
            discount = 0.5f;
        }
        // Keeps only the currency symbols by stripping digits, dots and commas, so "$4.99" becomes
        // "$", then appends the float as Java prints it, without rounding.
        return skuDetails.get(sku).getLocalizedPrice().replaceAll("[\\d.,]", "")
                + skuDetails.get(sku).getPrice().floatValue() / (discount);
    }

    public boolean isBillingOn() {
        return billingOn;
    }

    public boolean isPremiumPurchased() {
        return premiumPurchased;
    }

    /**
     * Starts a purchase of a loaded product; unknown ids return silently, and the outcome comes
     * back through onPurchase or onError.
     */
    public void buyProduct(Activity activity, String productId) {
        if (!isBillingOn()) {
            if (onBilling != null) {
                onBilling.onError(activity.getString(R.string.billing_err_conn));
            }
            return;
        }

        if (!skuDetails.containsKey(productId)) {
            return;
        }

        if (skuDetails.get(productId) == null) {
            return;
        }

        // do a last check
        if (isPremiumPurchased()) {
            onBilling.onPurchase(true);
        }

        if (skuDetails.get(productId) != null) {

            AdaptyPaywallProduct product = skuDetails.get(productId);
            Adapty.makePurchase(
                    activity,
                    product,
                    result -> {
                        if (result instanceof AdaptyResult.Success) {
                            AdaptyProfile profile = ((AdaptyResult.Success<AdaptyProfile>) result).getValue();
                            // successful purchase
                            if (profile != null) {
                                AdaptyProfile.AccessLevel accessLevel = profile.getAccessLevels().get("premium");
                                // Success means the returned profile has an active "premium"
                                // access level; a completed purchase that doesn't grant it is
                                // reported as an error.
                                if (accessLevel != null && accessLevel.isActive()) {
                                    if (onBilling != null) {
                                        onBilling.onPurchase(true);
                                    }
                                } else {
                                    if (onBilling != null) {
                                        onBilling.onError(activity.getString(R.string.billing_err_premium));
                                    }
                                }
                            } else {
                                if (onBilling != null) {
                                    onBilling.onError(activity.getString(R.string.billing_err_prfile));
                                }
                            }
                        } else if (result instanceof AdaptyResult.Error) {
                            AdaptyError error = ((AdaptyResult.Error) result).getError();
                            // handle the error
                            if (onBilling != null) {
                                onBilling.onError(error.getMessage());
                            }
                        }
                    }
            );
        } else {
            if (onBilling != null) {
                onBilling.onError(activity.getString(R.string.billing_err_conn));
            }
        }
    }

    /**
     * Replaces any previous listener; only one is held at a time.
     */
    public void setOnBillingListener(OnBilling onBilling) {
        this.onBilling = onBilling;
    }
}
