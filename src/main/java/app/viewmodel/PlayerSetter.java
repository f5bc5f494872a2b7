package app.viewmodel;

import com.evriria.tictactoe.networkgame.api.dto.Player;

import d.a.t.d_2;

/**
 * Stores each emitted player on the view model as a side effect.
 */
public final class PlayerSetter implements d_2 {
    private final GameViewModel viewModel;

    @Override
    public final void a(Object obj) {
        // Overwrites any earlier player, so the latest emission wins.
        this.viewModel.currentPlayer = (Player) obj;
    }

    public PlayerSetter(GameViewModel gameViewModel) {
        this.viewModel = gameViewModel;
    }
}
