/*
 * Sorting rule for PcDiscovery.result. Only ties from the delegate fall through to comparing the
 * two ProbeResult IPs.
 */
package app.adb;

import androidx.coordinatorlayout.widget.ResultComparator;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

/** Orders by the delegate first, then by IP address. */
public final class PcComparator implements Comparator {
    public final ResultComparator delegate;

    public PcComparator(ResultComparator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = delegate.compare(first, second);
        return result == 0 ? ComparisonsKt.compareValues(((ProbeResult) first).ip, ((ProbeResult) second).ip) : result;
    }
}
