/*
 * An Rx mapper that ignores its input and builds a UserRequest from the name and UUID fixed at
 * construction, so every item yields the same request; createUser supplies both.
 */
package app.viewmodel;

import com.evriria.tictactoe.networkgame.api.request.UserRequest;

import io.reactivex.functions.Function;

import java.util.UUID;

public final class UserRequestMapper implements Function<String, UserRequest> {
    private final String name;
    private final UUID uuid;

    @Override
    public final UserRequest apply(String input) {
        return new UserRequest(this.name, this.uuid);
    }

    public UserRequestMapper(String name, UUID uuid) {
        this.name = name;
        this.uuid = uuid;
    }
}
