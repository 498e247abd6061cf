// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.errors;

/**
 * Why an Adapty call failed.
 */
public enum AdaptyErrorCode {
    /** The profile has no purchase to restore. */
    NO_PURCHASES_TO_RESTORE,
    /** The fallback paywalls hold no paywall with the requested id (or are missing or not valid). */
    PAYWALL_NOT_FOUND,
    /** No purchase can be paid: there is no store. */
    BILLING_UNAVAILABLE
}
