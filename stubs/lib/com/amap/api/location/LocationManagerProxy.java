/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands location requests on to
 * Android's LocationManager. Whatever provider name the app asks for ("lbs" /
 * LocationProviderProxy.AMapNetwork), updates come from LocationManager.GPS_PROVIDER (the
 * provider Robolectric's ShadowLocationManager enables by default; a run sets the position with
 * simulateLocation). Each fix is wrapped into an AMapLocation (see there for the extras keys) and
 * handed to the listener on the main looper. A request also delivers the provider's last known
 * location, if there is one, so a later request gets a fix at once.
 * getInstance returns a new proxy each time; a destroyed proxy drops its listeners and ignores
 * later requests.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {
    private static final String PROVIDER = LocationManager.GPS_PROVIDER;

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, LocationListener> mRelays =
            new HashMap<AMapLocationListener, LocationListener>();
    private boolean mDestroyed;

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        if (mDestroyed) {
            return;
        }
        removeUpdates(listener);
        final LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                deliver(listener, this, location);
            }
        };
        mRelays.put(listener, relay);
        mLocationManager.requestLocationUpdates(PROVIDER, minTime, minDistance, relay,
                Looper.getMainLooper());
        final Location last = mLocationManager.getLastKnownLocation(PROVIDER);
        if (last != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(listener, relay, last);
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener relay = mRelays.remove(listener);
        if (relay != null) {
            mLocationManager.removeUpdates(relay);
        }
    }

    public void destroy() {
        for (LocationListener relay : mRelays.values()) {
            mLocationManager.removeUpdates(relay);
        }
        mRelays.clear();
        mHandler.removeCallbacksAndMessages(null);
        mDestroyed = true;
    }

    /** Calls the listener unless it was removed (or asked again) since the fix was taken. */
    private void deliver(AMapLocationListener listener, LocationListener relay, Location location) {
        if (mRelays.get(listener) == relay) {
            listener.onLocationChanged(new AMapLocation(location));
        }
    }
}
