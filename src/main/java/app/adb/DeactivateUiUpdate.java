/*
 * Applies a deactivation result on the UI thread after unlocking the dialog's controls and
 * refreshing the license button label. Success hides the deactivate button and confirms the
 * deactivation in the dialog's message line, and the dialog stays open. An error only shows its
 * message, leaving the deactivate button visible for another try.
 */
package app.adb;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

public final class DeactivateUiUpdate implements Runnable {
    public final LicenseController controller;
    public final ActivationResult result;
    public final MaterialButton deactivateButton;
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final Button button;
    public final TextInputEditText keyInput;

    public DeactivateUiUpdate(
            LicenseController controller,
            ActivationResult result,
            MaterialButton deactivateButton,
            TextView messageView,
            ProgressBar progressBar,
            Button button,
            TextInputEditText keyInput
    ) {
        this.controller = controller;
        this.result = result;
        this.deactivateButton = deactivateButton;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.button = button;
        this.keyInput = keyInput;
    }

    @Override
    public final void run() {
        ProgressBar progressBar = this.progressBar;
        Button button = this.button;
        MaterialButton deactivateButton = this.deactivateButton;
        TextInputEditText keyInput = this.keyInput;
        // Done before the branch so both outcomes leave the controls usable and the label based on
        // the manager's current state, which after a successful deactivation has been cleared.
        LicenseController.setBusy(progressBar, button, deactivateButton, keyInput, false);
        controller.updateLicenseButton();

        ActivationResult result = this.result;
        TextView messageView = this.messageView;
        if (result instanceof SuccessResult) {
            // Hidden because no stored license remains for it to act on; showLicenseDialog shows
            // it again only when a key and an instance id are stored.
            deactivateButton.setVisibility(View.GONE);
            messageView.setText("This device has been deactivated.");
        } else if (result instanceof ErrorResult) {
            ErrorResult errorResult = (ErrorResult) result;
            messageView.setText(errorResult.message);
        } else {
            // Only an ActivationResult subclass other than these two reaches this.
            throw new kotlin.NoWhenBranchMatchedException();
        }
    }
}
