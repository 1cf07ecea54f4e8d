/*
 * Stand-in for the AMap map SDK's OfflineMapManager: a fixed list of cities (names without "市")
 * whose map data "downloads" one city at a time: onDownload reports LOADING with the percentage
 * done, 20% more every 200 ms, then SUCCESS with 100. A city asked for while another loads waits
 * (WAITING) and starts after it. pause() and stop() turn the loading and waiting cities to PAUSE
 * (a later download goes on from the percentage reached); stop() also drops callbacks not yet
 * delivered. A step taken while the device has no network (ConnectivityManager) turns the loading
 * city to ERROR and starts the next waiting one. remove() drops a city's data. Callbacks come on
 * the main thread. The cities' states are kept in the app's SharedPreferences file
 * "amap_offline_map" (keys "<city>.state" and "<city>.done"), as downloaded data outlives a
 * manager.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapManager {
    /** State of a city whose data was never downloaded (or was removed). */
    private static final int NOT_DOWNLOADED = 6;
    private static final int STEP_PERCENT = 20;
    private static final long STEP_DELAY_MS = 200;

    private static final String[] NAMES = {
            "北京", "上海", "广州", "深圳", "成都", "重庆", "武汉", "西安"
    };
    private static final long[] SIZES = {
            48234496L, 41943040L, 31457280L, 22020096L, 36700160L, 39845888L, 27262976L, 25165824L
    };

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String cityName);
    }

    private final OfflineMapDownloadListener mListener;
    private final SharedPreferences mPrefs;
    private final Handler mHandler;
    private final ConnectivityManager mConnectivity;
    private final List<Integer> mWaiting = new ArrayList<Integer>();
    private int mLoading = -1;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            int done = Math.min(100, done(mLoading) + STEP_PERCENT);
            NetworkInfo network = mConnectivity.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                save(mLoading, OfflineMapStatus.ERROR, done(mLoading));
                mLoading = -1;
                startNext();
            } else if (done < 100) {
                save(mLoading, OfflineMapStatus.LOADING, done);
                mHandler.postDelayed(this, STEP_DELAY_MS);
            } else {
                save(mLoading, OfflineMapStatus.SUCCESS, done);
                mLoading = -1;
                startNext();
            }
        }
    };

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        mListener = listener;
        mHandler = new Handler(context.getMainLooper());
        mConnectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        mPrefs = context.getSharedPreferences("amap_offline_map", Context.MODE_PRIVATE);
    }

    public ArrayList<OfflineMapCity> getOfflineMapCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < NAMES.length; i++) {
            list.add(city(i));
        }
        return list;
    }

    public ArrayList<OfflineMapCity> getDownloadOfflineMapCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < NAMES.length; i++) {
            if (state(i) == OfflineMapStatus.SUCCESS) {
                list.add(city(i));
            }
        }
        return list;
    }

    /** Cities whose download started and has not finished (loading, waiting or paused). */
    public ArrayList<OfflineMapCity> getDownloadingCityList() {
        ArrayList<OfflineMapCity> list = new ArrayList<OfflineMapCity>();
        for (int i = 0; i < NAMES.length; i++) {
            int state = state(i);
            if (state == OfflineMapStatus.LOADING || state == OfflineMapStatus.WAITING
                    || state == OfflineMapStatus.PAUSE) {
                list.add(city(i));
            }
        }
        return list;
    }

    public void downloadByCityName(String cityName) throws AMapException {
        int index = indexOf(cityName);
        if (index < 0) {
            throw new AMapException("no offline map for city: " + cityName);
        }
        if (index == mLoading || mWaiting.contains(index)) {
            return;
        }
        if (state(index) == OfflineMapStatus.SUCCESS) {
            report(index);
        } else if (mLoading < 0) {
            start(index);
        } else {
            mWaiting.add(index);
            save(index, OfflineMapStatus.WAITING, done(index));
        }
    }

    public void pause() {
        haltAll(true);
    }

    public void stop() {
        haltAll(false);
        mHandler.removeCallbacksAndMessages(null);
    }

    public void remove(String cityName) {
        int index = indexOf(cityName);
        if (index < 0) {
            return;
        }
        mWaiting.remove(Integer.valueOf(index));
        mPrefs.edit().remove(NAMES[index] + ".state").remove(NAMES[index] + ".done").apply();
        if (index == mLoading) {
            mHandler.removeCallbacks(mStep);
            mLoading = -1;
            startNext();
        }
    }

    private void start(int index) {
        mLoading = index;
        save(index, OfflineMapStatus.LOADING, done(index));
        mHandler.postDelayed(mStep, STEP_DELAY_MS);
    }

    private void startNext() {
        if (!mWaiting.isEmpty()) {
            start(mWaiting.remove(0));
        }
    }

    /** Turns the loading and waiting cities to PAUSE, reporting each if asked. */
    private void haltAll(boolean report) {
        mHandler.removeCallbacks(mStep);
        if (mLoading >= 0) {
            mWaiting.add(0, mLoading);
            mLoading = -1;
        }
        for (int index : mWaiting) {
            mPrefs.edit().putInt(NAMES[index] + ".state", OfflineMapStatus.PAUSE).apply();
            if (report) {
                report(index);
            }
        }
        mWaiting.clear();
    }

    private int state(int index) {
        return mPrefs.getInt(NAMES[index] + ".state", NOT_DOWNLOADED);
    }

    private int done(int index) {
        return mPrefs.getInt(NAMES[index] + ".done", 0);
    }

    /** Stores the city's state and percentage and reports them. */
    private void save(int index, int state, int done) {
        mPrefs.edit().putInt(NAMES[index] + ".state", state).putInt(NAMES[index] + ".done", done)
                .apply();
        report(index);
    }

    /** Posts the city's current state and percentage to the listener. */
    private void report(int index) {
        final int status = state(index);
        final int completeCode = done(index);
        final String name = NAMES[index];
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onDownload(status, completeCode, name);
                }
            }
        });
    }

    private OfflineMapCity city(int index) {
        return new OfflineMapCity(NAMES[index], SIZES[index], state(index), done(index));
    }

    private static int indexOf(String cityName) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(cityName)) {
                return i;
            }
        }
        return -1;
    }
}
