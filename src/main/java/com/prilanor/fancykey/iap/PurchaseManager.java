/*
 * Talks to Google Play billing through IabHelper to sync what the user owns and to cache
 * subscription prices. syncPurchases queries the inventory, switches the logging flag in
 * UsageDataStore according to ownership, and records an entitlement time for owned products.
 * queryPlanDetails fetches SKU details for the three subscription ids and stores their prices.
 * Each call creates its own helper, and setup must succeed before any query runs.
 */
package com.prilanor.fancykey.iap;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.iap.util.IabHelper;
import com.prilanor.fancykey.iap.util.IabResult;
import com.prilanor.fancykey.iap.util.Inventory;
import com.prilanor.fancykey.iap.util.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class PurchaseManager {
    /**
     * Product ids checked for ownership. The three subscription ids appear twice, so loops over
     * this array visit them twice.
     */
    public static String[] productIds = new String[]{
            "fancy_plus_one_month",
            "fancy_plus_six_months",
            "fancy_plus_one_year",
            "subscribe_to_ad",
            "com.prilanor.fancykey.remove.ad",
            "com.prilanor.fancykey.svip",
            "com.prilanor.fancykey.vip",
            "fancy_plus_one_month",
            "fancy_plus_six_months",
            "fancy_plus_one_year"

    };

    /**
     * Does nothing if setup fails or returns no result. Otherwise the helper is disposed after
     * every query outcome and after a thrown exception.
     */
    public static void syncPurchases() {
        final IabHelper helper = new IabHelper(FancyKeyApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result == null || !result.isSuccess()) {
                    return;
                }
                try {
                    helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (result == null) {
                                helper.dispose();
                                return;
                            }
                            if (!result.isSuccess()) {
                                // A failed query is logged as an event before the helper is
                                // released.
                                EventTracker.getInstance().logQueryFancykeyPlusFailed();
                                helper.dispose();
                                return;
                            }

                            // When nothing is owned the flag is switched off, and the expiry event
                            // is logged only on the change from on to off.
                            if (inventory != null && !ownsAnyProduct(inventory)) {
                                if (UsageDataStore.getInstance().isFkLogEnabled()) {
                                    EventTracker.getInstance().logFancykeyPlusExpiredForNew();
                                }
                                UsageDataStore.getInstance().setFkLogEnabled(false);
                            }
                            // When something is owned the flag is switched on, and the stored
                            // entitlement time is refreshed on every sync.
                            if (inventory != null && ownsAnyProduct(inventory)) {
                                if (!UsageDataStore.getInstance().isFkLogEnabled()) {
                                    UsageDataStore.getInstance().setFkLogEnabled(true);
                                }
                                grantEntitlements(inventory);
                            }
                            helper.dispose();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    helper.dispose();
                }
            }
        });
    }

    /**
     * Asks for SKU details of the three subscriptions only, then stores the price of each one
     * found via savePlanDetails.
     */
    public static void queryPlanDetails() {
        final IabHelper helper = new IabHelper(FancyKeyApplication.getAppContext(), "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result == null || !result.isSuccess()) {
                    return;
                }
                try {
                    final List<String> list = new ArrayList<>();
                    list.add("fancy_plus_one_month");
                    list.add("fancy_plus_six_months");
                    list.add("fancy_plus_one_year");
                    // true requests SKU details, null asks for no extra in-app SKUs, and list
                    // supplies the subscription SKUs.
                    helper.queryInventoryAsync(true, null, list, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            if (inventory != null) {
                                savePlanDetails(inventory, list);
                                helper.dispose();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    helper.dispose();
                }
            }
        });
    }

    /**
     * Returns true at the first id in productIds that the inventory reports as purchased; returns
     * false for a null inventory or when nothing is owned.
     */
    public static boolean ownsAnyProduct(Inventory inventory) {
        boolean owns = false;
        if (inventory != null) {
            for (String productId : productIds) {
                if (inventory.hasPurchase(productId)) {
                    return true;
                }
            }
        }
        return owns;
    }

    /**
     * For each requested sku that has details, stores its price string under the matching plan;
     * unknown skus and skus without details are skipped.
     */
    public static void savePlanDetails(Inventory inventory, List<String> skus) {
        if (inventory == null || skus == null) {
            return;
        }
        for (String sku : skus) {
            SkuDetails skuDetails = inventory.getSkuDetails(sku);
            if (skuDetails != null) {
                String price = skuDetails.getPrice();
                switch (sku) {
                    case "fancy_plus_one_month":
                        UsageDataStore.getInstance().setFancykeyPlusForOneMonth(price);
                        break;
                    case "fancy_plus_six_months":
                        UsageDataStore.getInstance().setFancykeyPlusForSixMonth(price);
                        break;
                    case "fancy_plus_one_year":
                        UsageDataStore.getInstance().setFancykeyPlusForTwelveMonth(price);
                        break;
                }
            }
        }
    }

    /**
     * Writes a query time for every owned id in array order, so each match overwrites the previous
     * one and the last owned id in productIds decides the stored value. For example, owning both
     * the vip id and the one-month plan leaves the one-month value, because that plan appears
     * again at the end.
     */
    public static void grantEntitlements(Inventory inventory) {
        if (inventory != null) {
            for (String product : productIds) {
                if (inventory.hasPurchase(product)) {
                    switch (product) {
                        case "com.prilanor.fancykey.remove.ad":
                        case "com.prilanor.fancykey.svip":
                        case "com.prilanor.fancykey.vip":
                            // The remove-ad, svip and vip ids store Long.MAX_VALUE minus the
                            // current time, which stays positive and far above any current time.
                            UsageDataStore.getInstance().setFancykeyPlusPurchaseQueryTime(Long.MAX_VALUE - System.currentTimeMillis());
                            break;
                        default:
                            // Subscription ids store the current time plus a fixed constant
                            // offset.
                            UsageDataStore.getInstance().setFancykeyPlusPurchaseQueryTime(System.currentTimeMillis() + -1530167296L);
                            break;
                    }
                }
            }
        }
    }
}
