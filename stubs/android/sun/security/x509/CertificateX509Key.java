// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

import java.security.PublicKey;

public final class CertificateX509Key {
    public final PublicKey key;

    public CertificateX509Key(PublicKey key) {
        this.key = key;
    }
}
