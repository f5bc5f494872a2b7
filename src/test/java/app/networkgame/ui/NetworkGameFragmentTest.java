/*
 * Robolectric tests of the online game screen, with the app as one player and bob as a second
 * STOMP client on the same server. Before each test bob joins the room, the app's sign is set to
 * circle and the room opens. startGame has the app invite bob and bob accept over HTTP. Bob's
 * client then queues every message on his game topic in inbox, and send publishes his moves to the
 * game destination. The tests play a full game, leave before the start, and check the start
 * timeout, a give-up by bob, the score display and a failed move.
 */
package app.networkgame.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.databinding2.BoardLayoutBinding;
import app.networkgame.Net;
import app.networkgame.players.InvitationFragment;

import com.evriria.tictactoe.networkgame.api.message.GameMessageServer;
import com.evriria.tictactoe.networkgame.view.NetworkGameActivity;
import com.evriria.tictactoe.utils.App;
import com.evriria.tictactoe.views.FieldView;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import ua.naiksoftware.stomp.Stomp;
import ua.naiksoftware.stomp.StompClient;
import ua.naiksoftware.stomp.dto.StompHeader;

@RunWith(RobolectricTestRunner.class)
public class NetworkGameFragmentTest {
    long bob;
    String game;
    NetworkGameActivity activity;
    InvitationFragment room;
    BoardLayoutBinding b;
    StompClient other;
    /**
     * Filled on the STOMP client's thread and polled with a timeout on the test thread, which a
     * blocking queue allows.
     */
    final BlockingQueue<GameMessageServer> inbox = new LinkedBlockingQueue<>();

    @Before
    public void enterRoom() throws Exception {
        Net.start();
        bob = Net.player("bob");
        ((App) RuntimeEnvironment.getApplication()).getPreferences().editor.putInt("YourSign", App.circleOrdinal).commit();
        activity = Net.openRoom().get();
        room = (InvitationFragment) Net.shown(activity);
        other = Stomp.over(Stomp.ConnectionProvider.OKHTTP, Net.url + "/ws", null, new OkHttpClient());
        // The simpUser header gives this session bob's id.
        other.connect(List.of(new StompHeader("simpUser", "" + bob)));
    }

    @After
    public void stop() throws Exception {
        other.disconnect();
        Net.stop();
    }

    /** We invite bob and he accepts: we move first; bob hears his game messages. */
    NetworkGameFragment startGame() throws Exception {
        Net.await(() -> Net.playButton(room, bob).isEnabled());
        Net.playButton(room, bob).performClick();
        // Bob accepts only once the server holds the invitation; an earlier accept would find none
        // to accept.
        Net.await(() -> Net.pending(Net.me, bob));
        game = Net.invitation("accept", bob, Net.me).get("gameId").getAsString();
        // Bob subscribes before either side sends anything, so PLAYERS_READY and the app's moves
        // reach inbox.
        other.topic("/game/" + game + "/" + bob)
                .subscribe(m -> inbox.add(new Gson().fromJson(m.getPayload(), GameMessageServer.class)));
        // Waiting for both game subscriptions lets each test send right away.
        Net.await(() -> Net.shown(activity) instanceof NetworkGameFragment
                && Net.subscribed("/game/" + game + "/" + Net.me) && Net.subscribed("/game/" + game + "/" + bob));
        NetworkGameFragment fragment = (NetworkGameFragment) Net.shown(activity);
        b = fragment.binding;
        return fragment;
    }

    /** Bob's message to the server. */
    void send(String type, Integer position) {
        // A null position is written as JSON null; blockingAwait returns once the frame is sent.
        other.send("/game/" + game, "{\"sender\":{\"id\":" + bob + "},\"type\":\"" + type + "\",\"position\":" + position + "}")
                .blockingAwait();
    }

    FieldView field(int cell) {
        return b.boardGridview.getFieldAt(cell);
    }

    void tap(int cell) {
        b.boardGridview.performItemClick(field(cell), cell, cell);
    }

    int bobSees() throws InterruptedException {
        // poll gives null after five silent seconds, and the call on that null then fails the
        // test.
        return inbox.poll(5, TimeUnit.SECONDS).getPosition();
    }

    @Test
    public void playsAGameMoveByMove() throws Exception {
        startGame();
        // The spinner shows until bob comes, and both players start at 1000.
        assertEquals(View.VISIBLE, b.progressBar.getVisibility());
        assertTrue(b.gameLeftIcon.isCircle());
        assertTrue(b.gameRightIcon.isCross());
        assertEquals("1000", b.leftScoreView.getText().toString());
        assertEquals("1000", b.rightScoreView.getText().toString());

        // Bob's COME starts the game: the spinner hides and bob gets PLAYERS_READY.
        send("COME", null);
        Net.await(() -> b.progressBar.getVisibility() == View.GONE);
        assertEquals(GameMessageServer.Type.PLAYERS_READY, inbox.poll(5, TimeUnit.SECONDS).getType());
        // Back opens the menu over the board, and a second back closes it.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, b.menuScreen.getVisibility());
        activity.onBackPressed();
        assertEquals(View.GONE, b.menuScreen.getVisibility());

        tap(4);
        tap(5); // the turn is locked while the move is sent
        // Only cell 4 is taken and sent to bob; cell 5 stays blank, which is checked after bob
        // answers.
        Net.await(() -> field(4).isCircle());
        assertEquals(4, bobSees());
        send("SET_POSITION", 0);
        Net.await(() -> field(0).isCross());
        assertTrue(field(5).isBlank());
        tap(0); // taken: ignored, the turn stays ours
        tap(1);
        Net.await(() -> field(1).isCircle());
        assertEquals(1, bobSees());
        send("SET_POSITION", 3);
        Net.await(() -> field(3).isCross());
        // Circle then holds 1, 4 and 7, the middle column, so this move wins.
        tap(7);

        Net.await(() -> b.resultText.getVisibility() == View.VISIBLE);
        assertEquals("You won!", b.resultText.getText().toString());
        assertEquals(App.mySignColour, b.resultText.getCurrentTextColor());
        // The win moves 20 points each way: 1000 becomes 1020 for the app and 980 for bob.
        assertEquals("1020", b.leftScoreView.getText().toString());
        assertEquals("980", b.rightScoreView.getText().toString());
        assertEquals(View.VISIBLE, b.menuScreen.getVisibility());
        // After the end the menu offers only End game, which leads back to the room.
        assertEquals(View.GONE, b.menuContinue.getVisibility());
        assertEquals(View.GONE, b.menuStartover.getVisibility());
        assertEquals("End game", b.menuGiveup.getText().toString());
        b.menuGiveup.performClick();
        Net.await(() -> Net.shown(activity) == room);
    }

    @Test
    public void leavingBeforeTheStartKeepsTheTimeoutQuiet() throws Exception {
        startGame();
        b.menuGiveup.performClick();
        Net.await(() -> Net.shown(activity) == room);
        // Eight seconds of main-looper time is enough for the start timeout to fire in the next
        // test; leaving first must keep it from firing or finishing the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(activity.isFinishing());
        assertNotEquals("The game did not start", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startTimeoutRankingFloorAndFailedMove() throws Exception {
        NetworkGameFragment fragment = startGame();
        // Bob never sends COME, so after eight seconds the start timeout shows its toast and hides
        // the spinner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertEquals("The game did not start", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, b.progressBar.getVisibility());

        // Rankings are set directly on the players to check the score text: 12,345 shows as 12K,
        // and bob's 15 shows as 10 after his loss.
        fragment.viewModel.getCurrentPlayer().setRanking(12_345);
        fragment.viewModel.getInvitedPlayer().setRanking(15);
        // LEFT from bob ends the game as a win for the app.
        send("LEFT", null);
        Net.await(() -> b.resultText.getVisibility() == View.VISIBLE);
        assertEquals("You won: the opponent gave up", b.resultText.getText().toString());
        assertEquals("12K", b.leftScoreView.getText().toString());
        assertEquals("10", b.rightScoreView.getText().toString());

        // With the connection dropped the move cannot be sent: a toast shows, the turn stays the
        // app's and cell 4 stays blank.
        fragment.viewModel.disconnect();
        tap(4);
        Net.await(() -> "Something went wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(fragment.viewModel.getPendingInvitation().myTurn);
        assertTrue(field(4).isBlank());
    }
}
