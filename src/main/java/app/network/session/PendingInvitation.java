package app.network.session;

import com.evriria.tictactoe.networkgame.api.dto.Player;

/**
 * An invitation either sent by this user or received from another.
 */
public class PendingInvitation {

    public Player player;
    public String message;
    public boolean incoming;
    /**
     * Always the opposite of incoming; both are kept only for convenient reads.
     */
    public boolean outgoing;

    public PendingInvitation(Player player, String message, boolean incoming) {
        this.player = player;
        this.message = message;
        this.incoming = incoming;
        outgoing = !incoming;
    }
}
