/*
 * Turns the screen on with a single wake lock shared by every instance through a static field. It
 * is created on the first acquire and released only while held.
 */
package com.valmerel.tango.util;

import android.content.Context;
import android.os.PowerManager;

public class WakeUpScreen {

    private static PowerManager.WakeLock wakeLock;

    public void acquire(Context context, long timeout) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP |
                PowerManager.ON_AFTER_RELEASE, context.getClass().getName());
        // A timeout of zero or less holds the lock until release; a positive timeout releases it
        // automatically after that many milliseconds.
        if (timeout > 0)
            wakeLock.acquire(timeout);
        else
            wakeLock.acquire();
    }

    public void acquire(Context context) { // turns the screen on, without a timeout
        acquire(context, 0);
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }
}
