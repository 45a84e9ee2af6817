// Stand-in for the font-fetch delivery that hands a fetched typeface to its callback.
package app.license;

import android.graphics.Typeface;

import androidx.core.provider.FontsContractCompat;

public final class CallbackTask implements Runnable {
    public final int kind;
    public final FontsContractCompat.FontRequestCallback callback;
    public final Object value;

    public CallbackTask(int kind, FontsContractCompat.FontRequestCallback callback, Object value) {
        this.kind = kind;
        this.callback = callback;
        this.value = value;
    }

    @Override
    public void run() {
        callback.onTypefaceRetrieved((Typeface) value);
    }
}
