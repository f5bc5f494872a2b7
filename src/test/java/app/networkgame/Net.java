package app.networkgame;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.networkgame.players.InvitationFragment;

import com.evriria.tictactoe.networkgame.api.dto.Player;
import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoebl.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import gameserver.GameServerStub;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: the game-server stand-in in-process, the other players over its HTTP endpoints,
 * and the main looper run while the app's io threads work.
 */
public final class Net {
    public static GameServerStub server;
    public static String url;
    public static long me;
    /**
     * One client for every post(), so its connection pool is shared across calls.
     */
    static final OkHttpClient HTTP = new OkHttpClient();

    public static void start() throws Exception {
        server = new GameServerStub();
        // start's result is the base URL that the app and post() both use.
        use(server.start(0));
    }

    /**
     * Points the app at the server. The view-model factory is a static singleton that would keep
     * the first test's application, and with it that test's preferences: it is dropped.
     */
    public static void use(String server) throws Exception {
        url = server;
        System.setProperty("tictactoe.server", url);
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        // A static field, so the target object is null.
        factory.set(null, null);
    }

    public static void stop() throws Exception {
        System.clearProperty("tictactoe.server");
        // server is null when a test only called use() with its own server, as
        // RegisterFragmentTest does.
        if (server != null) server.shutdown();
        server = null;
    }

    /** Runs the main looper until the condition holds; it may fail meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        Exception last = null;
        // 400 rounds of 20 ms is about 8 s of waiting, plus looper time, before the test fails.
        for (int i = 0; i < 400; i++) {
            // Runs the tasks that io threads posted to the main thread, so observers see their
            // results before the check.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.call()) return;
            } catch (Exception e) {
                // A throwing condition, such as a row not laid out yet, counts as "not yet"; the
                // last exception becomes the timeout's cause.
                last = e;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out", last);
    }

    /** Registers the app's user "ann" on the stand-in, saves its id as the app does and opens the room. */
    public static ActivityController<NetworkGameActivity> openRoom() throws Exception {
        UUID uuid = UUID.randomUUID();
        me = user("ann", uuid);
        ((App) RuntimeEnvironment.getApplication()).getPreferences().editor.putString("networkUserId", uuid.toString()).commit();
        ActivityController<NetworkGameActivity> controller = Robolectric.buildActivity(NetworkGameActivity.class).setup();
        // Waits for both subscriptions, so server pushes sent afterwards are not lost.
        await(() -> subscribed("/room") && subscribed("/invitations/" + me));
        return controller;
    }

    /** Posts JSON to the stand-in's api; the status code and the answer's JSON object, if any. */
    public static JsonObject post(String path, String json) throws Exception {
        Request request = new Request.Builder().url(url + "/api/" + path)
                .post(RequestBody.create(MediaType.get("application/json"), json)).build();
        try (Response response = HTTP.newCall(request).execute()) {
            String body = response.body().string();
            // An empty body still gets an object to carry "status"; any other body must be a JSON
            // object, or parsing throws.
            JsonObject answer = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
            answer.addProperty("status", response.code());
            return answer;
        }
    }

    /** Registers a user with the given device id; its user id. */
    public static long user(String name, UUID uuid) throws Exception {
        // The name goes into the JSON unescaped, so it must not contain quotes or backslashes.
        return post("user", "{\"username\":\"" + name + "\",\"uuid\":\"" + uuid + "\"}").get("userId").getAsLong();
    }

    /** A user who also joins the room. */
    public static long player(String name) throws Exception {
        long id = user(name, UUID.randomUUID());
        post("room/join", "{\"userId\":" + id + "}");
        return id;
    }

    public static JsonObject invitation(String action, long userId, long opponentId) throws Exception {
        return post("invitations/" + action, "{\"userId\":" + userId + ",\"opponentId\":" + opponentId + "}");
    }

    /** Whether the stand-in holds the invitation. */
    public static boolean pending(long from, long to) throws Exception {
        synchronized (server) {
            // The key is a two-element List of Longs; List.equals compares elementwise, so any
            // list holding [from, to] matches.
            return ((Set<?>) state("invitations")).contains(Arrays.asList(from, to));
        }
    }

    static Object state(String name) throws ReflectiveOperationException {
        // The field is found by name at runtime, so renaming it in GameServerStub breaks this only
        // when tests run.
        Field field = GameServerStub.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(server);
    }

    /** Whether some STOMP session of the stand-in subscribes to the destination. */
    @SuppressWarnings("unchecked")
    public static boolean subscribed(String destination) throws Exception {
        synchronized (server) {
            // Each session maps to a map whose values are destinations; any session counts.
            for (Map<String, String> topics : ((Map<?, Map<String, String>>) state("sessions")).values()) {
                if (topics.containsValue(destination)) return true;
            }
        }
        return false;
    }

    /** The play text of the player's row in the room list. */
    public static TextView playButton(InvitationFragment room, long id) {
        List<Player> players = room.invitationAdapter.players;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).getId() == id) return row(room.binding.playerList, i).findViewById(R.id.player_item_play_text);
        }
        throw new AssertionError("no row of " + id);
    }

    public static Fragment shown(NetworkGameActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.network_game_view_container);
    }

    /** The row view of the list's item at the position, laid out. */
    public static View row(RecyclerView list, int position) {
        // Nothing lays the list out under Robolectric; a fixed 1000x2000 pass creates the child
        // views, and a position outside that area gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.getLayoutManager().findViewByPosition(position);
    }
}
