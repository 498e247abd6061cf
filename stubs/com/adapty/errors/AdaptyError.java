// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.errors;

/**
 * A failed Adapty call: an {@link AdaptyErrorCode} and a readable message.
 */
public class AdaptyError extends Exception {

    private static final long serialVersionUID = 1L;

    private final AdaptyErrorCode adaptyErrorCode;

    public AdaptyError(AdaptyErrorCode adaptyErrorCode, String message) {
        super(message);
        this.adaptyErrorCode = adaptyErrorCode;
    }

    public AdaptyErrorCode getAdaptyErrorCode() {
        return adaptyErrorCode;
    }
}
