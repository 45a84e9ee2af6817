/*
 * Runs a real PcReceiver on a loopback socket in a background thread and points MainActivity at
 * it. The tests then feed gamepad KeyEvents and joystick MotionEvents through the activity's
 * dispatch methods. The receiver hands each line it reports to printed, and the tests poll printed
 * with TestSupport.waitFor, which idles the main looper between checks. ControllerDevices is
 * installed as a Robolectric shadow, and its static state records vibrations and supplies battery
 * levels. startReceiver starts the receiver before filling in the port field, and stop ends
 * streaming before closing the receiver.
 */
package com.bw.controllergateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import hosts.PcReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ControllerDevices.class)
public class PcStreamingTest {
    /**
     * Written from the receiver's thread and read from the test thread. CopyOnWriteArrayList lets
     * printedLine iterate over a snapshot without ConcurrentModificationException.
     */
    private final List<String> printed = new CopyOnWriteArrayList<>();
    private PcReceiver receiver;
    private MainActivity activity;

    @Before
    public void startReceiver() throws Exception {
        // These fields are static and outlive a single test in the same JVM, so they are reset
        // before each one.
        ControllerDevices.vibrations.clear();
        ControllerDevices.batteryLevel = -1;
        // Port 0 lets the system pick a free port, which is read back from receiver.socket below.
        // printed::add collects the receiver's output lines.
        receiver = new PcReceiver("127.0.0.1", 0, "", printed::add);
        // The receiver runs on its own thread so that the test thread stays free to drive the
        // activity.
        new Thread(receiver).start();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.getIpField().setText("127.0.0.1");
        activity.getPortField().setText(String.valueOf(receiver.socket.getLocalPort()));
    }

    @After
    public void stop() {
        // Only a started session is stopped. The receiver is closed in every case, including a
        // replacement receiver made inside a test.
        if (activity.streaming) {
            activity.stopStreaming();
        }
        receiver.close();
    }

    /**
     * Matches a substring against every line so far, because each line carries more fields than a
     * single check names.
     */
    private boolean printedLine(String part) {
        for (String line : printed) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a gamepad-source KeyEvent. deviceId picks the controller, and reusing an id means the
     * same controller to the activity.
     */
    private static KeyEvent key(int action, int code, int deviceId) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, 0, deviceId, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /**
     * Builds a one-pointer ACTION_MOVE from SOURCE_JOYSTICK with the left stick at (x, y) and the
     * right trigger fully pressed, so one event exercises both stick axes and a trigger.
     */
    private static MotionEvent stick(int deviceId, float x, float y) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, x);
        coords.setAxisValue(MotionEvent.AXIS_Y, y);
        coords.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, new MotionEvent.PointerCoords[]{coords}, 0, 0, 1f, 1f, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    @Test
    public void startStreamsAControllerAndTheSameButtonStops() throws Exception {
        activity.getConnectButton().performClick();
        assertTrue(activity.streaming);
        assertEquals("Stop", activity.getConnectButton().getText().toString());

        // true means the activity consumed the key while streaming. The first input from device 7
        // gives it P1.
        assertTrue(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7)));
        // The receiver shows a pressed A as buttons=0001.
        TestSupport.waitFor(() -> printedLine("P1 ") && printedLine("buttons=0001"));
        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().equals("P1 is live on 127.0.0.1"));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, 7));
        assertTrue(activity.dispatchGenericMotionEvent(stick(7, 1f, -0.5f)));
        // Worked trace: A (0001) plus DPAD_DOWN (1000) gives 1001. x = 1.0 times 32767 is 32767,
        // and y = -0.5 times 32767 (-16383.5) ends as -16383. A right trigger at 1.0 gives rt=255,
        // while lt stays 0.
        TestSupport.waitFor(() -> printedLine("buttons=1001 lt=0 rt=255 hat=0 left=(32767,-16383)"));
        // Releasing A clears its bit while DPAD_DOWN is still held, which leaves 1000.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 7));
        TestSupport.waitFor(() -> printedLine("buttons=1000"));

        // The same button now stops: streaming drops to false and session is cleared.
        activity.getConnectButton().performClick();
        assertFalse(activity.streaming);
        assertNull(activity.session);
        assertEquals("Start", activity.getConnectButton().getText().toString());
        int before = printed.size();
        // After Stop, keys are not consumed and nothing reaches the receiver. The fixed 300 ms
        // sleep gives any stray packet time to arrive before printed is counted again.
        assertFalse(activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7)));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN, 7));
        Thread.sleep(300);
        assertEquals(before, printed.size());

        // A new session starts from released controllers: nothing held before Stop comes back.
        activity.getConnectButton().performClick();
        // DPAD_DOWN was still held at Stop, and the last stick event had the right trigger at 1.0.
        // The first new line must therefore show only B's 0002, with rt=0 and hat=0.
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 7));
        TestSupport.waitFor(() -> printed.size() > before);
        // printed.get(before) is the first line after the new start, and it doubles as the failure
        // message.
        assertTrue(printed.get(before), printed.get(before).contains("buttons=0002 lt=0 rt=0 hat=0"));
    }

    @Test
    public void aSecondControllerTakesTheNextSlotAndAFifthNone() {
        // Slots go in order of first input: device 7 takes slot 0 (P1) and device 9 takes slot 1
        // (P2). slotFor then hands 11 and 12 the free slots 2 and 3, and gives 13 -1 once all four
        // are taken.
        activity.getConnectButton().performClick();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, 9));
        TestSupport.waitFor(() -> printedLine("P2 ") && printedLine("buttons=0002"));
        assertEquals(0, activity.slotFor(7));
        assertEquals(1, activity.slotFor(9));
        assertEquals(2, activity.slotFor(11));
        assertEquals(3, activity.slotFor(12));
        assertEquals(-1, activity.slotFor(13));
    }

    @Test
    public void rumbleForASlotReachesThatSlotsController() throws Exception {
        // Pads registered in the ControllerDevices shadow let rumble reach a device. The shadow's
        // vibrations log shows which id received each call.
        ControllerDevices.add("Pad one", 7);
        ControllerDevices.add("Pad two", 9);
        activity.getConnectButton().performClick();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 9));
        TestSupport.waitFor(() -> printedLine("P2 "));
        // The slot index is 0-based, so 1 means P2, the slot device 9 took. 80 and 200 are passed
        // through as given.
        receiver.rumble(1, 80, 200);
        TestSupport.waitFor(() -> ControllerDevices.vibrations.contains("9 vibrate"));
        // A rumble of 0 and 0 cancels the vibration instead of starting one.
        receiver.rumble(1, 0, 0);
        TestSupport.waitFor(() -> ControllerDevices.vibrations.contains("9 cancel"));
        // Device 7 holds slot 0 and must never have vibrated, which shows the rumble was routed by
        // slot.
        assertFalse(ControllerDevices.vibrations.contains("7 vibrate"));
    }

    @Test
    public void cardsShowBatteryAndALowOneIsAnnouncedOnceWithTheAlertOn() {
        ControllerDevices.add("Pad one", 7);
        // The fraction 0.12 appears as 12% on both the receiver line and the card.
        ControllerDevices.batteryLevel = 0.12f;
        // commit writes synchronously, so the flag is already set when Start is pressed.
        activity.getSharedPreferences("cgw", 0).edit().putBoolean("lowBattAlert", true).commit();
        activity.getConnectButton().performClick();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
        TestSupport.waitFor(() -> printedLine("P1 battery 12%") && activity.getStatusText().getText().toString().equals("P1 is live on 127.0.0.1"));
        assertEquals("Pad one", activity.cards[0].deviceName);
        assertEquals(Integer.valueOf(12), activity.cards[0].battery);
        assertEquals("P1 battery low (12%) \u2014 Pad one", ShadowToast.getTextOfLatestToast());

        // A second poll right away shows no new toast, so the alert is rate-limited using
        // lastLowBatteryAlert.
        activity.pollBatteries();
        assertEquals(1, ShadowToast.shownToastCount());
        // Moving the last alert 5 minutes (300000 ms) into the past lets the next poll announce
        // again, so the wait is no longer than 5 minutes.
        activity.lastLowBatteryAlert -= 5 * 60 * 1000L;
        activity.pollBatteries();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void noIpOrABadPortGivesTheErrorAndNoSession() {
        // An empty IP is rejected before any session is made: the status shows err_no_connection
        // and streaming stays false.
        activity.getIpField().setText("");
        activity.getConnectButton().performClick();
        assertEquals(activity.getString(R.string.err_no_connection), activity.getStatusText().getText().toString());
        assertFalse(activity.streaming);
        activity.getIpField().setText("127.0.0.1");
        // 70000 is above 65535, the largest port number, so Start must not create a session.
        activity.getPortField().setText("70000");
        activity.getConnectButton().performClick();
        assertNull(activity.session);
    }

    @Test
    public void aSilentReceiverIsReportedAndStreamingGoesOnWhenItIsBack() throws Exception {
        // With the receiver closed first, Start sends to a port where nothing answers, and the
        // activity must report that in the status text.
        receiver.close();
        activity.getConnectButton().performClick();
        activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 7));
        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().startsWith("No reply from the receiver at 127.0.0.1"));

        // The new receiver binds the same port, taken from receiverPort(). A was never released,
        // so its 0001 must arrive without being pressed again.
        receiver = new PcReceiver("127.0.0.1", activity.receiverPort(), "", printed::add);
        new Thread(receiver).start();
        TestSupport.waitFor(() -> activity.getStatusText().getText().toString().startsWith("Receiver at 127.0.0.1:") && printedLine("buttons=0001"));
    }
}
