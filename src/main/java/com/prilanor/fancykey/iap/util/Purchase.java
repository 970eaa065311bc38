package com.prilanor.fancykey.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned item, read from the purchase data JSON that billing returns (after its signature
 * has been checked).
 */
public class Purchase {
  String itemType;
  String sku;
  long purchaseTime;

  public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
    this.itemType = itemType;
    JSONObject o = new JSONObject(jsonPurchaseInfo);
    sku = o.optString("productId");
    purchaseTime = o.optLong("purchaseTime");
  }

  /** "inapp" or "subs". */
  public String getItemType() { return itemType; }
  public String getSku() { return sku; }
  /** Milliseconds since the epoch. */
  public long getPurchaseTime() { return purchaseTime; }
}
