package app.adb;

import com.bw.controllergateway.MainActivity;
import dialog.ModalDialog;
import functions.Function2;
import lang.Unit;

/**
 * Takes two numbers from the ping thread and posts them to the UI thread together with the host
 * and dialog.
 */
public final class PairResultCallback implements Function2 {
    public final MainActivity activity;
    public final ModalDialog dialog;
    public final String host;

    public PairResultCallback(MainActivity mainActivity, ModalDialog dialog, String host) {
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
