package com.bw.controllergateway;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.RemoteInput;
import androidx.transition.DiscoveryState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.adb.AdbConnection;
import app.license.ServiceHandle;
import hosts.AdbDaemon;

@RunWith(RobolectricTestRunner.class)
public class BackgroundModeTest {
    private static final int LOCAL_PORT = ServiceHandle.localAdbPort;
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private AdbDaemon phone;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        phone = new AdbDaemon(0, "arm64-v8a", 0, "482913", printed::add);
        ServiceHandle.localAdbPort = phone.server.getLocalPort();
        // Background mode needs a licence: the tests begin behind that gate.
        RuntimeEnvironment.getApplication().getSharedPreferences("cgw_license", 0).edit()
                .putString("licenseKey", "KEY-1").putString("instanceId", "instance-1").putBoolean("productOk", true)
                .putLong("lastValidatedEpoch", System.currentTimeMillis()).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().licenseController.validated = true;
        activity = controller.start().resume().visible().get();
        activity.getIpField().setText("127.0.0.1");
    }

    @After
    public void stop() throws Exception {
        ServiceHandle.localAdbPort = LOCAL_PORT;
        if (BackgroundService.handle != null) {
            BackgroundService.handle.close();
            BackgroundService.handle = null;
        }
        DiscoveryState.active = false;
        DiscoveryState.messageListener = null;
        DiscoveryState.pairingPort = -1;
        phone.close();
    }

    private String status() {
        return activity.getStatusText().getText().toString();
    }

    private void pairThisApp() throws Exception {
        assertTrue(new ServiceHandle(activity, null, null, null).pair(phone.pairingServer.getLocalPort(), "482913"));
    }

    private void arm() {
        activity.getSharedPreferences("cgw", 0).edit().putBoolean("bgPaired", true).commit();
        activity.getBackgroundButton().performClick();
    }

    @Test
    public void firstTimeExplainsPairingAndPairGoesOn() {
        activity.getIpField().setText(" ");
        activity.getBackgroundButton().performClick();
        assertEquals(activity.getString(R.string.err_no_connection), status());
        activity.getIpField().setText("127.0.0.1");
        activity.getBackgroundButton().performClick();
        AlertDialog dialog = TestSupport.latestDialog();
        assertEquals(activity.getString(R.string.background_pair_msg), TestSupport.message(dialog));
        assertEquals(activity.getString(R.string.not_now), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertFalse(activity.controllerService.arming);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(1, activity.controllerService.armAttempt);
        TestSupport.waitFor(() -> DiscoveryState.active);
    }

    @Test
    public void aPairedPhoneArmsStartsTheServiceAndTheButtonStopsIt() throws Exception {
        pairThisApp();
        arm();
        TestSupport.waitFor(() -> activity.controllerService.backgroundActive);
        assertEquals(activity.getString(R.string.background_on), status());
        assertTrue(activity.getSharedPreferences("cgw", 0).getBoolean("bgPaired", false));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
        assertNotNull(BackgroundService.handle);
        assertTrue(printed.toString(), printed.contains("exec: cat > /data/local/tmp/cgw_reader (" + new File(activity.getFilesDir(), "cgw_reader_arm64").length() + " bytes)"));
        assertTrue(printed.toString(), printed.contains("started: chmod 755 /data/local/tmp/cgw_reader && /data/local/tmp/cgw_reader 127.0.0.1 47800"));
        assertEquals("Background: on", activity.getBackgroundButton().getText().toString());

        activity.controllerService.connection = new AdbConnection(null, null, null, null);
        activity.getBackgroundButton().performClick();
        assertFalse(activity.controllerService.backgroundActive);
        assertNull(activity.controllerService.connection);
        assertEquals("Background mode off", status());
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BackgroundService.ACTION_STOP, stop.getAction());

        ServiceHandle running = BackgroundService.handle;
        Robolectric.buildService(BackgroundService.class, stop).create().startCommand(0, 1);
        assertNull(BackgroundService.handle);
        TestSupport.waitFor(() -> running.readerStream == null && printed.contains("stopped: chmod 755 /data/local/tmp/cgw_reader && /data/local/tmp/cgw_reader 127.0.0.1 47800"));
    }

    @Test
    public void aDroppedConnectionResetsTheSession() throws Exception {
        pairThisApp();
        arm();
        TestSupport.waitFor(() -> activity.controllerService.backgroundActive);
        ServiceHandle armed = BackgroundService.handle;
        phone.close();
        TestSupport.waitFor(() -> !activity.controllerService.backgroundActive);
        assertNotNull(activity.controllerService.handle);
        assertSame(activity.controllerService.handle, BackgroundService.handle);
        assertTrue(armed != BackgroundService.handle);
        assertTrue(activity.getBackgroundButton().isEnabled());
    }

    @Test
    public void anUnpairedPhoneStartsThePairingSearchAndTheCodeInTheNotificationPairs() throws Exception {
        arm();
        TestSupport.waitFor(() -> DiscoveryState.active);
        assertEquals(activity.getString(R.string.pairing_search_started), status());
        assertTrue(DiscoveryState.multicastLock.isHeld());
        assertEquals("127.0.0.1", DiscoveryState.targetHost);
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(DiscoveryState.PAIRING_NOTIFICATION_ID));

        NsdManager nsd = activity.getSystemService(NsdManager.class);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("adb-phone");
        found.setServiceType("_adb-tls-pairing._tcp.");
        shadowOf(nsd).getDiscoveryListeners("_adb-tls-pairing._tcp.").get(0).onServiceFound(found);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setPort(phone.pairingServer.getLocalPort());
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(resolved);
        assertEquals(phone.pairingServer.getLocalPort(), DiscoveryState.pairingPort);

        Intent reply = new Intent(activity, BackgroundService.class).setAction(BackgroundService.ACTION_PAIR);
        Bundle code = new Bundle();
        code.putCharSequence(DiscoveryState.KEY_PAIRING_CODE, "482913");
        RemoteInput.addResultsToIntent(new RemoteInput[]{new RemoteInput.Builder(DiscoveryState.KEY_PAIRING_CODE).build()}, reply, code);
        Robolectric.buildService(BackgroundService.class, reply).create().startCommand(0, 1);
        TestSupport.waitFor(() -> activity.controllerService.backgroundActive);
        assertEquals(activity.getString(R.string.background_on), status());
        assertTrue(printed.contains("paired a key"));
        assertNotNull(BackgroundService.handle);
        assertFalse(DiscoveryState.active);
        assertNull(DiscoveryState.multicastLock);
        assertNull(shadowOf(notifications).getNotification(DiscoveryState.PAIRING_NOTIFICATION_ID));
    }

    @Test
    public void theButtonStopsARunningPairingSearch() {
        arm();
        TestSupport.waitFor(() -> DiscoveryState.active);
        WifiManager.MulticastLock lock = DiscoveryState.multicastLock;
        activity.getBackgroundButton().performClick();
        assertFalse(DiscoveryState.active);
        assertFalse(lock.isHeld());
        assertNull(DiscoveryState.discoveryListener);
        assertEquals("Background setup cancelled", status());
        assertNull(shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(DiscoveryState.PAIRING_NOTIFICATION_ID));
    }

    @Test
    public void noDaemonGivesItsMessage() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            ServiceHandle.localAdbPort = closed.getLocalPort();
        }
        arm();
        TestSupport.waitFor(() -> !activity.controllerService.arming);
        assertTrue(status(), status().startsWith("Wireless debugging isn't on."));
        assertFalse(activity.controllerService.backgroundActive);
        assertTrue(activity.getBackgroundButton().isEnabled());
    }

    @Test
    public void theButtonCancelsArmingAndArmingTimesOut() throws Exception {
        try (ServerSocket silent = new ServerSocket(0)) {
            ServiceHandle.localAdbPort = silent.getLocalPort();
            arm();
            assertTrue(activity.controllerService.arming);
            int attempt = activity.controllerService.armAttempt;
            activity.getBackgroundButton().performClick();
            assertFalse(activity.controllerService.arming);
            assertEquals(attempt + 1, activity.controllerService.armAttempt);
            assertEquals("Background setup cancelled", status());

            activity.getBackgroundButton().performClick();
            assertTrue(activity.controllerService.arming);
            assertEquals("Background: arming\u2026", activity.getBackgroundButton().getText().toString());
            // Each attempt posts its "Connecting" line before its probe and ADB connection reach
            // the daemon; with all four taken, no post can land after the timeout.
            silent.setSoTimeout(15000);
            Socket[] reached = new Socket[4];
            for (int i = 0; i < reached.length; i++) {
                reached[i] = silent.accept();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            assertFalse(activity.controllerService.arming);
            assertTrue(status(), status().startsWith("Couldn't enable background mode in time."));
            for (Socket socket : reached) {
                socket.close();
            }
        }
    }

    @Test
    public void inFireStickModeABadHostIsReported() {
        activity.findViewById(R.id.modeFireStick).performClick();
        activity.getIpField().setText("300.1.1.1");
        arm();
        TestSupport.waitFor(() -> !activity.controllerService.arming);
        assertTrue(status().startsWith("Can't reach the Fire Stick at 300.1.1.1."));
        assertTrue(activity.getBackgroundButton().isEnabled());
    }

    @Test
    public void theAdbKeyIsMadeOnceAndReloadedFromItsFiles() throws Exception {
        ReflectionHelpers.setStaticField(AdbConnectionManager.class, "INSTANCE", null);
        io.github.muntashirakon.adb.AbsAdbConnectionManager made = AdbConnectionManager.getInstance(activity);
        File key = new File(activity.getFilesDir(), "adb_private.key");
        File cert = new File(activity.getFilesDir(), "adb_cert.der");
        assertTrue(key.exists() && cert.exists());
        long written = key.lastModified();
        ReflectionHelpers.setStaticField(AdbConnectionManager.class, "INSTANCE", null);
        io.github.muntashirakon.adb.AbsAdbConnectionManager reloaded = AdbConnectionManager.getInstance(activity);
        assertArrayEquals(made.getPrivateKey().getEncoded(), reloaded.getPrivateKey().getEncoded());
        assertArrayEquals(made.getCertificate().getEncoded(), reloaded.getCertificate().getEncoded());
        assertEquals(written, key.lastModified());
        made.getCertificate().verify(made.getCertificate().getPublicKey());
        assertSame(reloaded, AdbConnectionManager.getInstance(activity));
    }
}
