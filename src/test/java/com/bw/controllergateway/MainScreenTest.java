/*
 * Drives MainActivity under Robolectric by clicking its views, then checks the widgets, the
 * intents it starts, its dialogs and the "cgw" shared preferences. Each test gets a fresh activity
 * from the field initializer. Where a value must survive a restart, a second activity is set up in
 * the same test and reads back what the first one saved. Dialogs and posted work are reached
 * through TestSupport, which idles the main looper before reading.
 */
package com.bw.controllergateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts from its own activity.
     * setupActivity brings it to resumed and visible before the test body runs.
     */
    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    /**
     * Opens the same name in mode 0 (MODE_PRIVATE), so the assertions read exactly what the
     * activity saved.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("cgw", 0);
    }

    @Test
    public void startsWithItsMainControls() {
        // This is the default state right after setup: port 47800 filled in and a 30-minute trial
        // shown on licenseButton. Cards are indexed from 0, so cards[3] carries the label P4.
        assertEquals("Start", activity.getConnectButton().getText().toString());
        assertEquals("47800", activity.getPortField().getText().toString());
        assertEquals("Trial: 30 min left \u2014 Activate", activity.licenseButton.getText().toString());
        assertEquals("P4", activity.cards[3].label);
    }

    @Test
    public void fireStickModeIsSavedAndRestoredAtTheNextStart() {
        // The click listener runs inside performClick, so the preference and visibility checks
        // that follow need no looper idle.
        activity.findViewById(R.id.modeFireStick).performClick();
        assertTrue(prefs().getBoolean("fireStickMode", false));
        assertEquals(View.GONE, activity.findViewById(R.id.download).getVisibility());
        assertEquals("Find Fire Sticks", ((TextView) activity.findViewById(R.id.discover)).getText().toString());

        // A second activity loads the same preferences during its setup. It must come up with
        // fireStickMode true and the mode button selected, which shows the choice is restored and
        // not just displayed.
        MainActivity restarted = Robolectric.setupActivity(MainActivity.class);
        assertTrue(restarted.fireStickMode);
        assertTrue(restarted.findViewById(R.id.modeFireStick).isSelected());

        // Switching back writes false. Passing true as the default to getBoolean makes this check
        // fail if the key were removed rather than set to false.
        restarted.findViewById(R.id.modePc).performClick();
        assertFalse(prefs().getBoolean("fireStickMode", true));
        assertEquals(View.VISIBLE, restarted.findViewById(R.id.download).getVisibility());
    }

    @Test
    public void dimAsksOnceWhenToldNotToAgainAndADoubleTapRestores() {
        // The first dim opens a dialog instead of dimming. Brightness and the overlay change only
        // after the positive button is pressed.
        activity.findViewById(R.id.dim).performClick();
        AlertDialog dialog = TestSupport.latestDialog();
        CheckBox dontShow = findCheckBox(dialog);
        // Ticking the box before confirming is what stores dimHintSkip, and the last part of the
        // test depends on it.
        dontShow.setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs anything the positive button posted to the main looper before the window
        // attributes are read.
        TestSupport.idle();
        // screenBrightness runs from 0 to 1, so 0.01 (checked within 0.001) means near-black, not
        // off.
        assertEquals(0.01f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dimOverlay).getVisibility());
        assertTrue(prefs().getBoolean("dimHintSkip", false));

        View overlay = activity.findViewById(R.id.dimOverlay);
        // Two clicks in a row count as the double-tap. After the second one, brightness returns to
        // BRIGHTNESS_OVERRIDE_NONE and the overlay is hidden again.
        overlay.performClick();
        overlay.performClick();
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(View.GONE, overlay.getVisibility());

        // With dimHintSkip stored, dim goes straight to the overlay. latestDialog still returns
        // the earlier dialog, which shows that no new one was opened.
        activity.findViewById(R.id.dim).performClick();
        assertEquals(dialog, TestSupport.latestDialog());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void dimWithoutContinueLeavesTheScreenAlone() {
        activity.findViewById(R.id.dim).performClick();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // The disclaimer is found by its "Double-tap" text, not by id. The checks expect a blank
        // line between the battery sentence and "The screen stays on.", and exactly one StyleSpan
        // in the message.
        TestSupport.latestDialog().getWindow().getDecorView().findViewsWithText(found, "Double-tap", View.FIND_VIEWS_WITH_TEXT);
        CharSequence disclaimer = ((TextView) found.get(0)).getText();
        assertTrue(disclaimer.toString(), disclaimer.toString().contains("battery.\n\nThe screen stays on."));
        assertEquals(1, ((android.text.Spanned) disclaimer).getSpans(0, disclaimer.length(), android.text.style.StyleSpan.class).length);
        // Cancelling with the negative button must leave the overlay hidden and must not store
        // dimHintSkip.
        TestSupport.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.dimOverlay).getVisibility());
        assertFalse(prefs().getBoolean("dimHintSkip", false));
    }

    /**
     * Finds the checkbox by its label. found.get(0) throws IndexOutOfBoundsException when no view
     * shows that text, and that fails the test.
     */
    private static CheckBox findCheckBox(AlertDialog dialog) {
        View root = dialog.getWindow().getDecorView();
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, "Don't show again", View.FIND_VIEWS_WITH_TEXT);
        return (CheckBox) found.get(0);
    }

    @Test
    public void bluetoothOpensItsSettingsAndFallsBackToSettings() {
        // By Robolectric's default, startActivity records any intent whether or not something
        // handles it, so the first click is seen with the Bluetooth settings action.
        activity.findViewById(R.id.bluetooth).performClick();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        // checkActivities(true) makes startActivity throw ActivityNotFoundException for any intent
        // nothing resolves. Only the general settings intent is registered, so the Bluetooth
        // intent fails and the activity must start that one instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.SETTINGS"), new android.content.pm.ResolveInfo());
        activity.findViewById(R.id.bluetooth).performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void downloadOpensThePageOrSaysItCannot() {
        // Before checkActivities is turned on, the view intent is recorded, with the page address
        // as its data.
        activity.findViewById(R.id.download).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://app-site.example/download.html", page.getDataString());

        // With nothing resolving ACTION_VIEW, the start fails. The failure must appear in the
        // status text rather than escape from the click.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.download).performClick();
        assertEquals("Couldn't open the download page.", activity.getStatusText().getText().toString());
    }

    @Test
    public void tutorialStepsBackAndForthAndCloses() {
        // Clicking tutorial only records the intent. The test then builds TutorialActivity from
        // that same intent, so whatever the intent carries reaches the tutorial.
        activity.findViewById(R.id.tutorial).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, started).setup();
        TutorialActivity tutorial = controller.get();
        TextView title = tutorial.findViewById(R.id.title);
        assertEquals(tutorial.getString(R.string.tutorial_pair_title), title.getText().toString());
        // Back on the first step does nothing: step stays at 0 and never goes negative.
        tutorial.findViewById(R.id.back).performClick();
        assertEquals(0, tutorial.step);
        tutorial.findViewById(R.id.next).performClick();
        assertEquals(tutorial.getString(R.string.tutorial_receiver_title), title.getText().toString());
        tutorial.findViewById(R.id.back).performClick();
        assertEquals(0, tutorial.step);
        // steps.size() - 1 clicks from step 0 reach the last step. For example, with 5 steps, 4
        // clicks land on index 4, where the next button reads Done.
        for (int i = 0; i < tutorial.steps.size() - 1; i++) {
            tutorial.findViewById(R.id.next).performClick();
        }
        assertEquals("Done", ((TextView) tutorial.findViewById(R.id.next)).getText().toString());
        assertFalse(tutorial.isFinishing());
        // On the last step, next finishes the activity instead of advancing.
        tutorial.findViewById(R.id.next).performClick();
        assertTrue(tutorial.isFinishing());

        // A fresh tutorial started with no intent shows that close finishes the activity from the
        // first step as well.
        TutorialActivity closed = Robolectric.setupActivity(TutorialActivity.class);
        closed.findViewById(R.id.close).performClick();
        assertTrue(closed.isFinishing());
    }

    @Test
    public void lowBatteryAlertSwitchIsSaved() {
        // A non-zero value set first lets the test see that switching the alert on resets
        // lastLowBatteryAlert to 0.
        activity.lastLowBatteryAlert = 123;
        ((CompoundButton) activity.findViewById(R.id.lowBattAlert)).setChecked(true);
        assertTrue(prefs().getBoolean("lowBattAlert", false));
        assertEquals(0, activity.lastLowBatteryAlert);
        // A newly set-up activity shows the switch checked, so the saved value is applied at
        // start.
        assertTrue(((CompoundButton) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.lowBattAlert)).isChecked());
    }
}
