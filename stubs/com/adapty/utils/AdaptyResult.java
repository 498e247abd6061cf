// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.utils;

import com.adapty.errors.AdaptyError;

/**
 * The outcome of an Adapty call: either a {@link Success} with a value or an {@link Error}.
 */
public abstract class AdaptyResult<T> {

    private AdaptyResult() {
    }

    public static final class Success<T> extends AdaptyResult<T> {

        private final T value;

        public Success(T value) {
            this.value = value;
        }

        public T getValue() {
            return value;
        }
    }

    public static final class Error<T> extends AdaptyResult<T> {

        private final AdaptyError error;

        public Error(AdaptyError error) {
            this.error = error;
        }

        public AdaptyError getError() {
            return error;
        }
    }
}
