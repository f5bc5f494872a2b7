/*
 * Routes the activity's back presses to NetworkGameFragment.togglePanel, which shows or hides the
 * menu panel; handleBackPress always returns true.
 */
package app.networkgame.ui;

import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;

public final class PanelToggleListener implements NetworkGameActivity.BackPressListener {
    private final NetworkGameFragment fragment;

    public PanelToggleListener(NetworkGameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean handleBackPress() {
        fragment.togglePanel();
        return true;
    }
}
