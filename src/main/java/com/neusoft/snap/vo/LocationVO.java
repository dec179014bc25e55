/*
 * Write-only record of one location reading: address parts, coordinates, time and details such as
 * type, radius, speed, satellite count and direction. Each of the fifteen fields has a setter and
 * none has a getter, so values leave the object only through reflection or Java serialization.
 */
package com.neusoft.snap.vo;

import java.io.Serializable;

public class LocationVO implements Serializable {
    private String province;
    private String city;
    private String district;
    private String street;
    private String streetNum;
    private String locName;
    /**
     * Coordinates are doubles and the remaining numbers are int or float; all read 0 until their
     * setter runs, while the strings stay null.
     */
    private double latitude;
    private double longitude;
    private String time;
    private int locType;
    private float radius;
    private float speed;
    private int satellite;
    private float direction;
    private int operationers;

    public void setProvince(String province) { this.province = province; }
    public void setCity(String city) { this.city = city; }
    public void setDistrict(String district) { this.district = district; }
    public void setStreet(String street) { this.street = street; }
    public void setStreetNum(String streetNum) { this.streetNum = streetNum; }
    public void setLocName(String locName) { this.locName = locName; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setTime(String time) { this.time = time; }
    public void setLocType(int locType) { this.locType = locType; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setSatellite(int satellite) { this.satellite = satellite; }
    public void setDirection(float direction) { this.direction = direction; }
    public void setOperationers(int operationers) { this.operationers = operationers; }
}
