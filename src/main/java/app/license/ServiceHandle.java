/*
 * Connects to the phone's own ADB daemon on loopback, pushes the reader binary and runs it with
 * the receiver's host and port. It returns a DiscoveryState saying whether the reader runs,
 * pairing is needed, or something failed. connect must come first, because it sets manager and
 * readerStream, which push, watchReader and close use. A daemon watcher thread shows the reader's
 * output as status lines and calls the callbacks when the stream ends, unless close has already
 * cleared the stream.
 */
package app.license;

import android.content.Context;
import android.os.Build;

import androidx.transition.DiscoveryState;

import com.bw.controllergateway.AdbConnectionManager;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;
import io.github.muntashirakon.adb.AdbStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.adb.ConnectionCallbacks;
import app.adb.FailedResult;
import app.adb.Idle;
import app.adb.Loading;
import app.adb.MessageFunction;

/**
 * Background mode's link to this phone's own ADB daemon (wireless debugging): it copies the reader
 * for the phone's ABI into /data/local/tmp and starts it there, so that controller input is read
 * and sent to host:port while the app is in the background. The reader runs as long as its stream
 * stays open; when the stream ends, the callbacks hear of it.
 */
public final class ServiceHandle {
    /** This phone's ADB daemon, on its own loopback. */
    public static String localAdbHost = "127.0.0.1";
    public static int localAdbPort = 5555;
    public static final String READER_PATH = "/data/local/tmp/cgw_reader";

    public final Context context;
    public final File armReader;
    public final File arm64Reader;
    public final ConnectionCallbacks callbacks;
    public AbsAdbConnectionManager manager;
    public AdbStream readerStream;

    public ServiceHandle(Context context, File armReader, File arm64Reader, ConnectionCallbacks callbacks) {
        this.context = context;
        this.armReader = armReader;
        this.arm64Reader = arm64Reader;
        this.callbacks = callbacks;
    }

    /**
     * Blocks. Loading: the reader runs and sends to host:port. Idle: the daemon answers but has not
     * paired with this app yet. FailedResult: the daemon can't be reached or the reader can't start.
     */
    public DiscoveryState connect(int port, String host) {
        try {
            // A failure here happens before any connection, so nothing needs closing.
            manager = AdbConnectionManager.getInstance(context);
        } catch (Exception e) {
            return new FailedResult("Couldn't create this app's ADB key: " + e.getMessage());
        }
        DiscoveryState.postStatus("Connecting to this phone's wireless debugging\u2026");
        try {
            // A false return without an exception means the daemon answered but not as paired; an
            // IOException means the daemon was not reached.
            if (!manager.connect(localAdbHost, localAdbPort)) {
                return Idle.INSTANCE;
            }
        } catch (IOException e) {
            return new FailedResult("Wireless debugging isn't on. Turn on Settings \u203a System \u203a Developer options \u203a Wireless debugging, then try again.");
        }
        try {
            // Any 64-bit ABI selects the arm64 reader; an empty list selects the 32-bit arm
            // reader.
            boolean arm64 = Build.SUPPORTED_64_BIT_ABIS.length > 0;
            push(arm64 ? arm64Reader : armReader);
            // The push writes through cat, which sets no execute bit, so the shell sets mode 755
            // first and then runs the reader with host and port as its two arguments.
            readerStream = manager.openStream("shell:chmod 755 " + READER_PATH + " && " + READER_PATH + " " + host + " " + port);
        } catch (IOException e) {
            // close handles the case where readerStream is still null, dropping only the
            // connection.
            close();
            return new FailedResult("Couldn't start the reader: " + e.getMessage());
        }
        // Started only after readerStream is stored, because watchReader reads that field; marked
        // daemon so it never holds up VM exit.
        Thread watcher = new Thread(this::watchReader, "cgw-reader-watch");
        watcher.setDaemon(true);
        watcher.start();
        return Loading.INSTANCE;
    }

    /** Pairs with the daemon's pairing service using the code that the phone shows. */
    public boolean pair(int pairingPort, String code) {
        try {
            AbsAdbConnectionManager pairing = AdbConnectionManager.getInstance(context);
            // Any exception, including a wrong code, becomes false, and BackgroundService.pair
            // then shows the failed-code prompt.
            return pairing.pair(localAdbHost, pairingPort, code);
        } catch (Exception e) {
            return false;
        }
    }

    private void push(File reader) throws IOException {
        // The exec service carries raw bytes, and the shell redirect replaces any earlier copy at
        // READER_PATH.
        AdbStream stream = manager.openStream("exec:cat > " + READER_PATH);
        try (InputStream in = new FileInputStream(reader); OutputStream out = stream.openOutputStream()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        stream.close();
    }

    /** Shows the reader's output as status lines until it ends, then reports the dropped connection. */
    private void watchReader() {
        // Captured once, so the check after the loop can tell whether close or a new connect
        // changed readerStream in the meantime.
        AdbStream stream = readerStream;
        try (InputStream in = stream.openInputStream()) {
            byte[] buffer = new byte[1024];
            int n;
            // Each chunk read becomes one trimmed status line, so a message split across two reads
            // shows as two lines.
            while ((n = in.read(buffer)) > 0) {
                new MessageFunction(3).invoke(new String(buffer, 0, n, kotlin.text.Charsets.UTF_8).trim());
            }
        } catch (IOException | IllegalStateException ended) {
            // The stream was closed under the read.
        }
        // close nulls readerStream before closing, so a deliberate stop skips the callbacks and
        // only an unexpected end reports the drop.
        if (readerStream == stream && callbacks != null) {
            callbacks.invoke();
        }
    }

    /** Stops the reader and drops the connection; the callbacks are not told. */
    public void close() {
        AdbStream stream = readerStream;
        readerStream = null;
        // Each step has its own try, so a failure closing the stream still lets the connection be
        // dropped.
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
        try {
            if (manager != null) manager.disconnect();
        } catch (IOException ignored) {
        }
    }
}
