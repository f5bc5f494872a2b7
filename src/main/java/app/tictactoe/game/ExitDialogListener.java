/*
 * Dialog button handler that, for any button, calls markRateMuted on the RatePrompt's settings.
 */
package app.tictactoe.game;

import android.content.DialogInterface;

import app.tictactoe.core.game.RatePrompt;

public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final RatePrompt activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.settings.markRateMuted();
    }

    public ExitDialogListener( RatePrompt activity) {
        this.activity = activity;
    }
}
