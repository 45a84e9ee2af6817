package app.adb;

/**
 * Closes the given connection, if there is one.
 */
public final class CallbackRunner implements Runnable {
    public final int mode;
    public final AdbConnection activity;

    public CallbackRunner(AdbConnection activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void run() {
        // All three modes do the same. A null connection is allowed and simply ignored.
        switch (mode) {
            case 0:
                if (activity != null) {
                    activity.closeQuietly();
                }
                return;
            case 1:
                if (activity != null) {
                    activity.closeQuietly();
                }
                return;
            default:
                if (activity != null) {
                    activity.closeQuietly();
                }
                return;
        }
    }
}
