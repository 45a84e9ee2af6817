// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CertificateExtensions {
    public final Map<String, Object> extensions = new LinkedHashMap<>();

    /**
     * Takes any object, and a repeated name overwrites the earlier entry. The real set throws
     * IOException for a value that is not an Extension.
     */
    public void set(String name, Object extension) {
        extensions.put(name, extension);
    }
}
