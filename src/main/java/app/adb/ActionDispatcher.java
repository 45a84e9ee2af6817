/*
 * A zero-argument callback whose behavior is chosen by the action code given at construction, with
 * target cast to a different type for each code. Codes 0 and 1 post work to the UI thread, and
 * code 2 returns the private shared preferences file "cgw_license". Any other code toggles the
 * connection when fireStickMode is set (start or cancel) and starts streaming otherwise.
 */
package app.adb;

import com.bw.controllergateway.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import app.license.LicenseManager;
import kotlin.text.StringsKt;

public final class ActionDispatcher implements Function0 {
    public final int action;
    public final Object target;

    public ActionDispatcher(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final Object invoke() {
        switch (this.action) {
            case 0:
                PairingSession pairingSession = (PairingSession) this.target;
                pairingSession.activity.runOnUiThread(new SessionAction(pairingSession, 1));
                return Unit.INSTANCE;
            case 1:
                LicenseController licenseController = (LicenseController) this.target;
                licenseController.activity.runOnUiThread(new androidx.activity.ScaledAction(4, licenseController));
                return Unit.INSTANCE;
            case 2:
                return ((MainActivity) ((LicenseManager) this.target).first).getApplicationContext().getSharedPreferences("cgw_license", 0);
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                if (mainActivity.fireStickMode) {
                    PairingSession pairingSession2 = mainActivity.controllerService;
                    if (!pairingSession2.connecting) {
                        // The typed address is trimmed; an empty one stops here with a prompt and
                        // leaves connecting false.
                        String obj = StringsKt.trim(pairingSession2.activity.getIpField().getText().toString()).toString();
                        if (obj.length() == 0) {
                            pairingSession2.activity.getStatusText().setText("Enter the Fire Stick's IP address first");
                        } else {
                            // The address is saved under "ip" before the attempt begins, whether
                            // or not it later succeeds.
                            pairingSession2.activity.getSharedPreferences("cgw", 0).edit().putString("ip", obj).apply();
                            // Each attempt gets a new connectToken, and callbacks compare their
                            // copy against it, so results from an earlier or cancelled attempt are
                            // dropped. Example: token 3 becomes 4 here, and a late task holding 3
                            // does nothing.
                            pairingSession2.connectToken++;
                            int token = pairingSession2.connectToken;
                            pairingSession2.connecting = true;
                            pairingSession2.activity.getConnectButton().setEnabled(true);
                            pairingSession2.activity.getConnectButton().setText("Cancel");
                            // The timeout task fires after 45000 ms unless ButtonEnableTask or a
                            // cancel removes it first; it is stored in connectTimeout so those
                            // paths can find it.
                            UiUpdate timeoutTask = pairingSession2.connectTimeout = new UiUpdate(token, pairingSession2, 1);
                            pairingSession2.handler.postDelayed(timeoutTask, 45000L);
                            new Thread(new ReachabilityTask(pairingSession2, obj, token)).start();
                        }
                    } else if (pairingSession2.connecting) {
                        // Cancelling also advances the token, which makes the results of the
                        // running ReachabilityTask thread stale without stopping that thread.
                        pairingSession2.connectToken++;
                        pairingSession2.connecting = false;
                        UiUpdate connectTimeout = pairingSession2.connectTimeout;
                        if (connectTimeout != null) {
                            pairingSession2.handler.removeCallbacks(connectTimeout);
                        }
                        pairingSession2.activity.getConnectButton().setEnabled(true);
                        pairingSession2.activity.getConnectButton().setText("Start");
                        pairingSession2.activity.getStatusText().setText("Connection cancelled.");
                        // The connection field is cleared at once, and the old connection is
                        // handed to CallbackRunner on a daemon thread, so that work stays off this
                        // thread and cannot keep the process alive.
                        AdbConnection adbConnection = pairingSession2.connection;
                        pairingSession2.connection = null;
                        Thread thread = new Thread(new CallbackRunner(adbConnection, 1));
                        thread.setDaemon(true);
                        thread.start();
                    }
                } else {
                    mainActivity.startStreaming();
                }
                return Unit.INSTANCE;
        }
    }
}
