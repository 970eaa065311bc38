/*
 * Events an HttpTask reports, on the main thread: start, progress, failure, success, cancellation.
 */
package com.prilanor.fancykey.download;

public interface HttpCallback<T> {
    void onStart();
    void onError(int errCode, String text, Throwable throwable);
    void onProgress(long count, long total);
    void onSuccess(T result);
    void onCancel();
}
