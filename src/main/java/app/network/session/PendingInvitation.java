package app.network.session;

import com.evriria.tictactoe.networkgame.api.dto.Player;

/**
 * An invitation either sent by this user or received from another.
 */
public class PendingInvitation {

    public Player player;
    public String message;
    public boolean myTurn;
    /**
     * The opposite of the first myTurn: the host moves first.
     */
    public boolean opponentStarts;

    public PendingInvitation(Player player, String message, boolean incoming) {
        this.player = player;
        this.message = message;
        this.myTurn = incoming;
        opponentStarts = !incoming;
    }
}
