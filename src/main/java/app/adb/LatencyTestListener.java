/*
 * On a long press, reads the host and port fields, shows a progress dialog and starts a latency
 * ping on a named background thread. PingStats receives two callbacks bound to the same dialog and
 * host, and both post their outcomes back to the UI thread.
 */
package app.adb;

import android.view.View;

import androidx.activity.DispatchRunnable;
import com.bw.controllergateway.MainActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import androidx.appcompat.app.AlertDialog;
import kotlin.text.StringsKt;

public final class LatencyTestListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public LatencyTestListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity mainActivity = this.activity;
        String host = StringsKt.trim(mainActivity.getIpField().getText().toString()).toString();
        Integer port = StringsKt.toIntOrNull(mainActivity.getPortField().getText().toString());
        // A blank host, or a port that does not parse as an integer, stops here with a status
        // message and no dialog.
        if (host.length() == 0 || port == null) {
            mainActivity.getStatusText().setText("Set the device IP first");
        } else {
            // The dialog is not cancelable, so neither the back button nor a tap outside it can
            // close it while the ping runs.
            AlertDialog dialog = (AlertDialog) new MaterialAlertDialogBuilder(mainActivity).setTitle((CharSequence) "Latency test").setMessage((CharSequence) "Pinging " + host + "…\n\nMake sure the receiver is running (PC app open, or Fire Stick armed).").setCancelable(false).create();
            Intrinsics.checkNotNullExpressionValue(dialog, "create(...)");
            dialog.show();
            PingStats pingStats = new PingStats(host, port, new PairResultCallback(mainActivity, dialog, host), new ResultUiCallback(mainActivity, dialog, host));
            new Thread(new DispatchRunnable(3, pingStats), "cgw-latency").start();
        }
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
