package app.adb;

/** Outcome of a licence request: SuccessResult or ErrorResult. */
public abstract class ActivationResult {
}
