/*
 * Orders ProbeResults so that Fire Sticks whose ADB port answered come before the others. Within
 * each group, named entries come before unnamed ones, and names are compared ignoring case.
 */
package androidx.coordinatorlayout.widget;

import java.util.Comparator;

import app.adb.ProbeResult;

/** Fire Sticks whose ADB port answered come first, then named ones, by name. */
public final class ResultComparator implements Comparator<Object> {
    @Override
    public final int compare(Object first, Object second) {
        ProbeResult a = (ProbeResult) first;
        ProbeResult b = (ProbeResult) second;
        if (a.adbReachable != b.adbReachable) {
            return a.adbReachable ? -1 : 1;
        }
        // An unnamed result sorts after a named one and two unnamed ones tie; for example, null
        // against "Den" gives 1.
        if (a.name == null || b.name == null) {
            return a.name == null ? (b.name == null ? 0 : 1) : -1;
        }
        return a.name.compareToIgnoreCase(b.name);
    }
}
