/*
 * A shared, stateless Rx mapper that keeps only the STOMP client from a player and client pair.
 * connect uses it after sending CONNECT, so it can then follow that client's lifecycle events.
 */
package app.viewmodel;

import androidx.core.util.Pair;

import com.evriria.tictactoe.networkgame.api.dto.Player;

import io.reactivex.functions.Function;

import ua.naiksoftware.stomp.StompClient;

public final class StompSessionExtractor implements Function<Pair<Player, StompClient>, StompClient> {
    public static final StompSessionExtractor STOMP_SESSION_EXTRACTOR = new StompSessionExtractor();

    @Override
    public final StompClient apply(Pair<Player, StompClient> pair) {
        return pair.second;
    }

    private StompSessionExtractor() {
    }
}
