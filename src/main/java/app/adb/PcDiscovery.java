/*
 * Finds devices on the local network with NSD. start takes a Wi-Fi multicast lock and browses two
 * service types, each with a ServiceDiscoveryListener. Those listeners resolve hosts through
 * ResolveHostListener, which fills namesByIp. result copies that map, checks each host's ADB port
 * with PairingSession.portOpen, and returns a sorted list of ProbeResult. stop ends the browses
 * that started and releases the lock. nsdManager is set by start and used by stop.
 */
package app.adb;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import androidx.coordinatorlayout.widget.ResultComparator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"})
public final class PcDiscovery {

    public final Context context;

    // Synchronized because NSD callbacks write it from their own threads. Values are null when no
    // name was found.
    public final Map namesByIp;

    // Cleared and refilled on each result call.
    public final List found;

    public final long startedAt;

    public final List serviceTypes;

    public NsdManager nsdManager;
    public WifiManager.MulticastLock multicastLock;
    public final List listeners = new ArrayList();

    public PcDiscovery(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is kept so that an activity passed in is not retained.
        this.context = context.getApplicationContext();
        this.namesByIp = Collections.synchronizedMap(new LinkedHashMap());
        this.found = Collections.synchronizedList(new ArrayList());
        this.startedAt = System.currentTimeMillis();
        this.serviceTypes = CollectionsKt.listOf(new String[]{"_amzn-wplay._tcp.", "_androidtvremote2._tcp."});
    }

    /** Browses every service type, holding the multicast lock that NSD needs on Wi-Fi. */
    public final void start() {
        // Failure to get or acquire the lock is swallowed, and discovery still goes ahead without
        // it.
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            multicastLock = wifi.createMulticastLock("cgw-firestick-discovery");
            // Not reference-counted, so a single release undoes any number of acquires.
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        } catch (Throwable ignored) {
        }
        nsdManager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
        for (Object type : serviceTypes) {
            ServiceDiscoveryListener listener = new ServiceDiscoveryListener(this, nsdManager);
            try {
                nsdManager.discoverServices((String) type, NsdManager.PROTOCOL_DNS_SD, listener);
                // Only listeners whose browse call did not throw are recorded, so stop touches
                // only those.
                listeners.add(listener);
            } catch (Throwable ignored) {
            }
        }
    }

    public final void stop() {
        for (Object listener : listeners) {
            try {
                // An error from one listener is swallowed, so the rest are still stopped.
                nsdManager.stopServiceDiscovery((NsdManager.DiscoveryListener) listener);
            } catch (Throwable ignored) {
            }
        }
        listeners.clear();
        try {
            // Releasing a lock that is not held is avoided by the isHeld check, which also covers
            // start never having made one.
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        } catch (Throwable ignored) {
        }
    }

    /** Probes each resolved host's ADB port; the list is sorted, ADB-ready Fire Sticks first. */
    public final List result() {
        Map snapshot;
        // Iterating a synchronized map needs the map's own lock; copying under it lets the port
        // checks below run without holding that lock.
        synchronized (namesByIp) {
            snapshot = new LinkedHashMap(namesByIp);
        }
        found.clear();
        for (Object entry : snapshot.entrySet()) {
            String ip = (String) ((Map.Entry) entry).getKey();
            // Each host is checked on PairingSession.adbPort, one after another in map order.
            found.add(new ProbeResult(ip, PairingSession.portOpen(ip, PairingSession.adbPort), (String) ((Map.Entry) entry).getValue()));
        }
        List sorted = new ArrayList(found);
        Collections.sort(sorted, new PcComparator(new ResultComparator()));
        return sorted;
    }
}
