/*
 * Posted when the WebView timeout finds no url yet. It completes the UrlLoadTask with the fixed
 * store-list URL, which onUrlLoaded treats as the fallback case.
 */
package com.zendanex.adsdk.ad;

import com.zendanex.adsdk.utils.DebugLog;

final class TimeoutCancelTask implements Runnable {
    final WebViewTimeoutTask timeoutTask;
    TimeoutCancelTask(WebViewTimeoutTask t) {
        this.timeoutTask = t;
    }

    @Override
    public final void run() {
        if (DebugLog.isEnabled()) {
            DebugLog.log("webview load canceled by timeout");
        }
        timeoutTask.urlLoadTask.onUrlLoaded("http://recommend.sample-store.example/list");
    }
}
