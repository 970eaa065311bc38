package com.zendanex.adsdk.c;

import com.zendanex.adsdk.ad.AdsdkNativeAd;

/**
 * An item of an ad list loaded from the own ad server.
 */
public class AdsdkListItem extends AdsdkNativeAd {
}
