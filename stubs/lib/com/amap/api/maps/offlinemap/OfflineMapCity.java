/*
 * Stand-in for the AMap map SDK's OfflineMapCity: a city of the offline-map list with its map
 * data size in bytes, its download state (OfflineMapStatus) and how much of it is done (0-100).
 * OfflineMapManager hands out copies; changing one does not change the manager's state.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity extends City {
    private long mSize;
    private int mState;
    private int mCompleteCode;

    OfflineMapCity(String city, long size, int state, int completeCode) {
        super(city);
        mSize = size;
        mState = state;
        mCompleteCode = completeCode;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long size) {
        mSize = size;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getcompleteCode() {
        return mCompleteCode;
    }

    public void setCompleteCode(int completeCode) {
        mCompleteCode = completeCode;
    }
}
