package com.prilanor.fancykey.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilanor.fancykey.customization.MetaData;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import me.drakeet.multitype.MultiTypeAdapter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the theme tests share: driving the main looper while the app's background work (Parse
 * queries, downloads, saving) runs, finding a resource's cell in a grid, and handing a screen
 * started for a result its answer as the system does.
 */
public final class ThemeEditing {

    private ThemeEditing() {
    }

    /**
     * Native graphics set up their JNI class references on first use; done from a background
     * thread of the app (the theme's background decoding) the lookup fails and the VM aborts, so
     * the main thread touches them first.
     */
    public static void prepareHost() {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the condition holds, for at most 20 s of real time. */
    public static void waitUntil(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            idle(50);
            Thread.sleep(20);
        }
    }

    /** The first text view under root that reads text. */
    public static View textView(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View waitForText(final View root, final String text) throws InterruptedException {
        waitUntil("a view reading " + text, () -> textView(root, text) != null);
        return textView(root, text);
    }

    /**
     * The cell of the resource shown as name in a grid of resources, scrolled into view; metaOf
     * gives an item's resource, or null for the grid's other rows.
     */
    public static View waitForResource(final RecyclerView grid, final Function<Object, MetaData> metaOf,
            final String name) throws InterruptedException {
        final View[] cell = new View[1];
        waitUntil("a resource named " + name, () -> {
            List<?> items = ((MultiTypeAdapter) grid.getAdapter()).getItems();
            for (int i = 0; i < items.size(); i++) {
                MetaData meta = metaOf.apply(items.get(i));
                if (meta != null && name.equals(meta.getDisplayName())) {
                    grid.scrollToPosition(i);
                    idle(100);
                    RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(i);
                    cell[0] = holder == null ? null : holder.itemView;
                    return cell[0] != null;
                }
            }
            return false;
        });
        return cell[0];
    }

    /**
     * Starts the screen that caller started for a result, lets it run until it finishes and hands
     * its result back to caller.
     */
    public static <T extends Activity> void answer(Activity caller, Class<T> type,
            Consumer<T> userActions) throws InterruptedException {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", request);
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        final T screen = Robolectric.buildActivity(type, request.intent).setup().get();
        idle(100);
        if (userActions != null) {
            userActions.accept(screen);
        }
        waitUntil(type.getSimpleName() + " to finish", screen::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
        idle(100);
    }
}
