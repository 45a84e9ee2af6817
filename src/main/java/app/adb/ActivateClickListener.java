/*
 * Handles a tap on the license dialog's activate button. It reads and trims the typed key and, if
 * nothing is left, only prompts for one. Otherwise it locks the dialog controls, shows a progress
 * message and builds an ActivateResultCallback holding the same views, controller, dialog and
 * success action. It then starts a new thread running ActivateTask with that callback, the
 * controller's LicenseManager and the key, so onClick returns at once while the task runs on its
 * own thread.
 */
package app.adb;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.functions.Function0;

import app.license.LicenseManager;

public final class ActivateClickListener implements View.OnClickListener {
    public final Button button;
    public final ProgressBar progressBar;
    public final TextView messageView;
    public final LicenseController controller;
    public final MaterialButton deactivateButton;
    public final TextInputEditText keyInput;
    public final AlertDialog dialog;
    public final Function0 onSuccess;

    public ActivateClickListener(
            Button button,
            ProgressBar progressBar,
            TextView messageView,
            LicenseController controller,
            MaterialButton deactivateButton,
            TextInputEditText keyInput,
            AlertDialog dialog,
            Function0 onSuccess
    ) {
        this.button = button;
        this.progressBar = progressBar;
        this.messageView = messageView;
        this.controller = controller;
        this.deactivateButton = deactivateButton;
        this.keyInput = keyInput;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
    }

    @Override
    public final void onClick(View v) {
        // String.valueOf gives the text "null" for a null Editable instead of failing, and
        // trimming drops surrounding spaces and line breaks so a pasted key is used without them.
        String key = kotlin.text.StringsKt.trim(String.valueOf(keyInput.getText())).toString();
        // A key of only whitespace trims to empty and stops here, before any control is disabled.
        if (key.length() == 0) {
            messageView.setText("Enter your license key.");
            return;
        }
        // Locks the activate, deactivate and key controls and shows the spinner so a second tap
        // can't start another activation while one runs; ActivationUiUpdate unlocks them again.
        LicenseController.setBusy(progressBar, button, deactivateButton, keyInput, true);
        messageView.setText("Activating\u2026");

        LicenseManager manager = controller.licenseManager;
        ActivateResultCallback callback = new ActivateResultCallback(
                button,
                progressBar,
                messageView,
                controller,
                deactivateButton,
                keyInput,
                dialog,
                onSuccess
        );

        // getClass() throws NullPointerException if the controller has no manager, before any
        // thread is created.
        manager.getClass();
        // The callback carries every view the result handling must touch, because the task thread
        // holds none of them itself.
        Thread t = new Thread(new androidx.emoji2.text.ActivateTask(callback, manager, key, 6));
        t.start();
    }
}
