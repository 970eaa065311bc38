/*
 * Runs 8 seconds after a WebView fetch starts. If the fetcher has no url yet, it first marks the
 * UrlLoadTask cancelled, so a late WebView result is dropped, and then posts a TimeoutCancelTask
 * to deliver the fallback. If a url exists, it does nothing.
 */
package com.zendanex.adsdk.ad;

import android.text.TextUtils;

import com.zendanex.adsdk.utils.ThreadHelper;
import com.zendanex.adsdk.utils.WebViewUrlFetcher;

final class WebViewTimeoutTask implements Runnable {
    final UrlLoadTask urlLoadTask;
    final WebViewUrlFetcher fetcher;

    WebViewTimeoutTask(UrlLoadTask u, WebViewUrlFetcher f) {
        this.urlLoadTask = u;
        this.fetcher = f;
    }

    @Override
    public final void run() {
        if (TextUtils.isEmpty(fetcher.getUrl())) {
            urlLoadTask.cancel();
            ThreadHelper.callbackHandler().post(new TimeoutCancelTask(this));
        }

    }
}
