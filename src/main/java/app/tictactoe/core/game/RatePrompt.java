package app.tictactoe.core.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.tictactoe.game.SettingsStore;

/**
 * Holds what the rate dialog's buttons need: the settings they change and the context the store
 * page is opened from.
 */
public class RatePrompt {

    public final SettingsStore settings;
    public final Context context;

    public RatePrompt(SettingsStore settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    /**
     * Opens this app's page in the store so the user can rate it.
     */
    public void rateApp(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.getPackageName())));
    }
}
