/*
 * Sends every checked-state change of the vibration switch, whatever the new value, to
 * SettingsFragment.vibrationChanged. That method reapplies the switch's current state.
 */
package app.fragments;

import android.widget.CompoundButton;

public class VibrationSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment settingsFragment;

    public VibrationSwitchListener(SettingsFragment fragment) {
        this.settingsFragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SettingsFragment.vibrationChanged(settingsFragment);
    }
}
