/*
 * Takes the two numbers reported by the latency ping, converts them to ints, and posts a
 * UiUpdateTask with mode 1, the host and the progress dialog to the UI thread. This way the dialog
 * is updated from the UI thread rather than from the ping worker.
 */
package app.adb;

import com.bw.controllergateway.MainActivity;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class PairResultCallback implements Function2 {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String host;

    public PairResultCallback(MainActivity mainActivity, AlertDialog dialog, String host) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Number) obj).intValue();
        int intValue2 = ((Number) obj2).intValue();
        this.activity.runOnUiThread(new UiUpdateTask(this.host, intValue, intValue2, 1, this.dialog));
        return Unit.INSTANCE;
    }
}
