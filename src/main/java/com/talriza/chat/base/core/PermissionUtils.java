/*
 * Groups Android permission names into fixed arrays and checks them: hasPermissions asks
 * ContextCompat about each name in an array, hasStoragePermissions applies it to the storage pair,
 * and isAllGranted scans the int results delivered after a runtime request.
 */
package com.talriza.chat.base.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

/**
 * 权限相关类
 */

public class PermissionUtils {



    public static final String[] networkPermissions = {
            Manifest.permission.CHANGE_NETWORK_STATE
    };

    public static final String[] mediaPermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] cameraStoragePermissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static final String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS
    };

    public static boolean hasStoragePermissions(Context context) {
        return hasPermissions(context, storagePermissions);
    }


    /**
     * <p>是否拥有指定的权限列表。</p>
     *
     * <p>该方法仅当该权限已经授权了，
     * 或者在 {@value Build.VERSION_CODES#M} 以下版本定义时，可以认为拥有该权限</p>
     *
     * @param context     上下文
     * @param permissions 权限列表
     * @return 拥有权限列表中的所有权限。
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // A missing context or array counts as not granted rather than throwing.
        if (context == null || permissions == null) {
            return false;
        }

        // Before Android M permissions are granted at install, so any array passes. From M on, the
        // loop fails on the first name not granted, and an empty array passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            for (String per : permissions) {
                int permission = ContextCompat.checkSelfPermission(context, per);
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
    }

    public static boolean isAllGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // Only PERMISSION_DENIED fails the check, so an empty result array returns true.
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }
}
