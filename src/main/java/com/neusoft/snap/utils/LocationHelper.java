/*
 * Static wrapper around the Baidu map and location SDKs. It places markers, moves the map camera,
 * hides map view controls, runs location requests and turns coordinates into LocationVO objects by
 * reverse geocoding. All location and geocoding state lives in static fields shared by every
 * caller, so a new call replaces the stored callback. startLocation builds or reuses the client,
 * BaiduLocationListener reports each fix, and stopLocation clears all of it. reverseGeocode drives
 * GeoCodeListener, which reports through the stored callbacks and then releases the coder.
 */
package com.neusoft.snap.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.neusoft.snap.vo.LocationVO;

import java.util.List;

public class LocationHelper {

    /**
     * Holds the interval last passed to startLocation, and stopLocation resets it to 500. The
     * listener compares it with 1000 to decide whether a failed fix ends location.
     */
    public static int scanInterval = 500;

    /**
     * startLocation creates or sets the client, option, listener and callback, and stopLocation
     * sets all four back to null.
     */
    public static LocationClient locationClient;
    public static LocationClientOption locationOption;
    public static BaiduLocationListener locationListener;
    public static LocationCallback locationCallback;


    public static PlaceListener placeListener;
    public static PoiListener poiListener;
    public static PoiSearch poiSearch;

    public static SuggestionListener suggestionListener;
    public static SuggestionSearch suggestionSearch;

    /**
     * reverseGeocode creates the coder lazily, and releaseGeoCoder destroys it once a result has
     * been handled.
     */
    public static GeoCoder geoCoder;
    public static GeoCallback geoCallback;
    public static ReverseGeoCallback reverseGeoCallback;

    public static Marker addMarker(double latitude, double longitude, int drawableId, BaiduMap mMap, int zIndex, boolean animate) {
        MarkerOptions markOption = null;
        Marker marker = null;
        final BitmapDescriptor markIcon = BitmapDescriptorFactory.fromResource(drawableId);
        // The marker is draggable and drawn at the given zIndex. When animate is true, the map is
        // recentred on the point before the overlay is added.
        markOption = new MarkerOptions().position(new LatLng(latitude, longitude)).icon(markIcon).zIndex(zIndex).draggable(true);
        if (animate) {
            animateToLocation(latitude, longitude, mMap);
        }
        // addOverlay returns the general overlay type. The cast to Marker holds because a
        // MarkerOptions was passed in.
        marker = (Marker) (mMap.addOverlay(markOption));
        return marker;
    }

    public static void animateToLocation(double latitude, double longitude, BaiduMap mMap) {
        // 设定中心点坐标
        LatLng cenpt = new LatLng(latitude, longitude);
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newLatLng(cenpt);
        // 改变地图状态
        mMap.animateMapStatus(mMapStatusUpdate);
    }

    public static void hideMapOverlays(MapView mapView, boolean hideScale,
                                       boolean hideZoom) {
        int count = mapView.getChildCount();
        // Children are matched by type alone. With hideScale every ImageView child is hidden, and
        // with hideZoom every LinearLayout child, whatever control each one is.
        for (int i = 0; i < count; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ImageView && hideScale) {
                child.setVisibility(View.GONE);
            }
            if (child instanceof LinearLayout && hideZoom) {
                child.setVisibility(View.GONE);
            }
        }
    }

    public static void startLocation(Context context, int interval, LocationCallback callback) {
        // Callback and interval are stored first because the listener reads these static fields to
        // decide whom to notify and whether to stop.
        locationCallback = callback;
        scanInterval = interval;
        if (locationClient == null) {
            locationClient = new LocationClient(context);
        }
        // A running client is stopped first, so the new option takes effect on the start below.
        if (locationClient.isStarted()) {
            locationClient.stop();
        }
        if (locationListener == null) {
            locationListener = new BaiduLocationListener();
        }
        locationClient.registerLocationListener(locationListener);
        // 重新设置
        if (locationOption == null) {
            // These settings are made only when the option is new. Later calls keep GPS, the
            // bd09ll coordinate type and address lookup, and change only the scan span.
            locationOption = new LocationClientOption();
            locationOption.setOpenGps(true); // 打开gps
            locationOption.setCoorType("bd09ll"); // 设置坐标类型
            locationOption.setIsNeedAddress(true);
        }
        locationOption.setScanSpan(interval);
        locationClient.setLocOption(locationOption);
        locationClient.start();

    }

    public static void stopLocation() {
        // Restores the default interval and drops the client, option, listener and callback. The
        // next startLocation then builds them anew from its own context.
        scanInterval = 500;
        if (locationClient != null) {
            if (locationListener != null)
                locationClient.unRegisterLocationListener(locationListener);
            locationClient.stop();
        }
        locationListener = null;
        locationCallback = null;
        locationClient = null;
        locationOption = null;
    }

    public static void reverseGeocode(double latitude, double longitude,
                                      ReverseGeoCallback reverseGeoCallback) {
        // The callback is stored statically. A second call made before the first result arrives
        // replaces it, so only the latest caller is told.
        LocationHelper.reverseGeoCallback = reverseGeoCallback;
        if (geoCoder == null) {
            geoCoder = GeoCoder.newInstance();
        }
        // A new listener is set on each call. It reads the static callbacks, not per-request ones.
        geoCoder.setOnGetGeoCodeResultListener(new GeoCodeListener());
        ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(new LatLng(latitude, longitude));
        geoCoder.reverseGeoCode(reverseGeoCodeOption);
    }


    public interface LocationCallback {
        void onLocationRequestDone();

        void onLocationUpdated(LocationVO mLocation);

        void onLocationFailed();
    }

    /**
     * Receives fixes from the location client. Each delivery first tells the callback the request
     * is done, then either reports failure or converts the fix into a LocationVO.
     */
    public static class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (locationCallback != null)
                locationCallback.onLocationRequestDone();
            // A missing fix, or no callback, counts as failure. Location is stopped here only when
            // the interval is under 1000, as with the default 500; longer intervals keep the
            // client running.
            if (location == null || locationCallback == null) {
                if (locationCallback != null)
                    locationCallback.onLocationFailed();
                if (scanInterval < 1000) {
                    LocationHelper.stopLocation();
                }
                return;
            }
            LocationVO mLocation = new LocationVO();
            mLocation.setProvince(location.getProvince());
            mLocation.setCity(location.getCity());
            mLocation.setDistrict(location.getDistrict());
            mLocation.setStreet(location.getStreet());
            mLocation.setLatitude(location.getLatitude());
            mLocation.setLongitude(location.getLongitude());
            mLocation.setTime(location.getTime());
            mLocation.setLocType(location.getLocType());
            mLocation.setRadius(location.getRadius());
            // GPS fixes add speed, satellite count and direction. Network fixes add the street as
            // the place name, plus the operator. Other fix types carry only the common fields.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                mLocation.setSpeed(location.getSpeed());
                mLocation.setSatellite(location.getSatelliteNumber());
                mLocation.setDirection(location.getDirection());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
                mLocation.setLocName(location.getStreet());
                mLocation.setOperationers(location.getOperators());
            }
            if (locationCallback != null)
                locationCallback.onLocationUpdated(mLocation);
            // Once a fix has been delivered, location is stopped whatever interval was requested.
            LocationHelper.stopLocation();

        }

    }

    public interface GeoCallback {
        void onGeoSuccess(LocationVO mLocation);

        void onGeoFailed();
    }

    public interface ReverseGeoCallback {
        void onReverseGeoSuccess(LocationVO mLocation, List<PoiInfo> poiList);

        void onReverseGeoFailed();
    }

    /**
     * Destroys the coder and clears both callbacks. The next reverseGeocode therefore creates a
     * new coder and must supply its callback again.
     */
    public static void releaseGeoCoder() {
        if (geoCoder != null) {
            geoCoder.destroy();
            geoCoder = null;
        }
        geoCallback = null;
        reverseGeoCallback = null;
    }

    public interface PoiListener {
    }

    public interface PlaceListener {
    }

    public interface SuggestionListener {
    }

    /**
     * A forward geocode result is turned into a reverse geocode of its location, so both paths end
     * in onGetReverseGeoCodeResult.
     */
    public static class GeoCodeListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            // A null or failed forward result tells both callbacks and releases the coder, which
            // ends the run.
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                notifyFailed();
                LocationHelper.releaseGeoCoder();
                return;
            }
            ReverseGeoCodeOption reverseGeoCodeOption = new ReverseGeoCodeOption().location(result.getLocation());
            geoCoder.reverseGeoCode(reverseGeoCodeOption);
        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            // result is read without a null check. On error, both callbacks are told, and the coder
            // is released either way.
            if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                LocationVO mLocation = new LocationVO();
                // The street name fills both locName and street.
                mLocation.setProvince(result.getAddressDetail().province);
                mLocation.setCity(result.getAddressDetail().city);
                mLocation.setDistrict(result.getAddressDetail().district);
                mLocation.setLocName(result.getAddressDetail().street);
                mLocation.setStreet(result.getAddressDetail().street);
                mLocation.setStreetNum(result.getAddressDetail().streetNumber);
                mLocation.setLatitude(result.getLocation().latitude);
                mLocation.setLongitude(result.getLocation().longitude);
                if (geoCallback != null)
                    geoCallback.onGeoSuccess(mLocation);
                if (reverseGeoCallback != null)
                    reverseGeoCallback.onReverseGeoSuccess(mLocation, result.getPoiList());
            } else {
                notifyFailed();
            }
            LocationHelper.releaseGeoCoder();
        }

        /**
         * Sends failure to whichever of the two static callbacks is set.
         */
        private static void notifyFailed() {
            if (geoCallback != null)
                geoCallback.onGeoFailed();
            if (reverseGeoCallback != null)
                reverseGeoCallback.onReverseGeoFailed();
        }

    }

}
