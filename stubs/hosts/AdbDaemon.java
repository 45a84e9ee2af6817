// Stand-in for a device's ADB daemon over TCP (the Fire Stick's, or with --phone this phone's own
// wireless-debugging daemon and its pairing service). It speaks enough of the ADB protocol for the
// app to connect, run a shell command, push a file and start a long-running command, and prints
// what it is asked to do. As a Fire Stick it allows every key, as if "Always allow" were tapped on
// the TV; as a phone it takes only keys that paired with the code it prints.
// Start: java stubs/hosts/AdbDaemon.java [port] [--abi ABI] [--phone PAIRING_PORT CODE]
package hosts;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.crypto.Cipher;

public final class AdbDaemon {
    static final int CNXN = 0x4e584e43, AUTH = 0x48545541, OPEN = 0x4e45504f, OKAY = 0x59414b4f, CLSE = 0x45534c43, WRTE = 0x45545257;
    static final int TOKEN = 1, SIGNATURE = 2, RSA_PUBLIC = 3;

    public final ServerSocket server;
    public final ServerSocket pairingServer;
    public final String pairingCode;
    public final String abi;
    public final Consumer<String> out;
    public final List<PublicKey> pairedKeys = new CopyOnWriteArrayList<>();
    private final List<Socket> connections = new CopyOnWriteArrayList<>();

    /** A Fire Stick when pairingPort is negative, otherwise a phone whose pairing service listens there. */
    public AdbDaemon(int port, String abi, int pairingPort, String pairingCode, Consumer<String> out) throws IOException {
        this.server = new ServerSocket();
        server.bind(new InetSocketAddress("127.0.0.1", port));
        this.abi = abi;
        this.out = out;
        this.pairingCode = pairingCode;
        if (pairingPort >= 0) {
            pairingServer = new ServerSocket();
            pairingServer.bind(new InetSocketAddress("127.0.0.1", pairingPort));
            start(this::pairingLoop);
        } else {
            pairingServer = null;
        }
        start(this::acceptLoop);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 && !args[0].startsWith("--") ? Integer.parseInt(args[0]) : 5555;
        String abi = "armeabi-v7a";
        int pairingPort = -1;
        String code = null;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--abi")) {
                abi = args[i + 1];
            } else if (args[i].equals("--phone")) {
                pairingPort = Integer.parseInt(args[i + 1]);
                code = args[i + 2];
            }
        }
        AdbDaemon daemon = new AdbDaemon(port, abi, pairingPort, code, System.out::println);
        System.out.println("ADB stand-in on 127.0.0.1:" + daemon.server.getLocalPort() + (code != null ? ", pairing on " + daemon.pairingServer.getLocalPort() + " with code " + code : " (allows every key)"));
        // The server threads are daemon threads: the stand-in runs until it is ended.
        Thread.currentThread().join();
    }

    private static void start(Runnable loop) {
        Thread thread = new Thread(loop);
        thread.setDaemon(true);
        thread.start();
    }

    public boolean isPhone() {
        return pairingServer != null;
    }

    public void close() throws IOException {
        server.close();
        if (pairingServer != null) {
            pairingServer.close();
        }
        for (Socket socket : connections) {
            socket.close();
        }
    }

    private void pairingLoop() {
        while (!pairingServer.isClosed()) {
            try (Socket socket = pairingServer.accept()) {
                String[] request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine().split(" ");
                // Pairing is one text line of PAIR, the code and a base64 key, answered OK or
                // FAIL; Android's wireless-debugging pairing runs SPAKE2 over TLS instead.
                boolean paired = request.length == 3 && request[0].equals("PAIR") && request[1].equals(pairingCode);
                if (paired) {
                    pairedKeys.add(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(request[2]))));
                }
                out.accept(paired ? "paired a key" : "pairing refused");
                socket.getOutputStream().write((paired ? "OK\n" : "FAIL\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException | GeneralSecurityException | RuntimeException e) {
                // One bad pairing request doesn't stop the service.
            }
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                start(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One host connection: authentication, then streams by id. */
    private void serve(Socket socket) {
        Map<Integer, Stream> streams = new HashMap<>();
        byte[] token = new byte[20];
        int nextId = 1;
        try (Socket closing = socket) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream output = socket.getOutputStream();
            while (true) {
                ByteBuffer header = ByteBuffer.wrap(in.readNBytes(24)).order(ByteOrder.LITTLE_ENDIAN);
                if (header.remaining() < 24) {
                    return;
                }
                // The checksum and magic go unchecked; adbd drops a packet whose magic is not the
                // complement of its command.
                int command = header.getInt(), arg0 = header.getInt(), arg1 = header.getInt(), length = header.getInt();
                byte[] payload = in.readNBytes(length);
                if (command == CNXN) {
                    new SecureRandom().nextBytes(token);
                    send(output, AUTH, TOKEN, 0, token);
                } else if (command == AUTH && arg0 == SIGNATURE) {
                    if (signedByPairedKey(token, payload)) {
                        connected(output);
                    } else {
                        send(output, AUTH, TOKEN, 0, token);
                    }
                } else if (command == AUTH && arg0 == RSA_PUBLIC) {
                    // Android's wireless-debugging daemon authenticates over TLS after sending
                    // STLS, not with these AUTH packets.
                    if (isPhone()) {
                        out.accept("refused a key that never paired");
                        return;
                    }
                    out.accept("Allow USB debugging? allowed " + new String(payload, StandardCharsets.UTF_8).trim().replaceAll(".* ", ""));
                    connected(output);
                } else if (command == OPEN) {
                    int id = nextId++;
                    String destination = new String(payload, StandardCharsets.UTF_8).replace("\0", "");
                    // Every destination gets OKAY, even one that no branch of opened handles; adbd
                    // answers a service it can't start with CLSE.
                    send(output, OKAY, id, arg0, new byte[0]);
                    Stream stream = new Stream(output, id, arg0, destination);
                    streams.put(id, stream);
                    stream.opened();
                } else if (command == WRTE && streams.containsKey(arg1)) {
                    send(output, OKAY, arg1, arg0, new byte[0]);
                    streams.get(arg1).received(payload);
                } else if (command == CLSE && streams.containsKey(arg1)) {
                    streams.remove(arg1).closed();
                }
            }
        } catch (IOException e) {
            // The host went away.
        }
    }

    private boolean signedByPairedKey(byte[] token, byte[] signature) {
        for (PublicKey key : pairedKeys) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] signed = cipher.doFinal(signature);
                if (signed.length >= token.length && Arrays.equals(Arrays.copyOfRange(signed, signed.length - token.length, signed.length), token)) {
                    return true;
                }
            } catch (GeneralSecurityException ignored) {
            }
        }
        return false;
    }

    private void connected(OutputStream output) throws IOException {
        // A short banner; adbd's lists the product name, model and device and many more features.
        send(output, CNXN, 0x01000000, 256 * 1024, ("device::ro.product.cpu.abi=" + abi + ";features=shell_v2\0").getBytes(StandardCharsets.UTF_8));
    }

    static synchronized void send(OutputStream output, int command, int arg0, int arg1, byte[] payload) throws IOException {
        int sum = 0;
        for (byte b : payload) {
            sum += b & 0xff;
        }
        ByteBuffer header = ByteBuffer.allocate(24).order(ByteOrder.LITTLE_ENDIAN);
        header.putInt(command).putInt(arg0).putInt(arg1).putInt(payload.length).putInt(sum).putInt(~command);
        output.write(header.array());
        output.write(payload);
        output.flush();
    }

    /** One stream: a shell command, a file push (sync), or a command fed from the host (exec). */
    private final class Stream {
        final OutputStream output;
        final int id;
        final int hostId;
        final String destination;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();

        Stream(OutputStream output, int id, int hostId, String destination) {
            this.output = output;
            this.id = id;
            this.hostId = hostId;
            this.destination = destination;
        }

        void opened() throws IOException {
            if (destination.startsWith("shell,v2,raw:")) {
                String command = destination.substring("shell,v2,raw:".length());
                out.accept("shell: " + command);
                // No command runs: only getprop ro.product.cpu.abi prints anything, and every exit
                // code is 0, whereas adbd runs the command in a shell.
                byte[] stdout = (command.equals("getprop ro.product.cpu.abi") ? abi + "\n" : "").getBytes(StandardCharsets.UTF_8);
                ByteBuffer packets = ByteBuffer.allocate(5 + stdout.length + 6).order(ByteOrder.LITTLE_ENDIAN);
                packets.put((byte) 1).putInt(stdout.length).put(stdout).put((byte) 3).putInt(1).put((byte) 0);
                send(output, WRTE, id, hostId, packets.array());
                send(output, CLSE, id, hostId, new byte[0]);
            } else if (destination.startsWith("shell:")) {
                // Nothing is started, so the stream stays silent until the host closes it, whereas
                // adbd runs the command and streams its output.
                out.accept("started: " + destination.substring("shell:".length()));
            }
        }

        void received(byte[] payload) throws IOException {
            data.write(payload);
            if (!destination.equals("sync:")) {
                return;
            }
            // Sync requests: SEND path,mode, then DATA chunks, then DONE with the time; QUIT ends.
            ByteBuffer buffer = ByteBuffer.wrap(data.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
            if (buffer.remaining() < 8 || !new String(data.toByteArray(), 0, 4, StandardCharsets.UTF_8).equals("SEND")) {
                return;
            }
            buffer.position(4);
            int pathLength = buffer.getInt();
            if (buffer.remaining() < pathLength) {
                return;
            }
            String target = new String(data.toByteArray(), 8, pathLength, StandardCharsets.UTF_8).replaceAll(",[0-9]*$", "");
            buffer.position(8 + pathLength);
            long bytes = 0;
            while (buffer.remaining() >= 8) {
                byte[] id = new byte[4];
                buffer.get(id);
                int argument = buffer.getInt();
                String kind = new String(id, StandardCharsets.US_ASCII);
                if (kind.equals("DATA")) {
                    if (buffer.remaining() < argument) {
                        return;
                    }
                    buffer.position(buffer.position() + argument);
                    bytes += argument;
                } else if (kind.equals("DONE")) {
                    // The pushed bytes are only counted and dropped, never written to target; only
                    // SEND is understood, where adbd's sync service also handles STAT, LIST and
                    // RECV and writes the file.
                    out.accept("push " + target + " (" + bytes + " bytes)");
                    data.reset();
                    send(output, WRTE, this.id, hostId, new byte[]{'O', 'K', 'A', 'Y', 0, 0, 0, 0});
                    return;
                }
            }
        }

        void closed() throws IOException {
            if (destination.startsWith("exec:")) {
                // The fed bytes are only counted; adbd runs the exec command with them as its
                // input.
                out.accept("exec: " + destination.substring("exec:".length()) + " (" + data.size() + " bytes)");
            } else if (destination.startsWith("shell:")) {
                out.accept("stopped: " + destination.substring("shell:".length()));
            }
            send(output, CLSE, id, hostId, new byte[0]);
        }
    }
}
