/*
 * Runs a subscription purchase screen with one-, six- and twelve-month plans on top of an in-app
 * billing helper. onCreate binds the views and starts billing setup. It then shows either the
 * purchase controls or the already-bought panel, depending on a flag in UsageDataStore, and
 * selects the six-month plan by default. The plan cards change selectedProductId; the try-it view
 * buys that product, and the restore view queries the products already owned. Both success paths
 * set the flag, store an expiry time and switch the screen to the already-bought state, and
 * billing calls are refused until setup has reported success.
 */
package com.prilanor.fancykey.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.iap.PurchaseManager;
import com.prilanor.fancykey.iap.util.IabHelper;
import com.prilanor.fancykey.iap.util.IabResult;
import com.prilanor.fancykey.iap.util.Inventory;
import com.prilanor.fancykey.iap.util.Purchase;
import com.prilanor.fancykey.util.ToastUtils;
import com.prilanor.fancykey.views.PurchaseCardView;
import com.prilanor.fancykey.views.RobotoTextView;

import java.text.DecimalFormat;

public class FancykeyPlusActivity extends Activity {

  /**
   * Display prices come from UsageDataStore, with fixed dollar defaults when a stored string is
   * empty. formatPrice turns each of these into a per-month figure for its card.
   */
  private String monthPrice;
  private String halfYearPrice;
  private String oneYearPrice;

  @BindView(R.id.purchase_container)
  ViewGroup purchaseContainer;

  /**
   * View clicked for restore remove ads
   */
  @BindView(R.id.restore_remove_ad_click_view)
  RelativeLayout restoreRemoveAdsClickView;

  @BindView(R.id.already_remove_ad)
  RelativeLayout alreadyRemoveAd;


  @BindView(R.id.month_btn)
  PurchaseCardView monthView;
  @BindView(R.id.half_year_btn)
  PurchaseCardView halfYearView;
  @BindView(R.id.year_btn)
  PurchaseCardView oneYearView;

  @BindView(R.id.try_it)
  RobotoTextView tryIt;

  /**
   * The product id that try-it passes to purchase. Only the select methods set it, so it stays
   * null if the purchase panel was hidden when the screen opened.
   */
  private String selectedProductId;

  private IabHelper iabHelper;


  /**
   * Set only by a successful setup callback. isBillingReady checks it before every purchase or
   * restore.
   */
  private boolean billingReady = false;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The window feature has to be requested before setContentView installs the content.
    this.requestWindowFeature(Window.FEATURE_NO_TITLE); //Removes Title
    setContentView(R.layout.activity_fancykey_plus);

    // The fields must be bound before updateViewVisibility and showDurations touch the views.
    ButterKnife.bind(this);

    initBilling();

    // This runs before the price fields below are assigned. That works because setPriceTexts posts
    // its updates, and they only run after onCreate returns.
    updateViewVisibility();
    // An empty stored string falls back to a default. For example, an empty one-month price shows
    // "$1.99" and formats as "$ 1.99".
    monthPrice= (UsageDataStore.getInstance().getFancykeyPlusForOneMonth().equals(""))? "$1.99" : UsageDataStore.getInstance().getFancykeyPlusForOneMonth();
    halfYearPrice= (UsageDataStore.getInstance().getFancykeyPlusForSixMonth().equals(""))?"$5.94" : UsageDataStore.getInstance().getFancykeyPlusForSixMonth();
    oneYearPrice= (UsageDataStore.getInstance().getFancykeyPlusForTwelveMonth().equals(""))?"$9.6" : UsageDataStore.getInstance().getFancykeyPlusForTwelveMonth();

    showDurations();

  }

  /**
   * Skipped when the purchase panel is gone, meaning the plus flag was already on. In that case no
   * plan is selected.
   */
  private void showDurations() {
    if (purchaseContainer.getVisibility() == View.VISIBLE) {
      selectHalfYearPlan();

      monthView.setDurationText("1");
      halfYearView.setDurationText("6");
      oneYearView.setDurationText("12");

      monthView.setUnitText(getString(R.string.month));
      halfYearView.setUnitText(getString(R.string.months));
      oneYearView.setUnitText(getString(R.string.months));
    }
  }

  /**
   * Each select method picks one product id and marks exactly its own card as selected. All three
   * do nothing while the purchase panel is hidden, so card clicks after a purchase leave
   * selectedProductId unchanged.
   */
  private void selectMonthPlan() {
    if (purchaseContainer.getVisibility() == View.VISIBLE) {
      selectedProductId = "fancy_plus_one_month";
      monthView.showSelected();
      halfYearView.showUnselected();
      oneYearView.showUnselected();

    }
  }

  private void selectHalfYearPlan() {
    if (purchaseContainer.getVisibility() == View.VISIBLE) {
      selectedProductId = "fancy_plus_six_months";
      monthView.showUnselected();
      halfYearView.showSelected();
      oneYearView.showUnselected();

    }
  }

  private void selectYearPlan() {
    if (purchaseContainer.getVisibility() == View.VISIBLE) {
      selectedProductId = "fancy_plus_one_year";
      monthView.showUnselected();
      halfYearView.showUnselected();
      oneYearView.showSelected();

    }
  }

  @Override
  protected void onDestroy() {

    super.onDestroy();
    // Releases the billing helper's resources when the screen is destroyed.
    if (iabHelper != null) {
      iabHelper.dispose();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (iabHelper != null) {
      // Results go to the helper under 1234, the same request code that launchPurchaseFlow uses,
      // so the helper can reach the pending purchase listener.
      iabHelper.handleActivityResult(1234, resultCode, data);
    }
  }

  /**
   * Creates the helper once and starts its asynchronous setup. If setup fails, billingReady stays
   * false for the life of this screen, and every later purchase or restore only shows the failure
   * toast.
   */
  private void initBilling() {
    if (iabHelper == null) {
      iabHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
      iabHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
        @Override
        public void onSetupFinished(@NonNull IabResult result) {
          if (result.isSuccess()) {
            if (iabHelper != null) {
              billingReady = true;
            }
          }
        }
      });
    }
  }

  /**
   * Shows the billing failure toast when setup is not done, so callers only need to skip their
   * work on false.
   */
  private boolean isBillingReady() {
    if(!billingReady) {
      ToastUtils.showToast(this, getString(R.string.iap_failure));
      return false;
    }
    return true;
  }

  /**
   * Launches the billing flow for productId unless another billing operation is running, in which
   * case the tap is ignored without a message. The outcome arrives in the listener below by way of
   * onActivityResult.
   */
  private void purchase(@NonNull final String productId) {
    if (isBillingReady()) {
      try {
        if (!iabHelper.isAsyncInProgress()) {
          iabHelper.launchPurchaseFlow(
                  this,
                  productId,
                  1234,
                  new IabHelper.OnPurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(@Nullable IabResult result, @Nullable Purchase info) {
                      // A missing result or purchase ends the callback without any message or
                      // state change.
                      if (result == null || iabHelper == null || info == null) {
                        return;
                      }
                      // Response 7 shows the already-bought message and changes no stored state;
                      // response 0 is handled as a completed purchase.
                      if(result.getResponse() == 7) {
                        ToastUtils.showToast(FancykeyPlusActivity.this, getString(R.string.containing_task_already_buy));
                      } else if (result.getResponse() == 0) {
                        // 购买成功
                        UsageDataStore.getInstance().setFkLogEnabled(true);
                        updateViewVisibility();

                        // The expiry is the purchase time plus a fixed span per plan: 2851200000
                        // ms is 33 days, 16243200000 ms is 188 days and 34992000000 ms is 405
                        // days. For any other id, the stored expiry equals the purchase time.
                        long initTime = info.getPurchaseTime();
                        long expiredTime = initTime;
                        switch (productId) {
                          case "fancy_plus_one_month":
                            expiredTime = initTime + 2851200000L;
                            EventTracker.getInstance().logBuyOneMonthSucceed();
                            break;
                          case "fancy_plus_six_months":
                            expiredTime = initTime + 16243200000L;
                            EventTracker.getInstance().logBuySixMonthSucceed();
                            break;
                          case "fancy_plus_one_year":
                            expiredTime = initTime + 34992000000L;
                            EventTracker.getInstance().logBuyOneYearSucceed();
                            break;
                          default:

                            break;
                        }
                        UsageDataStore.getInstance().setFancykeyPlusPurchaseQueryTime(expiredTime);
                        ToastUtils.showToast(FancykeyPlusActivity.this, getString(R.string.containing_task_buy_success));

                      } else {
                        // -1005: the user cancelled the purchase
                        if (result.getResponse() != -1005) {
                          ToastUtils.showToast(FancykeyPlusActivity.this, getString(R.string.containing_task_buy_fail));
                          EventTracker.getInstance().logBuyFailed();
                        }
                      }
                    }
                  });
        }
      } catch (IabHelper.IabAsyncInProgressException e) {
        ToastUtils.showToast(this, getString(R.string.iap_failure));
        e.printStackTrace();
        Crashlytics.logException(e);
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }
  }

  /**
   * Queries the inventory of owned products when billing is ready and no other operation is
   * running. If any owned product is found, the flag is set and the screen is updated. The expiry
   * is stored as 2764800000 ms (32 days) from now, not from the purchase time.
   */
  private void restorePurchases() {
    if (isBillingReady()) {
      try {
        if (!iabHelper.isAsyncInProgress()) {
          iabHelper.queryInventoryAsync(new IabHelper.OnInventoryFinishedListener() {
            @Override
            public void onInventoryFinished(@Nullable IabResult result, @Nullable Inventory inventory) {
              if (result == null) {
                return;
              }
              // A failed query is logged only as an event; the user gets no toast.
              if (!result.isSuccess()) {
                EventTracker.getInstance().logQueryFancykeyPlusFailed();
                return;
              }
              if (inventory == null || iabHelper == null) {
                ToastUtils.showToast(FancykeyPlusActivity.this, getString(R.string.iap_failure));
                return;
              }
              // PurchaseManager decides which owned products count. If none do, the restore-failed
              // toast is shown and nothing is stored.
              if (PurchaseManager.ownsAnyProduct(inventory)) {
                UsageDataStore.getInstance().setFkLogEnabled(true);
                updateViewVisibility();
                UsageDataStore.getInstance().setFancykeyPlusPurchaseQueryTime(System.currentTimeMillis() + 2764800000L);
                ToastUtils.showToastById(FancykeyPlusActivity.this, R.string.containing_task_buy_success);
                EventTracker.getInstance().logRestoreFancykeyPlusSucceed();
              } else {
                ToastUtils.showToast(FancykeyPlusActivity.this, getString(R.string.containing_task_restore_fail));
              }

            }
          });
        }
      } catch (IabHelper.IabAsyncInProgressException e) {
        e.printStackTrace();
        Crashlytics.logException(e);
      } catch (Exception e) {
        Crashlytics.logException(e);
      }
    }

  }

  /**
   * Posting defers each update to the view's message queue, so it reads the price fields after
   * onCreate has set them. The save labels are fixed at 50% and 60%, not computed from the prices.
   */
  private void setPriceTexts() {
    monthView.post(new Runnable() {
      @Override
      public void run() {
        monthView.setPriceText(formatPrice(monthPrice, 1));
        monthView.setPriceOffTVText("");
      }
    });
    halfYearView.post(new Runnable() {
      @Override
      public void run() {
        halfYearView.setPriceText(formatPrice(halfYearPrice, 6));
        halfYearView.setPriceOffTVText(getString(R.string.fancyplus_save) + " 50%");
      }
    });
    oneYearView.post(new Runnable() {
      @Override
      public void run() {
        oneYearView.setPriceText(formatPrice(oneYearPrice, 12));
        oneYearView.setPriceOffTVText(getString(R.string.fancyplus_save) + " 60%");
      }
    });
  }

  /**
   * Divides the numeric part of the price by months, rounds it to two decimals and puts the
   * currency text in front. For example, "$5.94" over 6 gives digits "5.94", then 0.99, prefix "$"
   * and the result "$ 0.99". Likewise, "$9.6" over 12 gives "$ 0.80".
   */
  private String formatPrice(String priceString, int months) {
    DecimalFormat format = new DecimalFormat("0.00");
    String pricePerMonth = "";
    try {
      double price = Double.parseDouble(extractPriceDigits(priceString));
      pricePerMonth = format.format(price / months);
    } catch (Exception e) {
      // an unparsable price leaves the monthly price empty
    }

    // Two results are rewritten for display: "1.00" shows as "0.99" and "0.79" as "0.80". For
    // example, 9.48 over 12 months rounds to 0.79 and is shown as 0.80.
    if (pricePerMonth.equals("1.00")) {
      pricePerMonth = "0.99";
    }

    if (pricePerMonth.equals("0.79")) {
      pricePerMonth = "0.80";
    }
    return getCurrencyPrefix(priceString) + " " + pricePerMonth;
  }

  /**
   * Removes the extracted digits from the price to leave the currency text. Note that the digits
   * act as a regular expression here, where '.' matches any single character.
   */
  private String getCurrencyPrefix(String priceString) {
    String digits = extractPriceDigits(priceString);
    return priceString.replaceAll(digits, "");
  }

  /**
   * Keeps digits and '.' in their order and drops everything else, so "US$ 1234.50" yields
   * "1234.50".
   */
  private String extractPriceDigits(String priceString) {
    char[] priceChars = priceString.toCharArray();
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < priceString.length(); i++) {
      if ("0123456789.".contains("" + priceChars[i])) {
        sb.append(priceChars[i]);
      }
    }
    String digitsStr = sb.toString();
    return digitsStr;
  }



  /**
   * Switches between two exclusive states keyed on the plus flag. When bought, it shows the
   * already-bought panel and hides the plans, the restore link and try-it. When not bought, it
   * refreshes the prices and shows those controls. It is called from onCreate and after each
   * successful purchase or restore.
   */
  private void updateViewVisibility() {
    if (UsageDataStore.getInstance().isFkLogEnabled()) {
      // Hide Purchase Related Stuffs
      alreadyRemoveAd.setVisibility(View.VISIBLE);
      purchaseContainer.setVisibility(View.GONE);
      restoreRemoveAdsClickView.setVisibility(View.GONE);
      tryIt.setVisibility(View.GONE);
    } else {
      // show purchase related stuffs
      setPriceTexts();
      restoreRemoveAdsClickView.setVisibility(View.VISIBLE);
      alreadyRemoveAd.setVisibility(View.GONE);
      purchaseContainer.setVisibility(View.VISIBLE);
      tryIt.setVisibility(View.VISIBLE);
    }
  }

  @OnClick({R.id.fancy_plus_bg, R.id.month_btn, R.id.half_year_btn, R.id.year_btn,
          R.id.try_it, R.id.restore_remove_ad_click_view})
  public void onClick(View view) {
    // The background closes the screen. The plan cards select a plan, and they log a buy click
    // only while the flag is off. Try-it buys the selected plan. Restore either confirms an
    // existing purchase or runs the inventory query.
    switch (view.getId()) {
      case R.id.fancy_plus_bg:
        finish();
        break;
      case R.id.month_btn:
        selectMonthPlan();
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
          EventTracker.getInstance().logClickBuyFancykeyPlus();
        }
        break;
      case R.id.half_year_btn:
        selectHalfYearPlan();
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
          EventTracker.getInstance().logClickBuyFancykeyPlus();
        }
        break;
      case R.id.year_btn:
        selectYearPlan();
        if (!UsageDataStore.getInstance().isFkLogEnabled()) {
          EventTracker.getInstance().logClickBuyFancykeyPlus();
        }
        break;
      case R.id.try_it:
        purchase(selectedProductId);
        break;
      case R.id.restore_remove_ad_click_view:
        if (UsageDataStore.getInstance().isFkLogEnabled()) {
          ToastUtils.showToast(this, getString(R.string.containing_task_buy_success));
        } else {
          EventTracker.getInstance().logClickRestoreFancykeyPlus();
          restorePurchases();
        }
        break;
      default:
        break;
    }
  }
}
