/*
 * Stand-in for the AMap map SDK's offline-map City: a city name (without "市", e.g. "成都").
 */
package com.amap.api.maps.offlinemap;

public class City {
    private final String mCity;

    City(String city) {
        mCity = city;
    }

    public String getCity() {
        return mCity;
    }
}
