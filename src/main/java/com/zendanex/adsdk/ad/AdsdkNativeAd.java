package com.zendanex.adsdk.ad;

/**
 * A native ad of the own ad server as the app's ad code holds it.
 */
public class AdsdkNativeAd extends AdItem {
}
