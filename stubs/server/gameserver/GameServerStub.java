// Stand-in for the game server (not available): in-memory users, room, invitations and games; HTTP and STOMP 1.2 over WebSocket.
package gameserver;

import com.evriria.tictactoe.networkgame.api.dto.ApiErrorCode;
import com.evriria.tictactoe.networkgame.api.message.GameMessageServer;
import com.evriria.tictactoe.networkgame.api.message.GameMessageUser;
import com.evriria.tictactoe.networkgame.api.message.InvitationMessage;
import com.evriria.tictactoe.networkgame.api.request.InvitationRequest;
import com.evriria.tictactoe.networkgame.api.request.RoomRequest;
import com.evriria.tictactoe.networkgame.api.request.UserRequest;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Serves /app/configuration, /api/... and STOMP at /ws on 127.0.0.1. Start it in-process with
 * {@code new GameServerStub().start(port)} (0 picks a free port), or with {@link #main} and a port.
 */
public class GameServerStub {

    static final int START_RANKING = 1000;
    static final int WIN_POINTS = 20;
    static final int DRAW_POINTS = 5;
    static final int MIN_RANKING = 10;
    static final int[][] LINES = {{0, 1, 2}, {3, 4, 5}, {6, 7, 8}, {0, 3, 6}, {1, 4, 7}, {2, 5, 8}, {0, 4, 8}, {2, 4, 6}};

    private final Gson gson = new Gson();
    private final MockWebServer server = new MockWebServer();
    private final Map<Long, User> users = new HashMap<>();
    private final Set<Long> room = new LinkedHashSet<>();
    /** Pending invitations as [inviter id, invited id]. */
    private final Set<List<Long>> invitations = new HashSet<>();
    private final Map<String, Game> games = new HashMap<>();
    /** Open STOMP sessions, each with its subscriptions: id to destination. */
    private final Map<WebSocket, Map<String, String>> sessions = new HashMap<>();
    private long nextUserId = 1;
    private long nextGameId = 1;
    private long nextMessageId = 1;

    public static void main(String[] args) throws Exception {
        String url = new GameServerStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Game server stand-in at " + url + " (-Dtictactoe.server=" + url + ")");
        Thread.currentThread().join();
    }

    /**
     * @return the base URL, e.g. http://127.0.0.1:8080
     */
    public String start(int port) throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return "http://127.0.0.1:" + server.getPort();
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    synchronized MockResponse handle(RecordedRequest request) {
        String path = request.getPath();
        String body = request.getBody().readUtf8();
        switch (request.getMethod() + " " + path) {
            case "GET /app/configuration":
                return json(map("networkAvailable", true));
            case "GET /api/server/wakeup":
                return new MockResponse();
            case "GET /ws":
                return new MockResponse().withWebSocketUpgrade(new StompListener());
            case "POST /api/user":
                return createUser(gson.fromJson(body, UserRequest.class));
            case "POST /api/room/join":
            case "POST /api/room/leave":
                return room(gson.fromJson(body, RoomRequest.class).userId, path.endsWith("join"));
            case "POST /api/invitations/invite":
                return invite(gson.fromJson(body, InvitationRequest.class));
            case "POST /api/invitations/accept":
                return accept(gson.fromJson(body, InvitationRequest.class));
            case "POST /api/invitations/refuse":
                return refuse(gson.fromJson(body, InvitationRequest.class));
        }
        if (request.getMethod().equals("GET") && path.startsWith("/api/user/")) {
            return findUser(path.substring("/api/user/".length()));
        }
        return new MockResponse().setResponseCode(404);
    }

    /**
     * Names follow the app's own rules: 3 to 15 characters, no whitespace; each name once.
     */
    MockResponse createUser(UserRequest request) {
        if (request.username == null || request.uuid == null || !request.username.matches("\\S{3,15}")) {
            return error(400, ApiErrorCode.VALIDATION_ERROR);
        }
        for (User user : users.values()) {
            if (user.username.equals(request.username)) return error(409, ApiErrorCode.USER_ALREADY_EXISTS);
        }
        User user = new User(nextUserId++, request.username, request.uuid);
        users.put(user.id, user);
        return json(user.toResponse());
    }

    MockResponse findUser(String uuid) {
        for (User user : users.values()) {
            if (user.uuid.toString().equals(uuid)) return json(user.toResponse());
        }
        return error(404, ApiErrorCode.USER_NOT_EXISTS);
    }

    MockResponse room(Long userId, boolean join) {
        if (!users.containsKey(userId)) return error(404, ApiErrorCode.USER_NOT_EXISTS);
        if (join) {
            room.add(userId);
        } else {
            room.remove(userId);
            invitations.removeIf(invitation -> invitation.contains(userId));
        }
        broadcastRoom();
        return join ? json(map("players", roomPlayers())) : new MockResponse();
    }

    MockResponse invite(InvitationRequest request) {
        User from = users.get(request.userId);
        User to = users.get(request.opponentId);
        if (from == null) return error(404, ApiErrorCode.USER_NOT_EXISTS);
        if (to == null || !room.contains(to.id)) return error(404, ApiErrorCode.PLAYER_NOT_FOUND);
        if (from.opponentId != null || to.opponentId != null) return error(409, ApiErrorCode.PLAYER_BUSY);
        invitations.add(Arrays.asList(from.id, to.id));
        deliver("/invitations/" + to.id, map("type", InvitationMessage.Type.INVITE, "fromPlayer", from));
        return new MockResponse();
    }

    /**
     * The invited user accepts: the game starts, and the inviter, who moves first, is told its id.
     */
    MockResponse accept(InvitationRequest request) {
        User me = users.get(request.userId);
        User inviter = users.get(request.opponentId);
        if (me == null) return error(404, ApiErrorCode.USER_NOT_EXISTS);
        if (inviter == null || !invitations.remove(Arrays.asList(inviter.id, me.id))) {
            return error(409, ApiErrorCode.INVITATION_EXPIRED);
        }
        if (me.opponentId != null || inviter.opponentId != null) return error(409, ApiErrorCode.PLAYER_BUSY);
        Game game = new Game(Long.toString(nextGameId++), inviter, me);
        games.put(game.id, game);
        inviter.opponentId = me.id;
        me.opponentId = inviter.id;
        deliver("/invitations/" + inviter.id,
                map("type", InvitationMessage.Type.ACCEPT, "fromPlayer", me, "gameId", game.id));
        broadcastRoom();
        return json(map("gameId", game.id));
    }

    MockResponse refuse(InvitationRequest request) {
        User me = users.get(request.userId);
        if (me == null) return error(404, ApiErrorCode.USER_NOT_EXISTS);
        if (invitations.remove(Arrays.asList(request.opponentId, me.id))) {
            deliver("/invitations/" + request.opponentId, map("type", InvitationMessage.Type.REFUSE, "fromPlayer", me));
        }
        return new MockResponse();
    }

    /**
     * A message sent to /game/{gameId}. Moves out of turn, off the board or on a taken cell are
     * dropped; messages after the game's end are ignored.
     */
    void gameMessage(String gameId, GameMessageUser message) {
        Game game = games.get(gameId);
        long senderId = message.sender.id;
        int me = game == null ? -1 : game.indexOf(senderId);
        if (me < 0) {
            deliver("/game/" + gameId + "/" + senderId, map("type", GameMessageServer.Type.GAME_START_ERROR));
            return;
        }
        if (game.ended) return;
        User opponent = game.players[1 - me];
        switch (message.type) {
            case COME:
                game.present[me] = true;
                if (game.present[1 - me]) {
                    for (User player : game.players) {
                        deliver(game.destination(player), map("type", GameMessageServer.Type.PLAYERS_READY));
                    }
                }
                break;
            case PAUSED:
                game.present[me] = false;
                break;
            case LEFT:
                end(game, opponent, false);
                break;
            case SET_POSITION:
                Integer position = message.position;
                if (game.turn != me || position == null || position < 0 || position > 8 || game.board[position] != 0) {
                    return;
                }
                game.board[position] = me + 1;
                game.turn = 1 - me;
                deliver(game.destination(opponent), map("type", GameMessageServer.Type.SET_POSITION, "position", position));
                if (game.hasLine(me + 1)) {
                    end(game, game.players[me], true);
                } else if (game.isFull()) {
                    end(game, null, true);
                }
                break;
        }
    }

    /**
     * A null winner is a draw: both gain the draw points. Rankings never drop below the minimum.
     */
    void end(Game game, User winner, boolean completed) {
        game.ended = true;
        int points = winner == null ? DRAW_POINTS : WIN_POINTS;
        for (User player : game.players) {
            player.opponentId = null;
            boolean loser = winner != null && winner != player;
            player.ranking = Math.max(MIN_RANKING, player.ranking + (loser ? -points : points));
            deliver(game.destination(player), map("type", GameMessageServer.Type.GAME_END, "gameResults",
                    map("winnerId", winner == null ? null : winner.id, "points", points, "completed", completed)));
        }
        broadcastRoom();
    }

    List<User> roomPlayers() {
        List<User> players = new ArrayList<>();
        for (Long id : room) players.add(users.get(id));
        return players;
    }

    void broadcastRoom() {
        deliver("/room", map("players", roomPlayers()));
    }

    /**
     * Sends a MESSAGE frame with the JSON payload to every subscription of the destination.
     */
    void deliver(String destination, Object payload) {
        String body = gson.toJson(payload);
        for (Map.Entry<WebSocket, Map<String, String>> session : sessions.entrySet()) {
            for (Map.Entry<String, String> subscription : session.getValue().entrySet()) {
                if (!subscription.getValue().equals(destination)) continue;
                session.getKey().send("MESSAGE\nsubscription:" + subscription.getKey() + "\nmessage-id:" + nextMessageId++
                        + "\ndestination:" + destination + "\ncontent-type:application/json\n\n" + body + "\0");
            }
        }
    }

    synchronized void onFrame(WebSocket socket, String text) {
        String frame = text.replaceFirst("^[\r\n]+", "");
        if (frame.isEmpty()) return; // a heart-beat
        int headersEnd = frame.indexOf("\n\n");
        String[] lines = frame.substring(0, headersEnd < 0 ? frame.length() : headersEnd).split("\r?\n");
        Map<String, String> headers = new HashMap<>();
        for (int i = lines.length - 1; i > 0; i--) { // a repeated header means its first value
            int colon = lines[i].indexOf(':');
            // Header values are stored as they arrive, without undoing escapes; STOMP 1.2 turns
            // \\n, \\r, \\c and \\\\ in header values back into a line feed, carriage return,
            // colon and backslash for every frame except CONNECT and CONNECTED.
            if (colon > 0) headers.put(lines[i].substring(0, colon), lines[i].substring(colon + 1));
        }
        // The body is cut at its first NUL, and any content-length header is not read; in STOMP
        // 1.2, a content-length header, when present, gives the body's size in octets, so such a
        // body may itself contain NUL bytes.
        String body = headersEnd < 0 ? "" : frame.substring(headersEnd + 2).split("\0", -1)[0];
        Map<String, String> subscriptions = sessions.get(socket);
        String command = lines[0].trim();
        if (command.equals("CONNECT") || command.equals("STOMP")) {
            sessions.put(socket, new HashMap<>());
            socket.send("CONNECTED\nversion:1.2\nheart-beat:0,0\nuser-name:" + headers.get("simpUser") + "\n\n\0");
        } else if (subscriptions == null) {
            socket.send("ERROR\nmessage:Not connected\n\n\0");
            socket.close(1000, null);
        } else if (command.equals("SUBSCRIBE")) {
            subscriptions.put(headers.get("id"), headers.get("destination"));
        } else if (command.equals("UNSUBSCRIBE")) {
            subscriptions.remove(headers.get("id"));
        } else if (command.equals("SEND") && headers.getOrDefault("destination", "").startsWith("/game/")) {
            gameMessage(headers.get("destination").substring("/game/".length()), gson.fromJson(body, GameMessageUser.class));
        } else if (command.equals("DISCONNECT")) {
            // In this stub, only DISCONNECT answers a receipt header; STOMP 1.2 has the server
            // send a RECEIPT for any client frame that carries one, including SUBSCRIBE,
            // UNSUBSCRIBE and SEND.
            if (headers.containsKey("receipt")) socket.send("RECEIPT\nreceipt-id:" + headers.get("receipt") + "\n\n\0");
            sessions.remove(socket);
        }
    }

    synchronized void closed(WebSocket socket) {
        sessions.remove(socket);
    }

    static MockResponse json(Object body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new Gson().toJson(body));
    }

    static MockResponse error(int status, ApiErrorCode code) {
        return json(map("errorCode", code.ordinal())).setResponseCode(status);
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /**
     * Serialized as the app's Player: id, username, ranking, opponentId (set while in a game).
     */
    static final class User {
        final long id;
        final String username;
        int ranking = START_RANKING;
        Long opponentId;
        final transient UUID uuid;

        User(long id, String username, UUID uuid) {
            this.id = id;
            this.username = username;
            this.uuid = uuid;
        }

        Map<String, Object> toResponse() {
            return map("userId", id, "username", username, "ranking", ranking);
        }
    }

    /**
     * players[0] invited and moves first; board cells hold 0 (free) or the player's index + 1.
     */
    static final class Game {
        final String id;
        final User[] players;
        final boolean[] present = new boolean[2];
        final int[] board = new int[9];
        int turn;
        boolean ended;

        Game(String id, User first, User second) {
            this.id = id;
            this.players = new User[]{first, second};
        }

        int indexOf(long userId) {
            return players[0].id == userId ? 0 : players[1].id == userId ? 1 : -1;
        }

        String destination(User player) {
            return "/game/" + id + "/" + player.id;
        }

        boolean hasLine(int mark) {
            for (int[] line : LINES) {
                if (board[line[0]] == mark && board[line[1]] == mark && board[line[2]] == mark) return true;
            }
            return false;
        }

        boolean isFull() {
            for (int cell : board) if (cell == 0) return false;
            return true;
        }
    }

    final class StompListener extends WebSocketListener {
        @Override
        public void onMessage(WebSocket socket, String text) {
            onFrame(socket, text);
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            socket.close(1000, null);
            closed(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            closed(socket);
        }
    }
}
