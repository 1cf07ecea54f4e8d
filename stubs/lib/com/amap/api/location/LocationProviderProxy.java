/*
 * Stand-in for the AMap location SDK's LocationProviderProxy: only the provider name the app
 * passes to LocationManagerProxy.requestLocationData. Its value is "lbs", the name the app also
 * passes literally elsewhere. The stand-in proxy serves every provider name from Android's GPS
 * provider (see LocationManagerProxy).
 */
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
