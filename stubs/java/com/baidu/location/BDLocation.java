// Stand-in for a Baidu location fix, made from a platform Location and the address the platform
// Geocoder gives for it (none when it has none); without a fix its coordinates are Double.MIN_VALUE.
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final Location fix;
    private final Address address;

    BDLocation(Location fix, Address address) {
        this.fix = fix;
        this.address = address;
    }

    public double getLatitude() { return fix != null ? fix.getLatitude() : Double.MIN_VALUE; }
    public double getLongitude() { return fix != null ? fix.getLongitude() : Double.MIN_VALUE; }
    public float getRadius() { return fix != null ? fix.getAccuracy() : 0; }
    public float getSpeed() { return fix != null ? fix.getSpeed() : 0; }
    public float getDirection() { return fix != null ? fix.getBearing() : 0; }
    /**
     * Always 0 here; the Baidu location reports the satellites used for a GPS fix.
     */
    public int getSatelliteNumber() { return 0; }
    public int getOperators() { return 0; }
    public String getAddrStr() { return address != null ? address.getAddressLine(0) : null; }
    public String getProvince() { return address != null ? address.getAdminArea() : null; }
    public String getCity() { return address != null ? address.getLocality() : null; }
    public String getDistrict() { return address != null ? address.getSubLocality() : null; }
    public String getStreet() { return address != null ? address.getThoroughfare() : null; }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(fix != null ? fix.getTime() : System.currentTimeMillis()));
    }

    public int getLocType() {
        if (fix == null) return TypeCriteriaException;
        return LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }
}
