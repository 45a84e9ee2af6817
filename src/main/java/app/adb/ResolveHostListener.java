/*
 * Handles one NSD resolve for PcDiscovery. It takes the resolved host's IPv4 address, works out a
 * display name, and records the address and name in the owner's namesByIp. A failed resolve does
 * nothing, so such a host never appears in the results.
 */
package app.adb;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ResolveHostListener implements NsdManager.ResolveListener {

    public final PcDiscovery owner;

    public ResolveHostListener(PcDiscovery pcDiscovery) {
        this.owner = pcDiscovery;
    }

    @Override
    public final void onResolveFailed(NsdServiceInfo info, int errorCode) {
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo serviceInfo) {
        Intrinsics.checkNotNullParameter(serviceInfo, "serviceInfo");
        InetAddress host = serviceInfo.getHost();
        if (host == null) {
            return;
        }
        String hostAddress = host.getHostAddress();
        // An address with no dot, as IPv6 forms have, is skipped, so only IPv4 hosts are recorded.
        if (hostAddress == null || !StringsKt.contains(hostAddress, '.', false)) {
            return;
        }
        // Prefer a friendly name from the TXT record, otherwise fall back to the service name.
        String name = null;
        // A failure while reading attributes leaves name null, and the service name is used
        // instead.
        try {
            Map<String, byte[]> attributes = serviceInfo.getAttributes();
            if (attributes != null) {
                // Keys are tried in this order and the first with non-blank text wins; for
                // example, if fn is blank and n holds text, n is used.
                List<String> keys = CollectionsKt.listOf(new String[]{"fn", "friendlyName", "n", "am"});
                for (String key : keys) {
                    byte[] bytes = attributes.get(key);
                    if (bytes == null) {
                        continue;
                    }
                    String candidate = StringsKt.trim(new String(bytes, Charsets.UTF_8)).toString();
                    if (candidate.length() > 0) {
                        name = candidate;
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        if (name == null) {
            String serviceName = serviceInfo.getServiceName();
            if (serviceName != null) {
                String trimmed = StringsKt.trim(serviceName).toString();
                if (trimmed != null && trimmed.length() != 0) {
                    name = trimmed;
                }
            }
        }
        // Once an address has a non-null name, that name is kept. An absent or null entry is
        // written, possibly with null again.
        if (this.owner.namesByIp.get(hostAddress) == null) {
            owner.namesByIp.put(hostAddress, name);
        }
    }
}
