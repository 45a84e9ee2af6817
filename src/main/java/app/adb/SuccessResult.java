/*
 * Singleton ActivationResult for a successful licence request, printed as "Success".
 */
package app.adb;

public final class SuccessResult extends ActivationResult {
    public static final SuccessResult INSTANCE = new SuccessResult();

    @Override
    public final String toString() {
        return "Success";
    }
}
