// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

public final class X500Name {
    public final String name;

    /**
     * Stores the text unparsed. The real constructor parses it and throws IOException for a bad
     * name, while here a bad name only fails later, in X509CertImpl.sign.
     */
    public X500Name(String name) {
        this.name = name;
    }
}
