/*
 * Holds a flag saying whether the network is available, read through one getter.
 */
package com.evriria.tictactoe.networkgame.api.response;

public class ConfigurationResponse {
    public boolean networkAvailable;

    public boolean isNetworkAvailable() {
        return networkAvailable;
    }
}
