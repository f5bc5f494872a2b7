/*
 * Reads game settings from one private SharedPreferences file, with each getter falling back to a
 * fixed default when its key is absent, and writes the vibration and rate-mute flags through a
 * single shared editor.
 */
package app.tictactoe.game;

import android.content.Context;
import android.content.SharedPreferences;

import com.evriria.tictactoe.utils.App;

public class SettingsStore {
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    public SettingsStore(Context context) {
        preferences = context.getSharedPreferences("TicTacToe_SharedPreferencesName", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int getBoardSize() {
        return preferences.getInt("BoardSize", 3);
    }

    public int getYourSign() {
        return preferences.getInt("YourSign", App.crossOrdinal);
    }

    public int getWinLength() {
        return preferences.getInt("WinLength", 3);
    }

    public boolean isFxEnabled() {
        return preferences.getBoolean("FXEnable", true);
    }

    public boolean isMusicEnabled() {
        return preferences.getBoolean("MusicEnable", false);
    }

    public boolean isVibrationEnabled() {
        return preferences.getBoolean("VibrationEnable", true);
    }

    public SettingsStore setVibrationEnabled(boolean enabled) {
        // commit writes synchronously, so a read right after sees the new value; returning this
        // lets calls chain.
        editor.putBoolean("VibrationEnable", enabled).commit();
        return this;
    }

    public void markRateMuted() {
        // apply writes in the background; MainActivity reads this key with a default of false.
        editor.putBoolean("rateMuted", true).apply();
    }

    public int getLaunchCount() {
        return preferences.getInt("launchCount", 0);
    }
}
