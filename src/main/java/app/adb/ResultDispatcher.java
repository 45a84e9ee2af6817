/*
 * Adapts background callbacks to UI-thread work. Each invoke casts the value for its mode and
 * posts a matching Runnable through runOnUiThread, so the view updates run on the UI thread.
 */
package app.adb;

import androidx.annotation.NonNull;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import ui.ResultsUpdateTask;

/**
 * Posts a callback's value to the UI thread.
 */
public final class ResultDispatcher implements Function1<Object, Unit> {
    /** 0 = a port number, 2 = search results, other modes = a status message. */
    public final int mode;
    public final PairingSession controller;

    public ResultDispatcher(@NonNull PairingSession controller, int mode) {
        this.mode = mode;
        this.controller = controller;
    }

    @NonNull
    @Override
    public Unit invoke(Object value) {
        switch (mode) {
            case 0: {
                // A null or non-Integer value throws here, before anything is posted.
                int port = (Integer) value;
                controller.activity.runOnUiThread(new UiUpdate(port, controller, 0));
                return Unit.INSTANCE;
            }
            case 1: {
                String msg = (String) value;
                // Mode 1 maps to StatusTextUpdater mode 2 and the default maps to its mode 0, and
                // both of those always show the text. Mode 3 maps to mode 1, which shows the text
                // only while a start is in progress.
                controller.activity.runOnUiThread(new StatusTextUpdater(controller, msg, 2));
                return Unit.INSTANCE;
            }
            case 2: {
                List list = (List) value;
                controller.activity.runOnUiThread(new ResultsUpdateTask(2, controller, list));
                return Unit.INSTANCE;
            }
            case 3: {
                String msg = (String) value;
                controller.activity.runOnUiThread(new StatusTextUpdater(controller, msg, 1));
                return Unit.INSTANCE;
            }
            default: {
                String msg = (String) value;
                controller.activity.runOnUiThread(new StatusTextUpdater(controller, msg, 0));
                return Unit.INSTANCE;
            }
        }
    }
}
