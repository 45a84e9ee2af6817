/*
 * Runs one of two jobs chosen by kind. Kind 0 carries out a connection attempt for a
 * PairingSession: it checks the host when fireStickMode is set, then extracts the reader binaries
 * and connects a ServiceHandle, sending every outcome to the UI thread tagged with the attempt's
 * token. Any other kind only sets the message of an AlertDialog.
 */
package app.adb;

import android.content.Context;
import android.widget.TextView;

import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;

import androidx.transition.DiscoveryState;

import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AlertDialog;
import app.license.ServiceHandle;

import java.io.File;

public final class UiUpdateTask implements Runnable {
    public final int kind;
    public final Object target;
    public final String host;
    public final int port;
    public final int token;

    public UiUpdateTask(String host, int port, int token, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.host = host;
        this.port = port;
        this.token = token;
    }

    @Override
    public final void run() {
        Object target = this.target;
        switch (this.kind) {
            case 0:
                PairingSession pairingSession = (PairingSession) target;
                MainActivity mainActivity = pairingSession.activity;
                boolean fireStickMode = mainActivity.fireStickMode;
                int token = this.token;
                if (fireStickMode) {
                    // In fireStickMode, a UiUpdate carrying the same token is posted before any
                    // checks start.
                    mainActivity.runOnUiThread(new UiUpdate(token, pairingSession, 2));
                }
                MainActivity mainActivity2 = pairingSession.activity;
                String str = this.host;
                // An invalid host, or one that fails checkReachable, ends the attempt here with a
                // UI update; outside fireStickMode both checks are skipped.
                if (mainActivity2.fireStickMode && !PairingSession.isValidHost(str)) {
                    mainActivity2.runOnUiThread(new ReachabilityTask(token, pairingSession, str, 2));
                } else if (mainActivity2.fireStickMode && !pairingSession.checkReachable(str)) {
                    mainActivity2.runOnUiThread(new UiUpdate(token, pairingSession, 3));
                } else {
                    // Both the arm and arm64 reader binaries are extracted on every attempt and
                    // handed to the new ServiceHandle.
                    File extractBinary = pairingSession.extractBinary(R.raw.cgw_reader_arm, "cgw_reader_arm");
                    File extractBinary2 = pairingSession.extractBinary(R.raw.cgw_reader_arm64, "cgw_reader_arm64");
                    Context applicationContext = mainActivity2.getApplicationContext();
                    Intrinsics.checkNotNullExpressionValue(applicationContext, "getApplicationContext(...)");
                    ConnectionCallbacks connectionCallbacks = new ConnectionCallbacks(pairingSession, 1);
                    ServiceHandle serviceHandle = new ServiceHandle(applicationContext, extractBinary, extractBinary2, connectionCallbacks);
                    int i = this.port;
                    // connect returns its DiscoveryState directly, and PairingTask then applies it
                    // on the UI thread unless the token has gone stale.
                    DiscoveryState discoveryState = serviceHandle.connect(i, str);
                    mainActivity2.runOnUiThread(new PairingTask(token, pairingSession, discoveryState, serviceHandle, str, i));
                }
                return;
            default:
                // Example: host "box", port 40 and token 400 give "Pinging box…  40/400", so port
                // and token are simply the two numbers shown after the host.
                String str2 = "Pinging " + this.host + "\u2026  " + this.port + "/" + this.token;
                ((AlertDialog) target).setMessage(str2);
                return;
        }
    }
}
