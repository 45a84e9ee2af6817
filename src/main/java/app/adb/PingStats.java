/*
 * Measures latency to a UDP receiver on the calling thread. run interleaves sending with
 * listening: each pass sends one ping and then waits up to 5 ms for echoes, so replies are read
 * while later pings are still going out. Valid echoes become one-way samples in milliseconds,
 * which are sorted and reduced through percentile into a PingResult.
 */
package app.adb;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.jvm.internal.Intrinsics;

/**
 * The latency test: 400 pings to the receiver, one every 5 ms, each an 14-byte datagram (type 0,
 * kind 6, sequence, send time in ns) that the receiver sends back unchanged. The one-way time is
 * half the round trip.
 */
public final class PingStats {
    /**
     * Also the size of the seen array, so valid sequence numbers run from 0 to 399.
     */
    public static final int COUNT = 400;
    public static final int INTERVAL_MS = 5;
    /**
     * Once every ping has been sent, listening stops after this many milliseconds pass without a
     * new valid reply.
     */
    public static final int GRACE_MS = 1000;
    public final String host;
    public final int port;
    public final PairResultCallback progressCallback;
    public final ResultUiCallback resultCallback;

    public PingStats(String host, int port, PairResultCallback progressCallback, ResultUiCallback resultCallback) {
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.port = port;
        this.progressCallback = progressCallback;
        this.resultCallback = resultCallback;
    }

    // Picks the sample at the rounded position fraction * (size - 1).
    public static final double percentile(ArrayList samples, double fraction) {
        // Example with 400 sorted samples: the median uses 399 * 0.5 = 199.5, which Math.round
        // turns into index 200, and the 95th percentile uses 379.05, giving index 379. An empty
        // list makes get throw, which run avoids by returning early.
        double index = (samples.size() - 1) * fraction;
        if (Double.isNaN(index)) {
            throw new IllegalArgumentException("Cannot round NaN value.");
        }
        // The clamps keep the rounded position within int range before it is used as an index.
        Object value = samples.get(index > 2.147483647E09 ? Integer.MAX_VALUE
                : index < -2.147483648E09 ? Integer.MIN_VALUE : (int) Math.round(index));
        Intrinsics.checkNotNullExpressionValue(value, "get(...)");
        return ((Number) value).doubleValue();
    }

    /**
     * Runs on the caller's thread; reports progress through progressCallback and the result through
     * resultCallback.
     */
    public final void run() {
        ArrayList<Double> samples = new ArrayList<>();
        try (DatagramSocket socket = new DatagramSocket()) {
            // connect fixes the peer, so send needs no address and receive accepts only datagrams
            // from that host and port.
            socket.connect(new InetSocketAddress(host, port));
            ByteBuffer ping = ByteBuffer.allocate(14);
            byte[] reply = new byte[64];
            boolean[] seen = new boolean[COUNT];
            long lastReply = System.nanoTime();
            // The loop ends after the last ping once all 400 replies are in, or earlier through
            // the grace break below.
            for (int sent = 0; sent <= COUNT && (sent < COUNT || samples.size() < COUNT); ) {
                if (sent < COUNT) {
                    ping.clear();
                    // Written big-endian, ByteBuffer's default byte order: the two header bytes, a
                    // 4-byte sequence and an 8-byte send time.
                    ping.put((byte) 0).put((byte) 6).putInt(sent).putLong(System.nanoTime());
                    try {
                        // A failed send is ignored; that ping simply gets no reply.
                        socket.send(new DatagramPacket(ping.array(), 14));
                    } catch (IOException ignored) {
                    }
                    sent++;
                    // Progress is reported at 20, 40 and so on up to 400, which makes twenty calls
                    // in all.
                    if (sent % 20 == 0) {
                        progressCallback.invoke(sent, COUNT);
                    }
                } else if ((System.nanoTime() - lastReply) / 1000000L > GRACE_MS) {
                    break;
                }
                long until = System.nanoTime() + INTERVAL_MS * 1000000L;
                long left;
                // Remaining time is counted in whole milliseconds, and the loop stops below 1 ms,
                // which also keeps the socket timeout above 0, the value that means wait forever.
                while ((left = (until - System.nanoTime()) / 1000000L) > 0) {
                    socket.setSoTimeout((int) left);
                    DatagramPacket packet = new DatagramPacket(reply, reply.length);
                    try {
                        socket.receive(packet);
                    } catch (SocketTimeoutException e) {
                        break;
                    } catch (IOException e) {
                        // A refused port reports as an error here; it is a lost reply.
                        continue;
                    }
                    ByteBuffer answer = ByteBuffer.wrap(reply, 0, packet.getLength());
                    // Only exact 14-byte echoes with the 0, 6 header are used; anything else is
                    // skipped and listening continues.
                    if (packet.getLength() == 14 && answer.get() == 0 && answer.get() == 6) {
                        int sequence = answer.getInt();
                        long sentAt = answer.getLong();
                        // Out-of-range and repeated sequence numbers are dropped, so each ping
                        // yields at most one sample.
                        if (sequence >= 0 && sequence < COUNT && !seen[sequence]) {
                            seen[sequence] = true;
                            lastReply = System.nanoTime();
                            // Halves the round trip while converting nanoseconds to milliseconds:
                            // a round trip of 3,000,000 ns gives 1.5.
                            samples.add((lastReply - sentAt) / 2e6);
                        }
                    }
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            // No socket, a bad port or a host that doesn't resolve: nothing was measured.
        }
        // With no samples the result is all zeros, including received, which signals that nothing
        // came back.
        if (samples.isEmpty()) {
            resultCallback.invoke(new PingResult(0, 0, 0, 0, 0));
            return;
        }
        Collections.sort(samples);
        // Sorting first lets the percentiles, minimum and maximum be read by index.
        resultCallback.invoke(new PingResult(samples.size(), percentile(samples, 0.5), percentile(samples, 0.95), samples.get(0), samples.get(samples.size() - 1)));
    }
}
