// Stand-in for the action-mode callback wrapper: the wrapped callback, its context and menus.
package androidx.emoji2.text;

import android.content.Context;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.SupportActionModeWrapper;
import androidx.collection.SimpleArrayMap;

public final class r_2 {
    public final Object a;
    public final Object b;
    public final SimpleArrayMap<Object, Object> d = new SimpleArrayMap<>();

    public r_2(Context context, android.view.ActionMode.Callback callback) {
        this.a = callback;
        this.b = context;
    }

    public android.view.ActionMode a(ActionMode mode) {
        return new SupportActionModeWrapper((Context) b, mode);
    }
}
