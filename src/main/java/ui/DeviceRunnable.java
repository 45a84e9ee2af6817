package ui;

import com.bw.controllergateway.MainActivity;

/** On the UI thread: the receiver at address took its first frame for the slot at position. */
public final class DeviceRunnable implements Runnable {
    public final MainActivity activity;
    public final String address;
    public final int position;

    public DeviceRunnable(MainActivity activity, String address, int position) {
        this.activity = activity;
        this.address = address;
        this.position = position;
    }

    @Override
    public final void run() {
        activity.getStatusText().setText("P" + (position + 1) + " is live on " + address);
    }
}
