/*
 * Takes the url a WebViewUrlFetcher resolves, which arrives through onError, and forwards it to
 * UrlLoadTask.onUrlLoaded. It skips the call when the timeout has already cancelled the task and
 * delivered the fallback.
 */
package com.zendanex.adsdk.ad;

import com.zendanex.adsdk.utils.DebugLog;

final class WebViewUrlCallback implements AdListener2.ErrorCallback {

    final UrlLoadTask urlLoadTask;
    WebViewUrlCallback(UrlLoadTask u) {
        this.urlLoadTask = u;
    }
    @Override
    public final void onError(String s) {
        if (DebugLog.isEnabled()) {
            DebugLog.log("LoadUrlTask.getUrlByWebView:final url is " + s);
        }

        if (!urlLoadTask.cancelled) {
            urlLoadTask.onUrlLoaded(s);
        }
    }
}
