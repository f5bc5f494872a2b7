/*
 * Holds a networked player's identity and ranking, built from a user response and serializable so
 * it can be passed along whole.
 */
package com.evriria.tictactoe.networkgame.api.dto;

import com.evriria.tictactoe.networkgame.api.response.UserResponse;

import java.io.Serializable;

public class Player implements Serializable {

   public Long id;
   public String username;
   public Integer ranking;
   public Long opponentId;

   public Player(UserResponse dto) {
      this.id = dto.getUserId();
      this.username = dto.getUsername();
      this.ranking = dto.getRanking();
      // A new player has no opponent, so isBusy starts false.
      opponentId = null;
   }

   /**
    * Equality and hashing use only id, so two instances that share an id count as one player even
    * if their usernames or rankings differ. Both methods need id to be non-null.
    */
   @Override
   public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || Player.class != o.getClass()) return false;
      return id.equals(((Player) o).id);
   }

   @Override
   public int hashCode() {
      return id.hashCode();
   }

   public Long getId() {
      return id;
   }

   public Long getOpponentId() {
      return opponentId;
   }

   public Integer getRanking() {
      return ranking;
   }

   public String getUsername() {
      return username;
   }

   public void setId(Long id) {
      this.id = id;
   }

   /**
    * A player counts as busy exactly while an opponent id is set.
    */
   public boolean isBusy() {
      return opponentId != null;
   }

   public void setRanking(Integer ranking) {
      this.ranking = ranking;
   }

   public void setUsername(String username) {
      this.username = username;
   }

}
