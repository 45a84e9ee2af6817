/*
 * Robolectric tests of the main activity's PC discovery and relay latency test, run against real
 * PcReceiver instances on loopback UDP sockets. Discovery is steered to chosen addresses through
 * the cgw.broadcastAddresses system property. The PCs that are found are read back from the result
 * dialog by walking its views with collectRows and rowTitles. Every receiver made by receiver() is
 * tracked, so stop can close it and clear the property after each test. The last test checks
 * PingStats.percentile on its own.
 */
package com.bw.controllergateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import app.adb.PingStats;
import hosts.PcReceiver;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryLatencyTest {
    /**
     * Receivers started in a test; stop closes each one so their threads and sockets end.
     */
    private final List<PcReceiver> receivers = new ArrayList<>();
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @After
    public void stop() {
        System.clearProperty("cgw.broadcastAddresses");
        for (PcReceiver receiver : receivers) {
            receiver.close();
        }
    }

    /**
     * Port 0 picks a free port, which callers read back from the receiver's socket. An empty name
     * makes the PC show by its address.
     */
    private PcReceiver receiver(String address, int port, String name) throws Exception {
        PcReceiver receiver = new PcReceiver(address, port, name, line -> { });
        // Runs the receiver's loop on its own thread so the test thread can keep driving the
        // activity.
        new Thread(receiver).start();
        receivers.add(receiver);
        return receiver;
    }

    private static List<String> rowTitles(AlertDialog dialog) {
        List<String> titles = new ArrayList<>();
        ArrayList<View> rows = new ArrayList<>();
        collectRows(dialog.getWindow().getDecorView(), rows);
        for (View row : rows) {
            titles.add(((TextView) row.findViewById(R.id.title)).getText() + " | " + ((TextView) row.findViewById(R.id.subtitle)).getText());
        }
        return titles;
    }

    /**
     * A row is the first clickable view on a path down the tree that contains a subtitle view but
     * is not that view. Its children are not searched further, so each row is added once.
     */
    static void collectRows(View view, List<View> rows) {
        if (view.findViewById(R.id.subtitle) != null && view.getId() != R.id.subtitle && view.isClickable()) {
            rows.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectRows(((ViewGroup) view).getChildAt(i), rows);
            }
        }
    }

    @Test
    public void discoverListsTheReceiversThatAnswerAndPickingOneFillsTheIp() throws Exception {
        PcReceiver named = receiver("127.0.0.1", 0, "Desk PC");
        int port = named.socket.getLocalPort();
        receiver("127.0.0.2", port, "");
        // Discovery probes only these two loopback addresses.
        System.setProperty("cgw.broadcastAddresses", "127.0.0.1,127.0.0.2");
        activity.getPortField().setText(String.valueOf(port));
        activity.findViewById(R.id.discover).performClick();
        assertEquals(activity.getString(R.string.discover_searching), activity.getStatusText().getText().toString());
        assertFalse(activity.findViewById(R.id.discover).isEnabled());
        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().equals("2 PC(s) found"));
        AlertDialog list = TestSupport.latestDialog();
        List<String> titles = rowTitles(list);
        assertTrue(titles.toString(), titles.contains("Desk PC | 127.0.0.1"));
        // The unnamed receiver is titled with its own address.
        assertTrue(titles.toString(), titles.contains("127.0.0.2 | 127.0.0.2"));

        ArrayList<View> rows = new ArrayList<>();
        collectRows(list.getWindow().getDecorView(), rows);
        // Rows are collected in the same order as in rowTitles, so the title's index selects the
        // matching row.
        rows.get(titles.indexOf("127.0.0.2 | 127.0.0.2")).performClick();
        assertEquals("127.0.0.2", activity.getIpField().getText().toString());
        // Picking a PC also saves its address in the cgw preferences.
        assertEquals("127.0.0.2", activity.getSharedPreferences("cgw", 0).getString("ip", null));
        assertFalse(list.isShowing());
        assertTrue(activity.findViewById(R.id.discover).isEnabled());
    }

    @Test
    public void discoverWithNoReceiverSaysSo() throws Exception {
        int port;
        // Binding and then closing a socket yields a port that nothing listens on, so no probe
        // gets an answer.
        try (DatagramSocket free = new DatagramSocket(0)) {
            port = free.getLocalPort();
        }
        System.setProperty("cgw.broadcastAddresses", "127.0.0.1");
        activity.getPortField().setText(String.valueOf(port));
        activity.findViewById(R.id.discover).performClick();
        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().equals("No PC found. Is the receiver running on the same Wi\u2011Fi?"));
    }

    /**
     * Long-clicking the connect button starts the latency test. A progress dialog shows first and
     * is replaced by the result dialog, which this method returns.
     */
    private AlertDialog runLatencyTest(int port) {
        activity.getIpField().setText("127.0.0.1");
        activity.getPortField().setText(String.valueOf(port));
        assertTrue(activity.getConnectButton().performLongClick());
        AlertDialog progress = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.message(progress).startsWith("Pinging 127.0.0.1"));
        // Waits until a dialog other than the progress one is the latest, meaning the result is
        // shown.
        TestSupport.waitFor(() -> TestSupport.latestDialog() != progress);
        assertFalse(progress.isShowing());
        return TestSupport.latestDialog();
    }

    @Test
    public void latencyTestReportsTheRepliesOfAnEchoingReceiver() throws Exception {
        PcReceiver echo = receiver("127.0.0.1", 0, "");
        String result = TestSupport.message(runLatencyTest(echo.socket.getLocalPort()));
        // An echoing receiver answers every ping, so all 400 come back.
        assertTrue(result, result.startsWith("Relay latency to 127.0.0.1 \u2014 one-way (400/400 replies)"));
        assertTrue(result, result.contains("Median:") && result.contains("95th %:") && result.contains("Min\u2013Max:"));
    }

    @Test
    public void latencyTestWithoutRepliesOrWithABadPortSaysSo() throws Exception {
        // Bound but never reading or replying, so every ping goes unanswered.
        try (DatagramSocket silent = new DatagramSocket(new InetSocketAddress("127.0.0.1", 0))) {
            String result = TestSupport.message(runLatencyTest(silent.getLocalPort()));
            assertTrue(result, result.startsWith("No replies from 127.0.0.1."));
        }
        // 70000 is above the largest UDP port, 65535, and it ends in the same no-replies result.
        assertTrue(TestSupport.message(runLatencyTest(70000)).startsWith("No replies from 127.0.0.1."));
    }

    @Test
    public void latencyTestWithoutAnIpAsksForOne() {
        activity.getIpField().setText("");
        assertTrue(activity.getConnectButton().performLongClick());
        assertEquals("Set the device IP first", activity.getStatusText().getText().toString());
    }

    @Test
    public void percentileTakesTheRoundedIndexOfSortedSamples() {
        ArrayList<Double> samples = new ArrayList<>();
        for (int i = 0; i < 400; i++) {
            samples.add((double) i);
        }
        // The expected values fit rounding p times (n - 1) to an index into 0..399: 0.95 × 399 =
        // 379.05 gives 379, 0.5 × 399 = 199.5 gives 200, and 0 gives 0.
        assertEquals(379.0, PingStats.percentile(samples, 0.95), 0);
        assertEquals(200.0, PingStats.percentile(samples, 0.5), 0);
        assertEquals(0.0, PingStats.percentile(samples, 0), 0);
    }
}
