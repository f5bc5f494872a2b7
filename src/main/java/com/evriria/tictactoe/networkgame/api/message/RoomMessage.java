package com.evriria.tictactoe.networkgame.api.message;

import com.evriria.tictactoe.networkgame.api.dto.Player;

import java.util.List;

/**
 * The players in the room after a change.
 */
public class RoomMessage {

   /**
    * Stays null until set; callers of getPlayers must allow for a null list.
    */
   public List<Player> players;

   public List<Player> getPlayers() {
      return players;
   }
}
