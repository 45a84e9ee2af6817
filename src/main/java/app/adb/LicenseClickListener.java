/*
 * One listener type serving two actions chosen by kind: kind 0 opens the license dialog on a
 * LicenseController target with no success action, and any other kind dismisses a
 * MaterialDatePicker target.
 */
package app.adb;

import android.view.View;

import com.google.android.material.datepicker.MaterialDatePicker;

public final class LicenseClickListener implements View.OnClickListener {

   public final int kind;
   public final Object target;

    public LicenseClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
case 0: {
                ((LicenseController) target).showLicenseDialog(null);
                } break;
// Every kind other than 0 lands here, so the target must be a MaterialDatePicker or the cast
// fails.
default: {
                ((MaterialDatePicker) target).dismiss();
                } break;
        }
    }
}
