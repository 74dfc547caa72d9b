/*
 * Immutable place and coordinate fields, all strings, that reportActive writes into its "location"
 * object under the same names.
 */
package com.fentenix.stats.model;

public class LocationInfo {

    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String latitude;
    public final String longitude;

    public LocationInfo(String country, String province, String city, String district, String latitude, String longitude) {
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
