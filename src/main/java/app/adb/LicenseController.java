/*
 * Coordinates licensing for the main activity: it owns a LicenseManager bound to that activity,
 * keeps the license button label in step with license and trial state, adds unlicensed usage time
 * to a stored trial total and builds the license dialog. The dialog's controls are created in
 * showLicenseDialog and handed through DialogShowListener onward, while the activate and
 * deactivate listeners share setBusy to lock and unlock them around a request. Their UI updates
 * call updateLicenseButton again once a result arrives. A Handler on the main looper and an
 * InputPollTask bound to this controller are also created here.
 */
package app.adb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.license.LicenseManager;
import app.tasks.InputPollTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class LicenseController {
    public final MainActivity activity;
    public final LicenseManager licenseManager;
    public final Handler handler;
    public final InputPollTask tickRunnable;
    /**
     * elapsedRealtime of the previous accumulateTrialTime call; the gap from it to the next call
     * is what gets added.
     */
    public long lastElapsedMs;
    public boolean busy;
    public boolean validated;
    public boolean expired;

    public LicenseController(MainActivity a) {
        Intrinsics.checkNotNullParameter(a, "a");
        activity = a;
        // The fields first and second are filled after construction: first gets the activity,
        // second a Kotlin lazy whose ActionDispatcher initializer runs only on first access.
        LicenseManager manager = new LicenseManager(0);
        manager.first = a;
        manager.second = kotlin.LazyKt.lazy(new ActionDispatcher(2, manager));
        licenseManager = manager;
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        handler = new Handler(Looper.getMainLooper());
        tickRunnable = new InputPollTask(8, this);
    }

    public static void setBusy(
            ProgressBar progressBar,
            Button button,
            MaterialButton deactivateButton,
            TextInputEditText keyInput,
            boolean busy
    ) {
        // Called with true before a request and with false in each UI update, so the spinner shows
        // and the three inputs are disabled while work is pending.
        progressBar.setVisibility(busy ? View.VISIBLE : View.GONE);
        button.setEnabled(!busy);
        deactivateButton.setEnabled(!busy);
        keyInput.setEnabled(!busy);
    }

    // Adds the time elapsed since the last call to the stored trial usage while unlicensed
    public final void accumulateTrialTime() {
        // elapsedRealtime counts from boot and is not moved by changes to the wall clock, so
        // resetting the device clock doesn't alter the measured gap.
        long now = SystemClock.elapsedRealtime();
        long delta = now - lastElapsedMs;
        lastElapsedMs = now;
        // Two calls within the same millisecond give a zero gap and write nothing.
        if (delta <= 0) return;
        LicenseManager manager = licenseManager;
        if (!manager.isLicenseValid() && delta > 0) {
            SharedPreferences prefs = manager.prefs();
            // Example: a stored total of 120000 ms plus a 5000 ms gap stores 125000; with no
            // stored value the total starts from 0.
            long total = prefs.getLong("trialUsedMs", 0L);
            prefs.edit().putLong("trialUsedMs", total + delta).apply();
        }
    }

    public final void updateLicenseButton() {
        TextView licenseButton = activity.licenseButton;
        // licenseButton is a late-initialized view; calling this before the activity assigns it
        // throws UninitializedPropertyAccessException.
        if (licenseButton == null) {
            Intrinsics.throwUninitializedPropertyAccessException("licenseButton");
            throw null;
        }
        LicenseManager manager = licenseManager;
        String label;
        if (manager.isLicenseValid()) {
            label = "Licensed \u2713 \u2014 Manage";
        } else {
            // A zero or negative remainder counts as an ended trial.
            boolean trialLeft = manager.getTrialRemainingMs() > 0;
            if (trialLeft) {
                // Rounds up so a partial minute still counts: 61000 ms gives 61000 / 60000.0 =
                // 1.02, shown as 2 min, 60000 ms shows 1 and 1 ms also shows 1.
                int minutes = (int) Math.ceil(manager.getTrialRemainingMs() / 60000.0);
                label = "Trial: " + minutes + " min left \u2014 Activate";
            } else {
                label = "Trial ended \u2014 Activate license";
            }
        }
        licenseButton.setText(label);
    }

    public final void showLicenseDialog(final Function0<Unit> onSuccess) {
        final Context ctx = activity;
        final int pad = ctx.getResources().getDimensionPixelSize(R.dimen.spaceM);

        LinearLayout container = new LinearLayout(ctx);
        container.setOrientation(LinearLayout.VERTICAL);
        // spaceM sets the side padding; the top uses half of it and the bottom none.
        container.setPadding(pad, pad / 2, pad, 0);

        TextView message = new TextView(ctx);
        LicenseManager manager = licenseManager;
        String messageText;
        // Checked in the same order as the button label: a valid license first, then an ended
        // trial, else the plain prompt for a trial still running.
        if (manager.isLicenseValid()) {
            messageText = "This device is licensed. You can move your license to another device by deactivating here first.";
        } else if (manager.getTrialRemainingMs() <= 0) {
            messageText = "Trial ended \u2014 activate to keep playing. Enter the license key from your purchase email to activate this device.";
        } else {
            messageText = "Enter the license key from your purchase email to activate this device.";
        }
        message.setText(messageText);

        final TextInputEditText keyInput = new TextInputEditText(ctx);
        // No-suggestions plain text keeps the keyboard from offering completions for the key.
        keyInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        String existingKey = manager.getLicenseKey();
        // Prefills any stored key so a retry or a licensed user need not retype it; an empty field
        // is used when none is stored.
        keyInput.setText(existingKey != null ? existingKey : "");

        TextInputLayout keyLayout = new TextInputLayout(ctx);
        keyLayout.setHint("License key");
        keyLayout.setBoxBackgroundMode(TextInputLayout.BOX_BACKGROUND_OUTLINE);
        keyLayout.addView(keyInput);

        final ProgressBar progress = new ProgressBar(ctx);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);

        final MaterialButton deactivateBtn = new MaterialButton(ctx);
        deactivateBtn.setText("Deactivate this device");

        String storedKey = manager.getLicenseKey();
        // The deactivate button shows only when both a key and an instance id are stored, the same
        // pair DeactivateClickListener needs for a remote request.
        boolean hasInstance = storedKey != null && manager.getInstanceId() != null;
        deactivateBtn.setVisibility(hasInstance ? View.VISIBLE : View.GONE);

        container.addView(message);

        LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        keyParams.topMargin = pad;
        container.addView(keyLayout, keyParams);

        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        progressParams.topMargin = pad;
        container.addView(progress, progressParams);

        LinearLayout.LayoutParams deactivateParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        deactivateParams.topMargin = pad;
        container.addView(deactivateBtn, deactivateParams);

        // The buttons are created with null listeners; an AlertDialog's buttons can only be
        // fetched once it is shown, which is when DialogShowListener receives the dialog and its
        // controls.
        AlertDialog dialog = new MaterialAlertDialogBuilder(ctx)
                .setTitle("Controller Gateway license")
                .setView(container)
                .setPositiveButton("Activate", null)
                .setNeutralButton("Buy a license", null)
                .setNegativeButton("Close", null)
                .create();

        // Set before show() so the listener is in place when the dialog appears.
        dialog.setOnShowListener(new DialogShowListener(dialog, deactivateBtn, keyInput, message, this, progress, onSuccess));
        dialog.show();
    }
}
