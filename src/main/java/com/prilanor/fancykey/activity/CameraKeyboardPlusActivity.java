/*
 * Runs the in-app purchase screen: three plan cards, a purchase button and a restore link, or,
 * once UsageDataStore.isFkLogEnabled() is true, a single panel in their place. onCreate sets up
 * the billing helper, decides which views are visible, loads the stored price strings with
 * fallbacks and preselects the six-month plan. Tapping a card stores that plan's product id in
 * productId, and the purchase button passes it to the billing purchase flow. A successful purchase
 * or restore sets the flag, stores a future time in UsageDataStore and refreshes the views. Until
 * asynchronous setup reports success, billing calls are refused with a toast.
 */
package com.prilanor.fancykey.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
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

public class CameraKeyboardPlusActivity extends Activity {
    /**
     * These views are filled by ButterKnife.bind in onCreate and must not be touched before that
     * call.
     */
    @BindView(R.id.already_remove_ad)
    RelativeLayout alreadyRemoveAd;
    @BindView(R.id.month_btn)
    PurchaseCardView monthView;
    @BindView(R.id.half_year_btn)
    PurchaseCardView halfYearView;
    @BindView(R.id.year_btn)
    PurchaseCardView oneYearView;
    @BindView(R.id.purchase_container)
    ViewGroup purchaseContainer;
    @BindView(R.id.try_it)
    RobotoTextView tryIt;
    @BindView(R.id.restore_remove_ad_click_view)
    RelativeLayout restoreRemoveAdsClickView;

    private IabHelper iabHelper;
    /**
     * Set only by the setup callback on success and never reset; purchase and restore both check
     * it first.
     */
    private boolean iapReady = false;
    /**
     * Raw price strings, each either the stored value or a literal fallback when the stored value
     * is empty; showPrices turns them into per-month text.
     */
    private String monthPrice, halfYearPrice, oneYearPrice;
    /**
     * Stays null until a select method runs while the plan container is visible.
     */
    private String productId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_camera_key_plus);
        ButterKnife.bind(this);
        initIabHelper();
        // This runs before the price fields are assigned below. That is fine because showPrices
        // only posts runnables, and they read the fields later on the main thread, after onCreate
        // has returned.
        refreshViewState();
        // Each price falls back to the literal when the stored string is empty.
        monthPrice = UsageDataStore.getInstance().getFancykeyPlusForOneMonth().equals("") ? "$1.99" : UsageDataStore.getInstance().getFancykeyPlusForOneMonth();
        halfYearPrice = UsageDataStore.getInstance().getFancykeyPlusForSixMonth().equals("") ? "$5.94" : UsageDataStore.getInstance().getFancykeyPlusForSixMonth();
        oneYearPrice = UsageDataStore.getInstance().getFancykeyPlusForTwelveMonth().equals("") ? "$9.6" : UsageDataStore.getInstance().getFancykeyPlusForTwelveMonth();
        // Called after refreshViewState so the container's visibility is already settled; if the
        // container is hidden, no plan is preselected and productId stays null.
        setupDurationLabels();

    }

    /**
     * Acts only while the plans are shown. It preselects the six-month plan, then writes the 1, 6
     * and 12 duration numbers with singular or plural unit labels.
     */
    private void setupDurationLabels() {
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
     * Each select method sets productId and marks exactly one card as selected. While the
     * container is hidden they do nothing, so productId keeps its previous value.
     */
    private void selectMonthPlan() {
        if (purchaseContainer.getVisibility() == View.VISIBLE) {
            productId = "fancy_plus_one_month";
            monthView.showSelected();
            halfYearView.showUnselected();
            oneYearView.showUnselected();
        }
    }

    private void selectHalfYearPlan() {
        if (purchaseContainer.getVisibility() == View.VISIBLE) {
            productId = "fancy_plus_six_months";
            monthView.showUnselected();
            halfYearView.showSelected();
            oneYearView.showUnselected();
        }
    }

    private void selectYearPlan() {
        if (purchaseContainer.getVisibility() == View.VISIBLE) {
            productId = "fancy_plus_one_year";
            monthView.showUnselected();
            halfYearView.showUnselected();
            oneYearView.showSelected();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iabHelper != null)
            iabHelper.dispose();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iabHelper != null) {
            // Always passes 1234, the request code that purchase gives to launchPurchaseFlow, so
            // the helper matches the result to that flow.
            iabHelper.handleActivityResult(1234, resultCode, data);
        }
    }

    private void initIabHelper() {
        if (iabHelper == null) {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
            iabHelper = new IabHelper(this, base64EncodedPublicKey);
            // Setup runs asynchronously. If it reports failure, iapReady stays false for the rest
            // of this activity's life, and every purchase or restore attempt shows the failure
            // toast.
            iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess() && iabHelper != null) {
                        iapReady = true;
                    }
                }
            });
        }

    }

    private boolean checkIapReady() {
        // Callers return early on false; the toast tells the user why nothing happened.
        if (!iapReady) {
            ToastUtils.showToast(this, getString(R.string.iap_failure));
            return false;
        }
        return true;
    }

    private void purchase(final String productId) {
        if (!checkIapReady()) return;

        try {
            // If another billing operation is still running, the tap is ignored without a message.
            if (!iabHelper.isAsyncInProgress()) {
                iabHelper.launchPurchaseFlow(this, productId, 1234, new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                        // Nothing happens when purchase is null, so a failed result that arrives
                        // without a Purchase shows no toast.
                        if (result != null && iabHelper != null && purchase != null) {
                            // Response 7 shows the already-bought message and 0 is handled as
                            // success. Any other code except -1005 shows a failure toast and logs
                            // an event; -1005 is passed over silently.
                            if (result.getResponse() == 7) {
                                ToastUtils.showToast(CameraKeyboardPlusActivity.this, getString(R.string.containing_task_already_buy));
                            } else if (result.getResponse() == 0) {
                                // The flag is set before refreshViewState so the purchased panel
                                // replaces the plan cards.
                                UsageDataStore.getInstance().setFkLogEnabled(true);
                                refreshViewState();
                                // purchase time plus the plan's length in days
                                long addtionDays = purchase.getPurchaseTime();
                                switch (productId) {
                                    case "fancy_plus_one_month":
                                        addtionDays += 33L * 24 * 3600 * 1000;
                                        EventTracker.getInstance().logBuyOneMonthSucceed();
                                        break;
                                    case "fancy_plus_six_months":
                                        // 188 days adds 16,243,200,000 ms.
                                        addtionDays += 188L * 24 * 3600 * 1000;
                                        EventTracker.getInstance().logBuySixMonthSucceed();
                                        break;
                                    case "fancy_plus_one_year":
                                        // 405 days adds 34,992,000,000 ms.
                                        addtionDays += 405L * 24 * 3600 * 1000;
                                        EventTracker.getInstance().logBuyOneYearSucceed();
                                        break;
                                }
                                UsageDataStore.getInstance().setFancykeyPlusPurchaseQueryTime(addtionDays);
                                ToastUtils.showToast(CameraKeyboardPlusActivity.this, getString(R.string.containing_task_buy_success));
                            } else if (result.getResponse() != -1005) {
                                ToastUtils.showToast(CameraKeyboardPlusActivity.this, getString(R.string.containing_task_buy_fail));
                                EventTracker.getInstance().logBuyFailed();
                            }
                        }
                    }

                });
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // A busy-helper error shows the failure toast and is reported; any other exception is
            // only sent to Crashlytics.
            ToastUtils.showToast(this, getString(R.string.iap_failure));
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Queries the owned products. If PurchaseManager.ownsAnyProduct finds one, it sets the flag
     * and stores the current time plus 32 days (2,764,800,000 ms), since no purchase time is used
     * here.
     */
    private void restorePurchases() {
        if (!checkIapReady()) return;

        try {
            if (!iabHelper.isAsyncInProgress()) {
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        // A null result is ignored, and a failed query only logs an event, with no
                        // toast.
                        if (result != null) {
                            if (!result.isSuccess()) {
                                EventTracker.getInstance().logQueryFancykeyPlusFailed();
                                return;
                            }
                            // A successful query that brings no inventory shows the generic
                            // billing failure toast.
                            if (inv != null && iabHelper != null) {
                                if (PurchaseManager.ownsAnyProduct(inv)) {
                                    UsageDataStore.getInstance().setFkLogEnabled(true);
                                    refreshViewState();
                                    long restoreTime = System.currentTimeMillis() + 32L*24*3600*1000;
                                    UsageDataStore.getInstance().setFancykeyPlusPurchaseQueryTime(restoreTime);
                                    ToastUtils.showToast(CameraKeyboardPlusActivity.this, R.string.containing_task_buy_success);
                                    EventTracker.getInstance().logRestoreFancykeyPlusSucceed();
                                } else {
                                    ToastUtils.showToast(CameraKeyboardPlusActivity.this, getString(R.string.photo_containing_task_restore_fail));
                                }
                            } else {
                                ToastUtils.showToast(CameraKeyboardPlusActivity.this, getString(R.string.iap_failure));
                            }
                        }
                    }
                });
            }
        } catch (IabHelper.IabAsyncInProgressException e) {
            // Unlike purchase, a busy helper here shows no toast; the exception is only logged.
            e.printStackTrace();
            Crashlytics.logException(e);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Each card's text is posted to that card's own view, so it is set on the main thread and
     * reads the price fields when it runs, not when showPrices is called. The six-month and yearly
     * cards also get a save label with a fixed percentage.
     */
    private void showPrices() {
        monthView.post(new Runnable() {
            public void run() {
                monthView.setPriceText(formatPrice(monthPrice, 1));
                monthView.setPriceOffTVText("");
            }
        });
        halfYearView.post(new Runnable() {
            public void run() {
                halfYearView.setPriceText(formatPrice(halfYearPrice, 6));
                halfYearView.setPriceOffTVText(getString(R.string.fancyplus_save) + " 50%");
            }
        });
        oneYearView.post(new Runnable() {
            public void run() {
                oneYearView.setPriceText(formatPrice(oneYearPrice, 12));
                oneYearView.setPriceOffTVText(getString(R.string.fancyplus_save) + " 60%");

            }
        });
    }

    /**
     * Gives a per-month price with a currency prefix: the numeric part is parsed, divided by the
     * month count and formatted to two decimals. Example: "$5.94" over 6 gives "$ 0.99", and
     * "$9.6" over 12 gives 0.8, shown as "$ 0.80". A string with no parsable number returns only
     * the prefix and a space, because the exception is swallowed and showPrice stays empty.
     */
    private String formatPrice(String oneActulPrice, int totalMonth) {
        DecimalFormat df = new DecimalFormat("0.00");
        String showPrice = "";
        String moneyPresent = extractCurrencySymbol(oneActulPrice) + " ";
        try {
            double price = Double.parseDouble(extractNumericPart(oneActulPrice));
            double chipPrice = price / totalMonth;
            showPrice = df.format(chipPrice);
        } catch (Exception e) {
        }
        // A per-month result of exactly 1.00 is shown as 0.99, and 0.79 as 0.80; all other values
        // pass through unchanged.
        if (showPrice.equals("1.00")) {
            showPrice = "0.99";
        }
        if (showPrice.equals("0.79")) {
            showPrice = "0.80";
        }
        return moneyPresent + showPrice;
    }

    private String extractCurrencySymbol(String fullPrice) {
        // Removes the numeric part and keeps the rest, for example "$" from "$5.94".
        String price = fullPrice.replaceAll(extractNumericPart(fullPrice), "");
        return price;
    }

    private String extractNumericPart(String fullPrice) {
        // Keeps only the characters 0-9 and '.', in order, so "$1.99" yields "1.99", and grouping
        // commas are dropped, so "1,234.50" becomes "1234.50".
        char[] list = fullPrice.toCharArray();
        String numberString = "0123456789.";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < fullPrice.length(); i++) {
            if (numberString.contains(list[i] + "")) {
                builder.append(list[i]);
            }
        }
        return builder.toString();
    }

    private void refreshViewState() {
        // Switches between the single panel and the purchase views using the stored flag; only the
        // branch where the flag is false fills in prices.
        if (UsageDataStore.getInstance().isFkLogEnabled()) {
            alreadyRemoveAd.setVisibility(View.VISIBLE);
            purchaseContainer.setVisibility(View.GONE);
            restoreRemoveAdsClickView.setVisibility(View.GONE);
            tryIt.setVisibility(View.GONE);
        } else {
            showPrices();
            restoreRemoveAdsClickView.setVisibility(View.VISIBLE);
            alreadyRemoveAd.setVisibility(View.GONE);
            purchaseContainer.setVisibility(View.VISIBLE);
            tryIt.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.fancy_plus_bg, R.id.try_it, R.id.year_btn, R.id.half_year_btn, R.id.month_btn, R.id.restore_remove_ad_click_view})
    public void onClick(View view) {
        // Plan cards only change the selection and, while the flag is false, log a click. The
        // purchase itself starts from try_it with whatever productId holds, and tapping the
        // background closes the screen.
        switch (view.getId()) {
            case R.id.try_it:
                purchase(productId);
                break;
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
            case R.id.restore_remove_ad_click_view:
                // When the flag is already set, it repeats the success toast without asking
                // billing again.
                if (UsageDataStore.getInstance().isFkLogEnabled()) {
                    ToastUtils.showToast(this, getString(R.string.containing_task_buy_success));
                } else {
                    EventTracker.getInstance().logClickRestoreFancykeyPlus();
                    restorePurchases();
                }
                break;
        }
    }
}
