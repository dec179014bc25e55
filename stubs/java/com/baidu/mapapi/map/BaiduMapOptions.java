// Stand-in for the Baidu map view options.
package com.baidu.mapapi.map;

public class BaiduMapOptions {
    MapStatus status;

    public BaiduMapOptions mapStatus(MapStatus status) {
        this.status = status;
        return this;
    }
}
