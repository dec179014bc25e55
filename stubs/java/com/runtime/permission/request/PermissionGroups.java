// Stand-in for the runtime-permission library's permission groups (plain platform permission names).
package com.runtime.permission.request;

import android.Manifest;

public final class PermissionGroups {
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    public static final String[] CALENDAR = {Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
    public static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] MICROPHONE = {Manifest.permission.RECORD_AUDIO};
    public static final String[] CAMERA = {Manifest.permission.CAMERA};

    private PermissionGroups() {
    }
}
