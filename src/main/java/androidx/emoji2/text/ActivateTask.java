/*
 * Calls the licence manager's activate with the stored key and passes whatever result comes back
 * to the callback.
 */
package androidx.emoji2.text;

import app.license.LicenseManager;
import kotlin.jvm.functions.Function1;

/** Kind 6: activates the key with the licence API, then hands the outcome to the callback. */
public final class ActivateTask implements Runnable {
    public final Function1 callback;
    public final LicenseManager manager;
    public final String key;
    public final int kind;

    public ActivateTask(Function1 callback, LicenseManager manager, String key, int kind) {
        this.callback = callback;
        this.manager = manager;
        this.key = key;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // The callback is invoked on the same thread that ran this task; nothing is posted to
        // another thread.
        callback.invoke(manager.activate(key));
    }
}
