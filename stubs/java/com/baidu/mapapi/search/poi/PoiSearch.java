// Stand-in for the Baidu POI search (there is no search service here).
package com.baidu.mapapi.search.poi;

public class PoiSearch {
    public void destroy() {
    }
}
