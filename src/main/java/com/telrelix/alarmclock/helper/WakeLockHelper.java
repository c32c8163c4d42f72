/*
 * Holds at most one app-wide partial wake lock, which keeps the CPU running with the screen off.
 */
package com.telrelix.alarmclock.helper;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockHelper
{
    private static PowerManager.WakeLock wakeLock;
    
    public static PowerManager.WakeLock createWakeLock(Context context)
    {
    	// Each call makes a new, unheld lock that this class does not track.
    	return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmAlertWakeLock");
    }

    public static void releaseWakeLock()
    {
        if (wakeLock != null)
        {
            wakeLock.release();
            wakeLock = null;
        }
    }

    public static void acquireWakeLock(Context context)
    {
    	// Repeated calls while a lock is held do nothing, so one release frees it.
    	if (wakeLock == null)
        {
            wakeLock = createWakeLock(context);
            wakeLock.acquire();
        }
    }
}
