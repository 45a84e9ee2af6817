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

/**
 * Buttons are read from the dialog controller only once the dialog is shown. Listeners set here
 * replace any earlier ones on those views.
 */
public final class DialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialogHolder;
    public final MaterialButton connectButton;
    public final TextInputEditText ipInput;
    public final TextView statusView;
    public final LicenseController progressState;
    public final ProgressBar progressBar;
    public final Function0 action;

    public DialogShowListener(AlertDialog dialogHolder, MaterialButton materialButton, TextInputEditText textInputEditText, TextView textView, LicenseController licenseController, ProgressBar progressBar, Function0 function0) {
        this.dialogHolder = dialogHolder;
        this.connectButton = materialButton;
        this.ipInput = textInputEditText;
        this.statusView = textView;
        this.progressState = licenseController;
        this.progressBar = progressBar;
        this.action = function0;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog dialogHolder = this.dialogHolder;
        Button button = dialogHolder.getButton(DialogInterface.BUTTON_POSITIVE);
        View view = dialogHolder.getButton(DialogInterface.BUTTON_NEUTRAL);
        TextInputEditText textInputEditText = this.ipInput;
        TextView textView = this.statusView;
        ProgressBar progressBar = this.progressBar;
        MaterialButton materialButton = this.connectButton;
        Function0 function0 = this.action;
        LicenseController licenseController = this.progressState;
        // All three listeners share the same progress bar, status text and controller, so each
        // one's state changes show in one place.
        button.setOnClickListener(new ActivateClickListener(button, progressBar, textView, licenseController, materialButton, textInputEditText, dialogHolder, function0));
        view.setOnClickListener(new StoreClickListener(0, licenseController, textView));
        materialButton.setOnClickListener(new DeactivateClickListener(button, progressBar, textView, licenseController, materialButton, textInputEditText));
    }
}
