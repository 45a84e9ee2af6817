// Stand-in for the PC receiver program (another program, not part of this app), written from the
// app's side of the exchange. It answers the discovery probe with its name, echoes latency pings,
// answers hellos, acknowledges each slot's first frame and prints every decoded frame and battery.
// A line "rumble SLOT WEAK STRONG" on its input asks the phone for rumble.
// Start: java stubs/hosts/PcReceiver.java [port] [name]     (port 47800 when not given)
package hosts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class PcReceiver implements Runnable {
    public final DatagramSocket socket;
    public final String name;
    public final Consumer<String> out;
    public volatile SocketAddress phone;
    private int acknowledged;

    public PcReceiver(String address, int port, String name, Consumer<String> out) throws IOException {
        this.socket = new DatagramSocket(new InetSocketAddress(address, port));
        this.name = name;
        this.out = out;
    }

    public static void main(String[] args) throws IOException {
        PcReceiver receiver = new PcReceiver("0.0.0.0", args.length > 0 ? Integer.parseInt(args[0]) : 47800, args.length > 1 ? args[1] : "", System.out::println);
        receiver.out.accept("Receiver listening on UDP " + receiver.socket.getLocalPort());
        new Thread(receiver).start();
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = input.readLine()) != null; ) {
            String[] words = line.trim().split("\\s+");
            if (words.length == 4 && words[0].equals("rumble")) {
                receiver.rumble(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
            }
        }
    }

    /** Asks the phone that last sent a frame to rumble the controller in slot. */
    public void rumble(int slot, int weak, int strong) throws IOException {
        SocketAddress to = phone;
        if (to != null) {
            socket.send(new DatagramPacket(new byte[]{1, 4, (byte) slot, (byte) weak, (byte) strong}, 5, to));
        }
    }

    @Override
    public void run() {
        byte[] buffer = new byte[256];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                handle(packet, ByteBuffer.wrap(buffer, 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(DatagramPacket packet, ByteBuffer data) throws IOException {
        int length = data.remaining();
        String text = new String(data.array(), 0, Math.min(length, 5), StandardCharsets.UTF_8);
        if (text.equals("CGW1?")) {
            reply(packet, ("CGW1!" + (name.isEmpty() ? "" : " " + name)).getBytes(StandardCharsets.UTF_8));
        } else if (length == 14 && data.get(0) == 0 && data.get(1) == 6) {
            reply(packet, java.util.Arrays.copyOf(data.array(), 14));
        } else if (length >= 2 && data.get(1) == 1) {
            reply(packet, new byte[]{data.get(0), 1});
        } else if (length == 20 && data.get(1) == 2) {
            phone = packet.getSocketAddress();
            int type = data.get(0);
            data.position(2);
            int sequence = data.getInt();
            int buttons = data.getShort() & 0xffff;
            int leftTrigger = data.get() & 0xff;
            int rightTrigger = data.get() & 0xff;
            int hat = data.get() & 0xff;
            int slot = data.get() & 3;
            out.accept(String.format("P%d #%d type=%d buttons=%04x lt=%d rt=%d hat=%d left=(%d,%d) right=(%d,%d)",
                    slot + 1, sequence, type, buttons, leftTrigger, rightTrigger, hat, data.getShort(), data.getShort(), data.getShort(), data.getShort()));
            if ((acknowledged & 1 << slot) == 0) {
                acknowledged |= 1 << slot;
                reply(packet, new byte[]{data.get(0), 5, (byte) slot});
            }
        } else if (length == 5 && data.get(1) == 3) {
            int level = data.get(3) & 0xff;
            out.accept("P" + ((data.get(2) & 3) + 1) + " battery " + (level == 255 ? "unknown" : level + "%") + (data.get(4) != 0 ? " charging" : ""));
        }
    }

    private void reply(DatagramPacket to, byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, to.getSocketAddress()));
    }

    public void close() {
        socket.close();
    }
}
