/*
 * Carries a deactivation outcome back to the UI thread. It is invoked with an ActivationResult
 * either by NetworkTask from its worker thread or directly by DeactivateClickListener, and wraps
 * the result with its stored views and controller in a DeactivateUiUpdate posted through the
 * controller's activity.
 */
package app.adb;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DeactivateResultCallback implements Function1 {
    public final LicenseController controller;
    public final MaterialButton deactivateButton;
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final Button button;
    public final TextInputEditText keyInput;

    public DeactivateResultCallback(
            Button button,
            ProgressBar progressBar,
            TextView messageView,
            LicenseController controller,
            MaterialButton deactivateButton,
            TextInputEditText keyInput
    ) {
        this.controller = controller;
        this.deactivateButton = deactivateButton;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.button = button;
        this.keyInput = keyInput;
    }

    @Override
    public final Object invoke(Object obj) {
        // An argument that is not an ActivationResult fails the cast, and a null one fails the
        // check that follows.
        ActivationResult result = (ActivationResult) obj;
        Intrinsics.checkNotNullParameter(result, "result");
        LicenseController controller = this.controller;
        // Unlike the activation callback it holds no dialog or success action, because a
        // deactivation leaves the dialog open.
        controller.activity.runOnUiThread(new DeactivateUiUpdate(
                controller,
                result,
                deactivateButton,
                messageView,
                progressBar,
                button,
                keyInput
        ));
        return Unit.INSTANCE;
    }
}
