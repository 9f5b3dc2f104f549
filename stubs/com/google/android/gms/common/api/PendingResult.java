/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult: an answer
 * that comes later, delivered to the callback set on it.
 */
package com.google.android.gms.common.api;

public interface PendingResult<R extends Result> {
    void setResultCallback(ResultCallback<? super R> callback);
}
