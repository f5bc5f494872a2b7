package app.viewmodel;

import android.app.Application;

import app.tictactoe.game.Optional;
import app.tictactoe.game.SettingsStore;
import app.network.api.ApiClient;
import app.network.api.GameApi;
import app.network.session.PendingInvitation;

import c.b.a.a.d.n.p;

import com.evriria.tictactoe.networkgame.api.dto.Player;
import com.evriria.tictactoe.networkgame.api.message.GameMessageServer;
import com.evriria.tictactoe.networkgame.api.message.GameMessageUser;
import com.evriria.tictactoe.networkgame.api.message.InvitationMessage;
import com.evriria.tictactoe.networkgame.api.message.RoomMessage;
import com.evriria.tictactoe.networkgame.api.request.InvitationRequest;
import com.evriria.tictactoe.networkgame.api.request.RoomRequest;
import com.evriria.tictactoe.networkgame.api.request.UserRequest;
import com.evriria.tictactoe.networkgame.api.response.InvitationResponse;
import com.evriria.tictactoe.networkgame.api.response.JoinResponse;
import com.evriria.tictactoe.utils.App;

import d.a.m;
import d.a.o;
import d.a.u.e.e.n;
import d.a.u.e.f.c_2;
import d.a.u.e.f.k;

import e.x;

import h.l;

import i.a.a.t;
import i.a.a.u;
import i.a.a.x.d_2;
import i.a.a.x.g_2;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class GameViewModel extends b.o.a_2 {

    public PendingInvitation pendingInvitation;
    public Player currentPlayer;
    /**
     * Insertion-ordered so players keep the order they were added.
     */
    public Set<Player> roomPlayers = new LinkedHashSet<>();
    public SettingsStore preferences;
    public GameApi gameApi;
    public u stompClient;

    public GameViewModel(Application app) {
        super(app);
        preferences = App.fromApplication(app).getPreferences();
        gameApi = ApiClient.getInstance().api;

        Enum providerType = t.OKHTTP;
        d_2 connectionProvider;
        // The provider type is fixed to OKHTTP, so only the else branch runs.
        if (providerType == t.JWS) {
            connectionProvider = new g_2("https://game-server.example/ws", null);
        } else {
            if (providerType != t.OKHTTP) {
                throw new IllegalArgumentException(c.a.a.a.a_2.a("ConnectionProvider type not supported: ")
                        .append(providerType.toString()).toString());
            }
            connectionProvider = new i.a.a.x.f_2("https://game-server.example/ws", null, new x());
        }
        u stompSession = p.a(connectionProvider);
        // Sets a value of 50000 on the session's configuration object.
        stompSession.k.e = 50000;
        stompClient = stompSession;
    }

    public class StompConnectionException extends Exception {
        public i.a.a.v.a_2 status;
        public StompConnectionException(i.a.a.v.a_2 status) {
            super(status.c, status.a());
            this.status = status;
        }
    }

    /**
     * Emits once the socket reports OPENED, or fails with the first non-OPENED lifecycle event.
     */
    public d.a.b_2 connect() {
        // Pairs the player with the STOMP client, then connects with the user header
        m<Player> playerSource = loadOrCreatePlayer();
        m clientSource = m.a(stompClient);
        d.a.t.b_2 pairFactory = (d.a.t.b_2<Player, u, b.h.j.b_2>) b.h.j.b_2::new;
        d.a.u.b.b_2.a(playerSource, "source1 is null");
        d.a.u.b.b_2.a(clientSource, "source2 is null");
        d.a.t.e_2 zipper = d.a.u.b.a_2.a(pairFactory);
        o[] sources = {playerSource, clientSource};
        d.a.u.b.b_2.a(zipper, "zipper is null");
        d.a.u.b.b_2.a(sources, "sources is null");
        m zipped;
        // The array always holds two sources, so this empty branch never runs.
        if (sources.length == 0) {
            NoSuchElementException noSources = new NoSuchElementException();
            d.a.u.b.b_2.a(noSources, "exception is null");
            d.a.u.b.a_2.f_2 errorSupplier = new d.a.u.b.a_2.f_2<>(noSources);
            d.a.u.b.b_2.a(errorSupplier, "errorSupplier is null");
            zipped = p.a(new c_2(errorSupplier));
        } else {
            zipped = p.a(new k(sources, zipper));
        }
        return zipped
                .b((d.a.t.d_2<b.h.j.b_2>) pair -> {
                    // The player's id is sent as a string in the simpUser connect header, so the
                    // server can route user-specific messages.
                    i.a.a.v.b_2 h = new i.a.a.v.b_2("simpUser", "" + ((Player) pair.a_5).getId());
                    ((u) pair.b).a(Collections.singletonList(h));
                })
                .c(StompSessionExtractor.STOMP_SESSION_EXTRACTOR)
                .b()
                .a((d.a.t.e_2<u, d.a.e_2>) u::f).a(1L).b(event -> {
                    d.a.b_2 result;
                    if (event.a == i.a.a.v.a_2.a_3.OPENED) {
                        result = d.a.b_2.e();
                    } else {
                        StompConnectionException error = new StompConnectionException(event);
                        d.a.u.b.b_2.a(error, "error is null");
                        result = p.a(new d.a.u.e.a.e_2(error));
                    }
                    return result;
                })
                .b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    /**
     * Uses the cached player if set; otherwise loads the stored id and fetches the user. With no
     * stored id the lookup yields null and the chain fails rather than creating a user.
     */
    public final m<Player> loadOrCreatePlayer() {
        Callable callable = () -> Optional.of(currentPlayer);
        d.a.u.b.b_2.a(callable, "callable is null");
        return p.a(new d.a.u.e.f.e_2(callable))
                .a((d.a.t.e_2<Optional, o>) player -> {
                    if (player.value == null) {
                        return m.a(() -> {
                            // The id comes from the same preferences key that createUser writes.
                            String id = preferences.preferences.getString("networkUserId", null);
                            return id != null ? UUID.fromString(id) : null;
                        })
                                .a((d.a.t.e_2) ((d.a.t.e_2<UUID, o>) uuid -> gameApi.getUser(uuid)))
                                .c(Player::new)
                                .b(new PlayerSetter(this));
                    }
                    return m.a(player.get());
                });
    }

    public Player getInvitedPlayer() {
        return pendingInvitation.player;
    }

    /**
     * Throws if the stored value is not a valid UUID.
     */
    public boolean hasUserId() {
        String userId = preferences.preferences.getString("networkUserId", null);
        return (userId != null ? UUID.fromString(userId) : null) != null;
    }

    /**
     * Retries every 10 seconds while the server answers 503 or the network fails; any other error
     * ends the chain.
     */
    public d.a.b_2 reconnect() {
        return ApiClient.getInstance().api.wakeUpServer()
                .a(throwable -> {
                    if (throwable instanceof l && ((l)throwable).b == 503 || throwable instanceof IOException) {
                        // Each retry rebuilds the whole chain, and there is no retry limit.
                        return reconnect().a(10L, TimeUnit.SECONDS);
                    } else {
                        d.a.u.b.b_2.a(throwable, "error is null");
                        return p.a(new d.a.u.e.a.e_2(throwable));
                    }
                })
                .b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    public d.a.b_2 createUser(String userName) {
        // The id is chosen locally and saved only after the server accepts it.
        UUID userId = UUID.randomUUID();
        d.a.u.b.b_2.a(userName, "item is null");
        return p.a((d.a.i_2) new n(userName))
                .b(new UserRequestMapper(userName, userId))
                .a((d.a.t.e_2) ((d.a.t.e_2<UserRequest, o>) userRequest -> gameApi.createUser(userRequest)))
                .b(Player::new)
                .a(new PlayerSetter(this))
                .a(player -> {
                    // Persisted after the player is set, so a failed request leaves no stored id.
                    preferences.editor.putString("networkUserId", userId.toString()).apply();
                }).c().b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    public d.a.b_2 sendGameMessage(GameMessageUser.Type type) {
        return sendGameMessage(type, null);
    }

    /**
     * Completes without sending when there is no pending invitation, because that Maybe is then
     * empty. For example, invitation "42" sends to "/game/42".
     */
    public d.a.b_2 sendGameMessage(GameMessageUser.Type type, Integer cellIndex) {
        return d.a.g_2.a(
                loadOrCreatePlayer().c(),
                getInvitationMessage().d(opponentId -> String.format("%s/%s", "/game", opponentId)),
                b.h.j.b_2::new
        ).a(pair -> {
            // cellIndex is null for message types that carry no cell.
            GameMessageUser dto = new GameMessageUser((Player) pair.a_5, type, cellIndex);
            c.b.c.e_2 gson = new c.b.c.e_2();
            StringWriter writer = new StringWriter();
            try {
                if (false) {
                    throw (IOException) null;
                }
                gson.a(dto, GameMessageUser.class, gson.a(p.a(writer)));
            } catch (IOException e) {
                throw new c.b.c.p(e);
            }
            String payload = writer.toString();
            return stompClient.a((String) pair.b, payload);
        }).b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    /**
     * Each payload is parsed as JSON into messageType; a parse failure ends the stream.
     */
    public final <T> d.a.i_2<T> subscribeTo(String destination, Class<T> messageType) {
        return stompClient.c(destination)
                .c(PayloadExtractor.PAYLOAD_EXTRACTOR)
                .a()
                .c(payload -> new c.b.c.e_2().a(payload, messageType)).c();
    }

    /**
     * Throws at once if currentPlayer is null, because getId is called before any stream runs.
     */
    public m<InvitationResponse> acceptInvitation(Player opponent) {

        return m.a(new InvitationRequest(currentPlayer.getId(), opponent.getId()))
                .a((d.a.t.e_2) (d.a.t.e_2<InvitationRequest, m>) gameApi::acceptInvitation)
                .b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    public void setPendingInvitation(Player invitedPlayer, String message, boolean incoming) {
        pendingInvitation = new PendingInvitation(invitedPlayer, message, incoming);
    }

    public d.a.b_2 sendInvitation(Player opponent) {

        return m.a(new InvitationRequest(currentPlayer.getId(), opponent.getId()))
                .a((d.a.t.e_2) (d.a.t.e_2<InvitationRequest, m>) gameApi::sendInvitation)
                .a().b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    public d.a.b_2 refuseInvitation(Player opponent) {

        return m.a(new InvitationRequest(currentPlayer.getId(), opponent.getId()))
                .a((d.a.t.e_2) (d.a.t.e_2<InvitationRequest, m>) gameApi::refuseInvitation)
                .a().b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    /**
     * Closes the STOMP connection; later sends need connect again.
     */
    public void disconnect() {
        stompClient.a();
    }

    public d.a.e_2<i.a.a.v.a_2> observeErrors() {
        return stompClient.f()
                .a((d.a.t.f_2<i.a.a.v.a_2>) event -> event.a.equals(i.a.a.v.a_2.a_3.ERROR));
    }

    public PendingInvitation getPendingInvitation() {
        return pendingInvitation;
    }

    /**
     * Empty when no invitation is pending; the text then acts as the channel id.
     */
    public final d.a.g_2<String> getInvitationMessage() {
        return m.a(Optional.of(pendingInvitation))
                .a((d.a.t.f_2<Optional>) Optional::isPresent)
                .d(Optional::get)
                .d(InvitationTextExtractor.INVITATION_TEXT_EXTRACTOR);
    }

    public Player getCurrentPlayer() {
        return currentPlayer;
    }

    public Set<Player> getRoomPlayers() {
        return roomPlayers;
    }

    public m<List<Player>> fetchRoomPlayers() {
        return loadOrCreatePlayer()
                .c(Player::getId)
                .c(RoomRequest::new)
                .a((d.a.t.e_2) (d.a.t.e_2<RoomRequest, m>) gameApi::joinRoom)
                .c(JoinResponse::getPlayers)
                .b(d.a.w.b_2.a()).a(d.a.p.a.a_2.a());
    }

    /**
     * Completes without a request when no player is loaded.
     */
    public d.a.b_2 leaveRoom() {
        return m.a(Optional.of(currentPlayer))
                .a((d.a.t.f_2<Optional>) Optional::isPresent)
                .d(Optional::get)
                .d(Player::getId)
                .d(RoomRequest::new)
                .c(gameApi::leaveRoom).a()
                .b(d.a.w.b_2.a())
                .a(d.a.p.a.a_2.a());
    }

    public d.a.i_2<GameMessageServer> observeGameMessages() {
        d.a.g_2 userId = loadOrCreatePlayer().c(Player::getId).c();
        // Destination joins the invitation id and the user id, e.g. "/game/42/7".
        return d.a.g_2.a(getInvitationMessage(), userId, b.h.j.b_2::new)
                .d(pair -> String.format("%s/%s/%s", "/game", pair.a_5, pair.b))
                .b(destination -> subscribeTo(destination, GameMessageServer.class))
                .b(d.a.w.b_2.a())
                .a(d.a.p.a.a_2.a());
    }

    public d.a.i_2<InvitationMessage> observeInvitations() {

        return loadOrCreatePlayer().c(Player::getId)
                .c(userId -> String.format("%s/%d", "/invitations", userId))
                .b(destination -> subscribeTo(destination, InvitationMessage.class))
                .b(d.a.w.b_2.a())
                .a(d.a.p.a.a_2.a());
    }

    public d.a.i_2<List<Player>> observeRoom() {
        return subscribeTo("/room", RoomMessage.class)
                .b(RoomMessage::getPlayers)
                .b(d.a.w.b_2.a())
                .a(d.a.p.a.a_2.a());
    }
}
