package com.prilanor.fancykey.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.LocalBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper over Play's in-app billing service (API version 3): binds the service, checks billing
 * support, queries owned items and product details, and runs the purchase flow. Owned items and
 * bought items count only when their signature verifies against the public key given here.
 * One asynchronous operation runs at a time. When no Play Store billing service is installed, the
 * local stand-in (LocalBillingService) answers.
 */
public class IabHelper {
  public static final int BILLING_RESPONSE_RESULT_OK = 0;
  public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
  public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
  public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
  public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
  public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
  public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
  public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
  public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

  // The helper's own codes. Callers test -1005 for a purchase the user cancelled.
  public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
  public static final int IABHELPER_BAD_RESPONSE = -1002;
  public static final int IABHELPER_VERIFICATION_FAILED = -1003;
  public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
  public static final int IABHELPER_USER_CANCELLED = -1005;
  public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

  public static final String ITEM_TYPE_INAPP = "inapp";
  public static final String ITEM_TYPE_SUBS = "subs";

  private static final int API_VERSION = 3;

  private Context mContext;
  private final String mSignatureBase64;
  private IInAppBillingService mService;
  private ServiceConnection mServiceConn;
  private boolean mBound;
  private boolean mSetupDone;
  private boolean mDisposed;
  private boolean mSubscriptionsSupported;
  private boolean mAsyncInProgress;
  private String mAsyncOperation = "";

  // The purchase flow in progress, finished by handleActivityResult.
  private int mRequestCode;
  private String mPurchasingItemType;
  private OnIabPurchaseFinishedListener mPurchaseListener;

  public IabHelper(Context ctx, String base64PublicKey) {
    mContext = ctx.getApplicationContext();
    mSignatureBase64 = base64PublicKey;
  }

  /**
   * Binds Play's billing service, or hands the local stand-in when the device has none, then
   * checks billing support. The listener gets the outcome: synchronously for the stand-in, on the
   * main thread after binding otherwise.
   */
  public void startSetup(final OnIabSetupFinishedListener listener) {
    if (mSetupDone) {
      throw new IllegalStateException("IAB helper is already set up.");
    }
    mServiceConn = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
        if (mDisposed) {
          return;
        }
        mService = IInAppBillingService.Stub.asInterface(binder);
        listener.onIabSetupFinished(checkBillingSupport());
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
        mService = null;
      }
    };

    Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    serviceIntent.setPackage("com.android.vending");
    List<ResolveInfo> services = mContext.getPackageManager().queryIntentServices(serviceIntent, 0);
    if (services != null && !services.isEmpty()) {
      mBound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
      if (!mBound) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                "Billing service unavailable on device."));
      }
    } else {
      // No Play Store here: the local stand-in for its billing service answers.
      mServiceConn.onServiceConnected(new ComponentName(mContext, LocalBillingService.class), new LocalBillingService());
    }
  }

  public void startSetup(final OnSetupFinishedListener listener) {
    startSetup(new OnIabSetupFinishedListener() {
      @Override
      public void onIabSetupFinished(IabResult result) {
        listener.onSetupFinished(result);
      }
    });
  }

  private IabResult checkBillingSupport() {
    if (mService == null) {
      return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
    }
    String packageName = mContext.getPackageName();
    try {
      int response = mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_INAPP);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        return new IabResult(response, "Error checking for billing v3 support.");
      }
      mSubscriptionsSupported =
              mService.isBillingSupported(API_VERSION, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
    } catch (RemoteException e) {
      return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
    }
    mSetupDone = true;
    return new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.");
  }

  /**
   * Unbinds the service. Listeners of operations still running are not called afterwards.
   */
  public void dispose() {
    mSetupDone = false;
    if (mBound && mServiceConn != null) {
      mContext.unbindService(mServiceConn);
    }
    mBound = false;
    mDisposed = true;
    mServiceConn = null;
    mService = null;
    mPurchaseListener = null;
  }

  public synchronized boolean isAsyncInProgress() {
    return mAsyncInProgress;
  }

  /**
   * Asks billing for a buy intent for a one-time item and starts it; handleActivityResult
   * finishes the flow. When billing refuses, the listener gets the error and no purchase.
   */
  public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
          throws IabAsyncInProgressException {
    checkSetupDone("launchPurchaseFlow");
    flagStartAsync("launchPurchaseFlow");
    try {
      Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, "");
      int response = getResponseCode(buyIntentBundle);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        flagEndAsync();
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
        return;
      }
      PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
      mRequestCode = requestCode;
      mPurchaseListener = listener;
      mPurchasingItemType = ITEM_TYPE_INAPP;
      act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
    } catch (IntentSender.SendIntentException e) {
      flagEndAsync();
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
    } catch (RemoteException e) {
      flagEndAsync();
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
              "Remote exception while starting purchase flow"), null);
    }
  }

  public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnPurchaseFinishedListener listener)
          throws IabAsyncInProgressException {
    launchPurchaseFlow(act, sku, requestCode, new OnIabPurchaseFinishedListener() {
      @Override
      public void onIabPurchaseFinished(IabResult result, Purchase info) {
        listener.onPurchaseFinished(result, info);
      }
    });
  }

  /**
   * Finishes the purchase flow from the activity's onActivityResult. Returns false when the
   * result is not the one the flow asked for. The purchase counts only when its signature
   * verifies.
   */
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
    if (requestCode != mRequestCode || mPurchaseListener == null) {
      return false;
    }
    OnIabPurchaseFinishedListener listener = mPurchaseListener;
    mPurchaseListener = null;
    flagEndAsync();

    if (data == null) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
      return true;
    }
    int responseCode = getResponseCode(data.getExtras());
    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

    if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
      if (purchaseData == null || dataSignature == null) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                "IAB returned null purchaseData or dataSignature"), null);
        return true;
      }
      if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                "Signature verification failed."), null);
        return true;
      }
      Purchase purchase;
      try {
        purchase = new Purchase(mPurchasingItemType, purchaseData);
      } catch (JSONException e) {
        listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        return true;
      }
      listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    } else if (resultCode == Activity.RESULT_OK) {
      listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
    } else if (resultCode == Activity.RESULT_CANCELED) {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
    } else {
      listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
              "Unknown purchase response."), null);
    }
    return true;
  }

  public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
    queryInventoryAsync(false, null, null, listener);
  }

  public void queryInventoryAsync(final OnInventoryFinishedListener listener) throws IabAsyncInProgressException {
    queryInventoryAsync(new QueryInventoryFinishedListener() {
      @Override
      public void onQueryInventoryFinished(IabResult result, Inventory inv) {
        listener.onInventoryFinished(result, inv);
      }
    });
  }

  /**
   * Queries owned items (and, with querySkuDetails, the details of the owned items and of the
   * extra SKUs) on a background thread. The listener runs on the main thread, unless the helper
   * was disposed meanwhile. A failed query gives a null inventory.
   */
  public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreItemSkus,
                                  final List<String> moreSubsSkus, final QueryInventoryFinishedListener listener)
          throws IabAsyncInProgressException {
    final Handler handler = new Handler(Looper.getMainLooper());
    checkSetupDone("queryInventory");
    flagStartAsync("refresh inventory");
    new Thread(new Runnable() {
      @Override
      public void run() {
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        Inventory inv = null;
        try {
          inv = queryInventory(querySkuDetails, moreItemSkus, moreSubsSkus);
        } catch (IabException ex) {
          result = ex.getResult();
        }
        flagEndAsync();
        final IabResult resultF = result;
        final Inventory invF = inv;
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (!mDisposed && listener != null) {
              listener.onQueryInventoryFinished(resultF, invF);
            }
          }
        });
      }
    }).start();
  }

  private Inventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus)
          throws IabException {
    try {
      Inventory inv = new Inventory();
      int r = queryPurchases(inv, ITEM_TYPE_INAPP);
      if (r != BILLING_RESPONSE_RESULT_OK) {
        throw new IabException(r, "Error refreshing inventory (querying owned items).");
      }
      if (querySkuDetails) {
        r = querySkuDetails(inv, ITEM_TYPE_INAPP, moreItemSkus);
        if (r != BILLING_RESPONSE_RESULT_OK) {
          throw new IabException(r, "Error refreshing inventory (querying prices of items).");
        }
      }
      if (mSubscriptionsSupported) {
        r = queryPurchases(inv, ITEM_TYPE_SUBS);
        if (r != BILLING_RESPONSE_RESULT_OK) {
          throw new IabException(r, "Error refreshing inventory (querying owned subscriptions).");
        }
        if (querySkuDetails) {
          r = querySkuDetails(inv, ITEM_TYPE_SUBS, moreSubsSkus);
          if (r != BILLING_RESPONSE_RESULT_OK) {
            throw new IabException(r, "Error refreshing inventory (querying prices of subscriptions).");
          }
        }
      }
      return inv;
    } catch (RemoteException e) {
      throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
    } catch (JSONException e) {
      throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
    }
  }

  /**
   * Adds the owned items of the type whose signature verifies; the others make the answer
   * IABHELPER_VERIFICATION_FAILED. Follows continuation tokens until billing has listed all.
   */
  private int queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
    boolean verificationFailed = false;
    String continueToken = null;
    do {
      Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
      int response = getResponseCode(owned);
      if (response != BILLING_RESPONSE_RESULT_OK) {
        return response;
      }
      if (!owned.containsKey("INAPP_PURCHASE_ITEM_LIST") || !owned.containsKey("INAPP_PURCHASE_DATA_LIST")
              || !owned.containsKey("INAPP_DATA_SIGNATURE_LIST")) {
        return IABHELPER_BAD_RESPONSE;
      }
      ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
      ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
      for (int i = 0; i < dataList.size(); i++) {
        if (Security.verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
          inv.addPurchase(new Purchase(itemType, dataList.get(i)));
        } else {
          verificationFailed = true;
        }
      }
      continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
    } while (!TextUtils.isEmpty(continueToken));
    return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
  }

  /**
   * Adds the details of the owned items of the type plus moreSkus, asked in batches of 20 (the
   * most billing answers at once).
   */
  private int querySkuDetails(Inventory inv, String itemType, List<String> moreSkus)
          throws RemoteException, JSONException {
    ArrayList<String> skuList = new ArrayList<String>(inv.getPurchasedSkus(itemType));
    if (moreSkus != null) {
      for (String sku : moreSkus) {
        if (!skuList.contains(sku)) {
          skuList.add(sku);
        }
      }
    }
    for (int i = 0; i < skuList.size(); i += 20) {
      Bundle query = new Bundle();
      query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skuList.subList(i, Math.min(i + 20, skuList.size()))));
      Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
      if (!details.containsKey("DETAILS_LIST")) {
        int response = getResponseCode(details);
        return response != BILLING_RESPONSE_RESULT_OK ? response : IABHELPER_BAD_RESPONSE;
      }
      for (String json : details.getStringArrayList("DETAILS_LIST")) {
        inv.addSkuDetails(new SkuDetails(itemType, json));
      }
    }
    return BILLING_RESPONSE_RESULT_OK;
  }

  /** RESPONSE_CODE of a billing answer; a missing code means OK, as billing documents. */
  private static int getResponseCode(Bundle b) {
    Object o = b == null ? null : b.get("RESPONSE_CODE");
    if (o == null) {
      return BILLING_RESPONSE_RESULT_OK;
    } else if (o instanceof Integer) {
      return (Integer) o;
    } else if (o instanceof Long) {
      return (int) ((Long) o).longValue();
    }
    return IABHELPER_BAD_RESPONSE;
  }

  public static String getResponseDescription(int code) {
    switch (code) {
      case BILLING_RESPONSE_RESULT_OK: return "0:OK";
      case BILLING_RESPONSE_RESULT_USER_CANCELED: return "1:User Canceled";
      case BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE: return "2:Service Unavailable";
      case BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE: return "3:Billing Unavailable";
      case BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE: return "4:Item unavailable";
      case BILLING_RESPONSE_RESULT_DEVELOPER_ERROR: return "5:Developer Error";
      case BILLING_RESPONSE_RESULT_ERROR: return "6:Error";
      case BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED: return "7:Item Already Owned";
      case BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED: return "8:Item not owned";
      case IABHELPER_REMOTE_EXCEPTION: return "-1001:Remote exception";
      case IABHELPER_BAD_RESPONSE: return "-1002:Bad response received";
      case IABHELPER_VERIFICATION_FAILED: return "-1003:Purchase signature verification failed";
      case IABHELPER_SEND_INTENT_FAILED: return "-1004:Send intent failed";
      case IABHELPER_USER_CANCELLED: return "-1005:User cancelled";
      case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "-1006:Unknown purchase response";
      default: return code + ":Unknown";
    }
  }

  private void checkSetupDone(String operation) {
    if (!mSetupDone) {
      throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }
  }

  private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
    if (mAsyncInProgress) {
      throw new IabAsyncInProgressException("Can't start async operation (" + operation
              + ") because another async operation (" + mAsyncOperation + ") is in progress.");
    }
    mAsyncOperation = operation;
    mAsyncInProgress = true;
  }

  private synchronized void flagEndAsync() {
    mAsyncOperation = "";
    mAsyncInProgress = false;
  }

  /** Thrown when an asynchronous operation is started while another one runs. */
  public static class IabAsyncInProgressException extends Exception {
    public IabAsyncInProgressException(String message) {
      super(message);
    }
  }

  // Each listener exists under two names, as the two Plus screens name them.

  public interface OnIabSetupFinishedListener {
    void onIabSetupFinished(IabResult result);
  }

  public interface OnSetupFinishedListener {
    void onSetupFinished(IabResult result);
  }

  public interface OnIabPurchaseFinishedListener {
    void onIabPurchaseFinished(IabResult result, Purchase info);
  }

  public interface OnPurchaseFinishedListener {
    void onPurchaseFinished(IabResult result, Purchase info);
  }

  public interface QueryInventoryFinishedListener {
    void onQueryInventoryFinished(IabResult result, Inventory inv);
  }

  public interface OnInventoryFinishedListener {
    void onInventoryFinished(IabResult result, Inventory inventory);
  }
}
