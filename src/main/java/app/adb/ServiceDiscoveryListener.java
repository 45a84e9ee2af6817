/*
 * Browse listener for one service type in PcDiscovery. Each found service is passed to
 * resolveService with a new ResolveHostListener, which records the host in the owner. Lost
 * services are not removed, and the start, stop and failure callbacks do nothing.
 */
package app.adb;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

    public final PcDiscovery owner;
    public final NsdManager manager;

    public ServiceDiscoveryListener(PcDiscovery pcDiscovery, NsdManager nsdManager) {
        this.owner = pcDiscovery;
        this.manager = nsdManager;
    }

    @Override
    public final void onStartDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public final void onStopDiscoveryFailed(String serviceType, int errorCode) {
    }

    @Override
    public final void onDiscoveryStarted(String serviceType) {
    }

    @Override
    public final void onDiscoveryStopped(String serviceType) {
    }

    @Override
    public final void onServiceLost(NsdServiceInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
    }

    @Override
    public final void onServiceFound(NsdServiceInfo info) {
        Intrinsics.checkNotNullParameter(info, "info");
        NsdManager nsdManager = this.manager;
        PcDiscovery pcDiscovery = this.owner;
        ResolveHostListener resolveHostListener = new ResolveHostListener(pcDiscovery);
        try {
            // An error thrown by resolveService is swallowed, so that service is simply not
            // recorded.
            nsdManager.resolveService(info, resolveHostListener);
        } catch (Throwable ignored) {
        }
    }
}
