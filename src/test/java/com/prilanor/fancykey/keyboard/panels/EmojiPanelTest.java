package com.prilanor.fancykey.keyboard.panels;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.keyboard.KeyboardHarness;
import com.prilanor.fancykey.keyboard.emoji.vetical.EmojiItemView;
import com.prilanor.fancykey.keyboard.gif.GifRepository;
import com.prilanor.fancykey.keyboard.sticker.StickerItemView;
import com.prilanor.fancykey.keyboard.views.EmojiView;
import com.prilanor.fancykey.views.MultiLineTextDrawable;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The emoji key's panel: each tab shows its items and a tap sends one to the editor. The emoji
 * grids run with a device font that draws every emoji (ShadowEmojiFontPaint); stickers, GIFs and
 * the EmojiOne pack come from the local file host (servers/README.md).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowEmojiFontPaint.class)
public class EmojiPanelTest {
    private String windowsVisible;

    @Before
    public void host() {
        // Robolectric marks no window visible unless asked, and Fresco loads images only into
        // views of a visible window.
        windowsVisible = System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        // Fresco on the JVM host: without its native library the pipeline keeps images in the
        // Java heap (its option for devices without native code), and images decode straight
        // through BitmapFactory, whose Robolectric stand-in cannot decode into a reused bitmap.
        Context app = RuntimeEnvironment.getApplication();
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setImageDecoder((image, length, quality, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(image.getInputStream()), Bitmap::recycle, quality,
                        image.getRotationAngle()))
                .experiment().setNativeCodeDisabled(true).build());
    }

    @After
    public void restoreHost() {
        restore("robolectric.areWindowsMarkedVisible", windowsVisible);
    }

    private static void restore(String property, String value) {
        if (value == null) {
            System.clearProperty(property);
        } else {
            System.setProperty(property, value);
        }
    }

    @Test
    public void emojiTapsCommitSkinTonesAndRecents() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(2);
        // The first visit asks for an emoji style: the system's, confirmed in the keyboard dialog.
        kb.click(view(kb, "choose_emoji_pic_system"));
        kb.click(view(kb, "btn_dialog_agree"));

        emoji(kb, "\uD83D\uDE1C");
        kb.idleFor(1000); // the category tabs slide in
        kb.click(emoji(kb, "\uD83D\uDE1C"));
        assertEquals("\uD83D\uDE1C", kb.text());

        // A waving hand takes skin tones: its first tap offers them instead of typing it.
        kb.click(categoryTab(kb, 2));
        frames(kb, 500); // the pager scrolls to the page
        kb.click(emoji(kb, "\uD83D\uDC4B"));
        assertEquals("\uD83D\uDE1C", kb.text());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        tapInPopup(popup, "\uD83D\uDC4B\uD83C\uDFFD");
        assertEquals("\uD83D\uDE1C\uD83D\uDC4B\uD83C\uDFFD", kb.text());
        emoji(kb, "\uD83D\uDC4B\uD83C\uDFFD"); // the grid now shows the chosen tone

        // both come back on the recents page (tab 0)
        kb.click(categoryTab(kb, 0));
        frames(kb, 500);
        emoji(kb, "\uD83D\uDC4B\uD83C\uDFFD");
        kb.click(emoji(kb, "\uD83D\uDE1C"));
        assertEquals("\uD83D\uDE1C\uD83D\uDC4B\uD83C\uDFFD\uD83D\uDE1C", kb.text());
    }

    @Test
    public void emojiOneStyleIsDownloadedAndDrawn() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(2);
        // The first visit asks for an emoji style: EmojiOne is a pack from its download host,
        // reached here through the file host as the JVM's HTTP proxy.
        String proxyHost = System.setProperty("http.proxyHost", "127.0.0.1");
        String proxyPort = System.setProperty("http.proxyPort", "8000");
        try {
            kb.click(view(kb, "choose_emoji_pic_one"));
            kb.click(view(kb, "btn_dialog_agree"));
            emoji(kb, "\uD83D\uDE1C");
        } finally {
            restore("http.proxyHost", proxyHost);
            restore("http.proxyPort", proxyPort);
        }
        EmojiItemView wink = emoji(kb, "\uD83D\uDE1C");
        Bitmap screen = Bitmap.createBitmap(wink.getWidth(), wink.getHeight(), Bitmap.Config.ARGB_8888);
        wink.draw(new Canvas(screen));
        // the cell draws the pack's image of the emoji (Robolectric's canvas notes what it drew)
        assertTrue(shadowOf(screen).getDescription(),
                shadowOf(screen).getDescription().contains("/files/data/emoji_one/emoji_1f61c.png"));
    }

    @Test
    public void kaomojiTapCommitsIt() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(2);
        kb.click(view(kb, "tv_kaomoji"));
        TextView kaomoji = shown(kb, TextView.class, k -> "(^_^)".equals(k.getText().toString()));
        kb.click(kaomoji);
        assertEquals("(^_^)", kb.text());
    }

    @Test
    public void emojiArtTapCommitsItOnItsOwnLine() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(2);
        kb.click(view(kb, "tv_art"));
        String art = "\uD83C\uDF1E\uD83C\uDF1E\uD83C\uDF1E\n\uD83D\uDE0A Good morning \uD83D\uDE0A\n\uD83C\uDF1E\uD83C\uDF1E\uD83C\uDF1E";
        ImageView item = shown(kb, ImageView.class, i -> i.getDrawable() instanceof MultiLineTextDrawable
                && art.equals(String.join("\n", (String[]) ReflectionHelpers.getField(i.getDrawable(), "lines"))));
        kb.click(item);
        assertEquals(art + "\n", kb.text());
    }

    @Test
    public void stickerTapSharesItsImageToTheEditorsApp() throws Exception {
        // the editor's app takes shared images
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, filter);
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(2);
        kb.click(view(kb, "tv_sticker"));

        // the trending stickers of the content host; a tap sends one once its image is in
        StickerItemView sticker = shown(kb, StickerItemView.class, s -> true);
        Uri image = Uri.parse(ReflectionHelpers.getField(ReflectionHelpers.getField(sticker, "sticker"), "uriString"));
        long end = System.currentTimeMillis() + 20_000;
        while (!Fresco.getImagePipeline().isInDiskCacheSync(image) && System.currentTimeMillis() < end) {
            kb.idle();
        }
        kb.click(sticker.findViewById(R.id.pic_item));

        Intent shared = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals(notes, shared.getComponent());
        byte[] sent;
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(shared.getParcelableExtra(Intent.EXTRA_STREAM))) {
            sent = IOUtils.toByteArray(in);
        }
        assertArrayEquals(Files.readAllBytes(Paths.get("servers/data/files" + image.getPath())), sent);
        assertEquals("", kb.text());
    }

    @Test
    public void gifTapSendsItsLink() {
        KeyboardHarness kb = KeyboardHarness.start();
        kb.openPanel(2);
        kb.click(view(kb, "tv_gif"));

        // the trending GIFs of the content host; the GIF itself is not loaded, so its link is sent
        SimpleDraweeView first = shown(kb, SimpleDraweeView.class,
                g -> ((View) g.getParent()).getId() == R.id.gif_recycler);
        kb.click(first);
        assertEquals(System.getProperty(GifRepository.BASE_URL_PROPERTY, GifRepository.DEFAULT_BASE_URL)
                + "gif/files/trending-1.gif", kb.text());
    }

    /**
     * The view of this type that the emoji panel shows on its page in view and that matches; the
     * panel loads in the background.
     */
    private static <T extends View> T shown(KeyboardHarness kb, Class<T> type, Predicate<T> match) {
        long end = System.currentTimeMillis() + 20_000;
        do {
            kb.idle();
            for (T item : onScreen(view(kb, "emoji_frame"), type)) {
                if (match.test(item)) {
                    return item;
                }
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no such " + type.getSimpleName() + " shown");
    }

    private static View view(KeyboardHarness kb, String idName) {
        int id = kb.service.getResources().getIdentifier(idName, "id", kb.service.getPackageName());
        View view = kb.inputView.getRootView().findViewById(id);
        assertNotNull(idName, view);
        return view;
    }

    /**
     * The screen draws frames for this time: a pager's smooth scroll moves on only as it is drawn
     * (computeScroll), and Robolectric's window draws nothing by itself.
     */
    private static void frames(KeyboardHarness kb, long millis) {
        View root = kb.inputView.getRootView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
        kb.idle();
    }

    private static View categoryTab(KeyboardHarness kb, int index) {
        return view(kb, "emoji_category").findViewWithTag(index);
    }

    /** The emoji cell showing this emoji on the page in view; the panel loads in the background. */
    private static EmojiItemView emoji(KeyboardHarness kb, String emoji) {
        long end = System.currentTimeMillis() + 20_000;
        while (onScreen(kb.inputView.getRootView(), EmojiItemView.class).isEmpty()
                && System.currentTimeMillis() < end) {
            kb.idle();
        }
        List<String> shown = new ArrayList<>();
        for (EmojiItemView cell : onScreen(kb.inputView.getRootView(), EmojiItemView.class)) {
            if (emoji.equals(cell.getData())) {
                return cell;
            }
            shown.add(cell.getData());
        }
        throw new AssertionError("no emoji " + emoji + " among " + shown);
    }

    private static void tapInPopup(PopupWindow popup, String emoji) {
        for (EmojiView cell : onScreen(popup.getContentView().getRootView(), EmojiView.class)) {
            if (emoji.equals(ReflectionHelpers.getField(cell, "emojiText"))) { // the text it draws
                View root = cell.getRootView();
                int[] at = new int[2];
                cell.getLocationInWindow(at);
                float x = at[0] + cell.getWidth() / 2f, y = at[1] + cell.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("the popup offers no " + emoji);
    }

    /** Views of this type shown inside the screen's width (not on a pager's side pages). */
    private static <T extends View> List<T> onScreen(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, root.getRootView().getWidth(), found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, int width, List<T> found) {
        if (!view.isShown()) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (type.isInstance(view) && at[0] >= 0 && at[0] < width) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, width, found);
            }
        }
    }
}
