/*
 * Wraps runtime permission requests for RequestPermissionActivity. Each request method calls the
 * granted callback at once when the permission is already held, or asks the system with request
 * code 0 for storage or 1 for contacts. The activity must forward its permission result to
 * onRequestPermissionsResult, which uses that code to pick the callback.
 */
package com.prilanor.fancykey.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class RequestPermissionHelper {
  private static final String[] storagePermissions = {"android.permission.READ_EXTERNAL_STORAGE"};
  private static final String[] contactsPermissions = {"android.permission.READ_CONTACTS"};

  static void requestStorageWithCheck(RequestPermissionActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
      target.onStoragePermissionGranted();
    } else {
      // Storage has no denied callback. A refusal finishes target.
      ActivityCompat.requestPermissions(target, storagePermissions, 0);
    }
  }

  static void requestContactsWithCheck(RequestPermissionActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
      target.onContactsPermissionGranted();
    } else {
      ActivityCompat.requestPermissions(target, contactsPermissions, 1);
    }
  }

  /**
   * Any request code other than 0 or 1 falls through the switch and is ignored.
   */
  static void onRequestPermissionsResult(RequestPermissionActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case 0:
        // For targets below 23, the check uses the permission actually held and not grantResults.
        // A missing storage permission finishes target.
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, storagePermissions)) {
          target.finish();
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onStoragePermissionGranted();
        } else {
          target.finish();
        }
        break;
      // Contacts follows the same two checks as storage, but reports refusal through
      // onContactsPermissionDenied rather than finishing target.
      case 1:
        if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, contactsPermissions)) {
          target.onContactsPermissionDenied();
          break;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.onContactsPermissionGranted();
        } else {
          target.onContactsPermissionDenied();
        }
        break;
    }
  }
}
