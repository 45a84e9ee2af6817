package app.adb;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import collections.Lists;
import runtime.Intrinsics;

@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"})
public final class PcDiscovery {

    public final Context context;

    public final Map namesByIp;

    public final List found;

    public final long startedAt;

    public final List serviceTypes;

    public NsdManager nsdManager;
    public WifiManager.MulticastLock multicastLock;

    public PcDiscovery(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context is kept so this object does not hold an Activity alive.
        this.context = context.getApplicationContext();
        // Synchronized because NSD resolve callbacks write here from other threads. Insertion
        // order follows first resolution.
        this.namesByIp = Collections.synchronizedMap(new LinkedHashMap());
        this.found = Collections.synchronizedList(new ArrayList());
        // Fixed at construction and never reset.
        this.startedAt = System.currentTimeMillis();
        this.serviceTypes = Lists.listOf(new String[]{"_amzn-wplay._tcp.", "_androidtvremote2._tcp."});
    }
}
