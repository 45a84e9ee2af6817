/*
 * Receives the final PingResult from the latency ping and posts a NetworkTask to the UI thread
 * with the dialog, the activity and the host. The argument is cast directly, so any object that is
 * not a PingResult throws ClassCastException.
 */
package app.adb;

import com.bw.controllergateway.MainActivity;
import androidx.appcompat.app.AlertDialog;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ResultUiCallback implements Function1 {
    public final MainActivity activity;
    public final AlertDialog dialog;
    public final String host;

    public ResultUiCallback(MainActivity mainActivity, AlertDialog dialog, String host) {
        this.activity = mainActivity;
        this.dialog = dialog;
        this.host = host;
    }

    @Override
    public final Object invoke(Object obj) {
        PingResult pingResult = (PingResult) obj;
        this.activity.runOnUiThread(new NetworkTask(this.dialog, this.activity, this.host, pingResult));
        return Unit.INSTANCE;
    }
}
