// Stand-in for the action-mode callback wrapper: the wrapped callback, its context and menus.
package androidx.emoji2.text;

import android.content.Context;
import android.view.Menu;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;
import androidx.collection.SimpleArrayMap;

public final class CallbackWrapper {
    public final android.view.ActionMode.Callback wrappedCallback;
    public final Context context;
    public final SimpleArrayMap<Menu, Menu> menus = new SimpleArrayMap<>();

    public CallbackWrapper(Context context, android.view.ActionMode.Callback callback) {
        this.wrappedCallback = callback;
        this.context = context;
    }

    public android.view.ActionMode getActionModeWrapper(ActionMode mode) {
        // Always makes a new wrapper; AppCompat's reuses the wrapper it already made for the same
        // mode.
        return new SupportActionModeWrapper(context, mode);
    }
}
