/*
 * Hosts the main menu screen and ties its setup to the activity lifecycle. onCreate sets the
 * layout, takes the sound player from the App and, on first creation, fetches a configuration
 * whose network flag chooses the MainMenuFragment shown; a failed fetch still shows the menu with
 * that flag off. It then may show a rating dialog. onResume and onPause start and pause background
 * music, and onDestroy disposes the pending fetch so a late answer does not touch a destroyed
 * activity.
 */
package com.evriria.tictactoe.activities;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.fragments.MainMenuFragment;
import app.network.api.ApiClient;
import app.tictactoe.game.ContextDialogListener;
import app.tictactoe.game.ExitDialogListener;
import app.tictactoe.game.LaunchCountResetListener;
import app.tictactoe.core.game.RatePrompt;
import app.tictactoe.game.SettingsStore;
import app.tictactoe.game.SoundPlayer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

public class MainActivity extends AppCompatActivity {
    public SoundPlayer musicController;
    public RatePrompt ratePrompt;
    public Disposable subscription;
    /**
     * Replaces whatever fragment is in the menu container.
     */
    public void showFragment(Fragment fragment){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainmenu_view_container, fragment);
        // put the transaction on the back stack without a name
        // Adds to the back stack with no name, so back returns to the previous fragment.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_layout);
        musicController = ((App) getApplication()).getGameManager();
        ratePrompt = new RatePrompt(new SettingsStore(this), this);
        // Configuration is fetched on a background scheduler and handled on the main thread; the
        // fragment gets showPro from the response.
        // A recreated activity keeps the menu it restored, and fetches nothing.
        if (getSupportFragmentManager().findFragmentById(R.id.mainmenu_view_container) == null) {
            // subscription stays null when the fetch is skipped, which onDestroy checks.
            subscription = ApiClient.getInstance().api
                    .getConfiguration()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(response -> {
                        boolean showPro = response.isNetworkAvailable();
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.mainmenu_view_container, MainMenuFragment.newInstance(showPro));
                        // The answer may come after the activity was left and its state saved.
                        transaction.commitAllowingStateLoss();
                    }, error -> {
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.replace(R.id.mainmenu_view_container, MainMenuFragment.newInstance(false));
                        transaction.commitAllowingStateLoss();
                    });
        }
        // ask for a rating once the app has been launched often enough, unless muted
        RatePrompt prompt = this.ratePrompt;
        // The dialog needs the rateMuted flag unset (default false) and at least 3 launches: a
        // count of 2 shows nothing, and a count of 3 shows it.
        if (!prompt.settings.preferences.getBoolean("rateMuted", false) && prompt.settings.getLaunchCount() >= 3) {
            Context context = prompt.context;
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            // Not cancelable, so the dialog closes only through one of its three buttons.
            builder.setCancelable(false);
            builder.setTitle(R.string.rate_title);
            builder.setMessage(R.string.rate_content);
            String yesText = context.getString(R.string.rate_yes);
            // Each button gets its own listener object built around the same RatePrompt.
            ContextDialogListener yesListener = new ContextDialogListener(prompt, context);
            builder.setPositiveButton(yesText, yesListener);
            String laterText = context.getString(R.string.rate_later);
            LaunchCountResetListener laterListener = new LaunchCountResetListener(prompt);
            builder.setNeutralButton(laterText, laterListener);
            String neverText = context.getString(R.string.rate_never);
            ExitDialogListener neverListener = new ExitDialogListener(prompt);
            builder.setNegativeButton(neverText, neverListener);
            builder.create().show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SoundPlayer player = this.musicController;
        MediaPlayer music = player.backgroundMusic;
        // The setting is read on every resume, so a change made elsewhere applies on return.
        if (player.settings.isMusicEnabled()) {
            player.startPlayer(music);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing stops the response callbacks from running against this finished activity.
        if(subscription != null)
            subscription.dispose();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Music is paused on every pause, whether or not it was started.
        musicController.pauseMusic();
    }
}
