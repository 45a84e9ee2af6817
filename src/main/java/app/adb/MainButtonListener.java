/*
 * One click handler for the main screen's buttons, with the action chosen by the which index fixed
 * at construction. The actions are dimming, background mode, brightness restore on a double tap,
 * Bluetooth settings, the tutorial, streaming, the Fire Stick mode switches, receiver discovery
 * and opening the download page. Preferences live in the cgw shared preferences file, which the
 * dim notice, background pairing and mode switches read or write. Background mode and streaming
 * pass a license check in LicenseController before their work runs through a callback object.
 */
package app.adb;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.emoji2.text.BackgroundTask;
import androidx.transition.DiscoveryState;
import app.license.LicenseManager;
import com.bw.controllergateway.BackgroundService;
import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;
import com.bw.controllergateway.TutorialActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import androidx.core.text.HtmlCompat;
import kotlin.text.StringsKt;

public final class MainButtonListener implements View.OnClickListener {
    public final int which;
    public final MainActivity activity;

    public MainButtonListener(MainActivity mainActivity, int which) {
        this.which = which;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.which) {
            case 0:
                SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("cgw", 0);
                // Once the user has ticked "don't show again", DimHintDialogListener has stored
                // dimHintSkip, and the notice is skipped.
                if (sharedPreferences.getBoolean("dimHintSkip", false)) {
                    mainActivity.dimScreen();
                    return;
                }
                // spaceM pixels set the side padding, half of that on top, and the gap above the
                // checkbox.
                int dimensionPixelSize = mainActivity.getResources().getDimensionPixelSize(R.dimen.spaceM);
                TextView textView = new TextView(mainActivity);
                // The disclaimer string is parsed as HTML, so any markup in it renders as
                // formatting.
                textView.setText(HtmlCompat.fromHtml(mainActivity.getString(R.string.dim_disclaimer), 0));
                CheckBox checkBox = new CheckBox(mainActivity);
                checkBox.setText(R.string.dont_show_again);
                LinearLayout linearLayout = new LinearLayout(mainActivity);
                // Vertical, so the text sits above the checkbox.
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setPadding(dimensionPixelSize, dimensionPixelSize / 2, dimensionPixelSize, 0);
                linearLayout.addView(textView);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = dimensionPixelSize;
                linearLayout.addView(checkBox, layoutParams);
                // Cancel has no listener, so it only closes the dialog without dimming.
                new MaterialAlertDialogBuilder(mainActivity).setTitle(R.string.about_dim_title).setView(linearLayout).setPositiveButton(R.string.dim_continue, new DimHintDialogListener(checkBox, sharedPreferences, mainActivity)).setNegativeButton(android.R.string.cancel, null).show();
                return;
            case 1:
                PairingSession controllerService = mainActivity.controllerService;
                // Button 1 acts as a four-way toggle, checked in this order: stop an active
                // background session, cancel arming in progress, stop a running discovery, or
                // otherwise start setup.
                if (controllerService.backgroundActive) {
                    controllerService.backgroundActive = false;
                    MainActivity mainActivity2 = controllerService.activity;
                    Intrinsics.checkNotNullParameter(mainActivity2, "context");
                    Intent intent = new Intent(mainActivity2, BackgroundService.class);
                    intent.setAction("com.bw.controllergateway.STOP_BACKGROUND");
                    // The stop request reaches BackgroundService through startForegroundService
                    // with the STOP_BACKGROUND action.
                    mainActivity2.startForegroundService(intent);
                    AdbConnection adbConnection = controllerService.connection;
                    // The field is set to null before the handoff, so the session no longer refers
                    // to the connection that the runner now receives.
                    controllerService.connection = null;
                    CallbackRunner controllerLoop = new CallbackRunner(adbConnection, 0);
                    // A daemon thread runs the handoff off the UI thread and does not keep the
                    // process alive.
                    Thread thread = new Thread(controllerLoop);
                    thread.setDaemon(true);
                    thread.start();
                    controllerService.activity.getStatusText().setText("Background mode off");
                    controllerService.refreshNotification();
                    return;
                } else if (controllerService.arming) {
                    if (controllerService.arming) {
                        // Bumping armAttempt and removing the pending armTimeout, when there is
                        // one, keeps the old arming timeout from firing after the cancel.
                        controllerService.armAttempt++;
                        controllerService.arming = false;
                        UiUpdate uiUpdate = controllerService.armTimeout;
                        if (uiUpdate != null) {
                            controllerService.handler.removeCallbacks(uiUpdate);
                        }
                        controllerService.activity.getStatusText().setText("Background setup cancelled");
                        controllerService.refreshNotification();
                        return;
                    }
                    return;
                } else if (DiscoveryState.active) {
                    // Stop the background discovery that is still looking for the receiver.
                    MainActivity mainActivity3 = controllerService.activity;
                    Intrinsics.checkNotNullParameter(mainActivity3, "context");
                    Context applicationContext = mainActivity3.getApplicationContext();
                    DiscoveryState.active = false;
                    // Discovery is stopped only when both the manager and the listener are set.
                    // Any exception from stopping is ignored, so the rest of the cleanup still
                    // runs.
                    NsdManager nsdManager = DiscoveryState.nsdManager;
                    AdbDiscoveryListener discoveryListener = DiscoveryState.discoveryListener;
                    if (nsdManager != null && discoveryListener != null) {
                        try {
                            nsdManager.stopServiceDiscovery(discoveryListener);
                        } catch (Throwable unused) {
                        }
                    }
                    DiscoveryState.discoveryListener = null;
                    try {
                        WifiManager.MulticastLock multicastLock = DiscoveryState.multicastLock;
                        if (multicastLock != null) {
                            // The multicast lock is released only while it is held. A lock that is
                            // not held is skipped, and any errors are ignored.
                            if (!multicastLock.isHeld()) {
                                multicastLock = null;
                            }
                            if (multicastLock != null) {
                                multicastLock.release();
                            }
                        }
                    } catch (Throwable unused) {
                    }
                    DiscoveryState.multicastLock = null;
                    // Once the listener and the lock are gone, background resources are released
                    // and the pairing notification is cancelled.
                    DiscoveryState.releaseBackground(applicationContext);
                    try {
                        applicationContext.getSystemService(NotificationManager.class).cancel(DiscoveryState.PAIRING_NOTIFICATION_ID);
                    } catch (Throwable unused) {
                    }
                    controllerService.activity.getStatusText().setText("Background setup cancelled");
                    controllerService.refreshNotification();
                    return;
                } else {
                    // Starting needs a non-blank host and a port that parses as an integer;
                    // otherwise err_no_connection is shown.
                    String host = StringsKt.trim(controllerService.activity.getIpField().getText().toString()).toString();
                    Integer port = StringsKt.toIntOrNull(controllerService.activity.getPortField().getText().toString());
                    if (host.length() == 0 || port == null) {
                        controllerService.activity.getStatusText().setText(controllerService.activity.getString(R.string.err_no_connection));
                        return;
                    } else if (controllerService.activity.getSharedPreferences("cgw", 0).getBoolean("bgPaired", false)) {
                        LicenseController licenseController = controllerService.activity.licenseController;
                        MainThreadCall controllerCallback = new MainThreadCall(controllerService, host, port, 1);
                        if (licenseController.licenseManager.isLicenseValid()) {
                            controllerCallback.invoke();
                        } else {
                            licenseController.showLicenseDialog(controllerCallback);
                        }
                        return;
                    } else {
                        // Without bgPaired, a pairing explanation dialog is shown, and its
                        // positive button runs MainThreadCall mode 2 through DialogClickHandler.
                        MainThreadCall controllerCallback = new MainThreadCall(controllerService, host, port, 2);
                        MainActivity mainActivity4 = controllerService.activity;
                        new MaterialAlertDialogBuilder(mainActivity4).setTitle(R.string.background_pair_title).setMessage(mainActivity4.getText(R.string.background_pair_msg)).setPositiveButton(R.string.background_pair_pair, new DialogClickHandler(2, controllerCallback)).setNegativeButton(R.string.not_now, null).show();
                        return;
                    }
                }
            case 2:
                long currentTimeMillis = System.currentTimeMillis();
                // Two taps within 500 ms restore the brightness.
                if (currentTimeMillis - mainActivity.lastDimTime < 500) {
                    mainActivity.restoreBrightness();
                }
                // The time is stored on every tap, so each pair of taps less than 500 ms apart
                // counts. Taps at 0, 400 and 800 ms restore brightness at 400 ms and again at 800
                // ms.
                mainActivity.lastDimTime = currentTimeMillis;
                return;
            case 3:
                try {
                    // Falls back to the general settings screen if the Bluetooth screen cannot be
                    // opened, and does nothing if neither can.
                    mainActivity.startActivity(new Intent("android.settings.BLUETOOTH_SETTINGS"));
                    return;
                } catch (Exception unused) {
                    try {
                        mainActivity.startActivity(new Intent("android.settings.SETTINGS"));
                        return;
                    } catch (Exception unused2) {
                        return;
                    }
                }
            case 4:
                Context context = mainActivity;
                context.startActivity(new Intent(context, TutorialActivity.class));
                return;
            case 5:
                // A tap while streaming stops the stream; otherwise, starting goes through the
                // license check.
                if (mainActivity.streaming) {
                    mainActivity.stopStreaming();
                    return;
                }
                ActionDispatcher actionDispatcher = new ActionDispatcher(3, mainActivity);
                LicenseController licenseController = mainActivity.licenseController;
                licenseController.getClass();
                LicenseManager licenseManager = licenseController.licenseManager;
                // Unlike background mode, streaming also starts during a trial that has time
                // remaining. Otherwise the ActionDispatcher is handed to the license dialog.
                if (licenseManager.isLicenseValid() || licenseManager.getTrialRemainingMs() > 0) {
                    actionDispatcher.invoke();
                    return;
                } else {
                    licenseController.showLicenseDialog(actionDispatcher);
                    return;
                }
            case 6:
                // Buttons 6 and 7 set fireStickMode off and on, save it under the fireStickMode
                // key, and refresh the views that depend on the mode.
                mainActivity.fireStickMode = false;
                mainActivity.getSharedPreferences("cgw", 0).edit().putBoolean("fireStickMode", false).apply();
                mainActivity.updateModeViews();
                return;
            case 7:
                mainActivity.fireStickMode = true;
                mainActivity.getSharedPreferences("cgw", 0).edit().putBoolean("fireStickMode", true).apply();
                mainActivity.updateModeViews();
                return;
            case 8:
                // In Fire Stick mode the search runs on a firestick-discovery thread, with two
                // ResultDispatcher callbacks (modes 0 and 2) bound to the session.
                if (mainActivity.fireStickMode) {
                    PairingSession controllerService2 = mainActivity.controllerService;
                    MainActivity mainActivity5 = controllerService2.activity;
                    String string = mainActivity5.getString(R.string.stick_searching);
                    Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                    mainActivity5.startSearch(string);
                    ResultDispatcher resultDispatcher = new ResultDispatcher(controllerService2, 0);
                    ResultDispatcher resultDispatcher2 = new ResultDispatcher(controllerService2, 2);
                    new Thread(new BackgroundTask(mainActivity5, resultDispatcher2, resultDispatcher, 4), "firestick-discovery").start();
                    return;
                }
                Integer parsedPort = StringsKt.toIntOrNull(mainActivity.getPortField().getText().toString());
                // The port field is used when it parses, otherwise the default port.
                int port = parsedPort != null ? parsedPort : MainActivity.DEFAULT_PORT;
                String string2 = mainActivity.getString(R.string.discover_searching);
                Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
                mainActivity.startSearch(string2);
                DiscoveryCallback discoveryCallback = new DiscoveryCallback(mainActivity, 0);
                // Broadcast discovery reports back through DiscoveryCallback mode 0, which posts
                // the found list to the UI thread. 1500 is passed as the task's last argument.
                new Thread(new BroadcastDiscoveryTask(discoveryCallback, port, 1500), "discovery").start();
                return;
            default:
                try {
                    // If no app can open the download page, a status message is shown instead.
                    mainActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://app-site.example/download.html")));
                    return;
                } catch (Exception unused3) {
                    mainActivity.getStatusText().setText("Couldn't open the download page.");
                    return;
                }
        }
    }
}
