package com.zendanex.adsdk.ad;

import android.content.Context;

/**
 * Posted when an ad is shown: gets the ad ready to be opened by a later click.
 */
final class AdOpenRunnable implements Runnable {
    private final AdServer server;
    private final AdItem ad;
    private final Context context;

    AdOpenRunnable(AdServer server, AdItem ad, Context context) {
        this.server = server;
        this.ad = ad;
        this.context = context;
    }

    @Override
    public void run() {
        server.preload(context, ad);
    }
}
