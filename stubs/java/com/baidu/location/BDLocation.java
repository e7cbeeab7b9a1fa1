// Stand-in for the Baidu location result: a loc type and a city name, nothing else.
package com.baidu.location;

public class BDLocation {

    /** A fix was found (reported when a city is set). */
    public static final int TYPE_NETWORK_LOCATION = 161;
    /** No usable basis for a fix (reported when no city is set). */
    public static final int TYPE_CRITERIA_EXCEPTION = 62;

    private final int locType;
    private final String city;

    public BDLocation(int locType, String city) {
        this.locType = locType;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return "";
    }

    /**
     * Always 0 in this stub, unlike Baidu's, which gives the fix's longitude; getLatitude is the
     * same.
     */
    public double getLongitude() {
        return 0;
    }

    public double getLatitude() {
        return 0;
    }

    public String getAddrStr() {
        return city;
    }

    public String getLocationDescribe() {
        return city;
    }
}
