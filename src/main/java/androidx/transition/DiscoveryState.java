/*
 * Holds process-wide static state for the background pairing search and is the base type of the
 * arming outcomes. Other classes set the NSD manager, listener, multicast lock, receiver host and
 * port, and the resolved pairing port in its static fields. refresh posts the pairing prompt,
 * whose reply reaches BackgroundService as ACTION_PAIR; postStatus forwards lines to the current
 * listener. releaseBackground ends the NSD browse, releases the lock and forgets the search
 * target.
 */
package androidx.transition;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;

import com.bw.controllergateway.BackgroundService;
import com.bw.controllergateway.R;

import app.adb.AdbDiscoveryListener;
import app.adb.ResultDispatcher;

/**
 * Outcome of arming background mode (Loading: armed, Idle: pairing needed, FailedResult), and the
 * state of the pairing search that Idle starts: the phone's pairing service is looked up over NSD
 * while notification 43 asks for the pairing code that the phone shows.
 */
public abstract class DiscoveryState {
    public static final int PAIRING_NOTIFICATION_ID = 43;
    public static final String CHANNEL_ID = "cgw";
    public static final String KEY_PAIRING_CODE = "pairingCode";

    /**
     * Volatile so that a write on one thread is seen by the others; releaseBackground sets it
     * false.
     */
    public static volatile boolean active;
    public static NsdManager nsdManager;
    public static AdbDiscoveryListener discoveryListener;
    public static WifiManager.MulticastLock multicastLock;
    /** Where status lines of the background setup go (the main screen's status line). */
    public static ResultDispatcher messageListener;
    /** The receiver that background mode sends to once paired. */
    public static String targetHost;
    public static int targetPort;
    /** The pairing service's port, -1 until it is resolved. */
    public static volatile int pairingPort = -1;

    /**
     * Posts or updates notification 43, whose reply field takes the pairing code; failed tells the
     * user that the last code did not pair.
     */
    public static void refresh(Context context, boolean failed) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // This channel ID is shared with BackgroundService, which creates it with low importance;
        // an existing channel keeps the importance it was first created with, so whichever call
        // runs first decides it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        Intent intent = new Intent(context, BackgroundService.class).setAction(BackgroundService.ACTION_PAIR);
        // FLAG_MUTABLE lets the system add the typed reply to the intent; FLAG_UPDATE_CURRENT
        // reuses the PendingIntent for request code 0 and refreshes its extras.
        PendingIntent reply = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        RemoteInput input = new RemoteInput.Builder(KEY_PAIRING_CODE).setLabel("Pairing code").build();
        NotificationCompat.Action action = new NotificationCompat.Action.Builder(0, "Enter code", reply).addRemoteInput(input).build();
        String text = failed ? "That code didn't pair. Tap \u201cPair device with pairing code\u201d again and enter the new code."
                : "Open Developer options \u203a Wireless debugging \u203a Pair device with pairing code, then enter the code here.";
        // Reusing ID 43 replaces the previous prompt; setOnlyAlertOnce is off after a failed code,
        // so the updated prompt alerts again.
        manager.notify(PAIRING_NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_gamepad)
                .setContentTitle("Pair background mode")
                .setContentText(text)
                .setOnlyAlertOnce(!failed)
                .addAction(action)
                .build());
    }

    public static void postStatus(String message) {
        // The listener is read once into a local, so a concurrent change between the null check
        // and the call can't lead to a NullPointerException.
        ResultDispatcher listener = messageListener;
        if (listener != null) {
            listener.invoke(message);
        }
    }

    /** The search is over: NSD and the multicast lock are let go, its target and port forgotten. */
    public static void releaseBackground(Context context) {
        active = false;
        // Each release has its own try, so a failure in stopServiceDiscovery, for example for a
        // listener that was never registered, still lets the lock be released.
        try {
            if (nsdManager != null && discoveryListener != null) {
                nsdManager.stopServiceDiscovery(discoveryListener);
            }
        } catch (Throwable ignored) {
        }
        try {
            if (multicastLock != null && multicastLock.isHeld()) {
                multicastLock.release();
            }
        } catch (Throwable ignored) {
        }
        // The fields are nulled even when a release threw, so the next search starts from nothing;
        // targetPort keeps its value, but pair reads it only when targetHost is set.
        nsdManager = null;
        discoveryListener = null;
        multicastLock = null;
        targetHost = null;
        pairingPort = -1;
    }
}
