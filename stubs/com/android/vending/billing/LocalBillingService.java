// Stand-in for Google Play's billing service: answers unpaid.
// IabHelper gets it when no Play Store billing service is installed. It lists the app's products
// with prices, owns nothing, and refuses every purchase (getBuyIntent answers
// BILLING_RESPONSE_RESULT_ERROR, so the callers' failure path runs). Only test code fills
// ownedSkus/signingKey; by default they are empty and null.
package com.android.vending.billing;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LocalBillingService extends IInAppBillingService.Stub {

    private static final int RESULT_OK = 0;
    private static final int RESULT_BILLING_UNAVAILABLE = 3;
    private static final int RESULT_DEVELOPER_ERROR = 5;
    private static final int RESULT_ERROR = 6;

    /** For tests only: SKUs this stand-in reports as owned. Empty by default. */
    public static final Set<String> ownedSkus = new HashSet<String>();

    /** For tests only: key that signs the owned purchases. Null by default, which leaves them
     *  unsigned, so IabHelper's signature check rejects them. */
    public static PrivateKey signingKey;

    /** The products the app sells: SKU -> {type, price, micros}. */
    private static final Map<String, String[]> PRODUCTS = new LinkedHashMap<String, String[]>();

    static {
        PRODUCTS.put("fancy_plus_one_month", new String[]{"subs", "$1.99", "1990000"});
        PRODUCTS.put("fancy_plus_six_months", new String[]{"subs", "$5.94", "5940000"});
        PRODUCTS.put("fancy_plus_one_year", new String[]{"subs", "$9.60", "9600000"});
        PRODUCTS.put("subscribe_to_ad", new String[]{"subs", "$0.99", "990000"});
        PRODUCTS.put("com.prilanor.fancykey.remove.ad", new String[]{"inapp", "$1.99", "1990000"});
        PRODUCTS.put("com.prilanor.fancykey.vip", new String[]{"inapp", "$2.99", "2990000"});
        PRODUCTS.put("com.prilanor.fancykey.svip", new String[]{"inapp", "$4.99", "4990000"});
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        if (apiVersion >= 3 && ("inapp".equals(type) || "subs".equals(type))) {
            return RESULT_OK;
        }
        return RESULT_BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        if (skusBundle == null || !skusBundle.containsKey("ITEM_ID_LIST")) {
            answer.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = PRODUCTS.get(sku);
            // Unknown SKUs and SKUs of the other type are left out.
            if (product == null || !product[0].equals(type)) {
                continue;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", type);
                json.put("price", product[1]);
                json.put("price_amount_micros", Long.parseLong(product[2]));
                json.put("price_currency_code", "USD");
                json.put("title", sku);
                json.put("description", "");
                details.add(json.toString());
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", RESULT_ERROR);
                return answer;
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    /** A purchase never goes through: there is no buy intent, only an error response. */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_ERROR);
        return answer;
    }

    /** Lists the owned SKUs of the type: none unless a test filled ownedSkus. */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (String sku : ownedSkus) {
            String[] product = PRODUCTS.get(sku);
            if (product == null || !product[0].equals(type)) {
                continue;
            }
            String purchaseData;
            try {
                JSONObject json = new JSONObject();
                json.put("orderId", "local." + sku);
                json.put("packageName", packageName);
                json.put("productId", sku);
                json.put("purchaseTime", System.currentTimeMillis());
                json.put("purchaseState", 0);
                json.put("purchaseToken", "local-token." + sku);
                purchaseData = json.toString();
            } catch (JSONException e) {
                continue;
            }
            items.add(sku);
            data.add(purchaseData);
            signatures.add(sign(purchaseData));
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        answer.putString("INAPP_CONTINUATION_TOKEN", null);
        return answer;
    }

    /** SHA1withRSA signature in Base64, as Play signs purchase data; empty without a key. */
    private static String sign(String purchaseData) {
        if (signingKey == null) {
            return "";
        }
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(signingKey);
            signature.update(purchaseData.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
