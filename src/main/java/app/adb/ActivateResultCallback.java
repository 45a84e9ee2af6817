/*
 * Receives the outcome of an activation attempt as a Function1 taking an ActivationResult and
 * moves it to the main thread. It keeps the same views, controller, dialog and success action as
 * the click listener that built it, copies them with the result into an ActivationUiUpdate and
 * posts that through the controller's activity. It can therefore be called from a worker thread,
 * while every widget change happens later in ActivationUiUpdate.run.
 */
package app.adb;

import android.app.Activity;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import kotlin.Unit;

public final class ActivateResultCallback implements Function1 {
    public final LicenseController controller;
    public final AlertDialog dialog;
    public final Function0 onSuccess;
    public final TextView messageView;
    public final ProgressBar progressBar;
    public final Button button;
    public final MaterialButton deactivateButton;
    public final TextInputEditText keyInput;

    public ActivateResultCallback(
            Button button,
            ProgressBar progressBar,
            TextView messageView,
            LicenseController controller,
            MaterialButton deactivateButton,
            TextInputEditText keyInput,
            AlertDialog dialog,
            Function0 onSuccess
    ) {
        this.controller = controller;
        this.dialog = dialog;
        this.onSuccess = onSuccess;
        this.messageView = messageView;
        this.progressBar = progressBar;
        this.button = button;
        this.deactivateButton = deactivateButton;
        this.keyInput = keyInput;
    }

    @Override
    public final Object invoke(Object obj) {
        // Anything that is not an ActivationResult fails this cast with ClassCastException, and
        // the check below rejects a null result before any view is touched.
        ActivationResult result = (ActivationResult) obj;
        Intrinsics.checkNotNullParameter(result, "result");
        LicenseController controller = this.controller;
        Activity activity = controller.activity;
        AlertDialog dialog = this.dialog;
        Function0 onSuccess = this.onSuccess;
        TextView messageView = this.messageView;
        ProgressBar progressBar = this.progressBar;
        MaterialButton deactivateButton = this.deactivateButton;
        TextInputEditText keyInput = this.keyInput;
        Button button = this.button;
        // Android views may only be changed on the main thread, so the update is queued there
        // rather than run here; when already on the main thread, runOnUiThread runs it at once.
        activity.runOnUiThread(new ActivationUiUpdate(
                controller,
                result,
                dialog,
                onSuccess,
                messageView,
                progressBar,
                button,
                deactivateButton,
                keyInput
        ));
        // Unit is returned only to meet the Function1 contract; callers get no value.
        return Unit.INSTANCE;
    }
}
