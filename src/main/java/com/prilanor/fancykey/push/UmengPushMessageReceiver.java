/*
 * Turns incoming push messages into system notifications that deep-link into the main photo
 * activity. The JSON body's custom field is a comma-separated list of content types, stored in
 * customValues. Non-theme types are handled as a chain: each refreshes one resource catalog, and
 * its callback moves on to the next type, carrying a flag that records whether any catalog
 * changed. A theme push syncs the theme catalog and posts a notification that can show a
 * downloaded preview picture. The picture download runs on an RxJava IO thread, and its Disposable
 * is kept in subscription so that onDestroy can cancel it.
 */
package com.prilanor.fancykey.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.orhanobut.logger.Logger;
import com.prilanor.fancykey.EventTracker;
import com.prilanor.fancykey.R;
import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.activity.PhotoMainActivity;
import com.prilanor.fancykey.callback.DataCallback;
import com.prilanor.fancykey.customization.BackgroundMeta;
import com.prilanor.fancykey.customization.ButtonMeta;
import com.prilanor.fancykey.customization.FontMeta;
import com.prilanor.fancykey.customization.MetaData;
import com.prilanor.fancykey.customization.MetaDataLoader;
import com.prilanor.fancykey.customization.SoundMeta;
import com.prilanor.fancykey.customization.SwipeMeta;
import com.prilanor.fancykey.customization.TapEffectMeta;
import com.prilanor.fancykey.themes.ThemeManager;
import com.prilanor.fancykey.themes.ThemeMeta;
import com.prilanor.fancykey.util.SystemUtils;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Single;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UmengPushMessageReceiver extends UmengMessageService {

    private Disposable subscription;
    private String[] customValues;

    /**
     * Calls the superclass handler and catches a NullPointerException from it, reporting it to
     * Crashlytics instead of letting it escape.
     */
    @Override
    protected void a(Intent intent) {
        try {
            super.a(intent);
        } catch (NullPointerException npe) {
            Crashlytics.logException(new RuntimeException("android inside error, intent = null"));
        }
    }

    @Override
    public void onMessage(Context context, Intent intent) {
        if (intent != null) {
            try {
                // The payload is read from the "body" extra as a JSON string; a JSON parse error
                // and any other failure are each caught and only logged.
                String message = intent.getStringExtra("body");
                JSONObject msgObj = new JSONObject(message);
                Logger.e("Push received: " + msgObj);

                handleMessage(context, msgObj);
            } catch (JSONException e) {
                Logger.e("Push message json exception: " + e.getMessage());
            } catch (Exception e) {
                Logger.e(e.getLocalizedMessage());
            }
        }
    }

    private void handleMessage(Context context, JSONObject msgObj) throws JSONException {
        UMessage msg = new UMessage(msgObj);
        String custom = msg.custom;
        // String.split drops trailing empty strings, so a custom value made only of commas such as
        // ",," gives an empty array, while an empty custom value gives one empty element that
        // routeMessage sends to its default case.
        customValues = custom.split(",");
        // Logs the raw, unsplit custom string to the event tracker before any routing happens.
        EventTracker.getInstance().logOpenNotification(custom);

        // Goes here only when the split produced no elements; the result is a plain notification
        // with no deep link, using the general id 20003.
        if (customValues.length == 0) {
            Intent intent = new Intent(context, PhotoMainActivity.class);

            showNotification(context, 20003, msg.title, msg.text, null, intent);
        } else {
            routeMessage(customValues, 0, msg, false);
        }
    }

    /**
     * Handles values[index] and, for resource types, lets the load callback recurse with index +
     * 1; hasNew is true once any earlier step reported changed items.
     */
    private void routeMessage(String[] values, int index, UMessage msg, boolean hasNew) {
        String type = values[index];
        // Elements are trimmed before matching, so "new_font, new_sound" matches both entries
        // despite the space after the comma.
        switch (type.trim()) {
            case "new_theme":
                // A theme entry ends the chain, so any types listed after it in the same message
                // are never processed.
                showThemeNotification(msg);
                break;

            case "new_background":
                showMetaNotification(new BackgroundMeta(), msg, values, index, hasNew);
                break;
            case "new_font":
                showMetaNotification(new FontMeta(), msg, values, index, hasNew);
                break;
            case "new_buttonStyle":
                showMetaNotification(new ButtonMeta(), msg, values, index, hasNew);
                break;
            case "new_sound":
                showMetaNotification(new SoundMeta(), msg, values, index, hasNew);
                break;
            case "new_swipe":
                showMetaNotification(new SwipeMeta(), msg, values, index, hasNew);
                break;
            case "new_tapEffect":
                showMetaNotification(new TapEffectMeta(), msg, values, index, hasNew);
                break;
            default:
                // An unrecognised type also ends the chain and shows a plain notification that
                // opens the main activity.
                Intent intent = new Intent(this, PhotoMainActivity.class);

                showNotification(this, 20003, msg.title, msg.text, null, intent);
                break;
        }
    }


    // show notification of New Theme
    private void showThemeNotification(final UMessage msg) {
        final String title = msg.title;
        final String text = msg.text;
        String themeName = "";
        String previewUrl = "";
        String key, value;
        if (msg.extra != null) {
            Logger.e("Push msg.extra: " + msg.extra);
            // Only the "themePreviewUrl" and "themeName" extras are read; other keys are ignored,
            // and a missing key leaves the empty-string default.
            Iterator<Map.Entry<String, String>> iter = msg.extra.entrySet().iterator();
            Map.Entry<String, String> entry;
            while (iter.hasNext()) {
                entry = iter.next();
                key = entry.getKey();
                value = entry.getValue();

                if (TextUtils.equals(key, "themePreviewUrl")) {
                    previewUrl = value;
                } else if (TextUtils.equals(key, "themeName")) {
                    themeName = value;
                }
            }
        }

        final String name = themeName;
        final String url = previewUrl;

        // record new pushed theme
        UsageDataStore.getInstance().setPushedNewTheme(name);

        // The notification is posted only from onUpdated; onLoaded and onCleared do nothing, so a
        // sync that ends any other way shows nothing.
        ThemeManager.getInstance().syncThemeMetas(new DataCallback<ThemeMeta>() {
            @Override
            public void onLoaded(List<ThemeMeta> result) {
                // do nothing
            }

            @Override
            public void onUpdated(List<ThemeMeta> result, List<ThemeMeta> changed) {
                Intent intent = new Intent(UmengPushMessageReceiver.this, PhotoMainActivity.class);

                notifyWithThemeLink(UmengPushMessageReceiver.this, title, text, name, url, intent);
            }

            @Override
            public void onCleared() {
                // do nothing
            }
        }, true);
    }

    // show notification of New Resource(non-theme)
    private void showMetaNotification(final MetaData metaData, final UMessage msg, final String[] values, final int index, final boolean hasNew) {
        final String title = msg.title;
        final String text = msg.text;
        // Each step builds a fresh loader around the given metadata instance.
        MetaDataLoader metaDataLoader = new MetaDataLoader<>(metaData);
        metaDataLoader.loadOrRefresh(new DataCallback() {
            @Override
            public void onLoaded(List result) {
                // do nothing
            }

            @Override
            public void onUpdated(List result, List changed) {
                // More types remain, so the chain continues. For the custom value
                // "new_font,new_sound", the font step recurses to index 1, and the sound step then
                // reaches the else branch.
                if (index < values.length - 1) {
                    routeMessage(values, index + 1, msg, !changed.isEmpty() || hasNew);
                } else if (!changed.isEmpty() || hasNew) {
                    Intent intent = new Intent(UmengPushMessageReceiver.this, PhotoMainActivity.class);

                    // A single-type message links to its own type. A multi-type message always
                    // links to "new_background", so "new_font,new_sound" yields
                    // type=new_background.
                    String type = (values.length == 1) ? values[0] : "new_background";
                    notifyWithResourceLink(UmengPushMessageReceiver.this, title, text, type, intent);
                }
            }

            @Override
            public void onCleared() {
                // do nothing
            }
        }, true);
    }

    // with theme link
    private void notifyWithThemeLink(Context context, String title, String msg, String themeName, String iconUrl, Intent intent) {
        // The theme name is encoded before it is appended to the query.
        String link = "pinssiblefancykeyboard://openofficialtheme?name=" + Uri.encode(themeName);
        // The link is set as the intent's data so the activity can read the theme name from the
        // query parameter.
        Uri themeLink = Uri.parse(link);
        intent.setData(themeLink);
        showNotification(context, 20001, title, msg, iconUrl, intent);
    }

    // with resource link
    private void notifyWithResourceLink(Context context, String title, String msg, String type, Intent intent) {
        // The type is put into the query without encoding; the notification id 20002 keeps
        // resource notifications separate from theme ones (20001) and plain ones (20003).
        String link = "pinssiblefancykeyboard://customResource?type=" + type;
        Uri resourceLink = Uri.parse(link);
        intent.setData(resourceLink);
        showNotification(context, 20002, title, msg, null, intent);
    }

    private void showNotification(final Context context, final int notificationId, final String title, final String msg, String iconUrl, Intent intent) {
        // the notification needs body text
        if (StringUtils.isEmpty(msg)) return;

        // Request code 0 together with FLAG_CANCEL_CURRENT cancels an earlier matching
        // PendingIntent and creates a new one, so the tap carries this call's intent data.
        final PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // With no usable icon URL, a plain notification is posted right away on the calling
        // thread.
        if (iconUrl == null || TextUtils.isEmpty(iconUrl.trim())) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(getNotificationIcon()).setTicker(title).setWhen(0)
                    .setAutoCancel(true).setContentTitle(title).setContentText(msg)
                    .setContentIntent(contentIntent)
                    .setVibrate(new long[]{300, 300, 300, 300});
            Notification notification = builder.build();
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            try {
                // Posting with the same id replaces an earlier notification of that category
                // instead of adding another one.
                notificationManager.notify(notificationId, notification);
            } catch (Exception ex) {
                SystemUtils.logError(ex.getLocalizedMessage());
            }
        } else {

            // observeOn(Schedulers.io()) moves the map step, and so the network download, onto an
            // IO thread; the second observeOn brings the result back to the main thread.
            Single.just(iconUrl).observeOn(Schedulers.io())
                    .map(new Function<String, Bitmap>() {
                        @Override
                        public Bitmap apply(String str) {
                            return fetchBitmap(str);
                        }

                        // Opens the URL, decodes the stream into a Bitmap and closes the stream in
                        // a finally block; any exception is sent to Crashlytics and null is
                        // returned.
                        public Bitmap fetchBitmap(String str) {
                            Bitmap result = null;
                            try {
                                URL url = new URL(str);
                                InputStream stream = url.openStream();
                                try {
                                    result = BitmapFactory.decodeStream(stream);
                                } finally {
                                    stream.close();
                                }
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                            return result;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) {
                            setSubscription(disposable);
                        }

                        public void setSubscription(Disposable disposable) {
                            // Only the most recent image load is kept, so a later push overwrites
                            // the Disposable of an earlier one.
                            subscription = disposable;
                        }
                    })
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            show(bitmap);
                        }

                        public void show(Bitmap bitmap) {
                            // When the download fails, no notification is posted; this check and
                            // the error consumer both end without notifying.
                            if (bitmap != null) {
                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                                        .setAutoCancel(true).setContentTitle(title).setContentText(msg)
                                        .setContentIntent(contentIntent).setSmallIcon(getNotificationIcon())
                                        .setTicker(msg)
                                        .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
                                Notification notification = builder.build();
                                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                                try {
                                    notificationManager.notify(notificationId, notification);
                                } catch (Exception ex) {
                                    SystemUtils.logError(ex.getLocalizedMessage());
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Logger.e("Push picture failed: " + throwable.getMessage());
                        }
                    });
        }
    }

    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.app_icon_white : R.drawable.app_icon_white;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the stored subscription stops a download still in flight from posting after
        // the service is destroyed.
        if (subscription != null) subscription.dispose();

    }
}
