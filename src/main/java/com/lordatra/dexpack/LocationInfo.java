package com.lordatra.dexpack;

/**
 * The device's last known position.
 */
public final class LocationInfo {
    private double latitude;
    private double longitude;

    private LocationInfo() {
    }

    public static LocationInfo create() {
        return new LocationInfo();
    }

    public final double getLatitude() {
        return latitude;
    }

    public final void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
