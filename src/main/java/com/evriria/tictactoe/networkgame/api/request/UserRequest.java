/*
 * Pairs a username with a device UUID for a user request.
 */
package com.evriria.tictactoe.networkgame.api.request;

import java.util.UUID;

public class UserRequest {

   public UserRequest(String username, UUID device) {
      this.username = username;
      this.uuid = device;
   }

   public String username;
   public UUID uuid;

}
