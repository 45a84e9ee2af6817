/*
 * Failure case of ActivationResult, carrying the user-facing text that the activation and
 * deactivation UI updates display. Two errors are equal when their messages are equal, the hash is
 * the message's hash, and toString gives Error(message=...).
 */
package app.adb;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResult extends ActivationResult {
    public final String message;

    public ErrorResult(String str) {
        super();
        // A null message is rejected here, which is what lets hashCode call message.hashCode()
        // without a null check.
        Intrinsics.checkNotNullParameter(str, "message");
        message = str;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ErrorResult)) {
            return false;
        }
        ErrorResult errorResult = (ErrorResult)obj;
        if (!Intrinsics.areEqual(message, errorResult.message)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return message.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Error(message=");
sb.append(message);
sb.append(")");
        return sb.toString();
    }
}
