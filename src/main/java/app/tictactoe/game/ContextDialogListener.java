/*
 * Dialog button handler that, for any button, calls rateApp on the RatePrompt with the Context
 * given at construction.
 */
package app.tictactoe.game;

import android.content.Context;
import android.content.DialogInterface;

import app.tictactoe.core.game.RatePrompt;

public class ContextDialogListener implements DialogInterface.OnClickListener{

    public final RatePrompt activity;
    public final Context context;

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.rateApp(context);
    }

    public ContextDialogListener(RatePrompt activity, Context context) {
        this.activity = activity;
        this.context = context;
    }
}
