/*
 * Wraps the game server's REST calls and one STOMP WebSocket session behind Rx streams for the
 * screens. Many streams start from loadOrCreatePlayer, which caches the signed-in Player in
 * currentPlayer, so connect, room and game calls all run as the same user. The invitation request
 * methods instead read currentPlayer directly and need it already set. The pending invitation's
 * message supplies the game channel segment used by sendGameMessage and observeGameMessages. Most
 * methods that reach the server subscribe on the io scheduler and deliver results on the Android
 * main thread.
 */
package app.viewmodel;

import android.app.Application;

import app.tictactoe.game.Optional;
import app.tictactoe.game.SettingsStore;
import app.network.api.ApiClient;
import app.network.api.GameApi;
import app.network.session.PendingInvitation;

import com.evriria.tictactoe.networkgame.api.dto.Player;
import com.evriria.tictactoe.networkgame.api.message.GameMessageServer;
import com.evriria.tictactoe.networkgame.api.message.GameMessageUser;
import com.evriria.tictactoe.networkgame.api.message.InvitationMessage;
import com.evriria.tictactoe.networkgame.api.message.RoomMessage;
import com.evriria.tictactoe.networkgame.api.request.InvitationRequest;
import com.evriria.tictactoe.networkgame.api.request.RoomRequest;
import com.evriria.tictactoe.networkgame.api.response.InvitationResponse;
import com.evriria.tictactoe.networkgame.api.response.JoinResponse;
import com.evriria.tictactoe.utils.App;

import androidx.core.util.Pair;
import androidx.lifecycle.AndroidViewModel;

import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.HttpException;
import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.LifecycleEvent;
import ua.naiksoftware.stomp.dto.StompHeader;

public class GameViewModel extends AndroidViewModel {

    /**
     * Set only by setPendingInvitation and null until then, so getInvitedPlayer throws
     * NullPointerException before an invitation exists.
     */
    public PendingInvitation pendingInvitation;
    /**
     * Filled lazily through PlayerSetter by loadOrCreatePlayer or createUser; the invitation
     * methods read it without loading it first.
     */
    public Player currentPlayer;
    /**
     * Keeps insertion order and drops duplicates by Player equality; this class only exposes it
     * through getRoomPlayers.
     */
    public Set<Player> roomPlayers = new LinkedHashSet<>();
    public SettingsStore preferences;
    public GameApi gameApi;
    public StompClient stompClient;

    public GameViewModel(Application app) {
        super(app);
        preferences = App.fromApplication(app).getPreferences();
        gameApi = ApiClient.getInstance().api;

        // Built against the ws endpoint, rerouted by ApiClient.atServer when tictactoe.server is
        // set; nothing is opened here, because connect sends the CONNECT frame.
        StompClient stompSession = Stomp.over(Stomp.ConnectionProvider.OKHTTP,
                ApiClient.atServer(HttpUrl.get("https://game-server.example/ws")).toString(), null, new OkHttpClient());
        // Client heartbeat interval in milliseconds, as the STOMP library takes it.
        stompSession.withClientHeartbeat(50000);
        stompClient = stompSession;
    }

    /**
     * Non-static inner class, so each instance refers to its GameViewModel; it keeps the lifecycle
     * event that ended connect and takes that event's message and exception as its own message and
     * cause.
     */
    public class StompConnectionException extends Exception {
        public LifecycleEvent status;
        public StompConnectionException(LifecycleEvent status) {
            super(status.getMessage(), status.getException());
            this.status = status;
        }
    }

    /**
     * Resolves the player first, which may be a server fetch, then sends CONNECT with a simpUser
     * header holding the player id; for example, id 7 gives "7". Only the first lifecycle event
     * after that decides the result: OPENED completes, and any other type fails with
     * StompConnectionException. If loading the player fails, no CONNECT is sent.
     */
    public Completable connect() {
        // Pairs the player with the STOMP client, then connects with the user header
        Single<Pair<Player, StompClient>> zipped = Single.zip(loadOrCreatePlayer(), Single.just(stompClient), Pair::new);
        return zipped
                .doOnSuccess(pair -> {
                    StompHeader h = new StompHeader("simpUser", "" + pair.first.getId());
                    pair.second.connect(Collections.singletonList(h));
                })
                .map(StompSessionExtractor.STOMP_SESSION_EXTRACTOR)
                .toFlowable()
                .flatMap(StompClient::lifecycle).take(1L).flatMapCompletable(event -> {
                    Completable result;
                    if (event.getType() == LifecycleEvent.Type.OPENED) {
                        result = Completable.complete();
                    } else {
                        StompConnectionException error = new StompConnectionException(event);
                        result = Completable.error(error);
                    }
                    return result;
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns the cached currentPlayer when one is held. Otherwise it reads networkUserId from
     * preferences, fetches that user, wraps it in a Player and caches it through PlayerSetter, so
     * later calls skip the request. With no stored id the callable yields null, which RxJava 2
     * reports as a NullPointerException error, and a malformed id fails in UUID.fromString. No
     * scheduler is set here.
     */
    public final Single<Player> loadOrCreatePlayer() {
        Callable callable = () -> Optional.of(currentPlayer);
        return Single.fromCallable(callable)
                .flatMap((Function<Optional, SingleSource>) player -> {
                    if (player.value == null) {
                        return Single.fromCallable(() -> {
                            String id = preferences.preferences.getString("networkUserId", null);
                            return id != null ? UUID.fromString(id) : null;
                        })
                                .flatMap(gameApi::getUser)
                                .map(Player::new)
                                .doOnSuccess(new PlayerSetter(this));
                    }
                    return Single.just(player.get());
                });
    }

    public Player getInvitedPlayer() {
        return pendingInvitation.player;
    }

    /**
     * True only when a stored networkUserId parses as a UUID; a malformed value throws
     * IllegalArgumentException rather than returning false.
     */
    public boolean hasUserId() {
        String userId = preferences.preferences.getString("networkUserId", null);
        return (userId != null ? UUID.fromString(userId) : null) != null;
    }

    /**
     * An HTTP 503 or any IOException resubscribes a fresh reconnect after 10 seconds and repeats
     * without limit until the wakeup call succeeds; any other error ends the Completable. Because
     * && binds tighter than ||, an IOException retries whatever its cause.
     */
    public Completable reconnect() {
        return ApiClient.getInstance().api.wakeUpServer()
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof HttpException && ((HttpException)throwable).code() == 503 || throwable instanceof IOException) {
                        return reconnect().delaySubscription(10L, TimeUnit.SECONDS);
                    } else {
                        return Completable.error(throwable);
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The UUID is drawn when this method is called, not on subscription, so resubscribing the same
     * Completable re-sends the same id. It is saved as networkUserId only after the server returns
     * the user, which PlayerSetter has already cached as currentPlayer.
     */
    public Completable createUser(String userName) {
        UUID userId = UUID.randomUUID();
        return Observable.just(userName)
                .map(new UserRequestMapper(userName, userId))
                .flatMapSingle(gameApi::createUser)
                .map(Player::new)
                .doOnNext(new PlayerSetter(this))
                .doOnNext(player -> {
                    preferences.editor.putString("networkUserId", userId.toString()).apply();
                }).ignoreElements().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable sendGameMessage(GameMessageUser.Type type) {
        return sendGameMessage(type, null);
    }

    /**
     * Sends only when both the player and a pending invitation exist; an empty
     * getInvitationMessage makes the zip complete without sending. The invitation message forms
     * the destination, so a message of "42" gives "/game/42". The body is the GameMessageUser
     * serialized by Gson, and the one-argument overload passes a null cellIndex.
     */
    public Completable sendGameMessage(GameMessageUser.Type type, Integer cellIndex) {
        return Maybe.zip(
                loadOrCreatePlayer().toMaybe(),
                getInvitationMessage().map(opponentId -> String.format("%s/%s", "/game", opponentId)),
                Pair::new
        ).flatMapCompletable(pair -> {
            GameMessageUser dto = new GameMessageUser(pair.first, type, cellIndex);
            Gson gson = new Gson();
            StringWriter writer = new StringWriter();
            gson.toJson(dto, GameMessageUser.class, writer);
            String payload = writer.toString();
            return stompClient.send(pair.second, payload);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Turns each STOMP frame on the destination into its payload text and parses it with Gson into
     * messageType. No scheduler is set here, so callers add their own.
     */
    public final <T> Observable<T> subscribeTo(String destination, Class<T> messageType) {
        return stompClient.topic(destination)
                .map(PayloadExtractor.PAYLOAD_EXTRACTOR)
                .onBackpressureBuffer()
                .map(payload -> new Gson().fromJson(payload, messageType)).toObservable();
    }

    /**
     * The request is built when this method is called, not on subscription, so currentPlayer must
     * already be set; otherwise the call throws NullPointerException at once. sendInvitation and
     * refuseInvitation follow the same rule.
     */
    public Single<InvitationResponse> acceptInvitation(Player opponent) {

        return Single.just(new InvitationRequest(currentPlayer.getId(), opponent.getId()))
                .flatMap(gameApi::acceptInvitation)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void setPendingInvitation(Player invitedPlayer, String message, boolean incoming) {
        pendingInvitation = new PendingInvitation(invitedPlayer, message, incoming);
    }

    /**
     * The server's response body is discarded, so the caller sees only success or failure.
     */
    public Completable sendInvitation(Player opponent) {

        return Single.just(new InvitationRequest(currentPlayer.getId(), opponent.getId()))
                .flatMap(gameApi::sendInvitation)
                .ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Completable refuseInvitation(Player opponent) {

        return Single.just(new InvitationRequest(currentPlayer.getId(), opponent.getId()))
                .flatMap(gameApi::refuseInvitation)
                .ignoreElement().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public void disconnect() {
        stompClient.disconnect();
    }

    /**
     * Passes on only ERROR lifecycle events and moves only their delivery to the main thread.
     */
    public Flowable<LifecycleEvent> observeErrors() {
        return stompClient.lifecycle()
                .filter(event -> event.getType().equals(LifecycleEvent.Type.ERROR))
                .observeOn(AndroidSchedulers.mainThread());
    }

    public PendingInvitation getPendingInvitation() {
        return pendingInvitation;
    }

    /**
     * Emits the pending invitation's message text, or completes empty when the Optional over
     * pendingInvitation reports no value. The game channel methods then do nothing.
     */
    public final Maybe<String> getInvitationMessage() {
        return Single.just(Optional.of(pendingInvitation))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(InvitationTextExtractor.INVITATION_TEXT_EXTRACTOR);
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Set<Player> getRoomPlayers() {
        return roomPlayers;
    }

    /**
     * Fetches the current room list by joining: the player's id goes to room/join in a
     * RoomRequest, and the players from the reply come back.
     */
    public Single<List<Player>> fetchRoomPlayers() {
        return loadOrCreatePlayer()
                .map(Player::getId)
                .map(RoomRequest::new)
                .flatMap(gameApi::joinRoom)
                .map(JoinResponse::getPlayers)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * With no cached player the filter leaves the Maybe empty, so it completes without calling
     * room/leave and never triggers a player fetch.
     */
    public Completable leaveRoom() {
        return Single.just(Optional.of(currentPlayer))
                .filter(Optional::isPresent)
                .map(Optional::get)
                .map(Player::getId)
                .map(RoomRequest::new)
                .flatMapSingleElement(gameApi::leaveRoom).ignoreElement()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Subscribes to "/game/<message>/<userId>"; for example, message "42" and id 7 give
     * "/game/42/7". With no pending invitation the zip is empty, so the Observable completes with
     * no items.
     */
    public Observable<GameMessageServer> observeGameMessages() {
        Maybe<Long> userId = loadOrCreatePlayer().map(Player::getId).toMaybe();
        return Maybe.zip(getInvitationMessage(), userId, Pair::new)
                .map(pair -> String.format("%s/%s/%s", "/game", pair.first, pair.second))
                .flatMapObservable(destination -> subscribeTo(destination, GameMessageServer.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The topic is "/invitations/<userId>", so id 7 gives "/invitations/7". Loading the player may
     * first fetch it from the server.
     */
    public Observable<InvitationMessage> observeInvitations() {

        return loadOrCreatePlayer().map(Player::getId)
                .map(userId -> String.format("%s/%d", "/invitations", userId))
                .flatMapObservable(destination -> subscribeTo(destination, InvitationMessage.class))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A fixed topic with no user part; each RoomMessage is reduced to its player list.
     */
    public Observable<List<Player>> observeRoom() {
        return subscribeTo("/room", RoomMessage.class)
                .map(RoomMessage::getPlayers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
