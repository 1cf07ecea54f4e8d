/*
 * Stand-in for the AMap search SDK's RouteSearch: a driving "route" is the great-circle
 * (haversine) distance between the two points, in metres, and its duration the time that distance
 * takes at a fixed average speed of 40 km/h, in seconds. The mode, passed-by points, avoided
 * areas and road of the query are ignored. The result is delivered through
 * OnRouteSearchListener.onDriveRouteSearched on the main thread with error code 0 (success).
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteSearch {
    private static final double EARTH_RADIUS_M = 6371000.0;
    private static final double AVERAGE_SPEED_M_PER_S = 40 * 1000 / 3600.0;
    private static final int CODE_SUCCESS = 0;

    private final Handler mHandler;
    private OnRouteSearchListener mListener;

    public RouteSearch(Context context) {
        mHandler = new Handler(context.getMainLooper());
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        mListener = listener;
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        float distance = (float) distanceBetween(query.mFromAndTo.mFrom, query.mFromAndTo.mTo);
        long duration = Math.round(distance / AVERAGE_SPEED_M_PER_S);
        List<DrivePath> paths = new ArrayList<DrivePath>();
        paths.add(new DrivePath(distance, duration));
        final DriveRouteResult result = new DriveRouteResult(paths);
        final OnRouteSearchListener listener = mListener;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDriveRouteSearched(result, CODE_SUCCESS);
                }
            }
        });
    }

    private static double distanceBetween(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1.0, Math.sqrt(h)));
    }

    public static class FromAndTo {
        final LatLonPoint mFrom;
        final LatLonPoint mTo;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            mFrom = from;
            mTo = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo mFromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            mFromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);
    }
}
