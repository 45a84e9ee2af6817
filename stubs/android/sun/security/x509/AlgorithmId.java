// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

public final class AlgorithmId {
    public final String name;

    private AlgorithmId(String name) {
        this.name = name;
    }

    /**
     * Stores any name unchecked, while the real get resolves it and throws
     * NoSuchAlgorithmException for an unknown one.
     */
    public static AlgorithmId get(String name) {
        return new AlgorithmId(name);
    }
}
