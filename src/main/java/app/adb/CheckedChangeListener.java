/*
 * Reacts to a compound button's checked change in one of two ways, chosen by the which index given
 * at construction, so one class can serve several toggles. The target is cast for each mode: it
 * must be a MainActivity for mode 0 and a Chip for any other value, or the cast throws.
 */
package app.adb;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.bw.controllergateway.MainActivity;
import com.google.android.material.chip.Chip;

/**
 * which 0 saves the low-battery alert toggle for MainActivity. Any other value mirrors the change
 * on the target chip.
 */
public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int which;
    public final KeyEvent.Callback target;

    public CheckedChangeListener(KeyEvent.Callback callback, int which) {
        this.which = which;
        this.target = callback;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        KeyEvent.Callback callback = this.target;
        switch (this.which) {
            case 0:
                ((MainActivity) callback).getSharedPreferences("cgw", 0).edit().putBoolean("lowBattAlert", isChecked).apply();
                // Only turning the alert on resets lastLowBatteryAlert to 0; turning it off leaves
                // the stored value as it was.
                if (isChecked) {
                    ((MainActivity) callback).lastLowBatteryAlert = 0;
                    return;
                }
                return;
            default:
                ((Chip) callback).setChecked(isChecked);
                return;
        }
    }
}
