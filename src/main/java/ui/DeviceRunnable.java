package ui;

import com.bw.controllergateway.MainActivity;

/** On the UI thread: the receiver at address took its first frame for slot (0..3). */
public final class DeviceRunnable implements Runnable {
    public final MainActivity activity;
    public final String address;
    public final int slot;

    public DeviceRunnable(MainActivity activity, String address, int slot) {
        this.activity = activity;
        this.address = address;
        this.slot = slot;
    }

    @Override
    public final void run() {
        activity.getStatusText().setText("P" + (slot + 1) + " is live on " + address);
    }
}
