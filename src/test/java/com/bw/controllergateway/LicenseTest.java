/*
 * Robolectric tests of the licence and trial handling as seen through the main activity. They
 * cover the licence button's label, the trial clock, the licence dialog's activate, deactivate and
 * buy actions, revalidation on start, and the gates on streaming and background mode. State is set
 * directly in the cgw_license shared preferences. Network cases point the static
 * LicenseManager.apiBase at a local LicenseServer or at a closed port, and restoreApi puts the
 * base address back and stops the server after every test. The dialog's key field and message line
 * are found by walking its window's views.
 */
package com.bw.controllergateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.net.ServerSocket;
import java.time.Duration;

import app.license.LicenseManager;
import hosts.LicenseServer;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    /**
     * Original base address, restored after each test.
     */
    private static final String API = LicenseManager.apiBase;
    private LicenseServer server;

    @After
    public void restoreApi() {
        LicenseManager.apiBase = API;
        if (server != null) {
            server.stop();
        }
    }

    private static SharedPreferences license() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("cgw_license", 0);
    }

    private static void storeLicense(boolean withInstance) {
        // A licence as it looks right after validation: a key, a passed product check and a
        // validation time of now.
        SharedPreferences.Editor editor = license().edit().putString("licenseKey", "KEY-1").putBoolean("productOk", true).putLong("lastValidatedEpoch", System.currentTimeMillis());
        // With an instance id, deactivation goes to the server; without one, it is local only.
        if (withInstance) {
            editor.putString("instanceId", "instance-1");
        }
        editor.commit();
    }

    private void useRefusingServer() throws Exception {
        server = new LicenseServer(0);
        // The server bound a free port, and the API base is built from that port.
        LicenseManager.apiBase = "http://127.0.0.1:" + server.server.getAddress().getPort() + "/";
    }

    /** Opens the licence dialog from its button and returns its key field. */
    private static TextInputEditText openDialog(MainActivity activity) {
        activity.licenseButton.performClick();
        return find(TestSupport.latestDialog().getWindow().getDecorView());
    }

    /**
     * Searches depth-first and returns the first TextInputEditText found, or null if the tree has
     * none.
     */
    private static TextInputEditText find(View view) {
        if (view instanceof TextInputEditText) {
            return (TextInputEditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextInputEditText found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The dialog's own message line, first in the view that holds the key field. */
    private static TextView messageOf(TextInputEditText key) {
        View layout = key;
        // Climbs from the key field until its parent is a LinearLayout whose first child is a
        // TextView; that TextView is the message line.
        while (!(layout.getParent() instanceof android.widget.LinearLayout && ((ViewGroup) layout.getParent()).getChildAt(0) instanceof TextView)) {
            layout = (View) layout.getParent();
        }
        return (TextView) ((ViewGroup) layout.getParent()).getChildAt(0);
    }

    @Test
    public void buttonLabelFollowsTrialAndLicence() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Trial: 30 min left \u2014 Activate", activity.licenseButton.getText().toString());
        // 30 min minus 61 s used leaves 61 s, which the label shows as 2 min, so a partial minute
        // counts as a whole one.
        license().edit().putLong("trialUsedMs", 30 * 60 * 1000L - 61000).commit();
        activity.licenseController.updateLicenseButton();
        assertEquals("Trial: 2 min left \u2014 Activate", activity.licenseButton.getText().toString());
        license().edit().putLong("trialUsedMs", 30 * 60 * 1000L).commit();
        activity.licenseController.updateLicenseButton();
        assertEquals("Trial ended \u2014 Activate license", activity.licenseButton.getText().toString());
        storeLicense(true);
        activity.licenseController.updateLicenseButton();
        assertEquals("Licensed \u2713 \u2014 Manage", activity.licenseButton.getText().toString());
        // A licence last validated 15 days ago no longer counts, and with the trial fully used the
        // label falls back to trial ended.
        license().edit().putLong("lastValidatedEpoch", System.currentTimeMillis() - 15L * 24 * 60 * 60 * 1000).commit();
        activity.licenseController.updateLicenseButton();
        assertEquals("Trial ended \u2014 Activate license", activity.licenseButton.getText().toString());
    }

    @Test
    public void tickAddsUnlicensedTimeToTheTrial() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Two minutes pass on the shadow clock before the tick, which adds the elapsed time to
        // trialUsedMs, give or take a second.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        TestSupport.idle();
        activity.licenseController.tickRunnable.run();
        assertEquals(120000L, license().getLong("trialUsedMs", 0), 1000);
        assertEquals("Trial: 28 min left \u2014 Activate", activity.licenseButton.getText().toString());

        storeLicense(true);
        // Once licensed and validated, further time is not charged to the trial, so it stays at
        // about 2 minutes.
        activity.licenseController.validated = true;
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        activity.licenseController.tickRunnable.run();
        assertEquals(120000L, license().getLong("trialUsedMs", 0), 1000);
    }

    @Test
    public void activateWithoutAKeyAsksForOne() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextInputEditText key = openDialog(activity);
        // With the key field empty, the dialog stays open and asks for a key.
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Enter your license key.", messageOf(key).getText().toString());
        assertTrue(TestSupport.latestDialog().isShowing());
    }

    @Test
    public void refusedActivationIsReportedInTheDialog() throws Exception {
        useRefusingServer();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextInputEditText key = openDialog(activity);
        key.setText("WRONG-KEY");
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView message = messageOf(key);
        // The local server reports the key as unknown; the field is enabled again and no key is
        // stored.
        TestSupport.waitFor(() -> message.getText().toString().equals("This license key was not found."));
        assertTrue(key.isEnabled());
        assertNull(activity.licenseController.licenseManager.getLicenseKey());
    }

    @Test
    public void activationWithoutAConnectionSaysSo() throws Exception {
        int closed;
        // A port that was bound and then closed refuses connections, which the dialog reports as
        // no internet.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        LicenseManager.apiBase = "http://127.0.0.1:" + closed + "/";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextInputEditText key = openDialog(activity);
        key.setText("ANY-KEY");
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView message = messageOf(key);
        TestSupport.waitFor(() -> message.getText().toString().equals("No internet \u2014 connect and try again."));
    }

    @Test
    public void deactivateIsRemoteWithAnInstanceAndLocalWithout() throws Exception {
        useRefusingServer();
        storeLicense(true);
        // Started as already revalidated, so that no revalidation clears the licence first.
        org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        controller.get().licenseController.validated = true;
        MainActivity activity = controller.start().resume().visible().get();
        TextInputEditText key = openDialog(activity);
        // The deactivate control is the fourth child of the layout holding the message line, and
        // it is visible only while an instance id is stored.
        View deactivate = ((ViewGroup) messageOf(key).getParent()).getChildAt(3);
        assertEquals(View.VISIBLE, deactivate.getVisibility());
        deactivate.performClick();
        TextView message = messageOf(key);
        // Remote deactivation clears the instance id and hides the control.
        TestSupport.waitFor(() -> message.getText().toString().equals("This device has been deactivated."));
        assertEquals(View.GONE, deactivate.getVisibility());
        assertNull(activity.licenseController.licenseManager.getInstanceId());

        storeLicense(false);
        TextInputEditText localKey = openDialog(activity);
        View localDeactivate = ((ViewGroup) messageOf(localKey).getParent()).getChildAt(3);
        assertEquals(View.GONE, localDeactivate.getVisibility());
        // A hidden view still runs its click listener, so this reaches local deactivation, which
        // clears the stored key.
        localDeactivate.performClick();
        assertEquals("This device has been deactivated.", messageOf(localKey).getText().toString());
        assertNull(activity.licenseController.licenseManager.getLicenseKey());
    }

    @Test
    public void buyOpensTheStoreOrSaysItCannot() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TextInputEditText key = openDialog(activity);
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The first press launches a view intent for the store page.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());

        // With activity checking on, Robolectric fails to start intents that no activity resolves,
        // so the second press reports that the store page can't be opened.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("Couldn't open the store page.", messageOf(key).getText().toString());
    }

    @Test
    public void revalidationClearsALicenceTheServerRefuses() throws Exception {
        useRefusingServer();
        storeLicense(true);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Revalidation of the stored licence runs on start against the local server. Once it
        // finishes, the refused licence has been cleared and the trial label is back.
        TestSupport.waitFor(() -> activity.licenseController.validated);
        assertTrue(activity.licenseController.expired);
        assertFalse(activity.licenseController.busy);
        assertNull(activity.licenseController.licenseManager.getLicenseKey());
        assertEquals("Trial: 30 min left \u2014 Activate", activity.licenseButton.getText().toString());
        assertEquals("Your license is no longer valid on this device.", activity.getStatusText().getText().toString());
    }

    @Test
    public void streamingNeedsTrialTimeAndBackgroundNeedsALicence() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // A fully used trial blocks streaming with a dialog.
        license().edit().putLong("trialUsedMs", 30 * 60 * 1000L).commit();
        activity.getIpField().setText("127.0.0.1");
        activity.getConnectButton().performClick();
        assertTrue(TestSupport.latestDialog().isShowing());
        assertFalse(activity.streaming);
        TestSupport.latestDialog().dismiss();

        license().edit().putLong("trialUsedMs", 0).commit();
        // With bgPaired set and trial time left but no licence, the background button shows a gate
        // dialog and does not arm.
        activity.getSharedPreferences("cgw", 0).edit().putBoolean("bgPaired", true).commit();
        activity.getBackgroundButton().performClick();
        AlertDialog gate = TestSupport.latestDialog();
        assertTrue(gate.isShowing());
        assertFalse(activity.controllerService.arming);
    }
}
