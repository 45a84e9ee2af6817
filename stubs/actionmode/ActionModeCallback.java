// Stand-in for the AppCompat action-mode callback that LicenseManager implements: the two calls it overrides.
package actionmode;

import android.view.Menu;

import androidx.appcompat.view.ActionMode;

/**
 * Declares only onDestroyActionMode and onPrepareActionMode, while AppCompat's ActionMode.Callback
 * also has onCreateActionMode and onActionItemClicked.
 */
public interface ActionModeCallback {
    void onDestroyActionMode(ActionMode mode);

    boolean onPrepareActionMode(ActionMode mode, Menu menu);
}
