// Stand-in for the Adapty billing SDK, written for this project: it answers without any store,
// network or server, serving paywalls from the fallback JSON the app hands it.
package com.adapty.utils;

/**
 * Receives the result of an Adapty call, on the main thread.
 */
@FunctionalInterface
public interface ResultCallback<T> {
    void onResult(AdaptyResult<T> result);
}
