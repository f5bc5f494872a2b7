package com.evriria.tictactoe.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;
import androidx.fragment.app.Fragment;

import app.fragments.MainMenuFragment;
import app.network.api.ApiClient;
import app.tictactoe.game.ContextDialogListener;
import app.tictactoe.game.ExitDialogListener;
import app.tictactoe.game.LaunchCountResetListener;
import app.tictactoe.core.game.RatePrompt;
import app.tictactoe.game.SettingsStore;
import app.tictactoe.game.SoundPlayer;

import b.b.k.k;
import b.b.k.l;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

public class MainActivity extends l {
    public SoundPlayer musicController;
    public RatePrompt ratePrompt;
    public d.a.q.b_2 subscription;
    public void showFragment(Fragment fragment){
        b.l.a.r transaction = g().a();
        transaction.a(R.id.mainmenu_view_container, fragment);
        // put the transaction on the back stack without a name
        if (!transaction.i) {
            throw new IllegalStateException("This FragmentTransaction is not allowed to be added to the back stack.");
        }
        // Adds to the back stack with no name, so back returns to the previous fragment.
        transaction.h = true;
        transaction.j = null;
        transaction.a();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_layout);
        musicController = ((App) getApplication()).getGameManager();
        ratePrompt = new RatePrompt(new SettingsStore(this), this);
        // Configuration is fetched on a background scheduler and handled on the main thread; the
        // fragment gets showPro from the response.
        subscription = ApiClient.getInstance().api
                .getConfiguration()
                .b(d.a.w.b_2.a())
                .a(d.a.p.a.a_2.a())
                .a(response -> {
                    boolean showPro = response.isNetworkAvailable();
                    b.l.a.r transaction = g().a();
                    transaction.a(R.id.mainmenu_view_container, MainMenuFragment.newInstance(showPro));
                    transaction.a();
                }, error -> {
                    // On any error the menu still appears, just without the pro option.
                    b.l.a.r transaction = g().a();
                    transaction.a(R.id.mainmenu_view_container, MainMenuFragment.newInstance(false));
                    transaction.a();
                });
        // ask for a rating once the app has been launched often enough, unless muted
        RatePrompt prompt = this.ratePrompt;
        // Prompts only when not muted and after at least 3 launches.
        if (!prompt.settings.preferences.getBoolean("rateMuted", false) && prompt.settings.getLaunchCount() >= 3) {
            Context context = prompt.context;
            k.a_2 builder = new k.a_2(context);
            // The dialog cannot be dismissed without choosing one of its three buttons.
            builder.a(false);
            builder.a(R.string.rate_title);
            AlertController.b_2 params = builder.a;
            params.h = params.a.getText(R.string.rate_content);
            String yesText = context.getString(R.string.rate_yes);
            ContextDialogListener yesListener = new ContextDialogListener(prompt, context);
            AlertController.b_2 yesParams = builder.a;
            // Yes, later and never map to the positive, neutral and negative buttons; later resets
            // the launch count.
            yesParams.i = yesText;
            yesParams.k = yesListener;
            String laterText = context.getString(R.string.rate_later);
            LaunchCountResetListener laterListener = new LaunchCountResetListener(prompt);
            AlertController.b_2 laterParams = builder.a;
            laterParams.o = laterText;
            laterParams.q = laterListener;
            String neverText = context.getString(R.string.rate_never);
            ExitDialogListener neverListener = new ExitDialogListener(prompt);
            AlertController.b_2 neverParams = builder.a;
            neverParams.l = neverText;
            neverParams.n = neverListener;
            builder.a().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SoundPlayer player = this.musicController;
        MediaPlayer music = player.backgroundMusic;
        // Music restarts on every resume only if enabled, and is paused in onPause.
        if (player.settings.isMusicEnabled()) {
            player.prepareAndStart(music);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the subscription stops the network callback from touching fragments after the
        // activity is destroyed.
        if(subscription != null)
            subscription.b();
    }

    @Override
    public void onPause() {
        super.onPause();
        musicController.pauseMusic();
    }
}
