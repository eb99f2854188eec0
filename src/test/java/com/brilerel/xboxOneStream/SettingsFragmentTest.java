/*
 * Drives the settings screen through its views and checks that each change lands in shared
 * preferences and shapes the remote screen: opacity, joystick row, vibration length and the policy
 * dialog. Each test starts the app and opens the settings tab first.
 */
package com.brilerel.xboxOneStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SettingsFragmentTest extends AppTestBase {

    /**
     * Setting progress in code fires only the progress callback, not the release one, so the
     * stop-tracking callback is called by hand to act as the user letting go of the bar.
     */
    private void release(int seekBarId, int progress) {
        SeekBar seekBar = view(seekBarId);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    @Test
    public void savedSettingsAreWhatTheRemoteShows() {
        start();
        open(R.id.navigation_settings);
        release(R.id.controller_vibrate_strength_seekbar, 8);
        release(R.id.controls_opacity_value_seekbar, 4);
        click(R.id.enable_controls_opacity_from_stream_switch);
        click(R.id.show_joysticks_switch);
        // Each default is the opposite of the expected value, so an assert can't pass just because
        // the key was never written.
        assertEquals(8, prefs().getInt("CONTROLLER_VIBRATE_STRENGTH_KEY", 0));
        assertEquals(4, prefs().getInt("CONTROLS_OPACITY_VALUE_KEY", 0));
        assertTrue(prefs().getBoolean("ENABLE_OPACITY_FROM_STREAM", false));
        assertFalse(prefs().getBoolean("SHOW_JOYSTICKS", true));

        open(R.id.navigation_remote);
        // Opacity bar value 4 becomes an alpha of 0.4 on the controls.
        assertEquals(0.4f, view(R.id.controls_layout).getAlpha(), 0.001f);
        assertEquals(View.VISIBLE, view(R.id.layout_opacity_seekbar).getVisibility());
        assertEquals(View.GONE, view(R.id.joysticks_linear_layout_row).getVisibility());
        // A touch on the joystick thumb makes the remote vibrate at the saved strength.
        view(R.id.joystick_left_thumb).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 1));
        // Strength 8 gives 80 ms, matching 3 giving 30 ms below: ten milliseconds per step.
        assertEquals(80, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void theControllerVibrationBarVibratesAboveZeroOnly() {
        start();
        open(R.id.navigation_settings);
        SeekBar seekBar = view(R.id.controller_vibrate_strength_seekbar);
        seekBar.setProgress(0);
        // At zero the bar gives no vibration.
        assertFalse(shadowOf(vibrator()).isVibrating());
        seekBar.setProgress(3);
        assertEquals(30, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void theAppVibrateSwitchVibratesOnlyWhenTurnedOn() {
        start();
        open(R.id.navigation_settings);
        // The first click turns the switch off, as the false value read with a true default shows,
        // and turning it off gives no vibration.
        click(R.id.allow_vibrate_switch);
        assertFalse(prefs().getBoolean("ENABLE_VIBRATE", true));
        assertFalse(shadowOf(vibrator()).isVibrating());
        click(R.id.allow_vibrate_switch);
        assertTrue(prefs().getBoolean("ENABLE_VIBRATE", false));
        // Turning it back on gives one 50 ms vibration.
        assertEquals(50, shadowOf(vibrator()).getMilliseconds());
    }

    @Test
    public void thePrivacyRowShowsThePolicy() {
        start();
        open(R.id.navigation_settings);
        click(R.id.layout_open_policy);
        // The latest dialog shown is the one the policy row opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
