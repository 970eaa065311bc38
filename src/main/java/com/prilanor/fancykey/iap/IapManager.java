package com.prilanor.fancykey.iap;

/**
 * Entry the main screen uses to fetch the plan prices before the Plus page is shown.
 */
public class IapManager {

    /**
     * Asks billing for the three plans' details; PurchaseManager stores their prices in
     * UsageDataStore when the answer arrives.
     */
    public static void queryPrice() {
        PurchaseManager.queryPlanDetails();
    }
}
