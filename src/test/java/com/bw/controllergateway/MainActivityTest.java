package com.bw.controllergateway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startsWithItsMainControls() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Start", activity.getConnectButton().getText().toString());
        assertEquals("47800", activity.getPortField().getText().toString());
        assertEquals(View.VISIBLE, activity.getBackgroundButton().getVisibility());
        assertEquals("Trial: 30 min left \u2014 Activate", activity.licenseButton.getText().toString());
        assertEquals("P4", activity.cards[3].label);
        assertNotNull(activity.findViewById(R.id.discover));
    }
}
