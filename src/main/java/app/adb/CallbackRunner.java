/*
 * Wraps a connection so that running it closes the connection quietly. Every mode takes the same
 * path, so the mode value does not change the outcome, and a null connection makes the run do
 * nothing.
 */
package app.adb;

/**
 * Closes the given connection, if there is one.
 */
public final class CallbackRunner implements Runnable {
    public final int mode;
    public final AdbConnection connection;

    public CallbackRunner(AdbConnection connection, int mode) {
        this.mode = mode;
        this.connection = connection;
    }

    @Override
    public void run() {
        switch (mode) {
            case 0:
                if (connection != null) {
                    connection.closeQuietly();
                }
                return;
            case 1:
                if (connection != null) {
                    connection.closeQuietly();
                }
                return;
            default:
                if (connection != null) {
                    connection.closeQuietly();
                }
                return;
        }
    }
}
