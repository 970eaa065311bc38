/*
 * Robolectric tests of the paid plans: each builds a start screen or the keyboard service, waits
 * for the billing answer that a background thread posts back to the main looper, and checks the
 * prices shown and that the user stays without Plus. setUp resets the shared UsageDataStore and
 * names the app's keyboard as the default input method before any screen is built. tearDown
 * empties LocalBillingService's static owned plans and signing key, which the restore test fills.
 * The helpers at the end drive dialogs, started activities and the looper.
 */
package com.prilanor.fancykey.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.android.vending.billing.LocalBillingService;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.CameraKeyboardPlusActivity;
import com.prilanor.fancykey.activity.FancykeyPlusActivity;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;

import java.io.File;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plus and remove-ads behind billing. The host has no Play Store, so billing is answered by the
 * stand-in, which sells at its own prices and leaves the user unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlusPurchaseTest {

    private Application app;
    private UsageDataStore store;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        store = UsageDataStore.getInstance();
        // The store is a singleton that outlives one test's application.
        store.getPreferences().edit().clear().commit();
        store.setKeyboardActivationSuccess();
        store.setKeyboardCreateSuccess();
        // No rate dialog, which MainActivity shows 500 ms of real time after it starts.
        store.setRatedApp();
        // Naming FancyKeyboardService in secure settings makes the app find its own keyboard
        // selected as the default input method.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                app.getPackageName() + "/" + FancyKeyboardService.class.getName());
    }

    @After
    public void tearDown() {
        // ownedSkus and signingKey are static, so without this reset they would carry into the
        // next test in the same JVM.
        LocalBillingService.ownedSkus.clear();
        LocalBillingService.signingKey = null;
    }

    @Test
    public void fancykeyPlusFromTheThemeLimitShowsBillingPricesAndABuyEndsUnpaid() throws Exception {
        makeCustomThemes(6); // over the limit: 5 by default, 6 in the local servers' config
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The price is stored only after the billing query answers on a background thread, so this
        // polls instead of idling once.
        waitFor(() -> !store.getFancykeyPlusForTwelveMonth().isEmpty());
        // The twelve-month price of $9.60 is the one that later shows as $ 0.80/mo, because 9.60 /
        // 12 = 0.80.
        assertEquals("$9.60", store.getFancykeyPlusForTwelveMonth());
        // The ad image stays visible because no paid plan is held.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_iv).getVisibility());

        // Tapping the custom theme entry while over the limit shows the limit dialog, and its
        // first button (index 0) starts FancykeyPlusActivity.
        main.findViewById(R.id.custom_tv).performClick();
        clickDialogButton(0);
        Activity plus = startNext(main, FancykeyPlusActivity.class);

        assertPrices(plus);
        // try_it starts a buy; after idling, assertUnpaid checks that nothing was granted.
        plus.findViewById(R.id.try_it).performClick();
        idle();
        assertUnpaid(plus);
    }

    @Test
    public void cameraKeyboardPlusOpensADayAfterInstallWithBillingPricesAndABuyEndsUnpaid() throws Exception {
        // The first install time is moved two days back, past the one-day wait: 2 * 24 * 3600 *
        // 1000 = 172,800,000 ms.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - 2 * 24 * 3600 * 1000L;
        PhotoMainActivity main = Robolectric.buildActivity(PhotoMainActivity.class).setup().get();
        waitFor(() -> !store.getFancykeyPlusForTwelveMonth().isEmpty());
        assertEquals("$9.60", store.getFancykeyPlusForTwelveMonth());

        Activity plus = startNext(main, CameraKeyboardPlusActivity.class);
        assertPrices(plus);
        plus.findViewById(R.id.try_it).performClick();
        idle();
        assertUnpaid(plus);
    }

    @Test
    public void dailySyncFromTheKeyboardEndsALapsedPlus() throws Exception {
        // Plus was on, its stored expiry (0) has passed and today's check has not run yet.
        store.setFkLogEnabled(true);
        // The service is driven by hand in the order the system uses (create, input view,
        // onStartInput, onStartInputView), so the daily check starts.
        FancyKeyboardService keyboard = Robolectric.buildService(FancyKeyboardService.class).create().get();
        keyboard.setInputView(keyboard.onCreateInputView());
        EditorInfo editor = new EditorInfo();
        editor.packageName = "com.example.chat";
        keyboard.onStartInput(editor, false);
        keyboard.onStartInputView(editor, false);

        // The check turns the flag off on a background thread; the stored expired value is then
        // today's date formatted as yyyyMMdd.
        waitFor(() -> !store.isFkLogEnabled());
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), store.getFancyPlusExpired());
    }

    @Test
    public void restoreGrantsNothingUnlessTheOwnedPlanIsSignedWithTheAppsKey() throws Exception {
        Activity plus = Robolectric.buildActivity(FancykeyPlusActivity.class).setup().get();
        View restore = plus.findViewById(R.id.restore_remove_ad_click_view);

        // The first restore runs with nothing owned, so the fail toast is shown.
        clickAndJoin(restore);
        assertEquals(plus.getString(R.string.containing_task_restore_fail), ShadowToast.getTextOfLatestToast());
        // Clearing the toast means the later assertNull only sees toasts from the second restore.
        ShadowToast.reset();

        // Paid: the stand-in owns the six-month plan, signed as Play signs, but with a key
        // other than the one the app holds (the app's key is a placeholder).
        LocalBillingService.ownedSkus.add("fancy_plus_six_months");
        // A new RSA key pair is made on each run, and its private half signs the purchase that is
        // returned.
        LocalBillingService.signingKey = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate();
        clickAndJoin(restore);
        // The owned plan reached the signature check, which refused it.
        assertFalse(ShadowLog.getLogsForTag("IABUtil/Security").isEmpty());
        // No toast is shown at all: neither a success nor the fail text again.
        assertNull(ShadowToast.getLatestToast());
        assertUnpaid(plus);
    }

    /** Clicks, then waits for the billing query thread the click started; its answer is then run. */
    private static void clickAndJoin(View view) throws InterruptedException {
        // These are the threads alive before the click; any new one with a default Thread-N name
        // is taken to be the billing query.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        view.performClick();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                // Each join waits at most 5 s, and a thread still running after that is left
                // alone.
                thread.join(5000);
            }
        }
        // Idling after the join runs the result the thread posted to the main looper.
        idle();
    }

    private void makeCustomThemes(int count) {
        for (int i = 0; i < count; i++) {
            // mkdirs returns false if the folder exists or can't be made, so either case fails the
            // test here.
            assertTrue(new File(app.getFilesDir(), "themes/custom_" + i).mkdirs());
        }
    }

    private static void clickDialogButton(int index) {
        // Idling first lets a dialog posted by the click be shown before it is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("limit dialog", dialog);
        ViewGroup buttons = dialog.findViewById(R.id.common_dialog_button_area);
        buttons.getChildAt(index).performClick();
        idle();
    }

    private static Activity startNext(Activity from, Class<? extends Activity> type) {
        Intent next;
        // getNextStartedActivity consumes each intent it returns, so activities started earlier
        // for other screens are skipped on the way.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            if (next.getComponent().getClassName().equals(type.getName())) {
                // The activity is built from the captured intent, so it receives the same extras.
                Activity activity = Robolectric.buildActivity(type, next).setup().get();
                idle();
                return activity;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static void assertPrices(Activity plus) {
        // These are monthly amounts for the one-, six- and twelve-month plans; the year card is
        // $9.60 / 12.
        assertEquals("$ 1.99/mo", priceText(plus, R.id.month_btn));
        assertEquals("$ 0.99/mo", priceText(plus, R.id.half_year_btn));
        assertEquals("$ 0.80/mo", priceText(plus, R.id.year_btn));
    }

    private static String priceText(Activity plus, int card) {
        View view = plus.findViewById(card);
        return ((TextView) view.findViewById(R.id.selected_price_tv)).getText().toString();
    }

    private void assertUnpaid(Activity plus) {
        // A disabled flag is the unpaid state these tests expect after a refused buy or restore.
        assertFalse(store.isFkLogEnabled());
        assertEquals(View.VISIBLE, plus.findViewById(R.id.purchase_container).getVisibility());
        assertEquals(View.GONE, plus.findViewById(R.id.already_remove_ad).getVisibility());
        // Billing was ready (no "iap failure" toast) and refused: no buy screen was opened.
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(plus).getNextStartedActivity());
    }

    private static void idle() {
        // Runs the messages already due on the main looper, without moving its clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for the billing query's background thread. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 5 s; each round sleeps 10 ms so the background thread can progress, then
        // runs what it posted.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            idle();
        }
    }
}
