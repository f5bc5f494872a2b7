package app.network.api;

import com.evriria.tictactoe.networkgame.api.request.InvitationRequest;
import com.evriria.tictactoe.networkgame.api.request.RoomRequest;
import com.evriria.tictactoe.networkgame.api.request.UserRequest;
import com.evriria.tictactoe.networkgame.api.response.ConfigurationResponse;
import com.evriria.tictactoe.networkgame.api.response.InvitationResponse;
import com.evriria.tictactoe.networkgame.api.response.JoinResponse;
import com.evriria.tictactoe.networkgame.api.response.UserResponse;

import d.a.m;

import e.g0;

import h.m0.e_2;
import h.m0.l;
import h.m0.p;

import java.util.UUID;

/*
This interface is used by retrofit http client to send http requests to server.
 */

public interface GameApi {

    /**
     * Paths without a leading slash resolve against the base URL, so this becomes
     * ".../api/server/wakeup".
     */
    @e_2("server/wakeup")
    d.a.b_2 wakeUpServer();

    @l("user")
    m<UserResponse> createUser(@h.m0.a_2 UserRequest userRequest);

    /**
     * The UUID is written into the path via its toString form.
     */
    @e_2("user/{uuid}")
    m<UserResponse> getUser(@p("uuid") UUID uuid);

    /**
     * An absolute URL overrides the base URL, so this request goes to a different host.
     */
    @e_2("https://app-config.example/app/configuration")
    m<ConfigurationResponse> getConfiguration();

    @l("room/join")
    m<JoinResponse> joinRoom(@h.m0.a_2 RoomRequest roomRequest);

    /**
     * The response body is left unparsed; callers only care whether the call succeeded.
     */
    @l("room/leave")
    m<g0> leaveRoom(@h.m0.a_2 RoomRequest roomRequest);

    @l("invitations/invite")
    m<g0> sendInvitation(@h.m0.a_2 InvitationRequest invitationRequest);

    @l("invitations/accept")
    m<InvitationResponse> acceptInvitation(@h.m0.a_2 InvitationRequest invitationRequest);

    @l("invitations/refuse")
    m<g0> refuseInvitation(@h.m0.a_2 InvitationRequest invitationRequest);
}
