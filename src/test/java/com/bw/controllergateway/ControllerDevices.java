/*
 * Robolectric shadow of InputManagerGlobal that stands in for the input service in these tests.
 * add registers a named fake InputDevice with the shadow InputManager, and the shadowed methods
 * then serve every device alike. Each device reports a single vibrator, and vibrate and cancel
 * calls are appended to the shared static vibrations log as "<deviceId> vibrate" or "<deviceId>
 * cancel". Battery queries read the shared static batteryLevel.
 */
package com.bw.controllergateway;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.BatteryState;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.CombinedVibration;
import android.os.IBinder;
import android.view.InputDevice;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowInputManagerGlobal;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's input service as the tests' controllers need it: each controller has one vibrator,
 * whose requests are recorded, and a battery at the level the test sets.
 */
@Implements(value = InputManagerGlobal.class, isInAndroidSdk = false)
public class ControllerDevices extends ShadowInputManagerGlobal {
    /**
     * Copy-on-write, so a test can read the log while input calls from other threads append to it.
     */
    static final List<String> vibrations = new CopyOnWriteArrayList<>();
    /**
     * Negative means no battery: the state built below reports isPresent false while the level is
     * below 0.
     */
    static volatile float batteryLevel = -1;

    /** Adds a controller; its id is the number of controllers added before it. */
    static InputDevice add(String name, int id) {
        InputDevice device = ShadowInputDevice.makeInputDeviceNamed(name);
        // InputDevice has no public setter for its id, so the mId field is written by reflection,
        // and the id is exactly the caller's value.
        org.robolectric.util.ReflectionHelpers.setField(device, "mId", id);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class)).addInputDevice(device);
        return device;
    }

    @Implementation
    protected int[] getVibratorIds(int deviceId) {
        // Every device gets one vibrator with id 1, whatever deviceId is asked for.
        return new int[]{1};
    }

    @Implementation
    protected void vibrate(int deviceId, CombinedVibration effect, IBinder token) {
        vibrations.add(deviceId + " vibrate");
    }

    @Implementation
    protected void cancelVibrate(int deviceId, IBinder token) {
        vibrations.add(deviceId + " cancel");
    }

    @Implementation
    protected BatteryState getInputDeviceBatteryState(int deviceId, boolean hasBattery) {
        // Read once, so the returned state keeps the level from this call even if a test changes
        // batteryLevel afterwards. For example, 0.5 gives a present battery at capacity 0.5, and
        // -1 gives no battery.
        float level = batteryLevel;
        return new BatteryState() {
            @Override
            public boolean isPresent() {
                return level >= 0;
            }

            @Override
            public int getStatus() {
                return BatteryState.STATUS_DISCHARGING;
            }

            @Override
            public float getCapacity() {
                return level;
            }
        };
    }
}
