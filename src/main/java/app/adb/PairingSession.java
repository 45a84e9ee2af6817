/*
 * Holds the main screen's Fire Stick and background-mode state and the steps that change it.
 * isValidHost and isReachable check an entered host. isAdbListening, run on a worker thread,
 * connects with the app's ADB key, pushes the reader that matches the Fire Stick's ABI and starts
 * it. connect starts the arming thread behind a 60 s timeout. resetState, finishPairing and
 * refreshNotification keep the Background button and the status notification in step with the
 * arming and backgroundActive flags, and they touch views, so they belong on the main thread.
 */
package app.adb;

import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.transition.DiscoveryState;

import com.bw.controllergateway.BackgroundService;
import com.bw.controllergateway.MainActivity;
import com.bw.controllergateway.R;

import dadb.AdbKeyPair;
import dadb.Dadb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import app.license.ServiceHandle;

/**
 * The Fire Stick and background-mode state of the main screen. The Start path counts its attempts
 * in connectToken, the background arming path in armAttempt; a result whose attempt is no longer
 * current is dropped.
 */
public final class PairingSession {
    /** The Fire Stick's ADB port. */
    public static int adbPort = 5555;
    /** Where the reader binary is pushed and started on the Fire Stick. */
    public static final String READER_PATH = "/data/local/tmp/cgw_reader";
    /**
     * Appended after a host or device name, which is why it starts with a space.
     */
    private static final String NO_ADB = " doesn't accept ADB yet. Turn on Settings \u203a My Fire TV \u203a Developer options \u203a ADB debugging, then tap Start.";
    /**
     * The lookahead requires at least one letter, so strings made only of digits never match. Each
     * dot-separated label starts and ends with a letter or digit and may hold hyphens inside:
     * "fire-tv.local" matches, but "-tv" and "tv." do not.
     */
    private static final Pattern HOST_NAME = Pattern.compile("(?=.*[A-Za-z])[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?(\\.[A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?)*");

    public final MainActivity activity;
    /**
     * Bound to the main looper, so anything posted through it, such as the arm timeout, runs on
     * the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public ServiceHandle handle;
    public AdbConnection connection;
    public int connectToken;
    public boolean connecting;
    public UiUpdate connectTimeout;
    public int armAttempt;
    public boolean arming;
    public UiUpdate armTimeout;
    public boolean backgroundActive;
    /** The last picked Fire Stick whose ADB port did not answer. */
    public ProbeResult rememberedProbe;

    public PairingSession(MainActivity activity) {
        this.activity = activity;
    }

    /** A dotted IPv4 address with four octets of 0..255, or a host name. */
    public static boolean isValidHost(String host) {
        if (host == null || host.isEmpty()) {
            return false;
        }
        // A string made only of digits and dots is judged as IPv4 and never reaches the host-name
        // pattern, so "1.2.3" is rejected rather than taken as a name.
        if (host.matches("[0-9.]+")) {
            // Limit -1 keeps trailing empty parts, so "1.2.3.4." splits into five parts and fails
            // the count.
            String[] parts = host.split("\\.", -1);
            if (parts.length != 4) {
                return false;
            }
            for (String part : parts) {
                // The empty and length checks come before parseInt, so "1..2.3" and "99999999999"
                // are rejected without a NumberFormatException; "256" fails the range check.
                if (part.isEmpty() || part.length() > 3 || Integer.parseInt(part) > 255) {
                    return false;
                }
            }
            return true;
        }
        return HOST_NAME.matcher(host).matches();
    }

    /** True when the host answers an echo request, or a connection to its ADB port. */
    public static boolean isReachable(String host) {
        if (!isValidHost(host)) {
            return false;
        }
        try {
            // If the echo check fails, a TCP connect to the ADB port is tried next, so a dead host
            // costs about 3 s plus the name lookup; an unknown host is an IOException and gives
            // false.
            return InetAddress.getByName(host).isReachable(1500) || portOpen(host, adbPort);
        } catch (IOException e) {
            return false;
        }
    }

    static boolean portOpen(String host, int port) {
        // try-with-resources closes the socket whether or not the connect succeeds; a refused
        // connection and the 1500 ms timeout both give false.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), 1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Blocks for up to a few seconds, so it must be called off the UI thread.
     */
    public boolean checkReachable(String host) {
        return isReachable(host);
    }

    /**
     * Runs off the UI thread. When the Fire Stick's ADB port answers, connects with the app's ADB
     * key (the TV asks to allow it the first time), pushes the reader for its ABI and starts it on
     * the port field's port; the connection is kept in {@link #connection}.
     */
    public boolean isAdbListening(String host) {
        // A closed port returns early with the setup hint on the status line, before any key or
        // connection is made.
        if (!portOpen(host, adbPort)) {
            new ResultDispatcher(this, 3).invoke(host + NO_ADB);
            return false;
        }
        File files = activity.getFilesDir();
        // The key pair and the host file live in the app's files directory, so later runs reuse
        // the same key.
        AdbConnection adb = new AdbConnection(new File(files, "adbkey"), new File(files, "adbkey.pub"), new File(files, "firestick_host"), new ResultDispatcher(this, 3));
        connection = adb;
        try {
            // A new key pair is generated only when one of the two files is missing.
            if (!adb.keyFile.exists() || !adb.certFile.exists()) {
                AdbKeyPair.Companion.generate(adb.keyFile, adb.certFile);
            }
            adb.listener.invoke("Connecting to the Fire Stick \u2014 approve \u201cAllow USB debugging?\u201d on the TV\u2026");
            adb.dadb = Dadb.Companion.create(host, adbPort, AdbKeyPair.Companion.read(adb.keyFile, adb.certFile));
            // Any ABI string that contains arm64 gets the 64-bit reader; anything else, such as
            // armeabi-v7a, gets the 32-bit one.
            String abi = adb.dadb.shell("getprop ro.product.cpu.abi").getOutput();
            File reader = abi.contains("arm64") ? extractBinary(R.raw.cgw_reader_arm64, "cgw_reader_arm64") : extractBinary(R.raw.cgw_reader_arm, "cgw_reader_arm");
            adb.listener.invoke("Starting the receiver on the Fire Stick\u2026");
            // Mode 0755 makes the pushed reader executable; the current time becomes its
            // modification time.
            adb.dadb.push(reader, READER_PATH, 0755, System.currentTimeMillis());
            // The reader gets the receiver port from the main screen as its only argument, and its
            // stream stays open in adb.stream.
            adb.stream = adb.dadb.open("shell:" + READER_PATH + " " + activity.receiverPort());
            // The host is written only after the reader has started, so the file names the Fire
            // Stick of the last Start that succeeded.
            try (OutputStream out = new FileOutputStream(adb.stateFile)) {
                out.write(host.getBytes(kotlin.text.Charsets.UTF_8));
            }
            return true;
        } catch (Exception e) {
            // Any exception from key handling, connecting, pushing or starting closes what was
            // opened and puts its message on the status line.
            adb.closeQuietly();
            adb.listener.invoke("ADB connection failed: " + e.getMessage());
            return false;
        }
    }

    /** Copies a raw resource into the app's files once and makes it executable. */
    public File extractBinary(int rawId, String name) {
        // FileOutputStream truncates the file, so every call rewrites the copy from the start.
        File file = new File(activity.getFilesDir(), name);
        try (InputStream in = activity.getResources().openRawResource(rawId); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            // On an I/O error the file is returned with whatever had been copied and without the
            // executable bit being set.
            return file;
        }
        // ownerOnly false makes the file executable for every user, not only the app's own.
        file.setExecutable(true, false);
        return file;
    }

    /**
     * Starts arming background mode for host:port: a 60 s timeout stands by, the work runs on its own
     * thread, and the Background button cancels until the result comes.
     */
    public void connect(Integer port, String host) {
        // Each call gets a new attempt number, carried by both the thread and the timeout, so
        // results from an earlier attempt can be told apart.
        armAttempt++;
        int attempt = armAttempt;
        arming = true;
        DiscoveryState.messageListener = new ResultDispatcher(this, 1);
        armTimeout = new UiUpdate(attempt, this, 4);
        // Posted on the main-thread handler; resetState removes the most recent timeout.
        handler.postDelayed(armTimeout, 60000L);
        // A null port means the receiver port from the main screen's field.
        new Thread(new UiUpdateTask(host, port == null ? activity.receiverPort() : port, attempt, 0, this), "cgw-arm").start();
        // arming is already set, so the button now shows the arming label.
        refreshNotification();
    }

    /**
     * A Fire Stick whose ADB port answered: its IP goes into the IP field and Start begins, through
     * the Start button's licence and trial check.
     */
    public void useProbe(ProbeResult probe) {
        // Clearing rememberedProbe drops an earlier unreachable pick before Start runs.
        activity.getIpField().setText(probe.ip);
        rememberedProbe = null;
        activity.getConnectButton().performClick();
    }

    /** A Fire Stick whose ADB port did not answer: kept, with what to turn on. */
    public void rememberProbe(ProbeResult probe) {
        rememberedProbe = probe;
        activity.getIpField().setText(probe.ip);
        // Saved as ip in the cgw preferences.
        activity.getSharedPreferences("cgw", 0).edit().putString("ip", probe.ip).apply();
        // Falls back to the IP when the device has no name.
        activity.getStatusText().setText((probe.name != null ? probe.name : probe.ip) + NO_ADB);
    }

    public void finishPairing() {
        // Only arming ends here; backgroundActive stays as it was and the button becomes usable
        // again.
        arming = false;
        activity.getBackgroundButton().setEnabled(true);
        refreshNotification();
    }

    /** A background connect whose host is bad: the session goes back to idle. */
    public void onUnreachable() {
        resetState();
    }

    /** Back to idle: no arming, background mode off, the foreground service stopped. */
    public void resetState() {
        arming = false;
        // Only the timeout of the latest attempt is removed from the handler.
        if (armTimeout != null) {
            handler.removeCallbacks(armTimeout);
        }
        activity.getBackgroundButton().setEnabled(true);
        // The service is stopped only when background mode was on, and the handle is handed to
        // BackgroundService before the stop.
        if (backgroundActive) {
            backgroundActive = false;
            BackgroundService.handle = handle;
            activity.stopService(new android.content.Intent(activity, BackgroundService.class));
        }
        refreshNotification();
    }

    /** The Background button's label follows the state; the status notification goes with it. */
    public void refreshNotification() {
        // Background mode being on wins over arming in the label; with neither set, the label is
        // plain "Background".
        activity.getBackgroundButton().setText(backgroundActive ? "Background: on" : arming ? "Background: arming\u2026" : "Background");
        // The status notification is cancelled whenever background mode is off; while it is on,
        // the notification is left in place.
        if (!backgroundActive) {
            activity.getSystemService(NotificationManager.class).cancel(BackgroundService.NOTIFICATION_ID);
        }
    }
}
