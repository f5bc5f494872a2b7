/*
 * An Rx callback that stores each emitted Player in the given GameViewModel's currentPlayer,
 * caching it for later loadOrCreatePlayer calls; other types throw ClassCastException.
 */
package app.viewmodel;

import com.evriria.tictactoe.networkgame.api.dto.Player;

import io.reactivex.functions.Consumer;

public final class PlayerSetter implements Consumer {
    private final GameViewModel viewModel;

    @Override
    public final void accept(Object obj) {
        this.viewModel.currentPlayer = (Player) obj;
    }

    public PlayerSetter(GameViewModel gameViewModel) {
        this.viewModel = gameViewModel;
    }
}
