package app.adb;

import java.net.DatagramSocket;

import runtime.Intrinsics;

@SuppressWarnings({"unused","RedundantSuppression","FieldCanBeLocal"}) public final class GatewaySession {

    public final String host;
    public final int port;
    public final byte type;
    public final DiscoveryCallback callback;
    public final ItemClickHandler handler;
    public final DeviceVibrator observer;
    // Guards states, the three masks, values and extras. Threads waiting on it are woken by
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
    public final int[] values;
    public final int[] extras;
    public int changedMask;

    public GatewaySession(String host, int port, byte type, DiscoveryCallback callback, ItemClickHandler handler, DeviceVibrator observer) {
        Intrinsics.checkNotNullParameter(host, "host");
        this.host = host;
        this.port = port;
        this.type = type;
        this.callback = callback;
        this.handler = handler;
        this.observer = observer;
        this.lock = new Object();
        // Four slots, indexed 0..3 by updateState and setSlot.
        Frame[] frames = new Frame[4];
        for (int i = 0; i < 4; i++) {
            frames[i] = new Frame();
        }
        this.states = frames;
        int[] initialValues = new int[4];
        for (int i = 0; i < 4; i++) {
            // Every slot's value starts at 255 rather than 0.
            initialValues[i] = 255;
        }
        this.values = initialValues;
        this.extras = new int[4];
    }

    /** Stores the state for slot {@code m} (0..3), marks it dirty and wakes waiting threads. */
    public final void updateState(int m, Frame state) {
        Intrinsics.checkNotNullParameter(state, "state");
        if (m >= 0 && m < 4) {
            synchronized (this.lock) {
                this.states[m].copyFrom(state);
                this.updatedMask |= 1 << m;
                this.pendingMask |= 1 << m;
                this.lock.notifyAll();
            }
        }
    }

    // Index outside 0..3 is ignored. Sets the slot's changedMask bit but, unlike updateState, does
    // not notify waiters.
    public final void setSlot(int middle, int adjusted, int value) {
        if (middle >= 0 && middle < 4) {
            synchronized (this.lock) {
                this.values[middle] = adjusted;
                this.extras[middle] = value;
                this.changedMask |= 1 << middle;
            }
        }
    }
}
