/*
 * An address paired with the name the host announced, which may be null. Equality and hashing use
 * both fields, so the same IP with two different names makes two distinct values.
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

public final class DiscoveredPc {

    public final String ip;
    public final String name;

    public DiscoveredPc(String ip, String name) {
        // ip must be non-null; name stays null when the reply carried no text.
        Intrinsics.checkNotNullParameter(ip, "ip");
        this.ip = ip;
        this.name = name;
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DiscoveredPc)) {
            return false;
        }
        DiscoveredPc discoveredPc = (DiscoveredPc) other;
        return Intrinsics.areEqual(this.ip, discoveredPc.ip) && Intrinsics.areEqual(this.name, discoveredPc.name);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // The usual 31-multiplier combination, with a null name adding 0 so that it agrees with
        // equals.
        int hash = this.ip.hashCode() * 31;
        String name = this.name;
        return hash + (name == null ? 0 : name.hashCode());
    }

    @Override // java.lang.Object
    public final String toString() {
        return "DiscoveredPc(ip=" + this.ip + ", name=" + this.name + ")";
    }
}
