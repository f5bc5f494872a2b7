/*
 * Holds a user's ranking, numeric id and username, each read through its own getter.
 */
package com.evriria.tictactoe.networkgame.api.response;

public class UserResponse {

    public Integer ranking;
    public Long userId;
    public String username;

    public Integer getRanking() {
        return ranking;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
