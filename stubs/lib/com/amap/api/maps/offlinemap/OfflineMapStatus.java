/*
 * Stand-in for the AMap map SDK's OfflineMapStatus: the download states reported through
 * OfflineMapManager.OfflineMapDownloadListener.onDownload and kept in OfflineMapCity. The values
 * are the numbers the app also uses directly (0 loading, 1 unzipping, 2 waiting, 3 paused,
 * 4 done); ERROR is -1.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
    public static final int LOADING = 0;
    public static final int UNZIP = 1;
    public static final int WAITING = 2;
    public static final int PAUSE = 3;
    public static final int SUCCESS = 4;
    public static final int ERROR = -1;
}
