package com.prilanor.fancykey.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's listing as billing returns it. The price is the formatted string with its
 * currency sign, e.g. "$1.99".
 */
public class SkuDetails {
  String itemType;
  String sku;
  String price;

  public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
    this.itemType = itemType;
    JSONObject o = new JSONObject(jsonSkuDetails);
    sku = o.optString("productId");
    price = o.optString("price");
  }

  public String getSku() { return sku; }
  public String getPrice() { return price; }
}
