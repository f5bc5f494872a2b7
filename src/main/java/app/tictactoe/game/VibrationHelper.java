/*
 * Gives a 600 ms vibration only when the device has a vibrator, which is checked once at
 * construction, and the stored vibration setting is on, which is read again on each call so a
 * toggle applies at once.
 */
package app.tictactoe.game;

import android.content.Context;
import android.os.Vibrator;

public class VibrationHelper {
    public boolean canVibrate;
    public Vibrator vibrator;
    public SettingsStore settings;

    public VibrationHelper(Context context, SettingsStore settings) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        this.settings = settings;
        this.canVibrate = vibrator.hasVibrator();
    }

    public void vibrate() {
        if (canVibrate && settings.isVibrationEnabled()) {
            vibrator.vibrate(600);
        }
    }
}
