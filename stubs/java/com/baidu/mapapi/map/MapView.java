// Stand-in for the Baidu map view: a plain, empty view group holding the map state.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, BaiduMapOptions options) {
        super(context);
        if (options.status != null) map.setMapStatus(new MapStatusUpdate(options.status.target, options.status.zoom));
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Empty here; the Baidu view pauses and releases its rendering through these calls.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
