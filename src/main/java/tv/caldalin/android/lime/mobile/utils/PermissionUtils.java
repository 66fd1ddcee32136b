/*
 * Wraps runtime permission checks and requests for coarse location and external storage write
 * access. Requests go through a Fragment with fixed request codes, and
 * checkRequestPermissionsResult maps those codes back to a PermResult callback.
 */
package tv.caldalin.android.lime.mobile.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * This util class helps user with requesting runtime permission - on android API > 22
 */
public abstract class PermissionUtils {

    /**
     * Single-element arrays; the rationale checks use element 0.
     */
    private static String[] PERMISSIONS_LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION};
    private static String[] PERMISSIONS_SD_CARD = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Distinct codes let checkRequestPermissionsResult recognise these requests; any other code
     * returns false.
     */
    public static final int REQUEST_LOCATION = 0;
    public static final int REQUEST_SD_CARD = 1;

    /**
     * Checks if running platform supports new runtime permissions
     *
     * @return true if OS is newer then API > 22
     */
    public static boolean checkIsAndroidSupportRuntimePermissions() {
        // True from API 23 on, since LOLLIPOP_MR1 is API 22.
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    public static boolean checkAccessLocation(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The location rationale is checked through an Activity, while the storage rationale is
     * checked through a Fragment.
     */
    public static boolean shouldShownRationaleLocationRequest(Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity,
                PERMISSIONS_LOCATION[0]);
    }

    public static void requestPermissionsLocation(Fragment fragment) {
        requestPermissionsByFragment(fragment, PERMISSIONS_LOCATION, PermissionUtils.REQUEST_LOCATION);
    }

    public static boolean checkAccessSdCard(Context context) {
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShownRationaleSdCardRequest(Fragment fragment) {
        return fragment.shouldShowRequestPermissionRationale(PERMISSIONS_SD_CARD[0]);
    }

    public static void requestPermissionsSdCard(Fragment fragment) {
        requestPermissionsByFragment(fragment, PERMISSIONS_SD_CARD, PermissionUtils.REQUEST_SD_CARD);
    }

    public static void requestPermissionsByFragment(Fragment fragment, String[] permissions, int permissionRequestCode) {
        fragment.requestPermissions(permissions, permissionRequestCode);
    }

    /**
     * Wraps a single result so that the same all-granted rule applies.
     */
    public static boolean verifyPermission(int permissionResult) {
        return verifyPermissions(new int[]{permissionResult});
    }

    /**
     * Returns true only for a non-empty array in which every entry equals PERMISSION_GRANTED; e.g.
     * {GRANTED, DENIED} gives false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // At least one result must be checked.
        if (grantResults.length < 1) {
            return false;
        }

        // Verify that each required permission has been granted, otherwise return false.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true when the code belongs to this class, after calling granted or notGranted
     * exactly once; for other codes it returns false and the callback is not called.
     */
    public static boolean checkRequestPermissionsResult(int requestCode, int[] grantResults, PermResult permResult) {
        switch (requestCode) {
            case REQUEST_LOCATION:
            case REQUEST_SD_CARD:
                if (verifyPermissions(grantResults)) {
                    permResult.granted(requestCode);
                } else {
                    permResult.notGranted(requestCode);
                }
                return true;
            default:
                return false;
        }
    }

    public interface PermResult {
        void granted(int requestCode);

        void notGranted(int requestCode);
    }
}
