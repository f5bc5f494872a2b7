/*
 * Declares the game's HTTP endpoints for Retrofit, and ApiClient turns the interface into its api
 * instance. Relative paths resolve against the client's base URL, and the RxJava 2 call adapter
 * returns results as Completable or Single. Request objects go out as Gson JSON bodies, and the
 * UUID in getUser fills its path segment through its string form.
 */
package app.network.api;

import com.evriria.tictactoe.networkgame.api.request.InvitationRequest;
import com.evriria.tictactoe.networkgame.api.request.RoomRequest;
import com.evriria.tictactoe.networkgame.api.request.UserRequest;
import com.evriria.tictactoe.networkgame.api.response.ConfigurationResponse;
import com.evriria.tictactoe.networkgame.api.response.InvitationResponse;
import com.evriria.tictactoe.networkgame.api.response.JoinResponse;
import com.evriria.tictactoe.networkgame.api.response.UserResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.UUID;

import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/*
This interface is used by retrofit http client to send http requests to server.
 */

public interface GameApi {

    @GET("server/wakeup")
    Completable wakeUpServer();

    @POST("user")
    Single<UserResponse> createUser(@Body UserRequest userRequest);

    @GET("user/{uuid}")
    Single<UserResponse> getUser(@Path("uuid") UUID uuid);

    /**
     * An absolute URL bypasses the base URL, but ApiClient's interceptor still swaps in the
     * tictactoe.server scheme, host and port when that property is set.
     */
    @GET("https://app-config.example/app/configuration")
    Single<ConfigurationResponse> getConfiguration();

    @POST("room/join")
    Single<JoinResponse> joinRoom(@Body RoomRequest roomRequest);

    @POST("room/leave")
    Single<ResponseBody> leaveRoom(@Body RoomRequest roomRequest);

    @POST("invitations/invite")
    Single<ResponseBody> sendInvitation(@Body InvitationRequest invitationRequest);

    @POST("invitations/accept")
    Single<InvitationResponse> acceptInvitation(@Body InvitationRequest invitationRequest);

    @POST("invitations/refuse")
    Single<ResponseBody> refuseInvitation(@Body InvitationRequest invitationRequest);
}
