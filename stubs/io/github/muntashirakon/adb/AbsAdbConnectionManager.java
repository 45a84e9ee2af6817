// Stand-in for libadb-android's connection manager (that library is not served here): ADB over TCP
// through dadb with the app's own key. Pairing is a plain exchange with the stand-in daemon
// (stubs/hosts/AdbDaemon), not the device's SPAKE2 and TLS pairing.
package io.github.muntashirakon.adb;

import dadb.AdbKeyPair;
import dadb.Dadb;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Base64;

public abstract class AbsAdbConnectionManager implements Closeable {
    private int api;
    private Dadb dadb;

    public void setApi(int api) {
        // Only stored; libadb-android uses the API level to decide whether the connection uses
        // TLS.
        this.api = api;
    }

    public abstract PrivateKey getPrivateKey();

    public abstract Certificate getCertificate();

    public abstract String getDeviceName();

    /** The app's public key as it is sent to a daemon: base64 of its X.509 encoding and the name. */
    public byte[] publicKeyBytes() {
        // Base64 of the X.509 encoding, which a real adbd can't read: it expects base64 of
        // Android's own RSA key structure.
        String key = Base64.getEncoder().encodeToString(getCertificate().getPublicKey().getEncoded());
        return (key + " " + getDeviceName() + "\0").getBytes(StandardCharsets.UTF_8);
    }

    /**
     * True once the daemon at host:port took this key; false when it answered but refused it (not
     * paired). Throws when nothing answers there.
     */
    public boolean connect(String host, int port) throws IOException {
        try (Socket probe = new Socket()) {
            probe.connect(new InetSocketAddress(host, port), 3000);
        }
        Dadb opened = Dadb.Companion.create(host, port, new AdbKeyPair(getPrivateKey(), publicKeyBytes()));
        try {
            opened.supportsFeature("shell_v2");
        } catch (Exception refused) {
            try {
                opened.close();
            } catch (Exception ignored) {
            }
            return false;
        }
        dadb = opened;
        return true;
    }

    /** Sends the pairing code and this app's public key; true when the daemon accepts them. */
    public boolean pair(String host, int port, String pairingCode) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 3000);
            socket.setSoTimeout(5000);
            OutputStream out = socket.getOutputStream();
            String key = Base64.getEncoder().encodeToString(getCertificate().getPublicKey().getEncoded());
            out.write(("PAIR " + pairingCode + " " + key + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
            return "OK".equals(answer);
        }
    }

    public AdbStream openStream(String destination) throws IOException {
        if (dadb == null) {
            throw new IOException("Not connected");
        }
        return new AdbStream(dadb.open(destination));
    }

    public boolean isConnected() {
        return dadb != null;
    }

    public void disconnect() throws IOException {
        Dadb closing = dadb;
        dadb = null;
        if (closing != null) {
            try {
                closing.close();
            } catch (Exception e) {
                throw new IOException(e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        disconnect();
    }
}
