/*
 * Stand-in for the Baidu push SDK's PushMessageReceiver: the base class of the app's push
 * receiver. It turns two broadcasts into calls:
 *   ACTION_BIND    ("com.baidu.android.pushservice.action.BIND", extras EXTRA_USER_ID "user_id"
 *                   and EXTRA_CHANNEL_ID "channel_id"), sent by PushManager.startWork -> onBind
 *   ACTION_MESSAGE ("com.baidu.android.pushservice.action.MESSAGE", extra EXTRA_MESSAGE
 *                   "message_string"), sent by whoever delivers a push message -> onMessage
 */
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_MESSAGE = "message_string";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_BIND.equals(action)) {
            onBind(context, intent.getStringExtra(EXTRA_USER_ID),
                    intent.getStringExtra(EXTRA_CHANNEL_ID));
        } else if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE));
        }
    }

    /**
     * The SDK's onBind also takes error code, app id and request id; here only two ids.
     */
    public abstract void onBind(Context context, String userId, String channelId);

    public abstract void onMessage(Context context, String message);
}
