/*
 * Holds the game id carried by an invitation reply, read through its getter.
 */
package com.evriria.tictactoe.networkgame.api.response;

public class InvitationResponse {

    public String gameId;

    public String getGameId() {
        return gameId;
    }
}
