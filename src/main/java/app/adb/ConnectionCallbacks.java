/*
 * When invoked, builds an ActionDispatcher of kind 0 for the session, invokes it, and returns
 * Unit.
 */
package app.adb;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Kind 1: background mode's connection dropped; the session is reset on the UI thread. */
public final class ConnectionCallbacks implements Function0<Unit> {
    public final PairingSession session;
    public final int kind;

    public ConnectionCallbacks(PairingSession session, int kind) {
        this.session = session;
        this.kind = kind;
    }

    @Override
    public Unit invoke() {
        // ServiceHandle's watcher thread calls this when the reader's stream ends without close
        // having been called.
        new ActionDispatcher(0, session).invoke();
        return Unit.INSTANCE;
    }
}
