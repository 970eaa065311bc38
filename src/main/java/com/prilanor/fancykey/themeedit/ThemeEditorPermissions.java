/*
 * Routes permission-request results for the theme editor to its callbacks. Request code 3 covers
 * storage and leads to picking an image. Code 2 covers camera plus storage and leads to opening
 * the camera or to a denied or never-ask-again callback. Any other code is ignored.
 */
package com.prilanor.fancykey.themeedit;

import permissions.dispatcher.PermissionUtils;

final class ThemeEditorPermissions {

    private static final String[] CAMERA_PERMISSIONS = {"android.permission.CAMERA",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private static final String[] STORAGE_PERMISSIONS = {"android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    static void onRequestPermissionsResult(ThemeEditorActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 3:
                // When the target SDK is below 23, a missing storage permission ends handling
                // silently without calling any target method.
                if (PermissionUtils.getTargetSdkVersion(target) < 23
                        && !PermissionUtils.hasSelfPermissions(target, STORAGE_PERMISSIONS)) {
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickImage();
                }
                break;

            case 2:
                if (PermissionUtils.getTargetSdkVersion(target) < 23
                        && !PermissionUtils.hasSelfPermissions(target, CAMERA_PERMISSIONS)) {
                    target.onCameraPermissionDenied();
                    break;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, CAMERA_PERMISSIONS)) {
                    target.onCameraPermissionNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            default:
                break;
        }
    }
}
