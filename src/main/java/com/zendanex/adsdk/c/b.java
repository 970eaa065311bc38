package com.zendanex.adsdk.c;

/**
 * An item of an ad list loaded from the own ad server.
 */
public class b extends com.zendanex.adsdk.ad.b {
}
