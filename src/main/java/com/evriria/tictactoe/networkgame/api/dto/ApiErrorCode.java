/*
 * Lists the error codes the networked-game API can return, and maps numeric codes to them by
 * position.
 */
package com.evriria.tictactoe.networkgame.api.dto;

public enum ApiErrorCode {
   USER_ALREADY_EXISTS, USER_NOT_EXISTS,
   VALIDATION_ERROR,
   PLAYER_NOT_FOUND, PLAYER_BUSY,
   GAME_ALREADY_EXISTS, GAME_NOT_EXISTS, PLAYER_NOT_IN_GAME, POSITION_OUT_OF_BOARD, POSITION_OCCUPIED,
   USER_UPDATE_ERROR, GAME_CANNOT_BE_ADDED, INVITATION_EXPIRED;

   public static final ApiErrorCode[] values = values();

   /**
    * Codes are ordinals: 0 gives USER_ALREADY_EXISTS, 12 gives INVITATION_EXPIRED, and a negative
    * value or 13 and up gives null. Reordering the constants changes the mapping.
    */
   public static ApiErrorCode fromCode(int code) {
      if (code >= 0 && code < values.length)
         return values[code];
      return null;
   }
}
