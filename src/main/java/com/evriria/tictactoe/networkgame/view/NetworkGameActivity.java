/*
 * Hosts the network game screen in one container view and decides which fragment appears first. On
 * create it shows the game fragment at once when the application-wide server-ready flag is already
 * set. Otherwise it shows a wake-up dialog and subscribes to the view model's reconnect:
 * completion marks the server ready and shows the fragment, while an error shows a toast and
 * closes the screen. Back presses go first to an optional listener that a fragment can install,
 * and the reconnect subscription is disposed when the activity is destroyed.
 */
package com.evriria.tictactoe.networkgame.view;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import app.fragments.BaseFragment;
import app.viewmodel.GameViewModel;
import app.networkgame.players.InvitationFragment;
import app.ui.register.RegisterFragment;

import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;

import io.reactivex.disposables.Disposable;

public class NetworkGameActivity extends AppCompatActivity {

    public GameViewModel viewModel;
    public Disposable disposable;
    /**
     * True only while the reconnect is pending; the dialog's dismiss listener reads it to tell a
     * user dismissal from one caused by the reconnect ending.
     */
    public boolean wakingUp;
    /**
     * Optional hook set by a fragment; while it is null, back presses go straight to the default
     * handling.
     */
    public NetworkGameActivity.BackPressListener backPressListener;

    /**
     * Replaces whatever is in the container with the given fragment; when isBackVisible is true
     * the transaction goes on the back stack so Back returns to the previous fragment, otherwise
     * Back cannot undo it.
     */
    public void showFragment(Fragment fragment, boolean isBackVisible) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.network_game_view_container, fragment);
        if (isBackVisible) {
            fragmentTransaction.addToBackStack(null);
        } else {
            fragmentTransaction.disallowAddToBackStack();
        }
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // Only a missing listener or a false result falls through to the default back behaviour.
        if (backPressListener == null || !backPressListener.handleBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_game);
        viewModel = ViewModelProviders.of(this).get(GameViewModel.class);

        if (App.fromActivity(this).isServerReady()) {
            showGameFragment();
        } else {
            wakingUp = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.server_wakeup_dialog_title));
            builder.setMessage(getString(R.string.server_wakeup_dialog_message));
            // Dismissing the dialog while the reconnect is still pending, for example with Back,
            // ends the activity.
            builder.setOnDismissListener(dialogInterface -> {
                if (wakingUp) {
                    finish();
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

            // Each pair of hooks clears wakingUp before it dismisses the dialog, so the dismiss
            // listener sees false and does not finish the activity; with the order swapped, a
            // successful reconnect would close the screen. The subscriber then marks the server
            // ready or reports the error.
            disposable = viewModel.reconnect()
                    .doOnComplete(() -> wakingUp = false)
                    .doOnError(throwable -> wakingUp = false)
                    .doOnComplete(dialog::dismiss)
                    .doOnError(throwable -> dialog.dismiss())
                    .subscribe(this::onServerReady, this::showConnectionError);
        }
    }

    public final void showGameFragment() {
        // When the view model reports a user id, the invitation fragment is shown; otherwise
        // registration comes first. The fragment is added rather than replaced, with no back stack
        // entry.
        BaseFragment fragment = viewModel.hasUserId() ? new InvitationFragment() : new RegisterFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.network_game_view_container, fragment);

        transaction.commit();
    }

    public void setBackPressListener(NetworkGameActivity.BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public void showFragmentWithoutBackStack(Fragment fragment) {
        showFragment(fragment, false);
    }

    public final void showConnectionError(Throwable throwable) {
        throwable.printStackTrace();
        Toast.makeText(getBaseContext(), getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void onDestroy() {
        // Disposing here stops reconnect callbacks from dismissing the dialog or adding fragments
        // after the activity is gone; disposable stays null when the server was already ready.
        super.onDestroy();
        if (disposable != null) {
            disposable.dispose();
        }
    }

    /**
     * The flag lives on the application, so later creations of this activity in the same process
     * skip the wake-up dialog.
     */
    public final void onServerReady() {
        App.fromActivity(this).markServerReady();
        showGameFragment();
    }

    public interface BackPressListener {

        /**
         * Returns true when the press was handled and the default back behaviour should be
         * skipped.
         */
        boolean handleBackPress();
    }
}
