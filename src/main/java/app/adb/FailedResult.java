/*
 * A discovery state that carries a failure message. Two instances are equal when their messages
 * are equal, and hashCode follows the message, so equal results hash alike. The constructor throws
 * if the message is null.
 */
package app.adb;

import androidx.transition.DiscoveryState;
import kotlin.jvm.internal.Intrinsics;

public final class FailedResult extends DiscoveryState {
    public final String message;

    public FailedResult(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        this.message = message;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FailedResult)) {
            return false;
        }
        return Intrinsics.areEqual(this.message, ((FailedResult) obj).message);
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return new StringBuilder("Failed(message=").append(this.message).append(")").toString();
    }
}
