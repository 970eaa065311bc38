package com.prilanor.fancykey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.keyboard.FancyKeyboardService;
import com.prilanor.fancykey.keyboard.KeyboardHarness;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Trying the keyboard once it is set up: the home screen the guide hands over to opens the try
 * screen (PhotoInputTestActivity), and the theme result screen leads back to the other try screen
 * (InputTestActivity); in both the keyboard types into the screen's own text field.
 */
@RunWith(RobolectricTestRunner.class)
public class TryKeyboardTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tryScreensAfterSetupAndResultTakeTheKeyboardsTyping() {
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(),
                FancyKeyboardService.class.getName(), "keyboard", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.prilanor.fancykey/.keyboard.FancyKeyboardService");
        UsageDataStore.getInstance().setKeyboardCreateSuccess();
        KeyboardHarness kb = KeyboardHarness.start();

        // The guide's hand-over: home opens the try screen.
        Activity home = Robolectric.buildActivity(PhotoMainActivity.class,
                new Intent(app, PhotoMainActivity.class).putExtra("theme_editor", true)).setup().get();
        idle();
        Intent tryIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoInputTestActivity.class.getName(), tryIntent.getComponent().getClassName());
        Activity photoTry = Robolectric.buildActivity(PhotoInputTestActivity.class, tryIntent).setup().get();
        idle();
        assertEquals("Hi there", typeInto(kb, photoTry, "hi there"));
        assertFalse(photoTry.findViewById(R.id.cancel_button).isShown()); // no dead button

        // The result screen of a theme set from the keyboard: back leads to the try screen.
        Activity result = Robolectric.buildActivity(ResultActivity.class).setup().get();
        idle();
        result.onBackPressed();
        Intent classic = shadowOf(result).getNextStartedActivity();
        assertEquals(InputTestActivity.class.getName(), classic.getComponent().getClassName());
        ShadowDialog.reset();
        Activity classicTry = Robolectric.buildActivity(InputTestActivity.class, classic).setup().get();
        idle();
        assertNull(ShadowDialog.getLatestDialog()); // set up: no enable dialog
        assertEquals("Ok", typeInto(kb, classicTry, "ok"));
        assertFalse(classicTry.findViewById(R.id.cancel_button).isShown());
    }

    /**
     * The user taps the try screen's text field: it takes focus and the system hands its input
     * connection to the running keyboard, whose keys are then tapped.
     */
    private static String typeInto(KeyboardHarness kb, Activity tryScreen, String text) {
        EditText field = tryScreen.findViewById(R.id.inputTest_edittext);
        field.requestFocus();
        EditorInfo info = new EditorInfo();
        info.packageName = tryScreen.getPackageName();
        info.fieldId = field.getId();
        InputMethod method = (InputMethod) kb.service.onCreateInputMethodInterface();
        method.startInput(field.onCreateInputConnection(info), info);
        kb.idle();
        kb.type(text);
        return field.getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
