/*
 * Requests one runtime permission chosen by the launching intent and finishes once the result is
 * in. The integer extra dialog_permission selects it: 0 or a missing extra asks for contacts, 1
 * for storage, and any other value starts no request. Granted contacts are imported through
 * ContactsSync before finishing. The results are passed on to RequestPermissionHelper, which calls
 * the annotated methods below.
 */
package com.prilanor.fancykey.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.prilanor.fancykey.util.ContactsSync;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * Proxy activity for requesting permissions
 */

@RuntimePermissions
public class RequestPermissionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra("dialog_permission", 0);
        switch (type) {
            case 0:
                RequestPermissionHelper.requestContactsWithCheck(this);
                break;

            case 1:
                RequestPermissionHelper.requestStorageWithCheck(this);
                break;

            default:
                break;
        }
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE})
    public void onStoragePermissionGranted() {
        finish();
    }

    /**
     * Runs the contacts import before finishing; the import uses this activity as its context.
     */
    @NeedsPermission({Manifest.permission.READ_CONTACTS})
    public void onContactsPermissionGranted() {
        ContactsSync.importContacts(this);
        finish();
    }

    @OnPermissionDenied({Manifest.permission.READ_CONTACTS})
    void onContactsPermissionDenied() {
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the helper so the granted or denied method matching the request code
        // runs.
        RequestPermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
