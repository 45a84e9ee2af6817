/*
 * Runs the wrapped target's PingStats test on whichever thread calls run; the target must be a
 * PingStats, or run throws ClassCastException.
 */
package androidx.activity;

import app.adb.PingStats;

/** Kind 3: runs the latency test on the current thread. */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((PingStats) target).run();
    }
}
