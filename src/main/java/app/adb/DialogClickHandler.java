package app.adb;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;

import com.bw.controllergateway.TutorialActivity;

/**
 * {@code owner} is the session in modes 0 and 1, and the deferred connect call otherwise.
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /** 0 = open developer settings, 1 = open the tutorial, otherwise run the deferred connect. */
    public final int mode;
    public final Object owner;

    /**
     * The owner's type must match the mode. A mismatch only fails, with ClassCastException, when
     * the button is clicked.
     */
    public DialogClickHandler(int mode, @NonNull Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(@NonNull DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                PairingSession c = (PairingSession) owner;
                // Catches any Throwable, not only a missing settings screen, so this click never
                // crashes.
                try {
                    c.activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS));
                } catch (Throwable t) {
                    // If the settings screen can't be opened, show the path instead.
                    c.activity.getStatusText().setText("Open Settings › System › Developer options › Wireless debugging.");
                }
                break;
            }
            case 1:
                ((PairingSession) owner).activity.startActivity(new Intent(((PairingSession) owner).activity, TutorialActivity.class));
                break;
            default:
                ((MainThreadCall) owner).invoke();
                break;
        }
    }
}
