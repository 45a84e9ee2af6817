/*
 * Click handler bound to one fixed value. It dismisses the dialog first, so the dialog is gone
 * before the callback runs.
 */
package app.adb;

import android.view.View;

import kotlin.jvm.functions.Function1;
import ui.GatewayDialog;

/** Dismisses the dialog, then passes the chosen value to the callback. */
public final class DismissAndInvokeListener implements View.OnClickListener {
    public final GatewayDialog dialog;
    public final Function1 callback;
    public final int value;

    public DismissAndInvokeListener(GatewayDialog dialog, Function1 callback, int value) {
        this.dialog = dialog;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        // value is autoboxed to Integer because Function1 takes an Object.
        this.callback.invoke(this.value);
    }
}
