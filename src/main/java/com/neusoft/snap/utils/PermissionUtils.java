/*
 * Builds the explanation dialogs shown when a runtime permission is missing, and counts the
 * manifest permissions still denied. Each public show method picks the description string for one
 * permission and passes it to the shared showDialog. That method fills the common message template
 * with the app name and that description. The dialog cannot be cancelled by back or outside taps,
 * so the user must press OK or cancel. The optional callback runs after the dialog has been
 * dismissed.
 */
package com.neusoft.snap.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;

import com.neusoft.libuicustom.ConfirmDialog;
import com.neusoft.newTimeBuildParty.R;

/** Prompts shown when a permission is missing: they explain it and lead to the app's system settings. */
public class PermissionUtils {
    /** Time of the last tap that asked for a permission. */
    public static long lastClickTime;

    public interface PermissionCallback {
        void onResult();
    }

    /** Number of permissions declared in the manifest that are not granted. */
    public static int countDeniedPermissions(Activity activity) {
        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled; any exception, such
            // as a failed package lookup, makes the count 0.
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS);
            int count = 0;
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    // The check is made for this process, so 5 requested permissions with 2
                    // granted give 3.
                    if (activity.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void showStoragePermissionDialog(Activity activity) {
        showDialog(activity, R.string.permission_storage_des, null);
    }

    public static void showCameraPermissionDialog(Activity activity) {
        showDialog(activity, R.string.permission_camera_des, null);
    }

    public static void showLocationPermissionDialog(Activity activity, PermissionCallback callback) {
        showDialog(activity, R.string.permission_location_des, callback);
    }

    public static void showVoicePermissionDialog(Activity activity, PermissionCallback callback) {
        showDialog(activity, R.string.permission_microphone_des, callback);
    }

    public static void showContactPermissionDialog(Activity activity, PermissionCallback callback) {
        showDialog(activity, R.string.permission_contact_des, callback);
    }

    /** OK opens the app settings; either button closes the dialog and then calls back. */
    private static void showDialog(final Activity activity, int permissionName, final PermissionCallback callback) {
        // A null or finishing activity cannot host the dialog, so nothing is shown and the
        // callback is not run.
        if (activity == null || activity.isFinishing()) return;
        final ConfirmDialog dialog = new ConfirmDialog(activity);
        dialog.setCancelable(false);
        dialog.setOkText(activity.getString(R.string.permission_request_dlg_action));
        dialog.setMessage(activity.getString(R.string.permission_request_dlg_content,
                activity.getString(R.string.app_name), activity.getString(permissionName)));
        dialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog is dismissed before the settings screen opens over the activity; the
                // callback runs last, after the user has been sent to settings.
                IntentUtils.openAppSettings(activity);
                if (callback != null) callback.onResult();
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) callback.onResult();
            }
        });
        dialog.show();
    }
}
