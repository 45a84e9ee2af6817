package app.adb;

import androidx.transition.PingResult;
import common.Guards;
import ui.StringHelper;

/**
 * Ping result for a failure. Equality and hash use only the message, so two failures with the same
 * text are equal.
 */
public final class FailedResult extends PingResult {
    public final String message;

    public FailedResult(String message) {
        Guards.checkNotNullParameter(message, "message");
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
        return Guards.areEqual(this.message, ((FailedResult) obj).message);
    }

    @Override
    public final int hashCode() {
        return this.message.hashCode();
    }

    @Override
    public final String toString() {
        return StringHelper.concat(new StringBuilder("Failed(message="), this.message, ")");
    }
}
