/*
 * Stand-in for the Baidu push SDK's PushSettings: debug mode makes the stand-in PushManager log
 * what it does (tag "PushManager").
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {
    static boolean sDebug;

    public static void enableDebugMode(Context context, boolean debug) {
        sDebug = debug;
    }
}
