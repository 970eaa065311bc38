package com.prilanor.fancykey.themeedit;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

/**
 * Runtime-permission glue for ThemeEditorActivity, written by hand in the shape the
 * PermissionsDispatcher 2.x annotation processor generates from its @NeedsPermission,
 * @OnPermissionDenied and @OnNeverAskAgain methods (the processor is not part of this build).
 */
final class ThemeEditorActivityPermissionsDispatcher {

    private static final int REQUEST_OPENCAMERA = 0;
    private static final String[] PERMISSION_OPENCAMERA = new String[]{
            "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE"};

    private static final int REQUEST_PICKIMAGE = 1;
    private static final String[] PERMISSION_PICKIMAGE = new String[]{
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};

    private ThemeEditorActivityPermissionsDispatcher() {
    }

    /**
     * Opens the camera at once when the permissions are held, otherwise asks for them.
     */
    static void openCameraWithCheck(ThemeEditorActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
            target.openCamera();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_OPENCAMERA, REQUEST_OPENCAMERA);
        }
    }

    /**
     * Opens the gallery at once when the permissions are held, otherwise asks for them.
     */
    static void pickImageWithCheck(ThemeEditorActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKIMAGE)) {
            target.pickImage();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_PICKIMAGE, REQUEST_PICKIMAGE);
        }
    }

    /**
     * Runs the action once every permission is granted. For the camera, a refusal goes to
     * onCameraPermissionNeverAskAgain when the system will not ask again (no rationale is
     * offered any more), and to onCameraPermissionDenied otherwise. The gallery has no
     * handlers for a refusal.
     */
    static void onRequestPermissionsResult(ThemeEditorActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_OPENCAMERA:
                if (PermissionUtils.getTargetSdkVersion(target) < 23
                        && !PermissionUtils.hasSelfPermissions(target, PERMISSION_OPENCAMERA)) {
                    target.onCameraPermissionDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.openCamera();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_OPENCAMERA)) {
                    target.onCameraPermissionNeverAskAgain();
                } else {
                    target.onCameraPermissionDenied();
                }
                break;
            case REQUEST_PICKIMAGE:
                if (PermissionUtils.getTargetSdkVersion(target) < 23
                        && !PermissionUtils.hasSelfPermissions(target, PERMISSION_PICKIMAGE)) {
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.pickImage();
                }
                break;
            default:
                break;
        }
    }
}
