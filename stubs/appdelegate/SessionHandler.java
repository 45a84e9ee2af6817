// Stand-in for the AppCompat delegate state that LicenseManager's action-mode calls read and write.
package appdelegate;

import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatCallback;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.ViewPropertyAnimatorCompat;

public class SessionHandler {
    public PopupWindow actionModePopup;
    public Window window;
    public Runnable showActionModePopup;
    public View actionModeView;
    public ViewPropertyAnimatorCompat fadeAnimation;
    public AppCompatCallback appCallback;
    public ActionMode actionMode;
    public ViewGroup subDecor;

    /**
     * An empty body here; AppCompat's delegate registers or unregisters its back-invoked callback.
     */
    public void updateBackCallback() {
    }
}
