// Stand-in for the runtime-permission request library: checks and asks through the platform
// (ContextCompat.checkSelfPermission / ActivityCompat.requestPermissions); the activity hands the
// result back through onRequestPermissionsResult.
package com.runtime.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequest {
    private static final SparseArray<Callback> PENDING = new SparseArray<>();
    private static int nextCode = 1;

    private final Activity activity;
    private String[] permissions = new String[0];

    private PermissionRequest(Activity activity) {
        this.activity = activity;
    }

    public static PermissionRequest with(Activity activity) {
        return new PermissionRequest(activity);
    }

    public PermissionRequest permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    /** Calls onGranted at once when every permission is held, otherwise asks for the missing ones. */
    public void request(Callback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
        }
        int code;
        synchronized (PENDING) {
            code = nextCode;
            nextCode = nextCode % 0xff + 1;
            if (!missing.isEmpty()) PENDING.put(code, callback);
        }
        if (missing.isEmpty()) {
            callback.onGranted(code);
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), code);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        Callback callback;
        synchronized (PENDING) {
            callback = PENDING.get(requestCode);
            PENDING.remove(requestCode);
        }
        if (callback == null) return;
        boolean granted = grantResults != null && grantResults.length > 0;
        for (int i = 0; granted && i < grantResults.length; i++) {
            granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onGranted(requestCode);
        } else {
            callback.onDenied(requestCode);
        }
    }

    public interface Callback {
        void onGranted(int requestCode);

        void onDenied(int requestCode);
    }
}
