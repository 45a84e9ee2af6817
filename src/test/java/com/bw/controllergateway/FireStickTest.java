/*
 * Robolectric tests of the Fire Stick mode: network discovery of sticks, trial-gated picking, and
 * the ADB connection that pushes and runs the reader. start opens an AdbDaemon on a free local
 * port and points the static PairingSession.adbPort at it before building the activity. stop puts
 * the port back and closes whatever the test opened, so each test sees a fresh daemon. The
 * daemon's log lines land in printed, where tests look for the ADB commands the app sent.
 * useSilentHost swaps in a host that accepts TCP but never speaks ADB, for the cancel and timeout
 * cases.
 */
package com.bw.controllergateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.emoji2.text.BackgroundTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.adb.PairingSession;
import hosts.AdbDaemon;

@RunWith(RobolectricTestRunner.class)
public class FireStickTest {
    /**
     * Kept so stop can restore the static port that start and the tests overwrite.
     */
    private static final int ADB_PORT = PairingSession.adbPort;
    /**
     * Written by the daemon's thread and read by the test thread, hence a copy-on-write list.
     */
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private AdbDaemon fireStick;
    private ServerSocket silent;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // Reports the armeabi-v7a ABI, which decides which reader build the app pushes.
        fireStick = new AdbDaemon(0, "armeabi-v7a", -1, null, printed::add);
        // Must be set before the activity is created so that connections go to this daemon's port.
        PairingSession.adbPort = fireStick.server.getLocalPort();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.modeFireStick).performClick();
    }

    @After
    public void stop() throws Exception {
        PairingSession.adbPort = ADB_PORT;
        // A test may leave the activity streaming; stopping it here ends that connection with the
        // test.
        if (activity.streaming) {
            activity.stopStreaming();
        }
        fireStick.close();
        if (silent != null) {
            silent.close();
        }
    }

    /** A host that takes the TCP connection but never answers ADB. */
    private void useSilentHost() throws Exception {
        silent = new ServerSocket();
        silent.bind(new InetSocketAddress("127.0.0.1", 0));
        PairingSession.adbPort = silent.getLocalPort();
        // Accepted sockets are never read or written, so an ADB handshake on them never completes.
        // The loop ends when closing silent makes accept throw.
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    silent.accept();
                }
            } catch (Exception ended) {
                // closed by the test
            }
        });
        // As a daemon thread it does not keep the JVM alive if the socket is never closed.
        accept.setDaemon(true);
        accept.start();
    }

    private static NsdServiceInfo resolved(String name, String ip) throws Exception {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setHost(InetAddress.getByName(ip));
        return info;
    }

    @Test
    public void discoverListsResolvedSticksWithTheAdbReadyOneFirst() throws Exception {
        BackgroundTask.roundMs = 1500;
        activity.findViewById(R.id.discover).performClick();
        assertEquals(activity.getString(R.string.stick_searching), activity.getStatusText().getText().toString());
        NsdManager nsd = activity.getSystemService(NsdManager.class);
        // Discovery registers its NSD listeners in the background, so wait until the one for the
        // _androidtvremote2 type exists before feeding results to it.
        TestSupport.waitFor(() -> shadowOf(nsd).getDiscoveryListeners("_androidtvremote2._tcp.") != null);
        NsdServiceInfo living = new NsdServiceInfo();
        living.setServiceName("Living room");
        living.setServiceType("_amzn-wplay._tcp.");
        // Two sticks are found under different service types and resolved in reverse order,
        // Bedroom first.
        shadowOf(nsd).getDiscoveryListeners("_amzn-wplay._tcp.").get(0).onServiceFound(living);
        NsdServiceInfo bedroom = new NsdServiceInfo();
        bedroom.setServiceName("Bedroom");
        bedroom.setServiceType("_androidtvremote2._tcp.");
        shadowOf(nsd).getDiscoveryListeners("_androidtvremote2._tcp.").get(0).onServiceFound(bedroom);
        shadowOf(nsd).getResolveListeners(bedroom).get(0).onServiceResolved(resolved("Bedroom", "127.0.0.2"));
        shadowOf(nsd).getResolveListeners(living).get(0).onServiceResolved(resolved("Living room", "127.0.0.1"));

        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().equals("2 Fire Stick(s) found"));
        AlertDialog list = TestSupport.latestDialog();
        ArrayList<View> rows = new ArrayList<>();
        DiscoveryLatencyTest.collectRows(list.getWindow().getDecorView(), rows);
        // The ADB-ready stick is listed first although it resolved last, and only the other row
        // shows a badge.
        assertEquals("Living room", ((android.widget.TextView) rows.get(0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.badge).getVisibility());
        assertEquals("ADB off", ((android.widget.TextView) rows.get(1).findViewById(R.id.badge)).getText().toString());

        // Picking a stick without ADB fills in its address and explains the problem instead of
        // connecting. The probe result is kept in rememberedProbe.
        rows.get(1).performClick();
        assertEquals("127.0.0.2", activity.getIpField().getText().toString());
        assertTrue(activity.getStatusText().getText().toString().startsWith("Bedroom doesn't accept ADB yet."));
        assertFalse(activity.controllerService.connecting);
        assertEquals("127.0.0.2", activity.controllerService.rememberedProbe.ip);
    }

    @Test
    public void pickingAnAdbReadyStickStartsItOnlyWithTrialTimeLeft() {
        // A probe result marked ADB-ready, picked through the same handler that the list rows use.
        app.adb.ProbeResult ready = new app.adb.ProbeResult("127.0.0.1", true, "Living room");
        app.adb.ItemClickHandler pick = new app.adb.ItemClickHandler(0, java.util.Collections.singletonList(ready), activity.controllerService);
        // 30 minutes used leaves no trial time, so picking shows a dialog and no connection
        // starts.
        activity.getSharedPreferences("cgw_license", 0).edit().putLong("trialUsedMs", 30 * 60 * 1000L).commit();
        pick.invoke(0);
        assertTrue(TestSupport.latestDialog().isShowing());
        assertFalse(activity.controllerService.connecting);

        TestSupport.latestDialog().dismiss();
        // With the trial reset to 0, the same pick connects to the daemon and streams.
        activity.getSharedPreferences("cgw_license", 0).edit().putLong("trialUsedMs", 0).commit();
        pick.invoke(0);
        assertEquals("127.0.0.1", activity.getIpField().getText().toString());
        assertTrue(activity.controllerService.connecting);
        TestSupport.waitFor(() -> activity.streaming);
    }

    @Test
    public void startConnectsOverAdbStartsTheReaderAndStreams() {
        activity.getIpField().setText("127.0.0.1");
        activity.getConnectButton().performClick();
        // While connecting, the button offers Cancel, and the address is saved as soon as Start is
        // pressed.
        assertEquals("Cancel", activity.getConnectButton().getText().toString());
        assertEquals("127.0.0.1", activity.getSharedPreferences("cgw", 0).getString("ip", null));
        TestSupport.waitFor(() -> activity.streaming);
        assertEquals("Stop", activity.getConnectButton().getText().toString());
        // The daemon logs the commands it received. These are the ABI query, a push of the arm
        // reader build whose byte count must match the local file, and the reader started with
        // 47800 as its argument.
        assertTrue(printed.contains("shell: getprop ro.product.cpu.abi"));
        assertTrue(printed.toString(), printed.contains("push /data/local/tmp/cgw_reader (" + new File(activity.getFilesDir(), "cgw_reader_arm").length() + " bytes)"));
        assertTrue(printed.contains("started: /data/local/tmp/cgw_reader 47800"));
        // An adbkey file exists in the files directory once a connection has been made.
        assertTrue(new File(activity.getFilesDir(), "adbkey").exists());

        // A second press stops streaming at once. The reader's stop reaches the daemon
        // asynchronously, so the test waits for it.
        activity.getConnectButton().performClick();
        assertFalse(activity.streaming);
        TestSupport.waitFor(() -> printed.contains("stopped: /data/local/tmp/cgw_reader 47800"));
    }

    @Test
    public void startWithoutAnIpAsksForIt() {
        activity.getIpField().setText("");
        activity.getConnectButton().performClick();
        assertEquals("Enter the Fire Stick's IP address first", activity.getStatusText().getText().toString());
        assertFalse(activity.controllerService.connecting);
    }

    @Test
    public void aHostThatDoesNotAnswerGivesTheStartButtonBack() throws Exception {
        // 300 is beyond the 0–255 range of an IPv4 octet, so this address cannot be reached.
        activity.getIpField().setText("300.1.1.1");
        activity.getConnectButton().performClick();
        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().startsWith("Can't reach the Fire Stick at 300.1.1.1."));
        assertEquals("Start", activity.getConnectButton().getText().toString());
        assertFalse(activity.controllerService.connecting);

        // Closing the daemon and pointing the port at a just-closed socket makes the connection
        // refused, a different failure with its own message.
        fireStick.close();
        try (ServerSocket closed = new ServerSocket(0)) {
            PairingSession.adbPort = closed.getLocalPort();
        }
        activity.getIpField().setText("127.0.0.1");
        activity.getConnectButton().performClick();
        TestSupport.waitFor(() -> !activity.controllerService.connecting);
        assertEquals("Start", activity.getConnectButton().getText().toString());
        assertTrue(activity.getStatusText().getText().toString().startsWith("127.0.0.1 doesn't accept ADB yet."));
        assertFalse(activity.streaming);
    }

    @Test
    public void cancelDropsTheAttemptAndItsLateResult() throws Exception {
        useSilentHost();
        activity.getIpField().setText("127.0.0.1");
        activity.getConnectButton().performClick();
        // A non-null connection means the attempt is under way against the silent host.
        TestSupport.waitFor(() -> activity.controllerService.connection != null);
        activity.getConnectButton().performClick();
        assertEquals("Connection cancelled.", activity.getStatusText().getText().toString());
        assertEquals("Start", activity.getConnectButton().getText().toString());
        assertNull(activity.controllerService.connection);
        // Closing the host ends the pending attempt. The sleep and idle let its late result reach
        // the main thread, where it must not replace the cancelled status or start streaming.
        silent.close();
        Thread.sleep(300);
        TestSupport.idle();
        assertEquals("Connection cancelled.", activity.getStatusText().getText().toString());
        assertFalse(activity.streaming);
    }

    @Test
    public void anAttemptThatHangsTimesOutAfter45Seconds() throws Exception {
        useSilentHost();
        activity.getIpField().setText("127.0.0.1");
        activity.getConnectButton().performClick();
        // The timeout runs on the main looper's clock: the app is still connecting at 44 s and has
        // given up at 45 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(44));
        assertTrue(activity.controllerService.connecting);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(activity.controllerService.connecting);
        assertEquals("Start", activity.getConnectButton().getText().toString());
        assertTrue(activity.getStatusText().getText().toString().startsWith("Couldn't connect in time."));
    }
}
