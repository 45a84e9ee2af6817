// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

public final class CertificateAlgorithmId {
    public final AlgorithmId algorithm;

    public CertificateAlgorithmId(AlgorithmId algorithm) {
        this.algorithm = algorithm;
    }
}
