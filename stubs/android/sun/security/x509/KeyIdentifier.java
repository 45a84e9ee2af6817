// Stand-in for sun-security-android (not served here): a field of a certificate that X509CertImpl builds with BouncyCastle.
package android.sun.security.x509;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/** The SHA-1 of the encoded public key. */
public final class KeyIdentifier {
    private final byte[] identifier;

    public KeyIdentifier(PublicKey key) throws NoSuchAlgorithmException {
        // Hashes the whole encoded SubjectPublicKeyInfo, while the real class hashes only the
        // subjectPublicKey bits inside it, so the results differ.
        identifier = MessageDigest.getInstance("SHA-1").digest(key.getEncoded());
    }

    public byte[] getIdentifier() {
        return identifier.clone();
    }
}
