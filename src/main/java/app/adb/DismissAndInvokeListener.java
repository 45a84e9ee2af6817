package app.adb;

import android.view.View;

import functions.UnaryCallback;
import ui.GatewayDialog;

/** Dismisses the dialog, then passes the chosen value to the callback. */
public final class DismissAndInvokeListener implements View.OnClickListener {
    public final GatewayDialog dialog;
    public final UnaryCallback callback;
    public final int value;

    public DismissAndInvokeListener(GatewayDialog dialog, UnaryCallback callback, int value) {
        this.dialog = dialog;
        this.callback = callback;
        this.value = value;
    }

    /**
     * Dismisses before invoking, so the dialog is already closed even if the callback throws.
     */
    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
        this.callback.invoke(this.value);
    }
}
