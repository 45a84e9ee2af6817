/*
 * Runs a connect to host and port on the pairing session, optionally gated by the license. The
 * default mode connects at once when the license is valid; otherwise it hands the connect to the
 * license dialog to run later.
 */
package app.adb;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A connect call that can be handed to {@link LicenseController#showLicenseDialog}; the last mode checks
 * the license first and defers the connect if needed.
 */
public final class MainThreadCall implements Function0<Unit> {
    public final int mode;
    public final PairingSession controller;
    public final String host;
    public final Integer port;

    public MainThreadCall(@NonNull PairingSession controller, @NonNull String host, Integer port, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.host = host;
        this.port = port;
    }

    @NonNull
    @Override
    public Unit invoke() {
        switch (mode) {
            case 0:
                // Arguments go in port-then-host order, and a null port is passed on as is.
                controller.connect(port, host);
                return Unit.INSTANCE;
            case 1:
                controller.connect(port, host);
                return Unit.INSTANCE;
            default: {
                LicenseController licenseController = controller.activity.licenseController;
                // The copy uses mode 0, so running it now or from the dialog connects directly
                // instead of checking the license again.
                MainThreadCall call = new MainThreadCall(controller, host, port, 0);
                if (licenseController.licenseManager.isLicenseValid()) {
                    call.invoke();
                } else {
                    licenseController.showLicenseDialog(call);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
