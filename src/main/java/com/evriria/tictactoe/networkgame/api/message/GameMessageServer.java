/*
 * Carries one message from the game server. Its type says whether it sets a board position,
 * signals that players are ready, ends the game with results, or reports a start error. position
 * and gameResults stay null when they are not set.
 */
package com.evriria.tictactoe.networkgame.api.message;

public class GameMessageServer {

   public Type type;
   public Integer position;
   public GameResults gameResults;

   public GameResults getGameResults() {
      return gameResults;
   }

   public Integer getPosition() {
      return position;
   }

   public Type getType() {
      return type;
   }

   public enum Type {
      SET_POSITION,
      PLAYERS_READY,
      GAME_END,
      GAME_START_ERROR
   }

   public class GameResults {

      /**
       * Boxed so that it can stay null when no winner is set.
       */
      public Long winnerId;
      public int points;
      public boolean completed;

      public int getPoints() {
         return points;
      }

      public Long getWinnerId() {
         return winnerId;
      }

      public boolean isCompleted() {
         return completed;
      }

   }

}
