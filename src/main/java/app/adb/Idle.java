package app.adb;

import androidx.transition.PingResult;

/**
 * Single shared instance with no state, so it can be compared by identity.
 */
public final class Idle extends PingResult {
    public static final Idle INSTANCE = new Idle();
}
