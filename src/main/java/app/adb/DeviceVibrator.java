/*
 * Turns a rumble request for a player slot into vibration on the matching physical input device.
 * onRumble finds the device id mapped to that slot in the activity's slotByDevice map. It then
 * drives that device's vibrator with one amplitude taken from the two motor strengths. API 31 and
 * later use the device's VibratorManager, and older releases use its single Vibrator.
 */
package app.adb;

import android.os.Build;
import android.os.CombinedVibration;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.view.InputDevice;

import kotlin.ranges.RangesKt;
import com.bw.controllergateway.MainActivity;
import kotlin.jvm.internal.Intrinsics;
import functions.RumbleListener;

import java.util.Iterator;
import java.util.Map;

public final class DeviceVibrator implements RumbleListener {
    public final MainActivity activity;

    public DeviceVibrator(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public final void onRumble(int slot, int weak, int strong) {
        Integer deviceId;
        // The scan runs while holding the map's own monitor. If several devices map to the same
        // slot, whichever entry the iterator yields first wins.
        synchronized (activity.slotByDevice) {
            Iterator<Map.Entry<Integer, Integer>> it = activity.slotByDevice.entrySet().iterator();
            // Find the input device assigned to this slot.
            while (true) {
                if (!it.hasNext()) {
                    deviceId = null;
                    break;
                }
                Map.Entry<Integer, Integer> next = it.next();
                Integer entrySlot = next.getValue();
                if (entrySlot != null && entrySlot == slot) {
                    deviceId = next.getKey();
                    break;
                }
            }
        }
        if (deviceId != null) {
            InputDevice device = InputDevice.getDevice(deviceId);
            if (device != null) {
                // Weak and strong are merged into the stronger of the two and clamped to 0..255.
                // Weak 300 with strong 10 gives 255, and both at or below 0 give 0, which cancels
                // vibration.
                int amplitude = RangesKt.coerceIn(Math.max(weak, strong), 0, 255);
                // Any exception from the vibrator services is swallowed, so rumble simply stays
                // off for that call.
                try {
                    if (Build.VERSION.SDK_INT >= 31) {
                        VibratorManager vibratorManager = device.getVibratorManager();
                        Intrinsics.checkNotNullExpressionValue(vibratorManager, "getVibratorManager(...)");
                        if (amplitude == 0) {
                            vibratorManager.cancel();
                        } else {
                            // One 100 ms step, repeated from index 0, loops until a later call
                            // cancels or replaces it.
                            vibratorManager.vibrate(CombinedVibration.createParallel(VibrationEffect.createWaveform(new long[]{100}, new int[]{amplitude}, 0)));
                        }
                    } else {
                        Vibrator vibrator = device.getVibrator();
                        if (amplitude == 0) {
                            vibrator.cancel();
                        } else {
                            vibrator.vibrate(VibrationEffect.createWaveform(new long[]{100}, new int[]{amplitude}, 0));
                        }
                    }
                } catch (Exception unused) {
                }
            }
        }
    }
}
