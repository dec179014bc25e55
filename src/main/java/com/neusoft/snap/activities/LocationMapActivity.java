/*
 * Shows a Baidu map in one of two modes chosen by the "latitude" extra. Without that extra, or
 * with 0, it tracks the device: onCreate prepares a LocationClient that onResume starts and
 * onPause stops. In that mode LocationChangeListener redraws a marker on each new fix and keeps it
 * in lastLocation, and the confirm button returns that fix as the result. With a latitude, the map
 * only centres on the given point with a marker and the confirm button is hidden. BaiduSDKReceiver
 * reports SDK permission and network errors while the activity lives.
 */
package com.neusoft.snap.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.model.LatLng;
import com.neusoft.libuicustom.SnapTitleBar;
import com.neusoft.newTimeBuildParty.R;
import com.neusoft.nmaf.base.NmafFragmentActivity;

public class LocationMapActivity extends NmafFragmentActivity {
    /**
     * lastLocation is static and shared by every instance.
     */
    MapView mapView;
    private BaiduMap baiduMap;
    /**
     * Set only by LocationChangeListener and cleared in onPause, so after a resume, confirm does
     * nothing until the next fix arrives.
     */
    static BDLocation lastLocation;
    private MyLocationConfiguration.LocationMode locationMode;
    SnapTitleBar titleBar;
    private BaiduSDKReceiver sdkReceiver;

    LocationClient locationClient;
    /**
     * Registered with the LocationClient in startLocation, so it receives fixes only in pick mode.
     */
    public LocationChangeListener locationListener = new LocationChangeListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_map);

        titleBar = (SnapTitleBar)findViewById(R.id.title_bar);
        titleBar.setLeftLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        titleBar.setRightLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        mapView = (MapView)findViewById(R.id.location_map_view);
        Intent intent = getIntent();
        double latitude = intent.getDoubleExtra("latitude", 0);
        this.locationMode = MyLocationConfiguration.LocationMode.NORMAL;
        baiduMap = mapView.getMap();
        MapStatusUpdate zoomTo = MapStatusUpdateFactory.zoomTo(15.0f);
        baiduMap.setMapStatus(zoomTo);
        enableLongClick();

        // A latitude of exactly 0 counts as no position supplied, so a point on the equator also
        // opens in pick mode.
        if (latitude == 0) {
            titleBar.showRightLayout();
            // Enables the map's my-location layer in normal mode, with direction on and the
            // default icon.
            baiduMap.setMyLocationConfigeration(new MyLocationConfiguration(locationMode, true, null));

            // This call only configures the client; fixes begin once onResume calls start, which
            // runs after onCreate.
            startLocation();
        } else {
            titleBar.hideRightLayout();
            double longitude = intent.getDoubleExtra("longitude", 0);
            String address = intent.getStringExtra("address");
            final LatLng targetLocation = new LatLng(latitude, longitude);
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(targetLocation));
            showMarker(latitude, longitude, address);
        }

        // The receiver stays registered until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("permission check error");
        filter.addAction("network error");
        sdkReceiver = new BaiduSDKReceiver();
        registerReceiver(sdkReceiver, filter);
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public class LocationChangeListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null) {
                return;
            }
            Log.d("map", "On location change received:" + location);
            Log.d("map", "addr:" + location.getAddrStr());
            // A fix now exists, so confirming becomes possible, and the loading indicator shown by
            // startLocation is hidden.
            titleBar.showRightLayout();
            LocationMapActivity.this.hideLoading();
            // A null lastLocation means this is the first fix since creation or the last pause, so
            // it is always drawn.
            if (lastLocation != null) {
                if (lastLocation.getLatitude() == location.getLatitude()
                        && lastLocation.getLongitude() == location.getLongitude()) {
                    Log.d("map", "same location, skip refresh");
                    // 如果两次定位经纬度相同, 则不需要进行地图刷新, 依然保持上一次定位的状态
                    return;
                }
            }

            lastLocation = location;
            // Clearing removes the previous marker, so only the latest fix is shown.
            baiduMap.clear();
            LatLng baiduLatLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            LatLng targetLatLng = LocationMapActivity.this.convertCoordinate(baiduLatLng);
            MarkerOptions markerOption = new MarkerOptions()
                    .position(targetLatLng)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.icon_gcoding))
                    .zIndex(4).draggable(true);
            baiduMap.addOverlay(markerOption);
            // Zoom 17 brings the view closer than the 15 set in onCreate.
            MapStatusUpdate positionUpdate = MapStatusUpdateFactory.newLatLngZoom(targetLatLng, 17.0f);
            baiduMap.animateMapStatus(positionUpdate);
        }
    }

    /**
     * Called from onCreate in view mode to mark the point passed in by the caller.
     */
    private void showMarker(double latitude, double longitude, String address) {
        titleBar.hideRightLayout();
        LatLng baiduLatLng = new LatLng(latitude, longitude);
        LatLng targetLatLng = this.convertCoordinate(baiduLatLng);
        MarkerOptions markerOption = new MarkerOptions()
                .position(targetLatLng)
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.icon_gcoding))
                .zIndex(4).draggable(true);
        baiduMap.addOverlay(markerOption);
        MapStatusUpdate positionUpdate = MapStatusUpdateFactory.newLatLngZoom(targetLatLng, 17.0f);
        baiduMap.animateMapStatus(positionUpdate);
    }

    private void startLocation() {
        this.showLoading();
        locationClient = new LocationClient(this);
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests a fix every 30000 ms, that is every 30 seconds while the client is started.
        // Address type "all" asks for address details so that getAddrStr can supply the returned
        // address.
        option.setScanSpan(30000);
        option.setAddrType("all");

        locationClient.setLocOption(option);
    }

    @Override
    protected void onPause() {
        mapView.onPause();

        if (locationClient != null) {
            locationClient.stop();
        }
        super.onPause();
        // Reset after stopping, so the first fix after the next resume is treated as new and
        // redrawn even if the position is unchanged.
        lastLocation = null;
    }

    @Override
    protected void onResume() {
        mapView.onResume();

        if (locationClient != null) {
            locationClient.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (locationClient != null) {
            locationClient.stop();
        }
        mapView.onDestroy();
        unregisterReceiver(sdkReceiver);
        super.onDestroy();
    }

    private void enableLongClick() {
        mapView.setLongClickable(true);
    }

    /**
     * Writes the fix into the launching intent itself and returns that intent with RESULT_OK. For
     * example, a fix at 39.9, 116.4 comes back as latitude 39.9 and longitude 116.4, plus its
     * address text.
     */
    public void confirm() {
        if (lastLocation == null) {
            return;
        }
        Intent intent = getIntent();
        intent.putExtra("latitude", lastLocation.getLatitude());
        intent.putExtra("longitude", lastLocation.getLongitude());
        intent.putExtra("address", lastLocation.getAddrStr());
        setResult(RESULT_OK, intent);
        finish();
    }

    public class BaiduSDKReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String s = intent.getAction();
            // The message is read for every broadcast, but it is shown only for network errors;
            // permission errors are only logged.
            String st = getResources().getString(R.string.network_error);
            if (s.equals("permission check error")) {
                Log.e("snap_im", "SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR");
            }
            else if (s.equals("network error")) {
                Toast.makeText(LocationMapActivity.this, st, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns its argument unchanged, so markers sit exactly at the coordinates supplied by the
     * location SDK or the caller.
     */
    private LatLng convertCoordinate(LatLng latLng) {
        return latLng;
    }
}
