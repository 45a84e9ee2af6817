/*
 * Provides the app's single connection manager, whose private key and certificate are read from
 * the app's files directory. When either file is absent, a new pair is generated and written there
 * instead. getInstance builds the one instance under a lock. The constructor either parses the
 * stored PKCS#8 key and DER certificate or calls generate, which makes an RSA keypair and a
 * self-signed X.509 certificate. The base class reads the result through the three getters.
 */
package com.bw.controllergateway;

import android.content.Context;
import android.os.Build;
import android.sun.security.x509.AlgorithmId;
import android.sun.security.x509.CertificateAlgorithmId;
import android.sun.security.x509.CertificateExtensions;
import android.sun.security.x509.CertificateIssuerName;
import android.sun.security.x509.CertificateSerialNumber;
import android.sun.security.x509.CertificateSubjectName;
import android.sun.security.x509.CertificateValidity;
import android.sun.security.x509.CertificateVersion;
import android.sun.security.x509.CertificateX509Key;
import android.sun.security.x509.KeyIdentifier;
import android.sun.security.x509.PrivateKeyUsageExtension;
import android.sun.security.x509.SubjectKeyIdentifierExtension;
import android.sun.security.x509.X500Name;
import android.sun.security.x509.X509CertImpl;
import android.sun.security.x509.X509CertInfo;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Date;
import java.util.Random;

/**
 * Persists the app's own RSA keypair + certificate in the app's files, generating them on first use.
 */
public class AdbConnectionManager extends AbsAdbConnectionManager {

    /**
     * Held for the life of the process; it stays null if construction threw, so the next
     * getInstance call tries again.
     */
    private static AbsAdbConnectionManager INSTANCE;
    private PrivateKey mPrivateKey;
    private Certificate mCertificate;

    private AdbConnectionManager(Context ctx) throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, CertificateException, InvalidKeySpecException {
        // Passes the running device's API level to the base class before any keys are loaded or
        // made.
        setApi(Build.VERSION.SDK_INT);
        File keyFile = new File(ctx.getFilesDir(), "adb_private.key");
        File certFile = new File(ctx.getFilesDir(), "adb_cert.der");
        // Both files must exist to be reused. If only one is there, a new pair is generated and
        // both files are overwritten, so the key and certificate always come from the same
        // generation. Stored bytes that fail to parse make the constructor throw.
        if (keyFile.exists() && certFile.exists()) {
            byte[] keyBytes = readAll(keyFile);
            PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyBytes);
            this.mPrivateKey = KeyFactory.getInstance("RSA").generatePrivate(spec);
            byte[] certBytes = readAll(certFile);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            this.mCertificate = cf.generateCertificate(new ByteArrayInputStream(certBytes));
        } else {
            generate();
            // The key is written before the certificate; if the second write fails, the next start
            // finds only the key and generates again.
            writeAll(keyFile, mPrivateKey.getEncoded());
            writeAll(certFile, mCertificate.getEncoded());
        }
    }

    /** Spin up a fresh 2048-bit keypair and a self-signed certificate. */
    private void generate() throws IOException, InvalidKeyException, NoSuchAlgorithmException,
            NoSuchProviderException, SignatureException, CertificateException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048, SecureRandom.getInstance("SHA1PRNG"));
        KeyPair kp = kpg.generateKeyPair();
        PublicKey publicKey = kp.getPublic();
        mPrivateKey = kp.getPrivate();

        long notBefore = System.currentTimeMillis();
        // The long literal keeps the product in 64 bits: 1000*60*60*24*365*10 is 315,360,000,000
        // ms, far past the int limit of about 2.1 billion; leap days are not counted.
        long notAfter = notBefore + 1000L * 60 * 60 * 24 * 365 * 10; // 10 years
        AlgorithmId algorithmId = AlgorithmId.get("SHA512withRSA");

        X500Name owner = new X500Name("CN=Controller Gateway");
        CertificateExtensions extensions = new CertificateExtensions();
        SubjectKeyIdentifierExtension subjectKeyIdentifierExtension =
                new SubjectKeyIdentifierExtension(new KeyIdentifier(publicKey).getIdentifier());
        extensions.set("SubjectKeyIdentifier", subjectKeyIdentifierExtension);
        PrivateKeyUsageExtension privateKeyUsageExtension =
                new PrivateKeyUsageExtension(new Date(notBefore), new Date(notAfter));
        extensions.set("PrivateKeyUsage", privateKeyUsageExtension);

        X509CertInfo info = new X509CertInfo();
        // The value 2 is the zero-based X.509 version field, meaning a version 3 certificate,
        // which is what can carry the extensions set below.
        info.set("version", new CertificateVersion(2));
        // Masking with Integer.MAX_VALUE clears the sign bit so the serial is never negative; for
        // example, -5 becomes 2147483643.
        info.set("serialNumber", new CertificateSerialNumber((new Random().nextInt()) & Integer.MAX_VALUE));
        info.set("algorithmID", new CertificateAlgorithmId(algorithmId));
        info.set("subject", new CertificateSubjectName(owner));
        info.set("key", new CertificateX509Key(publicKey));
        info.set("validity", new CertificateValidity(new Date(notBefore), new Date(notAfter)));
        // Issuer equals subject, and the certificate is signed with its own private key, which
        // makes it self-signed.
        info.set("issuer", new CertificateIssuerName(owner));
        info.set("extensions", extensions);

        X509CertImpl certificate = new X509CertImpl(info);
        certificate.sign(mPrivateKey, "SHA512withRSA");
        this.mCertificate = certificate;
    }

    /** Load (or generate) the singleton connection manager. */
    public static synchronized AbsAdbConnectionManager getInstance(Context ctx)
            throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            SignatureException, CertificateException, InvalidKeySpecException {
        if (INSTANCE == null) {
            // Only the first call's context is used, through its application context, to locate
            // the files directory; later calls ignore their argument.
            INSTANCE = new AdbConnectionManager(ctx.getApplicationContext());
        }
        return INSTANCE;
    }

    private static byte[] readAll(File file) throws IOException {
        // The buffer is sized from the file length up front; the loop stops early at end of
        // stream, leaving any unread tail as zeros.
        byte[] buf = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < buf.length) {
                int n = in.read(buf, off, buf.length - off);
                if (n <= 0) break;
                off += n;
            }
        }
        return buf;
    }

    private static void writeAll(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    @Override
    public PrivateKey getPrivateKey() {
        return mPrivateKey;
    }

    @Override
    public Certificate getCertificate() {
        return mCertificate;
    }

    @Override
    public String getDeviceName() {
        // Fixed name reported to the base class, the same on every device.
        return "ControllerGateway";
    }
}
