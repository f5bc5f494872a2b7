/*
 * Dialog button handler that, for any button, puts launchCount as 1 into the RatePrompt's settings
 * editor and applies the edit.
 */
package app.tictactoe.game;

import android.content.DialogInterface;

import app.tictactoe.core.game.RatePrompt;

public class LaunchCountResetListener implements DialogInterface.OnClickListener {

    public final RatePrompt activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.settings.editor.putInt("launchCount", 1).apply();
    }

    public LaunchCountResetListener( RatePrompt context) {
        this.activity = context;
    }
}
