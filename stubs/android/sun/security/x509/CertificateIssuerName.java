// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

public final class CertificateIssuerName {
    public final X500Name name;

    public CertificateIssuerName(X500Name name) {
        this.name = name;
    }
}
