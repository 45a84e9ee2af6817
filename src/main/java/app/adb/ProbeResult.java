/*
 * One host found by PcDiscovery.result: its address, its optional name, and whether its ADB port
 * answered. Equality and hashing use all three fields.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

public final class ProbeResult {
    public final String ip;
    public final String name;
    public final boolean adbReachable;

    /**
     * The parameter order differs from the field order: reachability comes before name.
     */
    public ProbeResult(String ip, boolean adbReachable, String name) {
        Intrinsics.checkNotNullParameter(ip, "ip");
        this.ip = ip;
        this.name = name;
        this.adbReachable = adbReachable;
    }


    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProbeResult)) {
            return false;
        }
        ProbeResult probeResult = (ProbeResult) other;
        return Intrinsics.areEqual(this.ip, probeResult.ip) && Intrinsics.areEqual(this.name, probeResult.name) && this.adbReachable == probeResult.adbReachable;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int hash = this.ip.hashCode() * 31;
        String name = this.name;
        return ((hash + (name == null ? 0 : name.hashCode())) * 31) + Boolean.hashCode(this.adbReachable);
    }

    @Override // java.lang.Object
    public final String toString() {
        // The printed form starts with Result( instead of the class name.
        return "Result(ip=" + this.ip + ", name=" + this.name + ", adbReachable=" + this.adbReachable + ")";
    }
}
