// Stand-in under the short name LicenseManager uses: hands on to ViewCompat.
package androidx.core.view;

import android.view.View;

public final class K_2 {
    public static void c(View view) {
        ViewCompat.requestApplyInsets(view);
    }
}
