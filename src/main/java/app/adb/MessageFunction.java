/*
 * A Function1 used as a callback or mapper that switches on which. Every mode returns Unit except
 * mode 2, which returns the encoded pair.
 */
package app.adb;

import androidx.transition.DiscoveryState;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * which 0 and 1 only null-check a string. 2 turns a map entry into a URL-encoded key=value pair.
 * Any other value forwards the message to DiscoveryState.messageListener, if set.
 */
public final class MessageFunction implements Function1 {
    public final int which;

    public MessageFunction(int which) {
        this.which = which;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.which) {
            case 0:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return Unit.INSTANCE;
            case 1:
                Intrinsics.checkNotNullParameter((String) obj, "it");
                return Unit.INSTANCE;
            case 2:
                Map.Entry entry = (Map.Entry) obj;
                Intrinsics.checkNotNullParameter(entry, "<destruct>");
                try {
                    // Both the key and the value must be Strings. Each is form-encoded as UTF-8,
                    // so key "a b" and value "x&y" give a+b=x%26y.
                    return URLEncoder.encode((String) entry.getKey(), "UTF-8") + "=" + URLEncoder.encode((String) entry.getValue(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform is required to support UTF-8, so this path does not
                    // occur in practice; sneakyThrow passes the exception on without wrapping it.
                    throw sneakyThrow(e);
                }
            default:
                String str = (String) obj;
                Intrinsics.checkNotNullParameter(str, "msg");
                // The static listener is read once into a local, so the null check and the call
                // use the same reference even if the field changes in between.
                ResultDispatcher messageListener = DiscoveryState.messageListener;
                if (messageListener != null) {
                    messageListener.invoke(str);
                }
                return Unit.INSTANCE;
        }
    }

    // Rethrows a checked exception unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Erasure makes the cast to T do nothing at runtime, so the original exception propagates.
        // The RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
