/*
 * Foreground service with two intent actions. ACTION_STOP hands the current handle's close to a
 * daemon thread and stops the service. ACTION_PAIR reads the code typed into the pairing prompt
 * and pairs on a worker thread, and any other start just shows the ongoing notification. After a
 * successful pairing it ends the pairing search and posts an arming run for the remembered
 * receiver to the main screen's handler. The static handle is set by the main screen before it
 * stops the service.
 */
package com.bw.controllergateway;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.RemoteInput;
import androidx.transition.DiscoveryState;

import app.adb.MainThreadCall;
import app.adb.ResultDispatcher;
import app.license.ServiceHandle;
import background.ServiceCompanion;

/**
 * Keeps background mode alive in the foreground while the reader runs. STOP_BACKGROUND stops the
 * reader and the service; PAIR takes the pairing code from notification 43, pairs, and arms.
 */
public class BackgroundService extends Service {
    public static final String ACTION_STOP = "com.bw.controllergateway.STOP_BACKGROUND";
    public static final String ACTION_PAIR = "com.bw.controllergateway.PAIR";
    public static final int NOTIFICATION_ID = 42;
    public static final ServiceCompanion Companion = new ServiceCompanion();
    /** The armed connection whose reader this service keeps running. */
    public static ServiceHandle handle;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which falls through as a plain start.
        String action = intent != null ? intent.getAction() : null;
        // startForeground runs first for every action, even STOP, since a foreground-started
        // service must call it promptly. PAIR shows "Pairing…" instead of the usual text, and API
        // 29 and up get the connected-device type.
        startForeground(NOTIFICATION_ID, notification(ACTION_PAIR.equals(action) ? "Pairing\u2026" : "Background mode on \u2014 controllers keep streaming"), Build.VERSION.SDK_INT >= 29 ? ServiceInfo.FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE : 0);
        if (ACTION_STOP.equals(action)) {
            ServiceHandle stopping = handle;
            // The static field is cleared before closing, so a second stop finds nothing to close
            // again.
            handle = null;
            if (stopping != null) {
                // close talks to the ADB connection, and network work is not allowed on the main
                // thread, so it runs on its own daemon thread.
                Thread closer = new Thread(stopping::close);
                closer.setDaemon(true);
                closer.start();
            }
            stopForeground(STOP_FOREGROUND_REMOVE);
            stopSelf();
        } else if (ACTION_PAIR.equals(action)) {
            Bundle results = RemoteInput.getResultsFromIntent(intent);
            // A missing reply bundle or field becomes an empty code, so pair always receives a
            // string.
            CharSequence code = results != null ? results.getCharSequence(DiscoveryState.KEY_PAIRING_CODE) : null;
            new Thread(() -> pair(code == null ? "" : code.toString().trim()), "cgw-pair").start();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service by
        // itself.
        return START_NOT_STICKY;
    }

    /** Pairs with the code, then arms for the receiver that the pairing search was started for. */
    private void pair(String code) {
        // Read once; -1 means the pairing service was never resolved, and the failed prompt is
        // shown without any request.
        int port = DiscoveryState.pairingPort;
        // A ServiceHandle with no readers or callbacks is enough here, since pair uses only the
        // context.
        if (port < 0 || !new ServiceHandle(getApplicationContext(), null, null, null).pair(port, code)) {
            // The prompt comes back in its failed wording, and the "Pairing…" foreground
            // notification is removed.
            DiscoveryState.refresh(getApplicationContext(), true);
            stopForeground(STOP_FOREGROUND_REMOVE);
            return;
        }
        getSystemService(NotificationManager.class).cancel(DiscoveryState.PAIRING_NOTIFICATION_ID);
        // bgPaired is stored in the cgw preferences only after a successful pair.
        getSharedPreferences("cgw", 0).edit().putBoolean("bgPaired", true).apply();
        stopForeground(STOP_FOREGROUND_REMOVE);
        // The listener, host and port are copied before releaseBackground clears targetHost.
        ResultDispatcher status = DiscoveryState.messageListener;
        String host = DiscoveryState.targetHost;
        int target = DiscoveryState.targetPort;
        DiscoveryState.releaseBackground(getApplicationContext());
        // With no listener or no host, only a hint is posted, and postStatus drops it when no
        // listener is set.
        if (status != null && host != null) {
            // Now that the phone knows this app's key, arming goes as from the Background button.
            status.controller.handler.post(() -> new MainThreadCall(status.controller, host, target, 0).invoke());
        } else {
            DiscoveryState.postStatus("Paired. Tap Background to start background mode.");
        }
    }

    private Notification notification(String text) {
        NotificationManager manager = getSystemService(NotificationManager.class);
        // Low importance keeps the ongoing notification quiet.
        manager.createNotificationChannel(new NotificationChannel(DiscoveryState.CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // Request codes 0 and 1 keep the open and stop PendingIntents distinct.
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class), MainActivity.PENDING_INTENT_FLAGS);
        PendingIntent stop = PendingIntent.getService(this, 1, new Intent(this, BackgroundService.class).setAction(ACTION_STOP), MainActivity.PENDING_INTENT_FLAGS);
        return new NotificationCompat.Builder(this, DiscoveryState.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_gamepad)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setContentIntent(open)
                .addAction(0, "Stop", stop)
                .setOngoing(true)
                .build();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
