/*
 * Watches NSD discovery. Each found service whose type contains adb-tls-pairing is resolved with a
 * new PortResolveListener, which records the resolved port. Every other discovery callback is
 * ignored.
 */
package app.adb;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.text.StringsKt;

@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"})
public final class AdbDiscoveryListener implements NsdManager.DiscoveryListener {
    public final NsdManager manager;

    public AdbDiscoveryListener(NsdManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onStartDiscoveryFailed(String type, int code) {
    }

    @Override
    public final void onStopDiscoveryFailed(String type, int code) {
    }

    @Override
    public final void onDiscoveryStarted(String type) {
    }

    @Override
    public final void onDiscoveryStopped(String type) {
    }

    @Override
    public final void onServiceLost(NsdServiceInfo info) {
    }

    @Override
    public final void onServiceFound(NsdServiceInfo info) {
        String t = info.getServiceType();
        // The substring test is case-sensitive because ignoreCase is false, and a null service
        // type skips the service.
        if (t != null && StringsKt.contains(t, "adb-tls-pairing", false)) {
            NsdManager nsdManager = this.manager;
            PortResolveListener portResolveListener = new PortResolveListener();
            try {
                // A failed resolve request is swallowed, so one bad service does not stop
                // discovery.
                nsdManager.resolveService(info, portResolveListener);
            } catch (Throwable ignored) {
            }
        }
    }
}
