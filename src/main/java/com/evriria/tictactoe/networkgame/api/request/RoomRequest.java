package com.evriria.tictactoe.networkgame.api.request;

/**
 * The user who joins or leaves the room.
 */
public class RoomRequest {

   /**
    * Boxed, so the id may be null; nothing here checks it.
    */
   public Long userId;

   public RoomRequest(Long userId) {
      this.userId = userId;
   }
}
