/*
 * Resolve callback for ADB pairing services. A resolved port in 1..65535 is stored in the static
 * DiscoveryState.pairingPort; a failure or an out-of-range port leaves the stored value unchanged.
 */
package app.adb;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import androidx.transition.DiscoveryState;

@SuppressWarnings({"unused", "RedundantSuppression"})
public final class PortResolveListener implements NsdManager.ResolveListener {
    @Override
    public final void onResolveFailed(NsdServiceInfo service, int code) {
    }

    @Override
    public final void onServiceResolved(NsdServiceInfo info) {
        int p = info.getPort();
        if (1 <= p && p < 65536) {
            DiscoveryState.pairingPort = p;
        }
    }
}
