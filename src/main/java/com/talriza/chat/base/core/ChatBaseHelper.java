/*
 * Thin static layer over the inherited PermissionUtils checks and the platform permission API.
 * Check methods report whether storage or camera permissions are held. Request methods hand a
 * caller-chosen code to the system. The settings methods open this app's detail page when the user
 * must grant by hand. Many methods are aliases of one underlying check, so changing
 * hasStoragePermissions or storagePermissions changes all of them at once. The page-state checks
 * decide whether an activity or fragment may still be touched when a late result arrives.
 */
package com.talriza.chat.base.core;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

/**
 * Storage and camera permission checks and requests, plus checks that a page can still be used.
 * The request code given by callers comes back in onRequestPermissionsResult.
 */
public class ChatBaseHelper extends PermissionUtils {

    public static final String[] CAMERA_PERMISSION = {Manifest.permission.CAMERA};
    /**
     * Same array instance as the inherited storagePermissions, with no copy, and so is
     * STORAGE_PERMISSIONS. Writing into any of them changes what every storage check and request
     * uses.
     */
    public static final String[] STORAGE_PERMISSION = storagePermissions;
    public static final String[] STORAGE_PERMISSIONS = storagePermissions;
    /** Camera, microphone and storage, for recording and editing videos. */
    public static final String[] VIDEO_EDIT_PERMISSIONS = mediaPermissions;

    public static boolean checkPermission(Context context) {
        return hasStoragePermissions(context);
    }

    // ---- checks ----

    public static boolean hasStoragePermission(Context context) {
        return hasStoragePermissions(context);
    }

    public static boolean checkStoragePermission(Context context) {
        return hasStoragePermissions(context);
    }

    /**
     * A null fragment counts as not granted instead of failing.
     */
    public static boolean checkStoragePermission(Fragment fragment) {
        return fragment != null && hasStoragePermissions(fragment.getContext());
    }

    public static boolean isStoragePermissionGranted(Context context) {
        return hasStoragePermissions(context);
    }

    public static boolean hasPermission(Context context) {
        return hasStoragePermissions(context);
    }

    public static boolean hasPermission(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean hasPermissions(Context context) {
        return hasStoragePermissions(context);
    }

    public static boolean hasRequiredPermissions(Context context) {
        return hasStoragePermissions(context);
    }

    public static boolean checkCameraPermission(Context context) {
        return hasPermissions(context, CAMERA_PERMISSION);
    }

    public static boolean allGranted(int[] grantResults) {
        return isAllGranted(grantResults);
    }

    public static boolean isGranted(int[] grantResults) {
        // Also false for a null or empty array. The system delivers an empty array when a request
        // is interrupted, so this form treats that as denied, while allGranted passes such arrays
        // straight through.
        return grantResults != null && grantResults.length > 0 && isAllGranted(grantResults);
    }

    // ---- requests ----

    public static void requestStoragePermissions(Activity activity, int requestCode) {
        ActivityCompat.requestPermissions(activity, storagePermissions, requestCode);
    }

    public static void requestStoragePermission(Activity activity, int requestCode) {
        requestStoragePermissions(activity, requestCode);
    }

    public static void requestStoragePermission(Fragment fragment, int requestCode) {
        // The result arrives in the fragment's own onRequestPermissionsResult, not the activity's,
        // so the fragment must handle requestCode.
        fragment.requestPermissions(storagePermissions, requestCode);
    }

    public static void requestPermission(Fragment fragment, int requestCode) {
        requestStoragePermission(fragment, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Asks for the permissions not yet held. Returns true when all are already held, so nothing
     * was asked.
     */
    public static boolean requestPermission(Activity activity, String[] permissions, int requestCode) {
        // The whole array is requested even if some entries are already held, so the result
        // callback lists every permission passed in.
        if (hasPermissions(activity, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
        return false;
    }

    /**
     * True when storage permission is held; otherwise it is asked for (request code 14).
     */
    public static boolean checkAndRequest(Fragment fragment) {
        if (hasStoragePermissions(fragment.getContext())) {
            return true;
        }
        // Callers must match 14 in the fragment's onRequestPermissionsResult. A false return means
        // the answer arrives there later, not now.
        requestStoragePermission(fragment, 14);
        return false;
    }

    public static boolean checkOrRequestPermission(Fragment fragment) {
        return checkAndRequest(fragment);
    }

    // ---- settings ----

    private static Intent appSettingsIntent(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds the "package:<name>" URI the app details screen uses to pick which app to show.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        return intent;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        // The caller's onActivityResult gets requestCode when the user comes back. Permission
        // state has to be read again there, since nothing in this call reports it.
        activity.startActivityForResult(appSettingsIntent(activity), requestCode);
    }

    public static void openAppSettingsForResult(Activity activity, int requestCode) {
        openAppSettings(activity, requestCode);
    }

    public static void openPermissionSettings(Activity activity, int requestCode) {
        openAppSettings(activity, requestCode);
    }

    public static void openAppSettings(Context context) {
        Intent intent = appSettingsIntent(context);
        // NEW_TASK is required when an activity is started from a non-activity context such as the
        // application context; without it startActivity throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    // ---- page state ----

    public static boolean isActivityValid(Activity activity) {
        // False for a null activity or one that is finishing or destroyed: the states in which
        // late callbacks must not touch its views or dialogs.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean checkActivity(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isReady(Activity activity) {
        return isActivityValid(activity);
    }

    public static boolean isReady(Fragment fragment) {
        return isFragmentValid(fragment);
    }

    public static boolean isFragmentValid(Fragment fragment) {
        // Every part must hold: added, not detached, and the host activity itself still valid.
        // getActivity is null before attach, which isActivityValid turns into false.
        return fragment != null && fragment.isAdded() && !fragment.isDetached()
                && isActivityValid(fragment.getActivity());
    }

    public static boolean isFragmentAlive(Fragment fragment) {
        return isFragmentValid(fragment);
    }
}
