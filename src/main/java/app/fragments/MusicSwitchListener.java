/*
 * Sends every checked-state change of the music switch, whatever the new value, to
 * SettingsFragment.musicChanged. That method reapplies the switch's current state.
 */
package app.fragments;

import android.widget.CompoundButton;

public class MusicSwitchListener implements CompoundButton.OnCheckedChangeListener {

    public final SettingsFragment settingsFragment;

    public MusicSwitchListener(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SettingsFragment.musicChanged(settingsFragment);
    }
}
