package app.tictactoe.game;

import android.content.DialogInterface;

/**
 * Dialog button handler that records the rate prompt as muted in the shared settings, whichever
 * button index is passed.
 */
public class ExitDialogListener implements DialogInterface.OnClickListener {

    public final MainActivity2 activity;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.settings.markRateMuted();
    }

    public ExitDialogListener( MainActivity2 activity) {
        this.activity = activity;
    }
}
