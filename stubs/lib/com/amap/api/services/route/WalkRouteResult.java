/*
 * Stand-in for the AMap search SDK's WalkRouteResult: only the type that
 * RouteSearch.OnRouteSearchListener names; the stand-in never searches walking routes.
 */
package com.amap.api.services.route;

public class WalkRouteResult {
}
