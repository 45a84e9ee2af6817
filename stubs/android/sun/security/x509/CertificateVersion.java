// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

public final class CertificateVersion {
    public final int version;

    /**
     * Accepts any int, while the real constructor throws IOException for a value outside 0 to 2.
     */
    public CertificateVersion(int version) {
        this.version = version;
    }
}
