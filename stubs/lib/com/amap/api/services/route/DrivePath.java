/*
 * Stand-in for the AMap search SDK's DrivePath: one driving route's length in metres and its
 * travel time in seconds (computed by RouteSearch).
 */
package com.amap.api.services.route;

public class DrivePath {
    private final float mDistance;
    private final long mDuration;

    DrivePath(float distance, long duration) {
        mDistance = distance;
        mDuration = duration;
    }

    public float getDistance() {
        return mDistance;
    }

    public long getDuration() {
        return mDuration;
    }
}
