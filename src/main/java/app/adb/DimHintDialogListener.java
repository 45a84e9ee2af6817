/*
 * Handles the continue button of the dim-screen notice: it stores the skip flag if the checkbox is
 * ticked, then dims the screen. MainButtonListener reads dimHintSkip on later taps to bypass this
 * dialog.
 */
package app.adb;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.bw.controllergateway.MainActivity;

public final class DimHintDialogListener implements DialogInterface.OnClickListener {
    public final CheckBox checkBox;
    public final SharedPreferences preferences;
    public final MainActivity activity;

    public DimHintDialogListener(CheckBox checkBox, SharedPreferences sharedPreferences, MainActivity mainActivity) {
        this.checkBox = checkBox;
        this.preferences = sharedPreferences;
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.checkBox.isChecked()) {
            this.preferences.edit().putBoolean("dimHintSkip", true).apply();
        }
        // The screen is dimmed whether or not the box was ticked.
        this.activity.dimScreen();
    }
}
