/*
 * Robolectric tests that start FancyKeyboardService through KeyboardHarness, tap its keys by
 * label, and check the editor's text, the colours drawn at key centres, the suggestion bar, the
 * activities started and the prompts shown in the keyboard window. Each test makes a new harness,
 * which stops the keyboard the previous test left running. Shared singletons such as UserSettings
 * and UsageDataStore, and the sticky battery broadcast, are set before the start so the keyboard
 * sees them as it starts.
 */
package com.prilanor.fancykey.keyboard;

import static com.prilanor.fancykey.keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.UserSettings;
import com.prilanor.fancykey.activity.RequestPermissionActivity;
import com.prilanor.fancykey.activity.VoiceInputInstallationActivity;
import com.prilanor.fancykey.dialog.KeyboardDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Typing through the keyboard service, from its keys to the editor's InputConnection. */
@RunWith(RobolectricTestRunner.class)
public class FancyKeyboardServiceTest {

    @Test
    public void typingHelloOnTheKeysPutsItIntoTheEditor() {
        // Auto capitalisation is off so the first letter of hello is not shifted.
        UserSettings.getInstance().setAutoCapitalization(false);
        KeyboardHarness kb = KeyboardHarness.start();

        kb.type("hello");

        assertEquals("hello", kb.text());
    }

    @Test
    public void shiftCapitalisesOneLetterAndADoubleTapLocksCaps() {
        KeyboardHarness kb = KeyboardHarness.start();

        // A sentence starts with shift on, for one letter.
        kb.type("hi");
        // Trace: shift starts on, so hi gives Hi; one tap turns it on for the Y of Yo; two taps
        // lock it for OK; one more tap unlocks, so x stays lower case.
        kb.tap("shift");
        kb.type("yo");
        kb.tap("shift");
        kb.tap("shift");
        kb.type("ok");
        kb.tap("shift");
        kb.type("x");

        assertEquals("HiYoOKx", kb.text());
    }

    /**
     * Native graphics mode is set so draw() renders real pixels that can be compared.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shiftsStatesDeleteAndEnterEachShowTheirOwnIcon() {
        KeyboardHarness kb = KeyboardHarness.start();

        // At the start of a sentence shift is in its one-letter state; one tap turns it off, and
        // two more lock it.
        int shiftOnce = iconColor(kb, "shift");
        kb.tap("shift");
        int shiftOff = iconColor(kb, "shift");
        kb.tap("shift");
        kb.tap("shift");
        int shiftLocked = iconColor(kb, "shift");

        // Five distinct pixels mean every state and key draws its own icon; any two equal colours
        // would shrink the set below 5.
        assertEquals(5, new HashSet<>(Arrays.asList(
                shiftOnce, shiftOff, shiftLocked, iconColor(kb, "delete"), iconColor(kb, "enter"))).size());
    }

    /** The colour the keyboard shows at the centre of a key. */
    private static int iconColor(KeyboardHarness kb, String label) {
        Key key = kb.key(label);
        int[] at = new int[2];
        // The panel's position in the window is added to the key's x and y; for example, a key at
        // x 100 with width 60 is sampled at window x + 130.
        kb.inputView.getKeyboardPanel().getLocationInWindow(at);
        return kb.draw().getPixel(at[0] + key.getX() + key.getWidth() / 2, at[1] + key.getY() + key.getHeight() / 2);
    }

    @Test
    public void numberAndSymbolKeysSwitchLayouts() {
        KeyboardHarness kb = KeyboardHarness.start();

        // number shows the digit layout, where 1 and @ are keys; symbol shows €, and primary
        // returns to the letters.
        kb.tap("number");
        kb.type("1@");
        kb.tap("symbol");
        kb.type("€");
        kb.tap("primary");
        kb.type("a");

        assertEquals("1@€a", kb.text());
    }

    @Test
    public void aPhoneFieldGetsThePhoneKeys() {
        // A phone input type gets a layout with no letter keys, so looking up q returns null.
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_PHONE, EditorInfo.IME_ACTION_UNSPECIFIED);

        assertNull(kb.key("q"));
        kb.type("5*#");

        assertEquals("5*#", kb.text());
    }

    @Test
    public void deleteSpaceAndEnterActOnTheEditor() {
        final List<Integer> actions = new ArrayList<>();
        // With IME_ACTION_SEARCH the enter key sends the search action to the listener, which
        // records it, and no newline is added.
        KeyboardHarness kb = KeyboardHarness.start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_SEARCH);
        kb.editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                actions.add(actionId);
                return true;
            }
        });

        // Trace: cat, then delete gives ca, then r dog gives car dog.
        kb.type("cat");
        kb.tap("delete");
        kb.type("r dog");
        kb.tap("enter");

        assertEquals("car dog", kb.text());
        assertEquals(EditorInfo.IME_ACTION_SEARCH, (int) actions.get(0));
    }

    @Test
    public void aPrefixShowsSuggestionsAndPickingOneCommitsIt() {
        UserSettings.getInstance().setAutoCapitalization(false);
        KeyboardHarness kb = KeyboardHarness.start();

        // hell is a prefix whose suggestions include hello; all shown texts are collected so a
        // failure message lists them.
        kb.type("hell");

        RecyclerView bar = kb.inputView.getFoldSuggestionBar();
        assertTrue(bar.isShown());
        List<String> shown = new ArrayList<>();
        TextView hello = null;
        for (int i = 0; i < bar.getChildCount(); i++) {
            TextView item = (TextView) bar.getChildAt(i).findViewById(R.id.suggestion_tv);
            shown.add(item.getText().toString());
            if (item.getText().toString().equals("hello")) {
                hello = item;
            }
        }
        assertNotNull(shown.toString(), hello);
        kb.click(hello);

        // Picking the suggestion replaces the typed prefix with the whole word and adds a space
        // after it.
        assertEquals("hello ", kb.text());
    }

    @Test
    public void theVoiceKeyStartsTheRecognizerOrOffersToInstallOne() {
        Application app = RuntimeEnvironment.getApplication();
        Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.speech";
        recognizer.activityInfo.name = "com.example.speech.Listen";
        // Registering a resolver for ACTION_RECOGNIZE_SPEECH makes a speech recognizer appear
        // installed.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(speech, recognizer);
        KeyboardHarness kb = KeyboardHarness.start();

        // Holding space starts the recognizer.
        kb.longPress("space");
        // The keyboard is a service, so its started intents are read from the application's
        // shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.getAction());

        // Once it is gone, the same key opens the screen that offers to install one.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(speech, "com.example.speech");
        kb.longPress("space");
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(VoiceInputInstallationActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aLowBatteryPromptTurnsOnPowerSaving() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        // Level 8 of scale 100 is 8 %; the broadcast is sticky, so the keyboard reads it when it
        // registers after starting.
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 8);
        battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(battery);
        KeyboardHarness kb = KeyboardHarness.start();

        KeyboardDialog prompt = find(kb.inputView, KeyboardDialog.class);
        assertTrue(prompt.isShown());
        assertEquals(kb.service.getString(R.string.remind_saving_power_text),
                ((TextView) prompt.findViewById(R.id.tv_dialog_title)).getText().toString());
        kb.click(prompt.findViewById(R.id.btn_dialog_agree));
        // Moving the clock 400 ms lets the prompt's closing finish before isShown is checked.
        kb.idleFor(400);

        assertTrue(UserSettings.getInstance().isBatterySaveMode());
        assertFalse(prompt.isShown());
    }

    @Test
    public void theFifthOpeningAsksToImportContacts() {
        // Four openings are stored, so starting the keyboard makes the fifth.
        UsageDataStore.getInstance().setOpenTimesForContact(4);
        KeyboardHarness kb = KeyboardHarness.start();

        KeyboardDialog prompt = find(kb.inputView, KeyboardDialog.class);
        assertTrue(prompt.isShown());
        assertEquals(kb.service.getString(R.string.add_contacts),
                ((TextView) prompt.findViewById(R.id.tv_dialog_title)).getText().toString());
        kb.click(prompt.findViewById(R.id.btn_dialog_agree));

        // Contacts can't be read yet, so the permission screen opens.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RequestPermissionActivity.class.getName(), started.getComponent().getClassName());
        // The permission screen receives 0 as dialog_permission, and the hasAskContacts flag
        // records that contacts were asked for.
        assertEquals(0, started.getIntExtra("dialog_permission", -1));
        assertTrue(UsageDataStore.getInstance().getFlag("hasAskContacts"));
    }

}
