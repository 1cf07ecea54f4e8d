/*
 * Stand-in for the Baidu push SDK's PushManager. startWork marks the push service connected and
 * binds: it sends PushMessageReceiver.ACTION_BIND, with the device's user id and channel id, to
 * the app's own package, so the app's receiver gets onBind. The two ids are random numbers made on
 * the first bind and kept in the SharedPreferences file "baidu_push" (keys "user_id",
 * "channel_id"), so they stay the same. resumeWork marks the service connected again; isConnected
 * tells whether startWork or resumeWork ran in this process. Messages reach the receiver as
 * PushMessageReceiver.ACTION_MESSAGE broadcasts.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

public class PushManager {
    private static final String TAG = "PushManager";
    private static volatile boolean sConnected;

    /**
     * loginType and apiKey are ignored here; the SDK binds through its push server with the API
     * key rather than making ids locally.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        sConnected = true;
        SharedPreferences prefs = context.getSharedPreferences("baidu_push", Context.MODE_PRIVATE);
        String userId = prefs.getString("user_id", null);
        String channelId = prefs.getString("channel_id", null);
        if (userId == null || channelId == null) {
            Random random = new Random();
            userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
            channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
            prefs.edit().putString("user_id", userId).putString("channel_id", channelId).apply();
        }
        if (PushSettings.sDebug) {
            Log.d(TAG, "bind user " + userId + " channel " + channelId);
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_BIND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        context.sendBroadcast(intent);
    }

    public static boolean isConnected(Context context) {
        return sConnected;
    }

    public static void resumeWork(Context context) {
        if (PushSettings.sDebug) {
            Log.d(TAG, "resume work");
        }
        sConnected = true;
    }
}
