// Stand-in for the font-fetch delivery that reports a failed fetch to its callback.
package app.license;

import androidx.core.provider.FontsContractCompat;

public final class FailureTask implements Runnable {
    public final FontsContractCompat.FontRequestCallback callback;
    public final int status;

    public FailureTask(FontsContractCompat.FontRequestCallback callback, int status) {
        this.callback = callback;
        this.status = status;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(status);
    }
}
