// Stand-in under the short name LicenseManager uses: hands on to ViewCompat.animate.
package androidx.core.view;

import android.view.View;

public final class Z_2 {
    public static h0_2 a(View view) {
        return new h0_2(ViewCompat.animate(view));
    }
}
