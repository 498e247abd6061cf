// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.models;

import java.util.List;

/**
 * A paywall and its products.
 */
public class AdaptyPaywall {

    private final List<AdaptyPaywallProduct> products;

    public AdaptyPaywall(List<AdaptyPaywallProduct> products) {
        this.products = List.copyOf(products);
    }

    /**
     * The paywall's products, in the order of the fallback paywalls; read by
     * {@link com.adapty.Adapty#getPaywallProducts}.
     */
    public List<AdaptyPaywallProduct> getProducts() {
        return products;
    }
}
