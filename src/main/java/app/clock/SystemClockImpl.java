/*
 * Implements Clock with Android's boot-relative elapsed time, which keeps counting during deep
 * sleep, and the system wall-clock milliseconds.
 */
package app.clock;

import android.os.SystemClock;

import time.Clock;

public final class SystemClockImpl implements Clock {
    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
