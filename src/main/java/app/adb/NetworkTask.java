/*
 * One Runnable for three jobs, selected by mode, whose generic fields are reused per job. For the
 * license modes target is the LicenseManager, key the license key, extra the instance id and
 * callback receives the outcome; these modes send a parameter map through
 * LicenseManager.postLicenseRequest and act on the returned JSON, and the click listeners run them
 * on new threads. For the latency mode, built by the four-argument constructor, target is an open
 * dialog, extra the activity, key a label and callback a PingResult; it dismisses and shows
 * dialogs, which Android allows only on the UI thread.
 */
package app.adb;

import com.bw.controllergateway.MainActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.util.Map;

import kotlin.Function;
import kotlin.Pair;

import org.json.JSONObject;

import app.license.LicenseManager;

public final class NetworkTask implements Runnable {
    public final int mode;
    public final Object target;
    public final String key;
    public final Object extra;
    public final Object callback;

    /**
     * Always mode 2, so run() takes the default branch.
     */
    public NetworkTask(AlertDialog dialog, MainActivity activity, String label, PingResult result) {
        this.mode = 2;
        this.target = dialog;
        this.extra = activity;
        this.key = label;
        this.callback = result;
    }

    /**
     * Mode 0 expects callback to be an ActionDispatcher and mode 1 a DeactivateResultCallback;
     * run() casts to these after the request, so a mismatched pair fails with ClassCastException.
     */
    public NetworkTask(LicenseManager manager, String key, String instanceId, Function callback, int mode) {
        this.mode = mode;
        this.target = manager;
        this.key = key;
        this.extra = instanceId;
        this.callback = callback;
    }

    // mode 0: validate the license, 1: deactivate this device, otherwise: show a latency result
    @Override
    public final void run() {
Object obj = callback;
        String str = key;
        Object obj2 = extra;
        Object obj3 = target;
        switch (mode) {
            case 0:
                LicenseManager manager = (LicenseManager) obj3;
                String instanceId = (String) obj2;
                try {
                    Map params = kotlin.collections.MapsKt.mapOf(new Pair[]{
                            new Pair("license_key", str),
                            new Pair("instance_id", instanceId)
                    });
                    manager.getClass();
                    // Only the JSON body is read and the status code is ignored; a null body
                    // leaves the stored license as it is.
                    JSONObject json = LicenseManager.postLicenseRequest("validate", params).json;
                    if (json != null) {
                        // A true "valid" field stores the current wall-clock time under
                        // lastValidatedEpoch; a false or missing one counts as invalid and clears
                        // the license.
                        if (json.optBoolean("valid", false)) {
                            manager.prefs().edit().putLong("lastValidatedEpoch", System.currentTimeMillis()).apply();
                        } else {
                            manager.clearLicense();
                        }
                    }
                } catch (IOException unused) {
                }
                ((ActionDispatcher) obj).invoke();
                break;
            case 1:
                LicenseManager manager2 = (LicenseManager) obj3;
                String instanceId2 = (String) obj2;
                ActivationResult result;
                try {
                    Map params2 = kotlin.collections.MapsKt.mapOf(new Pair[]{
                            new Pair("license_key", str),
                            new Pair("instance_id", instanceId2)
                    });
                    manager2.getClass();
                    JSONObject json2 = LicenseManager.postLicenseRequest("deactivate", params2).json;
                    // Success is the default, replaced only when no body comes back.
                    result = SuccessResult.INSTANCE;
                    // Any server answer clears the local license; only a missing answer is an error
                    if (json2 != null && json2.optBoolean("deactivated", false)) {
                        manager2.clearLicense();
                    } else if (json2 != null) {
                        manager2.clearLicense();
                    } else {
                        result = new ErrorResult("Couldn't deactivate. Try again.");
                    }
                } catch (IOException unused2) {
                    // An IOException gets the no-internet message, distinct from the retry message
                    // used when the request returns without JSON.
                    result = new ErrorResult("No internet \u2014 connect and try again.");
                }
                ((DeactivateResultCallback) obj).invoke(result);
                break;
            default:
                ((AlertDialog) obj3).dismiss();
                MainActivity activity = (MainActivity) obj2;
                PingResult result2 = (PingResult) obj;
                String body;
                // A null result and zero replies both give the troubleshooting text naming the
                // target label.
                if (result2 == null || result2.received == 0) {
                    body = "No replies from " + str + ".\n\nIs the receiver running? (PC app open, or Fire Stick armed and started.) Also check both devices are on the same Wi-Fi.";
                } else {
                    PingResult stats = result2;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Relay latency to ").append(str).append(" — one-way (").append(stats.received).append("/400 replies)\n\n");
                    // Median, 95th percentile, minimum and maximum are each printed in
                    // milliseconds to one decimal through MainActivity.formatOneDecimal.
                    sb.append("Median:   ").append(MainActivity.formatOneDecimal(stats.medianMs)).append(" ms\n");
                    sb.append("95th %:    ").append(MainActivity.formatOneDecimal(stats.p95Ms)).append(" ms\n");
                    sb.append("Min–Max:  ").append(MainActivity.formatOneDecimal(stats.minMs)).append("–").append(MainActivity.formatOneDecimal(stats.maxMs)).append(" ms\n\n");
                    sb.append("This is Wi-Fi transit + receiver processing (not the controller's Bluetooth hop). Run it a few times; 5 GHz Wi-Fi gives the best, most stable numbers.");
                    body = sb.toString();
                }
                // OK uses the platform string with a null listener, so tapping it just closes the
                // dialog.
                new MaterialAlertDialogBuilder(activity).setTitle("Latency result").setMessage(body).setPositiveButton(android.R.string.ok, null).show();
                break;
        }
    }
}
