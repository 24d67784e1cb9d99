/*
 * Sends two broadcasts that carry only an action string, with no extras or target, so a receiver
 * must register for exactly "ACTION_CLOSE_PREVIEW_GUIDER" or "ACTION_FIRST_DATA_INIT_SUCCESS" to
 * get them.
 */
package com.renletra.learnlanguage.v4purple.utils;

import android.content.Context;
import android.content.Intent;

public class BroadcastSendUtils
{
    public static void sendBroadcastFirstLearnClose(Context context)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("ACTION_CLOSE_PREVIEW_GUIDER");
        context.sendBroadcast(localIntent);
    }

    public static void sendBroadcastFirstDataInitSuccess(Context context)
    {
        Intent localIntent = new Intent();
        localIntent.setAction("ACTION_FIRST_DATA_INIT_SUCCESS");
        context.sendBroadcast(localIntent);
    }
}
