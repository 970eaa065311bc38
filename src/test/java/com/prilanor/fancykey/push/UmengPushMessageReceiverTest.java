/*
 * Builds push messages as JSON, hands each to the receiver service in an intent's "body" extra,
 * and waits on the main looper for the notification it posts. It then fires the notification's
 * content intent and checks which screen opens with which deep link. The theme test goes on to
 * start the keyboard and accept the offer it shows. The resource test checks that the fonts and
 * sounds named in the message reached the database. Each test depends on the local content servers
 * answering, and waitForNotification fails after 20 seconds with a hint about them.
 */
package com.prilanor.fancykey.push;

import static com.prilanor.fancykey.keyboard.KeyboardHarness.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.MainActivity;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.dialog.KeyboardDialog;
import com.prilanor.fancykey.keyboard.KeyboardHarness;

import com.raizlabs.android.dbflow.sql.language.SQLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Needs the content servers (servers/start.sh). A push arrives as Umeng's SDK hands it over: the
 * message JSON in the "body" extra of the intent that the SDK's work handler a(Intent) gets.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengPushMessageReceiverTest {

    @Test
    public void newThemePushPostsANotificationThatOpensTheTheme() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The message carries an id, a display type of "custom", the title and text to show, a
        // "custom" kind naming what was pushed, and an extra object with the theme's name and
        // preview address.
        JSONObject message = new JSONObject()
                .put("msg_id", "m1").put("display_type", "custom")
                .put("body", new JSONObject().put("title", "New theme").put("text", "Ocean is here").put("custom", "new_theme"))
                .put("extra", new JSONObject().put("themeName", "ocean")
                        .put("themePreviewUrl", "http://127.0.0.1:8000/themes/preview/theme_preview_ocean.jpg"));
        UmengPushMessageReceiver service = Robolectric.setupService(UmengPushMessageReceiver.class);
        // The service is built by Robolectric and called directly with the intent rather than
        // through the system.
        service.a(new Intent().putExtra("body", message.toString()));

        // The theme catalogue is refreshed and the preview fetched before the notification is posted.
        Notification notification = waitForNotification(app, 20001);
        assertEquals("New theme", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Ocean is here", notification.extras.getString(Notification.EXTRA_TEXT));
        // A picture in the extras means the preview image was fetched and attached to the
        // notification.
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        // Posted without a channel: a device shows it only to an app that targets below Android 8.
        assertTrue(notification.getChannelId() != null
                || app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);

        // A tap opens the main screen with the theme's link.
        notification.contentIntent.send();
        // Firing the pending intent starts an activity, which Robolectric records rather than
        // launches, so the intent is read back from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pinssiblefancykeyboard://openofficialtheme?name=ocean", opened.getDataString());
        // The pushed theme's name is remembered in UsageDataStore, and the keyboard started next
        // offers that same theme.
        assertEquals("ocean", UsageDataStore.getInstance().getPushedNewTheme());

        // The next time the keyboard comes up it offers the pushed theme; yes opens it in the app.
        KeyboardHarness kb = KeyboardHarness.start();
        KeyboardDialog dialog = find(kb.inputView, KeyboardDialog.class);
        assertNotNull("the keyboard offers no theme", dialog);
        assertTrue(dialog.isShown());
        // The dialog is identified by its title, the change-theme string from the app's resources.
        assertEquals(app.getString(R.string.change_theme_text),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        kb.click(dialog.findViewById(R.id.btn_dialog_agree));
        opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // Agreeing opens MainActivity, not PhotoMainActivity as the notification did, with the
        // same link.
        assertEquals("pinssiblefancykeyboard://openofficialtheme?name=ocean", opened.getDataString());
    }

    @Test
    public void themeNameWithSpacesAndAmpersandReachesTheLinkWhole() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject message = new JSONObject()
                .put("msg_id", "m3").put("display_type", "custom")
                .put("body", new JSONObject().put("title", "New theme").put("text", "Sea & sky is here").put("custom", "new_theme"))
                .put("extra", new JSONObject().put("themeName", "sea & sky")
                        .put("themePreviewUrl", "http://127.0.0.1:8000/themes/preview/theme_preview_ocean.jpg"));
        UmengPushMessageReceiver service = Robolectric.setupService(UmengPushMessageReceiver.class);
        service.a(new Intent().putExtra("body", message.toString()));

        waitForNotification(app, 20001).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // getQueryParameter decodes the query, so "sea & sky" comes back whole only if the spaces
        // and the ampersand were encoded into the link; a bare & would end the parameter early.
        assertEquals("sea & sky", opened.getData().getQueryParameter("name"));
    }

    @Test
    public void resourcePushLoadsEachTypeThenPostsOneNotification() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject message = new JSONObject()
                .put("msg_id", "m2").put("display_type", "custom")
                .put("body", new JSONObject().put("title", "New fonts and sounds").put("text", "Try them").put("custom", "new_font, new_sound"));
        UmengPushMessageReceiver service = Robolectric.setupService(UmengPushMessageReceiver.class);
        service.a(new Intent().putExtra("body", message.toString()));

        // Resource pushes are awaited under their own notification id, separate from the theme
        // one.
        Notification notification = waitForNotification(app, 20002);
        assertEquals("New fonts and sounds", notification.extras.getString(Notification.EXTRA_TITLE));
        // Both catalogues were fetched and stored on the way.
        assertTrue(names(SQLite.select().from(FontMeta.class).queryList()).containsAll(Arrays.asList("SampleSans.ttf", "Sample Mono.ttf")));
        assertTrue(names(SQLite.select().from(SoundMeta.class).queryList()).containsAll(Arrays.asList("pop", "typewriter")));

        // A chain of types links to the new resources with the first kind's page.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("pinssiblefancykeyboard://customResource?type=new_background", opened.getDataString());
    }

    /**
     * Copies each meta's name field in list order; an empty query gives an empty list, which fails
     * the containsAll checks.
     */
    private static List<String> names(List<? extends MetaData> metas) {
        List<String> names = new ArrayList<>();
        for (MetaData meta : metas) {
            names.add(meta.name);
        }
        return names;
    }

    /** runs the main looper until the notification of this id is posted, at most 20 s */
    private static Notification waitForNotification(Application app, int id) throws InterruptedException {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs what is queued on the main looper, then sleeps 10 ms; the loop stops once
        // the notification exists or the deadline passes.
        while (shadowOf(manager).getNotification(id) == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Notification notification = shadowOf(manager).getNotification(id);
        assertNotNull("no notification " + id + " within 20 s (are servers/start.sh's servers up?)", notification);
        return notification;
    }

}
