// Stand-in for the Baidu location client: reports (on the main thread) the newest last known
// location of the platform LocationManager with the platform Geocoder's address for it, or a
// "no fix" location; repeats every scan span
// (when at least 1000 ms) while started.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) return;
            Location fix = lastKnown();
            // The address is looked up even when setIsNeedAddress was not set; the Baidu client
            // gives one only when asked.
            BDLocation location = new BDLocation(fix, fix != null ? address(fix) : null);
            for (BDLocationListener l : new ArrayList<>(listeners)) l.onReceiveLocation(location);
            handler.removeCallbacks(this);
            if (started && option.scanSpan >= 1000) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public int requestLocation() {
        if (!started) return 1;
        handler.removeCallbacks(report);
        handler.post(report);
        return 0;
    }

    private Address address(Location fix) {
        try {
            List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null; // no geocoder on the device
        }
    }

    /**
     * No fresh fix is ever requested here; the Baidu client locates actively by GPS, Wi-Fi or
     * cell.
     */
    private Location lastKnown() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        if (manager == null) return null;
        for (String provider : manager.getAllProviders()) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                // no location permission: no fix
            }
        }
        return best;
    }
}
