/*
 * A shared DiscoveryState with no fields; callers use its single INSTANCE.
 */
package app.adb;

import androidx.transition.DiscoveryState;

public final class Idle extends DiscoveryState {
    public static final Idle INSTANCE = new Idle();
}
