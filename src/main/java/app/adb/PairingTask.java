/*
 * Applies the outcome of a background-service connection on the UI thread. After the token check
 * it stops the pairing timeout and re-enables the background button, then branches on the result.
 * A Loading result records pairing and starts BackgroundService with the new handle, an Idle
 * result starts a network search for a pairing service for the target host, and a FailedResult
 * shows its message. DiscoveryState keeps the search state in static fields that this task
 * overwrites.
 */
package app.adb;

import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import androidx.transition.DiscoveryState;

import kotlin.jvm.internal.Intrinsics;
import com.bw.controllergateway.BackgroundService;
import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;
import kotlin.NoWhenBranchMatchedException;
import app.license.ServiceHandle;

/**
 * Delivers the connect result on the UI thread. A result whose token no longer matches armAttempt
 * is dropped.
 */
public final class PairingTask implements Runnable {
    public final int token;
    public final PairingSession session;
    public final DiscoveryState result;
    public final ServiceHandle handle;
    public final String host;
    public final int port;

    public PairingTask(int token, PairingSession session, DiscoveryState result, ServiceHandle handle, String host, int port) {
        this.token = token;
        this.session = session;
        this.result = result;
        this.handle = handle;
        this.host = host;
        this.port = port;
    }

    @Override
    public final void run() {
        int i = this.token;
        PairingSession pairingSession = this.session;
        DiscoveryState discoveryState = this.result;
        ServiceHandle serviceHandle = this.handle;
        String str = this.host;
        int i2 = this.port;
        if (i == pairingSession.armAttempt) {
            // The pending timeout is removed so it cannot fire after this result has arrived.
            UiUpdate pairTimeout = pairingSession.armTimeout;
            if (pairTimeout != null) {
                pairingSession.handler.removeCallbacks(pairTimeout);
            }
            pairingSession.arming = false;
            pairingSession.activity.getBackgroundButton().setEnabled(true);
            if (discoveryState instanceof Loading) {
                // Pairing is stored as bgPaired in the "cgw" preferences, and the new handle is
                // published through the static BackgroundService.handle field before the service
                // is started.
                pairingSession.activity.getSharedPreferences("cgw", 0).edit().putBoolean("bgPaired", true).apply();
                ServiceHandle previousHandle = BackgroundService.handle;
                BackgroundService.handle = serviceHandle;
                pairingSession.backgroundActive = true;
                MainActivity mainActivity = pairingSession.activity;
                Intrinsics.checkNotNullParameter(mainActivity, "context");
                // The platform expects a service started this way to move itself to the foreground
                // promptly.
                mainActivity.startForegroundService(new Intent(mainActivity, BackgroundService.class));
                mainActivity.getStatusText().setText(mainActivity.getString(R.string.background_on));
                pairingSession.finishPairing();
            } else if (discoveryState instanceof Idle) {
                pairingSession.finishPairing();
                Context context = pairingSession.activity;
                Intrinsics.checkNotNullParameter(context, "context");
                Intrinsics.checkNotNullParameter(str, "destHost");
                Context applicationContext = context.getApplicationContext();
                // The search target is kept in DiscoveryState's statics; pairingPort is reset to
                // -1, which discards any value from an earlier search, and active marks the search
                // as running.
                DiscoveryState.targetHost = str;
                DiscoveryState.targetPort = i2;
                DiscoveryState.pairingPort = -1;
                DiscoveryState.active = true;
                Intrinsics.checkNotNull(applicationContext);
                NsdManager nsdManager = null;
                // A multicast lock keeps Wi-Fi delivering the multicast packets that service
                // discovery needs. It is not reference-counted, so one release frees it however
                // often it was acquired; a previous search's lock is released before it is
                // replaced. Failures are swallowed so discovery still runs.
                try {
                    WifiManager.MulticastLock previousLock = DiscoveryState.multicastLock;
                    if (previousLock != null && previousLock.isHeld()) {
                        previousLock.release();
                    }
                    // "wifi" is the system service name for WifiManager; any other object or null
                    // leaves the lock null.
                    Object wifiService = applicationContext.getApplicationContext().getSystemService("wifi");
                    WifiManager wifiManager;
                    if (wifiService instanceof WifiManager) {
                        wifiManager = (WifiManager) wifiService;
                    } else {
                        wifiManager = null;
                    }
                    WifiManager.MulticastLock lock;
                    if (wifiManager != null && (lock = wifiManager.createMulticastLock("cgw-adb-pairing")) != null) {
                        lock.setReferenceCounted(false);
                        lock.acquire();
                    } else {
                        lock = null;
                    }
                    DiscoveryState.multicastLock = lock;
                } catch (Throwable ignored) {
                }
                // "servicediscovery" is the system service name for NsdManager. When that service
                // is missing, the DNS-SD search is skipped, but refresh and the status message
                // still run.
                Object systemService = applicationContext.getSystemService("servicediscovery");
                if (systemService instanceof NsdManager) {
                    nsdManager = (NsdManager) systemService;
                }
                if (nsdManager != null) {
                    DiscoveryState.nsdManager = nsdManager;
                    AdbDiscoveryListener previousListener = DiscoveryState.discoveryListener;
                    // NsdManager rejects a listener that is already in use, so the previous search
                    // is stopped and a fresh listener is created; errors from stopping are
                    // ignored.
                    if (previousListener != null) {
                        try {
                            nsdManager.stopServiceDiscovery(previousListener);
                        } catch (Throwable ignored) {
                        }
                    }
                    AdbDiscoveryListener listener = DiscoveryState.discoveryListener = new AdbDiscoveryListener(nsdManager);
                    try {
                        // Searches for "_adb-tls-pairing._tcp." services using DNS-SD; a failure
                        // to start the search is swallowed.
                        nsdManager.discoverServices("_adb-tls-pairing._tcp.", NsdManager.PROTOCOL_DNS_SD, listener);
                    } catch (Throwable ignored) {
                    }
                }
                // refresh is called with false, and the started-search message goes through
                // DiscoveryState.postStatus rather than being written to the status view directly.
                DiscoveryState.refresh(applicationContext, false);
                String string = applicationContext.getString(R.string.pairing_search_started);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                DiscoveryState.postStatus(string);
            } else if (discoveryState instanceof FailedResult) {
                // A failure leaves the background service untouched and shows the result's own
                // message.
                pairingSession.activity.getStatusText().setText(((FailedResult) discoveryState).message);
                pairingSession.finishPairing();
            } else {
                throw new NoWhenBranchMatchedException();
            }
        }
    }
}
