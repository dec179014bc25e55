/*
 * Reuses the base map screen, and when it finishes it copies the address extra into the name extra
 * on its own intent before the base finish runs.
 */
package com.neusoft.snap.activities.map;

import android.content.Intent;

import com.neusoft.snap.activities.LocationMapActivity;

/**
 * 选择当前位置发送: 返回 latitude, longitude, address, name(地点名取地址)
 */
public class LocationSelectActivity extends LocationMapActivity {

    @Override
    public void finish() {
        Intent result = getIntent();
        result.putExtra("name", result.getStringExtra("address"));
        super.finish();
    }
}
