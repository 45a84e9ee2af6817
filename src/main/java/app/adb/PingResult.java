/*
 * Immutable summary of one latency test: how many of the 400 pings came back, plus the median,
 * 95th percentile, minimum and maximum one-way times in milliseconds.
 */
package app.adb;

public final class PingResult {
    public final int received;
    public final double medianMs;
    public final double p95Ms;
    public final double minMs;
    public final double maxMs;

    public PingResult(int received, double medianMs, double p95Ms, double minMs, double maxMs) {
        this.received = received;
        this.medianMs = medianMs;
        this.p95Ms = p95Ms;
        this.minMs = minMs;
        this.maxMs = maxMs;
    }

    /**
     * Doubles are compared with Double.compare, so two NaN values count as equal while 0.0 and
     * -0.0 do not, which is consistent with Double.hashCode.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PingResult)) {
            return false;
        }
        PingResult pingResult = (PingResult) obj;
        return this.received == pingResult.received && Double.compare(this.medianMs, pingResult.medianMs) == 0 && Double.compare(this.p95Ms, pingResult.p95Ms) == 0 && Double.compare(this.minMs, pingResult.minMs) == 0 && Double.compare(this.maxMs, pingResult.maxMs) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds in the fixed sent count of 400 first, then each field in the same order as
        // toString, multiplying by 31 at each step.
        return Double.hashCode(this.maxMs) + ((Double.hashCode(this.minMs) + ((Double.hashCode(this.p95Ms) + ((Double.hashCode(this.medianMs) + ((Integer.hashCode(this.received) + (Integer.hashCode(400) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Result(sent=400, received=" + this.received + ", medianMs=" + this.medianMs + ", p95Ms=" + this.p95Ms + ", minMs=" + this.minMs + ", maxMs=" + this.maxMs + ")";
    }
}
