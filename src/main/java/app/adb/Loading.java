/*
 * A shared DiscoveryState with no fields; callers use its single INSTANCE.
 */
package app.adb;

import androidx.transition.DiscoveryState;

public final class Loading extends DiscoveryState {
    public static final Loading INSTANCE = new Loading();
}
