package com.prilanor.fancykey.keyboard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodSession;
import android.widget.EditText;

import com.prilanor.fancykey.keyboard.menu.MenuBarView;
import com.prilanor.fancykey.keyboard.menu.MenuItem;
import com.prilanor.fancykey.keyboard.views.InputView;
import com.prilanor.fancykey.keyboard.views.KeyboardView;

import io.reactivex.functions.Function;
import io.reactivex.plugins.RxJavaPlugins;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: FancyKeyboardService started and driven as the system drives it, typing into a
 * real EditText of an activity.
 *
 * <pre>
 * KeyboardHarness kb = KeyboardHarness.start();     // a plain text field of another app
 * KeyboardHarness kb = KeyboardHarness.start(inputType, imeOptions);
 * kb.type("hello");        // taps one key per character ('\n' enter, ' ' space)
 * kb.tap("shift");         // taps a key by label, or by action name (see key())
 * kb.longPress("space");   // holds a key past the long-press time, then lifts
 * kb.key("a");             // the Key shown on the letters panel, or null
 * kb.openPanel(2);         // taps the menu bar icon: 0 fancy, 1 letters, 2 emoji, 3 tools
 * kb.click(view);          // a finger tap at the centre of a view of the keyboard window
 * kb.click(view, x, y);    // ... at a point of the view (view coordinates)
 * kb.text();               // the editor's text
 * kb.idle();               // main looper and RxJava's background tasks (engine, suggestions) settle
 * kb.idleFor(ms);          // the looper's clock moves on (delayed messages, animations)
 * kb.draw();               // renders the keyboard window once, as the screen shows it
 * kb.service, kb.inputView (the root view made by onCreateInputView), kb.editor, kb.activity
 * </pre>
 *
 * How it starts: the EditText is shown focused in a plain activity; the service is created
 * (onCreate), its window gets a token, InputMethod.startInput hands it the EditText's
 * InputConnection and EditorInfo (onStartInput), and showWindow(true) makes it call
 * onCreateInputView and onStartInputView and show its window, which the looper lays out at the
 * screen size. The editor's EditorInfo names another app ("com.example.notes"), so
 * onStartInputView finishes the app's own activities (the editor's host activity too; its views
 * keep working). Taps are MotionEvents (down, then up) at a view's or key's centre, dispatched to
 * the keyboard window's root view in window coordinates, as the window would deliver them. A
 * start stops the keyboard a previous start left running (tests share one JVM).
 */
public final class KeyboardHarness {
    /** Key.getAction() numbers named by key(): 1 shift ... 9 upper. */
    private static final String[] ACTIONS = {
            null, "shift", "delete", "number", "enter", "space", "symbol", "primary", "language", "upper"};

    public final FancyKeyboardService service;
    public final Activity activity;
    public final EditText editor;
    public final InputView inputView;
    private final ServiceController<FancyKeyboardService> controller;
    /** The keyboard started last; all tests share one JVM, so a new start stops it first. */
    private static KeyboardHarness running;

    private KeyboardHarness(ServiceController<FancyKeyboardService> controller, Activity activity,
                            EditText editor) {
        this.controller = controller;
        this.service = controller.get();
        this.activity = activity;
        this.editor = editor;
        this.inputView = find(service.getWindow().getWindow().getDecorView(), InputView.class);
        if (inputView == null) {
            throw new AssertionError("the keyboard window shows no InputView");
        }
    }

    /**
     * RxJava tasks scheduled and not yet finished, with the time they were scheduled. One
     * scheduled over a second ago (a cancelled timer, a long delay) no longer counts.
     */
    private static final Map<Runnable, Long> rxTasks = new ConcurrentHashMap<>();

    private static boolean rxBusy() {
        long now = System.currentTimeMillis();
        for (Long scheduled : rxTasks.values()) {
            if (now - scheduled < 1000) {
                return true;
            }
        }
        return false;
    }

    private static void watchRxTasks() {
        if (RxJavaPlugins.getScheduleHandler() != null) {
            return;
        }
        RxJavaPlugins.setScheduleHandler(new Function<Runnable, Runnable>() {
            @Override
            public Runnable apply(final Runnable task) {
                Runnable watched = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            task.run();
                        } finally {
                            rxTasks.remove(this);
                        }
                    }
                };
                rxTasks.put(watched, System.currentTimeMillis());
                return watched;
            }
        });
    }

    /** The keyboard shown for a plain text field of another app. */
    public static KeyboardHarness start() {
        return start(InputType.TYPE_CLASS_TEXT, EditorInfo.IME_ACTION_UNSPECIFIED);
    }

    /** The keyboard shown for a field with this input type and these IME options. */
    public static KeyboardHarness start(int inputType, int imeOptions) {
        if (running != null) {
            running.destroy();
        }
        watchRxTasks();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Field editor = new Field(activity);
        editor.setInputType(inputType);
        editor.setImeOptions(imeOptions);
        activity.setContentView(editor);
        editor.requestFocus();
        idleMain();

        ServiceController<FancyKeyboardService> controller =
                Robolectric.buildService(FancyKeyboardService.class).create();
        FancyKeyboardService service = controller.get();
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        info.packageName = "com.example.notes";
        info.fieldId = editor.getId();
        // The system gives the window its token before the first show (attachToken); the host's
        // window context has no display area to attach to, so the token goes to the window.
        ReflectionHelpers.callInstanceMethod(service.getWindow(), "setToken",
                ReflectionHelpers.ClassParameter.from(IBinder.class, new Binder()));
        InputMethod method = (InputMethod) service.onCreateInputMethodInterface();
        method.startInput(connection, info);
        editor.session = (InputMethodSession) service.onCreateInputMethodSessionInterface();
        editor.reportedStart = info.initialSelStart;
        editor.reportedEnd = info.initialSelEnd;
        service.showWindow(true);
        // The input method window takes no focus: the editor's window keeps it, so the key events
        // the keyboard sends (arrows, shift) reach the editor.
        ShadowViewRootImpl editorRoot = Shadow.extract(ReflectionHelpers.callInstanceMethod(editor, "getViewRootImpl"));
        editorRoot.callWindowFocusChanged(true);
        KeyboardHarness harness = new KeyboardHarness(controller, activity, editor);
        running = harness;
        harness.idle();
        return harness;
    }

    /** The editor's text. */
    public String text() {
        return editor.getText().toString();
    }

    /** Taps the key of each character: ' ' the space key, '\n' the enter key. */
    public void type(String text) {
        for (char c : text.toCharArray()) {
            tap(c == ' ' ? "space" : c == '\n' ? "enter" : String.valueOf(c));
        }
    }

    /** A finger tap on a key shown by the letters panel. */
    public void tap(String label) {
        touchKey(label, 0);
    }

    /** A finger held on a key past the panel's long-press time (500 ms), then lifted. */
    public void longPress(String label) {
        touchKey(label, 700);
    }

    /**
     * The key shown by the letters panel whose label is this text (letters match either case), or
     * for keys that act: shift, delete, number, enter, space, symbol, primary, language, upper.
     * Null if the shown layout has none.
     */
    public Key key(String label) {
        KeyboardLayout layout = keyboardView().getKeyboardLayout();
        for (int row = 0; row < layout.getRowCount(); row++) {
            for (Key key : layout.getRow(row)) {
                if (key.getKeyType() == 3 || key.getKeyType() == 4) {
                    continue; // never hit
                }
                if (key.isTextKey()) {
                    if (key.getLabel() != null && label.equalsIgnoreCase(key.getLabel().toString())) {
                        return key;
                    }
                } else if (key.getAction() > 0 && key.getAction() < ACTIONS.length
                        && label.equals(ACTIONS[key.getAction()])) {
                    return key;
                }
            }
        }
        return null;
    }

    /**
     * Taps the menu bar icon that opens a panel: 0 fancy, 1 letters, 2 emoji, 3 tools. The bar
     * must be shown: while suggestions fill the toolbar it is not.
     */
    public void openPanel(int panel) {
        MenuBarView bar = inputView.getMenuBarView();
        if (!bar.isShown()) {
            throw new AssertionError("the menu bar is not shown");
        }
        List<MenuItem> items = ReflectionHelpers.getField(bar, "items");
        int left = 0;
        for (MenuItem item : items) {
            Drawable icon = item.getIcon(bar.getContext(), false);
            if (icon == null) {
                continue;
            }
            int width = (int) (icon.getIntrinsicWidth() * bar.getHeight() / (float) icon.getIntrinsicHeight());
            if (item.getTargetPanel() == panel) {
                int[] at = new int[2];
                bar.getLocationInWindow(at);
                touch(at[0] + left + width / 2f, at[1] + bar.getHeight() / 2f, 0);
                return;
            }
            left += width;
        }
        throw new AssertionError("the menu bar has no icon for panel " + panel);
    }

    /** A finger tap at the centre of a view shown in the keyboard window. */
    public void click(View view) {
        if (!view.isShown() || view.getWidth() == 0) {
            throw new AssertionError("not shown: " + view);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
    }

    /** A finger tap at a point of a view shown in the keyboard window, in the view's coordinates. */
    public void click(View view, float x, float y) {
        if (!view.isShown() || view.getWidth() == 0) {
            throw new AssertionError("not shown: " + view);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        touch(at[0] + x, at[1] + y, 0);
    }

    /**
     * Runs the main looper until it stays idle for 50 ms while no RxJava task (the engine's
     * loading, the suggestions' delay and ranking) is scheduled or running (at most 5 s): they run
     * on background threads and post their results back.
     */
    public void idle() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 5 && System.currentTimeMillis() < end) {
            idleMain();
            boolean loading = service.getInputEngine() != null && service.getInputEngine().needsReload();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            quiet = loading || rxBusy() || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
        idleMain();
    }

    /** Moves the main looper's clock on by this time, running what falls due, then idle(). */
    public void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /**
     * Renders the keyboard window into a bitmap once, as the screen shows it: views that place
     * their touch areas while drawing (SubMenu, ...) have them afterwards.
     */
    public Bitmap draw() {
        View root = inputView.getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Stops the service as the system does when it unbinds it (onDestroy). */
    public void destroy() {
        if (running == this) {
            running = null;
            controller.destroy();
        }
    }

    private void touchKey(String label, long holdMillis) {
        Key key = key(label);
        if (key == null) {
            throw new AssertionError("no key " + label + " on the shown layout");
        }
        int[] at = new int[2];
        keyboardView().getLocationInWindow(at);
        touch(at[0] + key.getX() + key.getWidth() / 2f, at[1] + key.getY() + key.getHeight() / 2f, holdMillis);
    }

    private void touch(float x, float y, long holdMillis) {
        View root = inputView.getRootView();
        long down = SystemClock.uptimeMillis();
        MotionEvent press = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(press);
        press.recycle();
        if (holdMillis > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMillis));
        } else {
            idleMain();
        }
        MotionEvent lift = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(lift);
        lift.recycle();
        idle();
    }

    private KeyboardView keyboardView() {
        KeyboardView view = find(inputView.getKeyboardPanel(), KeyboardView.class);
        if (view == null) {
            throw new AssertionError("the letters panel has no keyboard view");
        }
        return view;
    }

    /** The first view of the given type in a view tree, depth first, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The EditText, telling the keyboard's session where its selection moved, as the input method
     * manager does: after the change, once, and only when it differs from what was last told.
     */
    private static final class Field extends EditText {
        InputMethodSession session;
        int reportedStart;
        int reportedEnd;
        private boolean posted;

        Field(Context context) {
            super(context);
        }

        @Override
        protected void onSelectionChanged(int selStart, int selEnd) {
            super.onSelectionChanged(selStart, selEnd);
            if (session != null && !posted) {
                posted = true;
                post(new Runnable() {
                    @Override
                    public void run() {
                        posted = false;
                        int start = getSelectionStart();
                        int end = getSelectionEnd();
                        if (start != reportedStart || end != reportedEnd) {
                            Editable text = getText();
                            session.updateSelection(reportedStart, reportedEnd, start, end,
                                    BaseInputConnection.getComposingSpanStart(text),
                                    BaseInputConnection.getComposingSpanEnd(text));
                            reportedStart = start;
                            reportedEnd = end;
                        }
                    }
                });
            }
        }
    }

    private static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
