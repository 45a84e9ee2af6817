/*
 * Finds receivers on the local network. It sends the NetworkUtil probe datagram to each address
 * from collectBroadcastAddresses, then reads replies on the same socket until timeoutMs has
 * passed. A reply counts only if it begins with the NetworkUtil.reply bytes, and any trimmed text
 * after that prefix becomes the host's name. Hosts are kept in the order they first answered. The
 * callback gets one DiscoveredPc per host, or an empty list when nobody answers or the socket
 * throws an Exception.
 */
package app.adb;

import kotlin.io.CloseableKt;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

/** Broadcasts the probe on every interface and collects replies until the timeout expires. */
@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"})
public final class BroadcastDiscoveryTask implements Runnable {
    public final DiscoveryCallback callback;
    public final int port;
    public final int timeoutMs;

    public BroadcastDiscoveryTask(DiscoveryCallback callback, int port, int timeoutMs) {
        this.callback = callback;
        this.port = port;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public final void run() {
        int port = this.port;
        int timeoutMs = this.timeoutMs;
        // Keyed by host address, with a null value while no name has arrived; insertion order
        // fixes the order of the result list.
        LinkedHashMap names = new LinkedHashMap();
        try {
            DatagramSocket socket = new DatagramSocket();
            try {
                socket.setBroadcast(true);
                Iterator<InetAddress> iterator = NetworkUtil.collectBroadcastAddresses().iterator();
                while (iterator.hasNext()) {
                    // A failed send to one address is skipped so the remaining addresses are still
                    // probed.
                    try {
                        byte[] probe = NetworkUtil.probe;
                        socket.send(new DatagramPacket(probe, probe.length, iterator.next(), port));
                    } catch (Exception ignored) {
                    }
                }
                // The deadline is fixed once all probes are out, and each receive waits only for
                // what is left of it.
                long deadline = System.currentTimeMillis() + timeoutMs;
                // A longer datagram is cut to 128 bytes, so a name can only be as long as fits
                // after the prefix.
                byte[] buffer = new byte[128];
                while (true) {
                    long remaining = deadline - System.currentTimeMillis();
                    if (remaining > 0) {
                        // setSoTimeout treats 0 as waiting forever, so the timeout is kept at 1 ms
                        // or more.
                        int soTimeout = (int) remaining;
                        if (soTimeout < 1) {
                            soTimeout = 1;
                        }
                        socket.setSoTimeout(soTimeout);
                        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                        try {
                            socket.receive(packet);
                            int length = packet.getLength();
                            byte[] reply = NetworkUtil.reply;
                            // Packets shorter than the prefix, or not starting with it, are
                            // dropped without ending the loop.
                            if (length >= reply.length) {
                                byte[] prefix = Arrays.copyOf(buffer, reply.length);
                                Intrinsics.checkNotNullExpressionValue(prefix, "copyOf(...)");
                                if (Arrays.equals(prefix, reply)) {
                                    String hostAddress = packet.getAddress().getHostAddress();
                                    if (hostAddress != null) {
                                        String name = null;
                                        // Only bytes past the prefix form the name. A reply that
                                        // is just the prefix, or only whitespace after it, leaves
                                        // the name null.
                                        if (packet.getLength() > reply.length) {
                                            String trimmed = StringsKt.trim(new String(buffer, reply.length, packet.getLength() - reply.length, Charsets.UTF_8)).toString();
                                            if (trimmed.length() != 0) {
                                                name = trimmed;
                                            }
                                        }
                                        // A named reply replaces an earlier unnamed one from the same host.
                                        if (!names.containsKey(hostAddress) || (names.get(hostAddress) == null && name != null)) {
                                            names.put(hostAddress, name);
                                        }
                                    }
                                }
                            }
                        } catch (SocketTimeoutException e) {
                            // The socket timeout equals the time left, so a timeout means the
                            // deadline has passed and collection ends.
                            break;
                        }
                    } else {
                        break;
                    }
                }
            } catch (Throwable th) {
                // closeFinally closes the socket while keeping th as the primary failure, then th
                // is rethrown to the outer catch.
                CloseableKt.closeFinally(socket, th);
                throw th;
            }
            CloseableKt.closeFinally(socket, null);
        } catch (Exception ignored) {
        }
        // Built after the socket is closed, from whatever was gathered, even when sending or
        // receiving failed part-way.
        ArrayList result = new ArrayList(names.size());
        for (Map.Entry entry : (Set<Map.Entry>) names.entrySet()) {
            result.add(new DiscoveredPc((String) entry.getKey(), (String) entry.getValue()));
        }
        // The callback runs on the thread that ran this task.
        this.callback.invoke(result);
    }
}
