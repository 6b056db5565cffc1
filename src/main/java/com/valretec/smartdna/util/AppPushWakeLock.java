package com.valretec.smartdna.util;

import android.content.Context;
import android.os.PowerManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * PUSH Wakelock 관련
 *
 */
public final class AppPushWakeLock {

    /**
     * A single lock is shared by every caller through this static field, guarded by the class.
     */
    private static PowerManager.WakeLock mCpuWakeLock;

    public static synchronized void acquireCpuWakeLock(Context context) {
        AppLog.e("context : " + context);

        // Any earlier lock is released first, so at most one is held at a time.
        if (mCpuWakeLock != null) {
            mCpuWakeLock.release();
        }

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired. ON_AFTER_RELEASE
        // keeps the screen on briefly after release.
        mCpuWakeLock = powerManager.newWakeLock(
                PowerManager.FULL_WAKE_LOCK |
                        PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.ON_AFTER_RELEASE, "Wakelock");

        //WAKE LOCK ON...
        mCpuWakeLock.acquire();
    }

    public static void releaseCpuLock() {
        AppLog.e("");

        // The task reads the field only when it runs. A lock acquired within the 500 ms delay is
        // therefore the one it releases. Each call starts a Timer thread that ends after the task.
        final Timer timer = new Timer();
        TimerTask releaseCpuWakeLock = new TimerTask() {
            @Override
            public void run() {
                synchronized (AppPushWakeLock.class) {
                    if (mCpuWakeLock != null) {
                        mCpuWakeLock.release();
                        mCpuWakeLock = null;
                        //WAKE LOCK OFF...
                    }
                }
                timer.cancel();
            }
        };

        //Release the wake lock 500 ms later
        timer.schedule(releaseCpuWakeLock, 500);
    }
}
