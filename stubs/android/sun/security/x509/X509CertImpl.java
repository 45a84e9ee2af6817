// Stand-in for sun-security-android (not served here): builds and signs the X.509 certificate that
// X509CertInfo describes with BouncyCastle, then serves it as the JDK's certificate.
package android.sun.security.x509;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

/**
 * Extends Certificate, not X509Certificate as the real class does. Every call after sign goes to
 * the certificate the JDK factory parsed.
 */
public final class X509CertImpl extends Certificate {
    private final X509CertInfo info;
    private Certificate signed;

    public X509CertImpl(X509CertInfo info) {
        super("X.509");
        this.info = info;
    }

    public void sign(PrivateKey key, String algorithm) throws CertificateException, SignatureException, IOException {
        CertificateValidity validity = (CertificateValidity) info.fields.get("validity");
        PublicKey publicKey = ((CertificateX509Key) info.fields.get("key")).key;
        // Reads only issuer, serialNumber, validity, subject and key from info. Any version field
        // is ignored, because X509v3CertificateBuilder always makes a version 3 certificate.
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
                new org.bouncycastle.asn1.x500.X500Name(((CertificateIssuerName) info.fields.get("issuer")).name.name),
                BigInteger.valueOf(((CertificateSerialNumber) info.fields.get("serialNumber")).serial),
                validity.notBefore, validity.notAfter,
                new org.bouncycastle.asn1.x500.X500Name(((CertificateSubjectName) info.fields.get("subject")).name.name),
                SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));
        CertificateExtensions extensions = (CertificateExtensions) info.fields.get("extensions");
        if (extensions != null) {
            // Only the two extension types below are written, and any other value is skipped.
            for (Object extension : extensions.extensions.values()) {
                if (extension instanceof SubjectKeyIdentifierExtension) {
                    builder.addExtension(Extension.subjectKeyIdentifier, false, new SubjectKeyIdentifier(((SubjectKeyIdentifierExtension) extension).identifier));
                } else if (extension instanceof PrivateKeyUsageExtension) {
                    PrivateKeyUsageExtension usage = (PrivateKeyUsageExtension) extension;
                    builder.addExtension(Extension.privateKeyUsagePeriod, false, new DERSequence(new ASN1Encodable[]{
                            new DERTaggedObject(false, 0, new DERGeneralizedTime(usage.notBefore)),
                            new DERTaggedObject(false, 1, new DERGeneralizedTime(usage.notAfter))}));
                }
            }
        }
        try {
            byte[] encoded = builder.build(new JcaContentSignerBuilder(algorithm).build(key)).getEncoded();
            signed = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        } catch (OperatorCreationException e) {
            throw new SignatureException(e);
        }
    }

    @Override
    public byte[] getEncoded() throws CertificateEncodingException {
        return signed.getEncoded();
    }

    @Override
    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        signed.verify(key);
    }

    @Override
    public void verify(PublicKey key, String provider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
        signed.verify(key, provider);
    }

    @Override
    public String toString() {
        return String.valueOf(signed);
    }

    @Override
    public PublicKey getPublicKey() {
        return signed.getPublicKey();
    }
}
