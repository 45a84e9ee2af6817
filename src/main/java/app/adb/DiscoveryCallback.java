/*
 * Receives results from a discovery run, which may arrive on a worker thread, and hands them to
 * the UI thread as a ResultsUpdateTask. Mode 0 takes the list of found PCs. Any other mode takes
 * an error message string.
 */
package app.adb;

import android.app.Activity;

import com.bw.controllergateway.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import ui.ResultsUpdateTask;

import java.util.List;

public final class DiscoveryCallback implements Function1 {
    public final int which;
    public final MainActivity activity;

    public DiscoveryCallback(MainActivity mainActivity, int which) {
        this.which = which;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        Activity mainActivity = this.activity;
        switch (this.which) {
            case 0:
                List list = (List) obj;
                Intrinsics.checkNotNullParameter(list, "pcs");
                // Task code 3 is used for the list and task code 4 for the message.
                mainActivity.runOnUiThread(new ResultsUpdateTask(3, mainActivity, list));
                return Unit.INSTANCE;
            default:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "msg");
                mainActivity.runOnUiThread(new ResultsUpdateTask(4, mainActivity, str));
                return Unit.INSTANCE;
        }
    }
}
