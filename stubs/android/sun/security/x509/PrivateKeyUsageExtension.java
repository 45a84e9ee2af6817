// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

import java.util.Date;

public final class PrivateKeyUsageExtension {
    public final Date notBefore;
    public final Date notAfter;

    public PrivateKeyUsageExtension(Date notBefore, Date notAfter) {
        this.notBefore = notBefore;
        this.notAfter = notAfter;
    }
}
