/*
 * Builds a ServiceHandle for the main screen. It takes the session from the activity, extracts
 * both reader binaries into the app's files, and wires a kind-1 ConnectionCallbacks so that a
 * dropped reader resets that session.
 */
package background;

import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;

import app.adb.ConnectionCallbacks;
import app.adb.PairingSession;
import app.license.ServiceHandle;

/** BackgroundService's companion: makes a fresh handle for the main screen's session. */
public final class ServiceCompanion {
    public ServiceHandle createHandle(MainActivity activity) {
        PairingSession session = activity.controllerService;
        // Both binaries are copied on every call, because connect chooses between them only later,
        // by the device's ABI.
        return new ServiceHandle(activity.getApplicationContext(),
                session.extractBinary(R.raw.cgw_reader_arm, "cgw_reader_arm"),
                session.extractBinary(R.raw.cgw_reader_arm64, "cgw_reader_arm64"),
                new ConnectionCallbacks(session, 1));
    }
}
