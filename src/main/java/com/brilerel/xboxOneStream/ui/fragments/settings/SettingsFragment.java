/*
 * Builds the settings screen: inflates the layout, opens the private preferences file, then binds
 * each switch and seek bar to one preference key. Every control is first set from its stored value
 * through a Utils reader and only then given its listener, so loading the screen neither writes
 * preferences nor triggers a vibration. Switches save on every toggle. The two seek bars update
 * their label live and save only when a drag ends. A privacy policy dialog is built once per view
 * and shown when its row is tapped.
 */
package com.brilerel.xboxOneStream.ui.fragments.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.angads25.toggle.interfaces.OnToggledListener;
import com.github.angads25.toggle.model.ToggleableView;
import com.github.angads25.toggle.widget.LabeledSwitch;
import com.brilerel.xboxOneStream.R;
import com.brilerel.xboxOneStream.common.Utils;

import java.util.logging.Logger;

public class SettingsFragment extends Fragment {

    private static final Logger Log = Logger.getLogger(SettingsFragment.class.getName());

    /**
     * Assigned in onCreateView before any binding helper runs; the helpers and every listener they
     * register read and write through this one instance.
     */
    private SharedPreferences sharedpref;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View settingsView = inflater.inflate(R.layout.fragment_settings, container, false);

        // Used for the preferences file and the vibrator service; the dialog below uses the
        // activity instead.
        final Context context = getActivity().getApplicationContext();
        // MODE_PRIVATE keeps the file to this app. The Utils readers receive this same object, so
        // a control shows a saved choice only if Utils reads the key written here.
        sharedpref = context.getSharedPreferences("xboxAppSettings", Context.MODE_PRIVATE);

        // Each helper uses sharedpref, which is why it is assigned first.
        controllerVibrateStrengthSettings(settingsView, context);
        appVibrateSettings(settingsView, context);
        saveLastIPAddressSettings(settingsView, context);

        controlsOpacitySettings(settingsView);
        enableOpacityFromStreamSettings(settingsView, context);
        showJoysticksSettings(settingsView, context);

        // Created once per view and reused by every tap, so repeated taps show the same dialog
        // instead of building a new one.
        final AlertDialog privacyPolicyDialog = getPrivacyPolicyDialog();

        final LinearLayout layout_open_policy = settingsView.findViewById(R.id.layout_open_policy);

        layout_open_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicyDialog.show();
            }
        });

        return settingsView;
    }

    private AlertDialog getPrivacyPolicyDialog(){
        // An activity context is needed here, unlike the application context used elsewhere,
        // because an AlertDialog opens its own window that must attach to an activity and take its
        // theme.
        final Context context = getActivity();
        View viewInflated = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_policy, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogTheme);
        builder.setCancelable(true);
        builder.setView(viewInflated);

        return builder.create();
    }

    private void showJoysticksSettings(View settingsView, final Context context) {
        final LabeledSwitch showJoysticksSwitch =
                settingsView.findViewById(R.id.show_joysticks_switch);

        // The switch is set from storage before its listener exists, so restoring the state cannot
        // fire a write.
        boolean showJoysticksSettings = Utils.isShowJoysticks(sharedpref);

        showJoysticksSwitch.setOn(showJoysticksSettings);

        showJoysticksSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                // Stores isOn under SHOW_JOYSTICKS; apply() updates the in-memory value at once
                // and writes the file in the background.
                if (isOn) {
                    sharedpref.edit().putBoolean("SHOW_JOYSTICKS", true).apply();
                } else {
                    sharedpref.edit().putBoolean("SHOW_JOYSTICKS", false).apply();
                }
            }
        });
    }

    private void enableOpacityFromStreamSettings(View settingsView, final Context context) {
        final LabeledSwitch enableOpacityFromStreamSwitch =
                settingsView.findViewById(R.id.enable_controls_opacity_from_stream_switch);

        boolean isEnableControlsOpacityFromStream = Utils.isEnableControlsOpacityFromStream(sharedpref);

        enableOpacityFromStreamSwitch.setOn(isEnableControlsOpacityFromStream);

        enableOpacityFromStreamSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    sharedpref.edit().putBoolean("ENABLE_OPACITY_FROM_STREAM", true).apply();
                } else {
                    sharedpref.edit().putBoolean("ENABLE_OPACITY_FROM_STREAM", false).apply();
                }
            }
        });
    }

    private void controlsOpacitySettings(View settingsView){
        // The range is 0 to 10 in steps of 1; for example, a stored 7 puts the thumb at 7 of 10
        // and the label reads 7.
        int controlsOpacityValue = Utils.getControlsOpacityValue(sharedpref);
        final SeekBar controls_opacity_value_seekbar = settingsView.findViewById(R.id.controls_opacity_value_seekbar);

        controls_opacity_value_seekbar.setProgress(controlsOpacityValue);
        controls_opacity_value_seekbar.setKeyProgressIncrement(1);
        // setMax runs after setProgress, and lowering the max clamps any current progress above 10
        // down to 10.
        controls_opacity_value_seekbar.setMax(10);

        final TextView seekBarValue = settingsView.findViewById(R.id.seekbar_opacity_value);

        seekBarValue.setText(String.valueOf(controlsOpacityValue));

        controls_opacity_value_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Only the label follows the thumb while dragging; nothing is saved here.
                seekBarValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // Saved once when the finger lifts, so a drag from 2 to 8 writes a single value,
                // 8, instead of each step.
                sharedpref.edit().putInt("CONTROLS_OPACITY_VALUE_KEY", seek.getProgress()).apply();
            }
        });
    }

    private void saveLastIPAddressSettings(View settingsView, Context context) {
        final LabeledSwitch saveLastIPSwitch = settingsView.findViewById(R.id.save_xbox_ip_switch);
        boolean enableSaveLastConnected = Utils.isEnableSaveLastConnectedIP(sharedpref);
        saveLastIPSwitch.setOn(enableSaveLastConnected);

        saveLastIPSwitch.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    sharedpref.edit().putBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", true).apply();
                } else {
                    sharedpref.edit().putBoolean("ENABLE_SAVE_LAST_CONNECTED_DEVICE", false).apply();
                }
            }
        });
    }

    private void appVibrateSettings(View settingsView, Context context) {
        final LabeledSwitch appVibrate = settingsView.findViewById(R.id.allow_vibrate_switch);
        boolean isEnableVibrate = Utils.isEnableVibrate(sharedpref);
        appVibrate.setOn(isEnableVibrate);
        appVibrate.setOnToggledListener(new OnToggledListener() {
            @Override
            public void onSwitched(ToggleableView toggleableView, boolean isOn) {
                if (isOn) {
                    sharedpref.edit().putBoolean("ENABLE_VIBRATE", true).apply();
                    // Passing sharedpref after apply() means any check of ENABLE_VIBRATE inside
                    // Utils.vibrate already sees true, since apply() updates memory immediately.
                    Utils.vibrate((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), sharedpref);
                } else {
                    sharedpref.edit().putBoolean("ENABLE_VIBRATE", false).apply();
                }
            }
        });
    }

    private void controllerVibrateStrengthSettings(View settingsView, final Context context) {

        int controllerVibrateStrength = Utils.getControllerVibrateStrength(sharedpref);
        final SeekBar controller_vibrate_strength_seekbar =
                settingsView.findViewById(R.id.controller_vibrate_strength_seekbar);
        // Progress is set before the listener is registered, so opening the screen does not
        // vibrate the phone.
        controller_vibrate_strength_seekbar.setProgress(controllerVibrateStrength);
        controller_vibrate_strength_seekbar.setKeyProgressIncrement(1);
        controller_vibrate_strength_seekbar.setMax(10);

        final TextView seekBarValue = settingsView.findViewById(R.id.seekbar_value);
        seekBarValue.setText(String.valueOf(controllerVibrateStrength));

        controller_vibrate_strength_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                // Every change, by drag or by key, previews the new strength as a vibration
                // because fromUser is not checked; at 0 it stays silent, but the label still shows
                // 0.
                if (progress > 0) {
                    Utils.vibrateController(
                            (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE), progress);
                }

                seekBarValue.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seek) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // Persisted only at the end of a drag, like the opacity bar, so the previews above
                // don't each cause a write.
                sharedpref
                        .edit()
                        .putInt("CONTROLLER_VIBRATE_STRENGTH_KEY", seek.getProgress())
                        .apply();
            }
        });
    }
}
