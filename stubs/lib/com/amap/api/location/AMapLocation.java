/*
 * Stand-in for the AMap location SDK's AMapLocation: an android.location.Location whose city and
 * district are read from the Location's extras. Extras keys (a run puts them into the extras of
 * the Location it feeds to Android's LocationManager):
 *   "city"     - getCity(), e.g. "成都市"
 *   "district" - getDistrict(), e.g. "武侯区"
 *   "desc"     - the address text, which the app reads itself with getExtras().getString("desc")
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private static final String EXTRA_CITY = "city";
    private static final String EXTRA_DISTRICT = "district";

    AMapLocation(Location location) {
        super(location);
    }

    public String getCity() {
        return getExtra(EXTRA_CITY);
    }

    public String getDistrict() {
        return getExtra(EXTRA_DISTRICT);
    }

    private String getExtra(String key) {
        Bundle extras = getExtras();
        return extras == null ? null : extras.getString(key);
    }
}
