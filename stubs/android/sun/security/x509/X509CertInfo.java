// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

import java.util.HashMap;
import java.util.Map;

/** The fields of a certificate to be signed, by name. */
public final class X509CertInfo {
    public final Map<String, Object> fields = new HashMap<>();

    public void set(String name, Object value) {
        // Any name is stored; the JDK class throws CertificateException for a name it does not
        // recognise.
        fields.put(name, value);
    }
}
