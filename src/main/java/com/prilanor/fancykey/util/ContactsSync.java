/*
 * Adds the display names of the device's contacts to the word engine, or opens
 * RequestPermissionActivity when contacts cannot be read. The attempt time is recorded either way.
 */
package com.prilanor.fancykey.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.prilanor.fancykey.UsageDataStore;
import com.prilanor.fancykey.FancyKeyApplication;
import com.prilanor.fancykey.activity.RequestPermissionActivity;
import com.prilanor.fancykey.engine.WordEngine;

public class ContactsSync {
    public static void importContacts(Context context) {
        // Stored before the permission check, so a call that ends at the permission screen still
        // counts as an attempt.
        UsageDataStore.getInstance().setTimestamp("addContactsTime");
        if (hasContactsPermission(context)) {
            loadContacts();
        } else {
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.putExtra("dialog_permission", 0);
            intent.setFlags(268435456);
            context.startActivity(intent);
        }
    }

    public static boolean hasContactsPermission(Context context) {
        // Below API level 23 this always returns true; from 23 on it is true only when
        // checkSelfPermission returns 0.
        return Build.VERSION.SDK_INT >= 23 && context.checkSelfPermission("android.permission.READ_CONTACTS") != 0 ? false : true;
    }

    private static void loadContacts() {
        WordEngine engine = WordEngine.getInstance();
        ContentResolver contentResolver = FancyKeyApplication.getContext().getContentResolver();
        if (contentResolver != null) {
            Cursor cursor = null;
            try {
                // Null projection and selection fetch every column of every contact.
                cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // A missing column makes getColumnIndex return -1; the resulting exception
                        // is caught and logged below.
                        String name = cursor.getString(cursor.getColumnIndex("display_name"));
                        if (!TextUtils.isEmpty(name)) {
                            // Null or empty names are skipped above.
                            engine.addWord(name, true);
                        }
                    }
                }
            } catch (Exception e) {
                com.orhanobut.logger.Logger.e(e.getLocalizedMessage());
            } finally {
                // The cursor is closed even when reading fails part way, and names added before
                // the failure stay in the engine.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
