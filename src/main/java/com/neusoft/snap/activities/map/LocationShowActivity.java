package com.neusoft.snap.activities.map;

import com.neusoft.snap.activities.LocationMapActivity;

/** 显示位置消息中的地点(extras latitude, longitude, address, name) */
public class LocationShowActivity extends LocationMapActivity {
}
