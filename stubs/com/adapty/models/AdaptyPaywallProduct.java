// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.models;

import java.math.BigDecimal;

/**
 * A product of a paywall, as described in the fallback paywalls.
 */
public class AdaptyPaywallProduct {

    private final String vendorProductId;
    private final BigDecimal price;
    private final String localizedPrice;
    private final String localizedSubscriptionPeriod;

    public AdaptyPaywallProduct(String vendorProductId, BigDecimal price, String localizedPrice,
                                String localizedSubscriptionPeriod) {
        this.vendorProductId = vendorProductId;
        this.price = price;
        this.localizedPrice = localizedPrice;
        this.localizedSubscriptionPeriod = localizedSubscriptionPeriod;
    }

    public String getVendorProductId() {
        return vendorProductId;
    }

    public BigDecimal getPrice() {
        return price;
    }

    /**
     * The price as shown to the user, with its currency symbol, e.g. "$1.99".
     */
    public String getLocalizedPrice() {
        return localizedPrice;
    }

    /**
     * The subscription period as shown to the user; empty for a one-time purchase.
     */
    public String getLocalizedSubscriptionPeriod() {
        return localizedSubscriptionPeriod;
    }
}
