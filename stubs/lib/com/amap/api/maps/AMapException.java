/*
 * Stand-in for the AMap map SDK's AMapException: thrown by the stand-in OfflineMapManager when a
 * download is asked for a city it does not know.
 */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
