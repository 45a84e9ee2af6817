package app.adb;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

import kotlin.jvm.internal.Intrinsics;

/**
 * Streams up to four controller slots to a receiver over UDP. Packets to the receiver start with
 * the session type and a packet kind: 1 hello (once a second), 2 a slot's 20-byte frame (sent when
 * it changes and repeated every 100 ms), 3 a slot's battery (slot, level or 255, charging). The
 * receiver answers a hello with kind 1, acknowledges a slot's first frame with kind 5 (slot), and
 * asks for rumble with kind 4 (slot, weak, strong).
 */
@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"}) public final class GatewaySession {
    public static final int REPEAT_MS = 100;
    public static final int HELLO_MS = 1000;
    public static final int SILENCE_MS = 3000;

    public final String host;
    public final int port;
    public final byte type;
    public final DiscoveryCallback statusCallback;
    public final ItemClickHandler liveCallback;
    public final DeviceVibrator rumbleListener;
    // Guards states, the three masks, batteryLevels and charging. Threads waiting on it are woken by
    // updateState.
    public final Object lock;
    public final Frame[] states;
    public volatile DatagramSocket socket;
    public int updatedMask;
    public Thread writerThread;
    public int pendingMask;
    public boolean running;
    public Thread readerThread;
    public Thread watchdogThread;
    public final int[] batteryLevels;
    public final int[] charging;
    public int changedMask;
    public volatile long lastReplyAt;
    public int acknowledgedMask;

    public GatewaySession(String host, int port, byte type, DiscoveryCallback statusCallback, ItemClickHandler liveCallback, DeviceVibrator rumbleListener) {
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.port = port;
        this.type = type;
        this.statusCallback = statusCallback;
        this.liveCallback = liveCallback;
        this.rumbleListener = rumbleListener;
        this.lock = new Object();
        // Four slots, indexed 0..3 by updateState and setBattery.
        this.states = new Frame[4];
        for (int i = 0; i < 4; i++) {
            this.states[i] = new Frame();
        }
        this.batteryLevels = new int[4];
        for (int i = 0; i < 4; i++) {
            // Every slot's level starts at 255 (no reading) rather than 0.
            this.batteryLevels[i] = 255;
        }
        this.charging = new int[4];
    }

    /** Stores the state for {@code slot} (0..3), marks it dirty and wakes waiting threads. */
    public final void updateState(int slot, Frame state) {
        Intrinsics.checkNotNullParameter(state, "state");
        if (slot >= 0 && slot < 4) {
            synchronized (this.lock) {
                this.states[slot].copyFrom(state);
                this.updatedMask |= 1 << slot;
                this.pendingMask |= 1 << slot;
                this.lock.notifyAll();
            }
        }
    }

    // Index outside 0..3 is ignored. Sets the slot's changedMask bit but, unlike updateState, does
    // not notify waiters.
    public final void setBattery(int slot, int level, int charging) {
        if (slot >= 0 && slot < 4) {
            synchronized (this.lock) {
                this.batteryLevels[slot] = level;
                this.charging[slot] = charging;
                this.changedMask |= 1 << slot;
            }
        }
    }

    /** Opens the socket and starts the writer, reader and watchdog threads. */
    public final void start() throws IOException {
        DatagramSocket opened = new DatagramSocket();
        opened.connect(new InetSocketAddress(host, port));
        socket = opened;
        synchronized (lock) {
            running = true;
        }
        lastReplyAt = System.currentTimeMillis();
        writerThread = new Thread(this::writeLoop, "cgw-writer");
        readerThread = new Thread(this::readLoop, "cgw-reader");
        watchdogThread = new Thread(this::watchLoop, "cgw-watchdog");
        for (Thread thread : new Thread[]{writerThread, readerThread, watchdogThread}) {
            thread.setDaemon(true);
            thread.start();
        }
    }

    /** Closes the socket and ends the three threads. */
    public final void stop() {
        synchronized (lock) {
            running = false;
            lock.notifyAll();
        }
        DatagramSocket closing = socket;
        if (closing != null) {
            closing.close();
        }
        for (Thread thread : new Thread[]{writerThread, readerThread, watchdogThread}) {
            if (thread != null) {
                thread.interrupt();
            }
        }
    }

    private void writeLoop() {
        ByteBuffer buffer = ByteBuffer.allocate(20);
        Frame[] snapshot = {new Frame(), new Frame(), new Frame(), new Frame()};
        int[] battery = new int[4];
        int[] charging = new int[4];
        int sequence = 0;
        long lastRepeat = 0;
        long lastHello = 0;
        try {
            while (true) {
                int frames;
                int batteries;
                synchronized (lock) {
                    if (running && pendingMask == 0 && changedMask == 0) {
                        lock.wait(REPEAT_MS);
                    }
                    if (!running) {
                        return;
                    }
                    long now = System.currentTimeMillis();
                    frames = pendingMask;
                    if (now - lastRepeat >= REPEAT_MS) {
                        // Frames are repeated so that a lost datagram is made good.
                        frames |= updatedMask;
                        lastRepeat = now;
                    }
                    batteries = changedMask;
                    pendingMask = 0;
                    changedMask = 0;
                    for (int slot = 0; slot < 4; slot++) {
                        snapshot[slot].copyFrom(states[slot]);
                        battery[slot] = batteryLevels[slot];
                        charging[slot] = this.charging[slot];
                    }
                }
                long now = System.currentTimeMillis();
                if (now - lastHello >= HELLO_MS) {
                    send(new byte[]{type, 1}, 2);
                    lastHello = now;
                }
                for (int slot = 0; slot < 4; slot++) {
                    if ((frames & 1 << slot) != 0) {
                        snapshot[slot].writeTo(buffer, sequence++, slot, type);
                        send(buffer.array(), 20);
                    }
                    if ((batteries & 1 << slot) != 0) {
                        send(new byte[]{type, 3, (byte) slot, (byte) battery[slot], (byte) charging[slot]}, 5);
                    }
                }
            }
        } catch (InterruptedException ended) {
            // stop() interrupted the wait.
        }
    }

    private void send(byte[] data, int length) {
        try {
            socket.send(new DatagramPacket(data, length));
        } catch (IOException e) {
            // A receiver that went away, or stop() closing the socket, fails this send only: the
            // writer goes on while the session runs.
        }
    }

    private void readLoop() {
        byte[] buffer = new byte[64];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (running) {
            try {
                socket.receive(packet);
            } catch (IOException e) {
                if (!running) {
                    return;
                }
                continue;
            }
            lastReplyAt = System.currentTimeMillis();
            int length = packet.getLength();
            if (length >= 5 && buffer[1] == 4) {
                rumbleListener.onRumble(buffer[2] & 3, buffer[3] & 0xff, buffer[4] & 0xff);
            } else if (length >= 3 && buffer[1] == 5) {
                int slot = buffer[2] & 3;
                boolean first;
                synchronized (lock) {
                    first = (acknowledgedMask & 1 << slot) == 0;
                    acknowledgedMask |= 1 << slot;
                }
                if (first) {
                    liveCallback.invoke(slot);
                }
            }
        }
    }

    /** Tells the status line once each time the receiver falls silent. */
    private void watchLoop() {
        boolean warned = false;
        try {
            while (running) {
                Thread.sleep(500);
                boolean silent = System.currentTimeMillis() - lastReplyAt > SILENCE_MS;
                if (silent && !warned && running) {
                    statusCallback.invoke("No reply from the receiver at " + host + ":" + port + ". Is it running?");
                } else if (!silent && warned && running) {
                    statusCallback.invoke("Receiver at " + host + ":" + port + " is answering again");
                }
                warned = silent;
            }
        } catch (InterruptedException ended) {
            // stop() ended the session.
        }
    }
}
