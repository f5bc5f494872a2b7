/*
 * Carries one game event sent by a player: arrival, pause, leaving, or a chosen board position.
 */
package com.evriria.tictactoe.networkgame.api.message;

import com.evriria.tictactoe.networkgame.api.dto.Player;

public class GameMessageUser {

   public Player sender;
   public Type type;
   public Integer position;

   /**
    * Leaves position null, for types that name no cell.
    */
   public GameMessageUser(Player sender, Type type) {
      this.sender = sender;
      this.type = type;
   }

   public GameMessageUser(Player sender, Type type, Integer position) {
      this.sender = sender;
      this.type = type;
      this.position = position;
   }

   public enum Type {
      COME,
      PAUSED,
      LEFT,
      SET_POSITION
   }
}
