package com.prilanor.fancykey.iap.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory {
  /**
   * Both maps are keyed by SKU, so adding a second entry for the same SKU replaces the first.
   */
  Map<String, SkuDetails> skuDetailsMap = new HashMap();
  Map<String, Purchase> purchaseMap = new HashMap();

  /**
   * Package-private, so instances are only built and filled from within this package.
   */
  Inventory() { }

  /** Returns the SkuDetail for a given SKU. Returns null if no SKU details are available. */
  public SkuDetails getSkuDetails(String sku) {
    return skuDetailsMap.get(sku);
  }

  public boolean hasPurchase(String sku) {
    return purchaseMap.containsKey(sku);
  }

  /**
   * Returns the SKUs of purchases whose item type equals the given type. It is empty when none
   * match.
   */
  List<String> getPurchasedSkus(String type) {
    List<String> result = new ArrayList<String>();
    for (Purchase p : purchaseMap.values()) {
      if (p.getItemType().equals(type)) result.add(p.getSku());
    }
    return result;
  }

  void addSkuDetails(SkuDetails d) {
    skuDetailsMap.put(d.getSku(), d);
  }

  void addPurchase(Purchase p) {
    purchaseMap.put(p.getSku(), p);
  }
}
