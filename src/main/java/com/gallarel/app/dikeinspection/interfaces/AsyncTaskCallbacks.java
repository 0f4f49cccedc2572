/*
 * Callback pair for background work: a generic success result, or failure.
 */
package com.gallarel.app.dikeinspection.interfaces;

public interface AsyncTaskCallbacks {

    public <T>void onSuccess(T result);

    public void onFailed();
}
