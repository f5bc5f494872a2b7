/*
 * Carries a game invitation, acceptance or refusal from one player. The game id is attached
 * separately through its setter. Every constructor goes through Message's no-argument constructor,
 * so each instance is stamped with its creation time.
 */
package com.evriria.tictactoe.networkgame.api.message;

import com.evriria.tictactoe.networkgame.api.dto.Player;

public class InvitationMessage extends Message {

   public Player fromPlayer;
   public String gameId;
   public Type type;

   /**
    * Leaves sender, game id and type null for the setters to fill.
    */
   public InvitationMessage() {

   }

   public InvitationMessage(Player fromPlayer, Type type) {
      this.fromPlayer = fromPlayer;
      this.type = type;
   }

   public Player getFromPlayer() {
      return fromPlayer;
   }

   public String getGameId() {
      return gameId;
   }

   public Type getType() {
      return type;
   }

   public void setFromPlayer(Player fromPlayer) {
      this.fromPlayer = fromPlayer;
   }

   public void setGameId(String gameId) {
      this.gameId = gameId;
   }

   public void setType(Type type) {
      this.type = type;
   }

   public enum Type {
      INVITE,
      ACCEPT,
      REFUSE
   }
}
