package com.evriria.tictactoe.networkgame.api.request;

/**
 * The inviting or answering user and the other player of an invitation.
 */
public class InvitationRequest {

   /**
    * Boxed ids, so either may be null; nothing here checks them.
    */
   public Long userId;
   public Long opponentId;

   public InvitationRequest(Long userId, Long opponentId) {
      this.userId = userId;
      this.opponentId = opponentId;
   }
}
