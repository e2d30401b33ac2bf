package com.minotro.messenger2.utils;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * Whether the permission is among the answered ones and was granted.
     */
    public static boolean isPermissionGranted(String[] permissions, int[] grantResults, String permission) {
        for (int i = 0; i < permissions.length; i++) {
            if (permission.equals(permissions[i])) {
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}
