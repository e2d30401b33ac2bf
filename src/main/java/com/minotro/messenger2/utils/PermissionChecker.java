package com.minotro.messenger2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Request code 2121 stands for the overlay (chat head) permission, 2123 for fine location.
 */
public class PermissionChecker {

    private final Activity activity;

    public PermissionChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean hasPermission(int requestCode, Activity activity) {
        switch (requestCode) {
            case 2121:
                return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
            case 2123:
                return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            default:
                return false;
        }
    }

    /**
     * Opens the system screen where the user lets this app draw over other apps.
     */
    public Intent createOverlayPermissionIntent() {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
    }

    /**
     * The answer comes back in the activity's onRequestPermissionsResult under requestCode.
     */
    public void requestPermission(Activity activity, int requestCode, String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
