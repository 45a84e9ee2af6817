package app.adb;

import java.util.ArrayList;

import checks.Intrinsics;

public final class PingStats {
    public final String host;
    public final int port;
    public final PairResultCallback logger;
    public final ResultUiCallback sampler;

    public PingStats(String str, int i, PairResultCallback pairResultCallback, ResultUiCallback resultUiCallback) {
        Intrinsics.checkNotNullParameter(str, "host");
        this.host = str;
        this.port = i;
        this.logger = pairResultCallback;
        this.sampler = resultUiCallback;
    }

    // Picks the sample at the rounded position fraction * (size - 1).
    public static final double percentile(ArrayList arrayList, double d) {
        // The list is used in the order given, so it must be sorted. Example: 400 samples at 0.95
        // gives 399 × 0.95 = 379.05, so index 379. An empty list throws IndexOutOfBoundsException.
        double index = (arrayList.size() - 1) * d;
        if (Double.isNaN(index)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        Object value = arrayList.get(index > 2.147483647E09 ? Integer.MAX_VALUE
                : index < -2.147483648E09 ? Integer.MIN_VALUE : (int) Math.round(index));
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        return ((Number) value).doubleValue();
    }
}
