/*
 * Shared pieces for the UDP discovery in BroadcastDiscoveryTask: the probe bytes to send, the
 * prefix that valid replies must start with, and the list of addresses to send to. That list comes
 * either from the cgw.broadcastAddresses system property or from the limited broadcast address
 * plus each interface's broadcast address.
 */
package app.adb;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"}) public abstract class NetworkUtil {
    /** Discovery request sent by broadcast, and the prefix expected in answers. */
    public static final byte[] probe = "CGW1?".getBytes(Charsets.UTF_8);
    public static final byte[] reply = "CGW1!".getBytes(Charsets.UTF_8);

    /** The global broadcast address plus the broadcast address of every active non-loopback interface. */
    public static ArrayList collectBroadcastAddresses() {
        // Any exception stops the build and returns the addresses gathered so far, possibly none.
        ArrayList addresses = new ArrayList();
        try {
            // The setting cgw.broadcastAddresses (comma-separated) names the addresses instead.
            String configured = System.getProperty("cgw.broadcastAddresses");
            if (configured != null) {
                for (String address : configured.split(",")) {
                    // Each trimmed entry goes to getByName; an entry that fails to resolve throws,
                    // so entries after it are never added.
                    addresses.add(InetAddress.getByName(address.trim()));
                }
                return addresses;
            }
            // Added first, so it is still probed if interface enumeration fails later.
            InetAddress byName = InetAddress.getByName("255.255.255.255");
            Intrinsics.checkNotNullExpressionValue(byName, "getByName(...)");
            addresses.add(byName);
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            Intrinsics.checkNotNullExpressionValue(networkInterfaces, "getNetworkInterfaces(...)");
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces.nextElement();
                // Interfaces that are down, and loopback interfaces, are skipped.
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        InetAddress broadcast = interfaceAddress.getBroadcast();
                        // IPv6 interface addresses have no broadcast address and return null here,
                        // so they are skipped. Duplicate addresses are not removed.
                        if (broadcast != null) {
                            addresses.add(broadcast);
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return addresses;
    }
}
