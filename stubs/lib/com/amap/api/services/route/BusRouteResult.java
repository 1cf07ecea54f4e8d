/*
 * Stand-in for the AMap search SDK's BusRouteResult: only the type that
 * RouteSearch.OnRouteSearchListener names; the stand-in never searches bus routes.
 */
package com.amap.api.services.route;

public class BusRouteResult {
}
