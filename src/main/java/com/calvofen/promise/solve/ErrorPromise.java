/*
 * Callback for a rejected promise, given the error that rejected it.
 */
package com.calvofen.promise.solve;

public interface ErrorPromise {
    void onError(Throwable error);
}
