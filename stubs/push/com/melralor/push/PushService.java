/*
 * Stand-in for the push delivery service (the device's cloud messaging service), which cannot run here (test class
 * path only: the tests and the start command). send() delivers one push message to the app as that service does:
 * a broadcast of the push's action, for the app's package, with the message's data as string extras, which reaches
 * the receiver that the app's manifest registers for it.
 */
package com.melralor.push;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class PushService {
    public static final String ACTION = "com.google.android.c2dm.intent.RECEIVE";

    public static void send(Context context, Map<String, String> data) {
        Intent push = new Intent(ACTION).addCategory(context.getPackageName()).setPackage(context.getPackageName());
        for (Map.Entry<String, String> e : data.entrySet()) push.putExtra(e.getKey(), e.getValue());
        context.sendBroadcast(push);
    }
}
