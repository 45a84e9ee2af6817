/*
 * Click listener with two behaviours chosen by kind. Kind 0 opens the store checkout page with an
 * ACTION_VIEW intent from the controller's activity and, if starting it throws, writes a failure
 * note into the TextView passed as extra. Any other kind forwards the click to the listener in
 * extra and then dismisses the Snackbar in target.
 */
package app.adb;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;

import kotlin.Unit;

public final class StoreClickListener implements View.OnClickListener {

   public final int kind;
   public final Object target;
   public final Object extra;

    public StoreClickListener(int kind, Object target, Object extra) {
        this.kind = kind;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
case 0: {
                {
  LicenseController controller = (LicenseController) target;
                {
                Object res;
                try {
                    controller.activity.startActivity(
                            new Intent("android.intent.action.VIEW", Uri.parse("https://store.example/checkout/buy/PRODUCT_ID"))
                    );
                    res = Unit.INSTANCE;
                } catch (Throwable t) {
                    // Any Throwable, such as ActivityNotFoundException when no app can open the
                    // link, is wrapped as a Result failure instead of escaping the click handler.
                    res = new kotlin.Result.Failure(t);
                }
                // Only a failure carries a non-null exception, so the note appears just when
                // starting the activity threw.
                if ((res instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) res).exception : null) != null) {
                    ((TextView) extra).setText("Couldn't open the store page.");
                }
                }
                    }
                } break;
// The forwarded listener runs before the dismissal, so it acts while the Snackbar is still on
// screen.
default: {
                ((View.OnClickListener) extra).onClick(it);
                ((Snackbar) target).dismiss();
                } break;
        }
    }
}
