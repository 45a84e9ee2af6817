/*
 * Wires the license dialog's buttons once the dialog is shown: positive goes to
 * ActivateClickListener, neutral to StoreClickListener, and the separate deactivate button to
 * DeactivateClickListener. The activate and deactivate listeners share the same progress bar,
 * message view, key field and controller, so both update one set of views.
 */
package app.adb;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function0;

public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final MaterialButton deactivateButton;
    public final TextInputEditText keyInput;
    public final TextView messageView;
    public final LicenseController controller;
    public final ProgressBar progressBar;
    public final Function0 onSuccess;

    public DialogShowListener(AlertDialog dialog, MaterialButton deactivateButton, TextInputEditText keyInput, TextView messageView, LicenseController controller, ProgressBar progressBar, Function0 onSuccess) {
        this.dialog = dialog;
        this.deactivateButton = deactivateButton;
        this.keyInput = keyInput;
        this.messageView = messageView;
        this.controller = controller;
        this.progressBar = progressBar;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialogHolder = this.dialog;
        // AlertDialog creates its buttons only when it is shown, which is why this wiring happens
        // in onShow.
        Button button = dialogHolder.getButton(DialogInterface.BUTTON_POSITIVE);
        View view = dialogHolder.getButton(DialogInterface.BUTTON_NEUTRAL);
        TextInputEditText textInputEditText = this.keyInput;
        TextView textView = this.messageView;
        ProgressBar progressBar = this.progressBar;
        MaterialButton materialButton = this.deactivateButton;
        Function0 function0 = this.onSuccess;
        LicenseController licenseController = this.controller;
        // Setting a listener directly on the positive button replaces the default click handling,
        // so a click no longer dismisses the dialog by itself; the listener receives the dialog
        // and onSuccess instead.
        button.setOnClickListener(new ActivateClickListener(button, progressBar, textView, licenseController, materialButton, textInputEditText, dialogHolder, function0));
        view.setOnClickListener(new StoreClickListener(0, licenseController, textView));
        materialButton.setOnClickListener(new DeactivateClickListener(button, progressBar, textView, licenseController, materialButton, textInputEditText));
    }
}
