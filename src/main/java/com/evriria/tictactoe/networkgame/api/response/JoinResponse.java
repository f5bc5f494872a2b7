/*
 * Holds the list of players carried by a join reply, read through its getter.
 */
package com.evriria.tictactoe.networkgame.api.response;

import com.evriria.tictactoe.networkgame.api.dto.Player;

import java.util.List;

public class JoinResponse {

    public List<Player> players;

    public List<Player> getPlayers() {
        return players;
    }
}
